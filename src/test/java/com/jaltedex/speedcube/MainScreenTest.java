/*
 * Checks the main screen under Robolectric: which puzzle it shows and where that choice comes
 * from, the scoreboard and recent-solves tables worked out from stored solves, the menu actions,
 * rotation, and the world records it fetches over HTTP. Puzzles line up three ways: picker
 * position p and the defaultcube setting "p" both map to the solve table and CubeType p + 1 and
 * the drawable cube(p+1), the default 3x3x3 being position 1. Each screen is started through
 * App.launch, which waits for the records fetch thread, so record texts are final when read.
 */
package com.jaltedex.speedcube;

import static com.jaltedex.speedcube.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.preference.PreferenceActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static List<String> scoreboard(speedcube main) {
		// The scoreboard's texts alternate label and value, so index 1 is the lifetime average, 3
		// the best, 5 the average of the last 5 and 7 the average of the last 10.
		return texts(main.findViewById(R.id.tableLayoutScoreBoard));
	}

	private static List<String> recent(speedcube main) {
		// Two texts per row, start time then solve time, so n rows give 2n texts.
		return texts(main.findViewById(R.id.tableLayoutHistory));
	}

	private static int shownCube(speedcube main) {
		// Robolectric keeps the resource the image's drawable was built from, which identifies the
		// puzzle picture.
		return shadowOf(((ImageView) main.findViewById(R.id.imageCubeChooser)).getDrawable()).getCreatedFromResId();
	}

	private static GridView openPicker(speedcube main) {
		main.findViewById(R.id.linearLayoutCubeChooser).performClick();
		idle();
		return ShadowDialog.getLatestDialog().findViewById(R.id.CubeGrid);
	}

	private static void pick(GridView grid, int position) {
		// The child view is passed so the grid's click listener gets the tapped cell as well as
		// its position.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		idle();
	}

	@Test
	public void startsOnDefaultPuzzleWithBundledRecordsAndEmptyScoreboard() {
		speedcube main = launch().get();
		// With no records server answering, both record lines show the bundled fallback.
		assertEquals("3x3x3", text(main, R.id.titleCubeChooser));
		assertEquals(R.drawable.cube2, shownCube(main));
		assertEquals("Single record: Unknown, NA", text(main, R.id.descSingleCubeChooser));
		assertEquals("Average record: Unknown, NA", text(main, R.id.descAverageCubeChooser));
		assertEquals(Arrays.asList("Lifetime average", "NA", "Lifetime best", "NA", "Average of last 5", "NA",
				"Average of last 10", "NA"), scoreboard(main));
		assertEquals(Arrays.asList("No solves yet", "NA"), recent(main));
	}

	@Test
	public void defaultPuzzleChosenInSettingsShowsAtNextStart() {
		speedcube main = launch().get();
		menu(main, R.id.preferences);
		PreferenceActivity settings = next(main, PreferencesActivity.class).get();
		ListView list = settings.getListView();
		// Taps the first preference on the settings list, which opens a list dialog of puzzles.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 8 of that list is Pyraminx and is stored as "8", the same position the picker grid
		// uses.
		assertEquals("Pyraminx", choices.getAdapter().getItem(8));
		choices.performItemClick(choices.getChildAt(8), 8, 8);
		idle();
		assertEquals("8", prefs().getString("defaultcube", null));
		// Launching again reads the setting anew, so title and image follow it: position 8 gives
		// cube9.
		speedcube restarted = launch().get();
		assertEquals("Pyraminx", text(restarted, R.id.titleCubeChooser));
		assertEquals(R.drawable.cube9, shownCube(restarted));
	}

	@Test
	public void pickerShowsNinePuzzlesAndSwitchesToTheTappedOne() {
		// Table 3 belongs to picker position 2, 4x4x4, so its one solve shows only after the pick.
		store(3, 75430);
		speedcube main = launch().get();
		GridView grid = openPicker(main);
		assertEquals(9, grid.getChildCount());
		assertEquals(3, grid.getNumColumns());
		assertEquals(Arrays.asList("4x4x4"), texts(grid.getChildAt(2)));
		pick(grid, 2);
		// Picking closes the picker dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("4x4x4", text(main, R.id.titleCubeChooser));
		assertEquals(R.drawable.cube3, shownCube(main));
		assertEquals("Single record: Unknown, NA", text(main, R.id.descSingleCubeChooser));
		assertEquals("01:15.43", scoreboard(main).get(1));
		assertEquals("01:15.43", recent(main).get(1));
	}

	@Test
	public void scoreboardAndRecentSolvesCoverTheChosenPuzzle() {
		// Twelve solves from 10.00 s to 21.00 s, one minute apart, in the default puzzle's table;
		// the solve in table 1 belongs to another puzzle and must not count.
		store(2, 10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000, 21000);
		store(1, 1000);
		speedcube main = launch().get();
		List<String> recent = recent(main);
		// Twelve rows of two texts, newest first.
		assertEquals(24, recent.size());
		// Unlike the history list, the date here stays on one line, with a dash before the time.
		SimpleDateFormat format = new SimpleDateFormat("MMMMM dd, yyyy - hh:mm:ss aaa");
		assertEquals(format.format(new Date(FIRST_SOLVE + 11 * 60000L)), recent.get(0));
		assertEquals("00:21.00", recent.get(1));
		assertEquals("00:10.00", recent.get(23));
		// Lifetime average 186/12 = 15.50 s; best 10.00; the last 5 are 17 to 21 s, averaging
		// 19.00; the last 10 are 12 to 21 s, 165/10 = 16.50.
		assertEquals(Arrays.asList("Lifetime average", "00:15.50", "Lifetime best", "00:10.00", "Average of last 5",
				"00:19.00", "Average of last 10", "00:16.50"), scoreboard(main));
	}

	@Test
	public void averagesOverFewSolvesAndTheThirtyRowCut() {
		store(2, 83459, 999, 60000);
		List<String> board = scoreboard(launch().get());
		// With only three solves each average covers all of them: 144458/3 = 48152.67 ms, shown as
		// 00:48.15, and the best, 999 ms, as 00:00.99.
		assertEquals(Arrays.asList("00:48.15", "00:00.99", "00:48.15", "00:48.15"),
				Arrays.asList(board.get(1), board.get(3), board.get(5), board.get(7)));
		long[] many = new long[31];
		Arrays.fill(many, 5000);
		// The one 1000 ms solve is stored first, so it is the oldest and falls outside the last-5
		// and last-10 averages.
		many[0] = 1000;
		store(4, many);
		// "3" selects picker position 3, whose table is 4.
		prefs().edit().putString("defaultcube", "3").commit();
		speedcube main = launch().get();
		List<String> recent = recent(main);
		assertEquals(62, recent.size());
		// The recent table stops at 30 rows, 60 texts, and adds a row pointing to the full
		// history.
		assertEquals(Arrays.asList("Click for more…", ""), recent.subList(60, 62));
		board = scoreboard(main);
		// The lifetime average still counts all 31 solves: 151000/31 = 4870.97 ms, shown as
		// 00:04.87.
		assertEquals(Arrays.asList("00:04.87", "00:01.00", "00:05.00", "00:05.00"),
				Arrays.asList(board.get(1), board.get(3), board.get(5), board.get(7)));
	}

	@Test
	public void startOpensTheTimerForTheChosenPuzzle() {
		speedcube main = launch().get();
		pick(openPicker(main), 6);
		main.findViewById(R.id.buttonStart).performClick();
		// Picker position 6 opens the timer with CubeType 7.
		assertEquals(7, next(main, TimerActivity.class).getIntent().getIntExtra("CubeType", 0));
	}

	@Test
	public void historyOpensFromTheRecentTableAndFromTheMenu() {
		speedcube main = launch().get();
		main.findViewById(R.id.tableLayoutHistory).performClick();
		// Both ways pass CubeType 2 for the default 3x3x3.
		assertEquals(2, next(main, HistoryActivity.class).getIntent().getIntExtra("CubeType", 0));
		menu(main, R.id.edit);
		assertEquals(2, next(main, HistoryActivity.class).getIntent().getIntExtra("CubeType", 0));
	}

	@Test
	public void deleteAllAsksFirstThenEmptiesEveryPuzzle() {
		store(2, 12000);
		store(9, 4000);
		speedcube main = launch().get();
		menu(main, R.id.deleteall);
		// The dialog is kept so that the second confirmation below is answered through the same
		// object.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, count(2));
		assertEquals("00:12.00", scoreboard(main).get(1));
		menu(main, R.id.deleteall);
		// Yes empties every puzzle's table, 9 included, not only the shown one, and the scoreboard
		// goes back to NA.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count(2));
		assertEquals(0, count(9));
		assertEquals("NA", scoreboard(main).get(1));
	}

	@Test
	public void aboutNamesTheVersionAndCloses() {
		speedcube main = launch().get();
		menu(main, R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		// Only the start of the about text is fixed: the app name and version on the first line.
		assertTrue(texts(about.findViewById(R.id.AboutTextView)).get(0).startsWith("SpeedCube version 1.0\n"));
		about.findViewById(R.id.AboutCloseButton).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void quitEndsTheScreen() {
		speedcube main = launch().get();
		menu(main, R.id.quit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void rotationLaysOutScreenAndDialogsAgainAndRecreationKeepsThePuzzle() {
		ActivityController<speedcube> controller = launch();
		speedcube main = controller.get();
		LinearLayout middle = main.findViewById(R.id.linearLayoutMiddle);
		assertEquals(LinearLayout.VERTICAL, middle.getOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The same activity survives, so the screen takes the orientation change itself instead of
		// being recreated, and views already built are laid out again.
		assertSame(main, controller.get());
		assertEquals(LinearLayout.HORIZONTAL, middle.getOrientation());
		GridView grid = openPicker(main);
		// In landscape the picker grid has 5 columns, against 3 in portrait.
		assertEquals(5, grid.getNumColumns());
		menu(main, R.id.about);
		LinearLayout about = ShadowDialog.getLatestDialog().findViewById(R.id.AboutUpperLayout);
		assertEquals(LinearLayout.HORIZONTAL, about.getOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		// The dialog and grid opened in landscape must switch back too, not only the main layout.
		idle();
		assertEquals(Configuration.ORIENTATION_PORTRAIT, main.getResources().getConfiguration().orientation);
		assertEquals(LinearLayout.VERTICAL, middle.getOrientation());
		assertEquals(LinearLayout.VERTICAL, about.getOrientation());
		assertEquals(3, grid.getNumColumns());
		pick(grid, 8);
		// recreate makes a new instance, so the Pyraminx choice has to outlast the old one;
		// records() then waits for the new instance's fetch.
		controller.recreate();
		records();
		assertNotSame(main, controller.get());
		assertEquals("Pyraminx", text(controller.get(), R.id.titleCubeChooser));
	}

	/** Runs the records stand-in over a table of the given number of puzzles, each row naming its own holders. */
	private static Process recordsServer(int puzzles) throws Exception {
		File table = File.createTempFile("records", ".tsv");
		table.deleteOnExit();
		StringBuilder rows = new StringBuilder();
		// Row i reads p i, S i, i.11, A i and i.22 split by tabs, as in p2 S2 2.11 A2 2.22, so the
		// shown holder tells which row was used.
		for (int i = 1; i <= puzzles; i++) rows.append("p" + i + "\tS" + i + "\t" + i + ".11\tA" + i + "\t" + i + ".22\n");
		Files.write(table.toPath(), rows.toString().getBytes());
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the server's source file with the same Java as the tests; merging its error output
		// into the read stream makes a startup failure show in the assertion message.
		Process server = new ProcessBuilder(java, "stubs/RecordsServer.java", table.getPath()).redirectErrorStream(true).start();
		// Blocks until the server prints its first line, so the screen launched next finds it
		// listening.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line, line.startsWith("Records stand-in serving"));
		return server;
	}

	@Test
	public void recordsComeFromTheRecordsServer() throws Exception {
		Process server = recordsServer(9);
		try {
			speedcube main = launch().get();
			// The default puzzle, position 1, takes row 2 of the table.
			assertEquals("Single record: S2, 2.11", text(main, R.id.descSingleCubeChooser));
			assertEquals("Average record: A2, 2.22", text(main, R.id.descAverageCubeChooser));
			pick(openPicker(main), 8);
			// Pyraminx, position 8, takes row 9.
			assertEquals("Single record: S9, 9.11", text(main, R.id.descSingleCubeChooser));
		} finally {
			server.destroy();
			// Waiting for the process to end frees its port before the next test.
			server.waitFor();
		}
	}

	@Test
	public void theScreenDoesNotWaitForTheRecordsServerAndShowsTheRecordsWhenTheyCome() throws Exception {
		launch(); // a first start loads the resources, which could outlast the fetch's one second wait for an answer
		// The screen's fetch connects to port 80, so accepting there lets the test hold the answer
		// back.
		try (ServerSocket server = new ServerSocket(80)) {
			speedcube main = Robolectric.buildActivity(speedcube.class, launcher()).setup().get();
			// The screen already shows the fallback while its fetch still waits on this socket.
			assertEquals("Single record: Unknown, NA", text(main, R.id.descSingleCubeChooser));
			try (Socket fetch = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(fetch.getInputStream()));
				while (!request.readLine().isEmpty()) continue;
				// Both arrays are indexed by table number, with an empty object at index 0, so
				// index 2 serves the default 3x3x3.
				String body = "{\"single\": [{}, {\"person\": \"S1\", \"time\": \"1\"}, {\"person\": \"S2\", \"time\": \"2\"}],"
						+ " \"avg\": [{}, {\"person\": \"A1\", \"time\": \"1\"}, {\"person\": \"A2\", \"time\": \"2\"}]}";
				// Content-Length counts characters, which equal bytes here because the body is
				// plain ASCII.
				fetch.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
				// records() runs while the socket is still open, joining the fetch thread and
				// running the screen's update on the main looper.
				records();
			}
			// The time is shown as sent, "2", without clock formatting.
			assertEquals("Single record: S2, 2", text(main, R.id.descSingleCubeChooser));
		}
	}

	@Test
	public void aTableShortOfThePuzzleFallsBackToBundledRecords() throws Exception {
		Process server = recordsServer(1);
		try {
			// The one-row table has no row 2 for the default puzzle, so the screen keeps the
			// bundled "Unknown, NA".
			assertEquals("Single record: Unknown, NA", text(launch().get(), R.id.descSingleCubeChooser));
		} finally {
			server.destroy();
			server.waitFor();
		}
	}
}
