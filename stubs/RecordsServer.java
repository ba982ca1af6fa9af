// Stand-in for the world records server that speedcube.getRecordsData asks at
// http://records.example/json_records.php (stubs/hosts points that name at this machine).
// It listens on port 80 and answers GET /json_records.php with {"single": [...], "avg": [...]},
// built from a records table read at its start: stubs/records.tsv, or the file given as the
// first argument. Each table row is: puzzle, single's holder, single's time, average's holder,
// average's time, tab-separated, in the app's CubeTypes order; JSON entry 0 is a blank filler,
// so row n becomes entry n. Start it from the project's folder: java stubs/RecordsServer.java [table]
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class RecordsServer {
	public static void main(String[] args) throws Exception {
		Path table = Path.of(args.length > 0 ? args[0] : "stubs/records.tsv");
		StringBuilder single = new StringBuilder("[{}"), average = new StringBuilder("[{}");
		for (String line : Files.readAllLines(table)) {
			String[] cells = line.split("\t");
			if (cells.length < 5) continue;
			single.append(',').append(entry(cells[1], cells[2]));
			average.append(',').append(entry(cells[3], cells[4]));
		}
		byte[] body = ("{\"single\": " + single + "], \"avg\": " + average + "]}").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/json_records.php", exchange -> {
			boolean get = exchange.getRequestMethod().equals("GET");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(get ? 200 : 405, get ? body.length : -1);
			if (get) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Records stand-in serving " + table + " on port 80");
	}

	private static String entry(String person, String time) {
		return "{\"person\": " + quote(person) + ", \"time\": " + quote(time) + "}";
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
