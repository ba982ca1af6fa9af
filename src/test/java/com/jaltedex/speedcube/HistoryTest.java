/*
 * Drives the solve history screen under Robolectric. Each test stores solves straight into a
 * puzzle's table through App, opens the history from the main screen's recent-solves table, and
 * checks the list rows, the delete dialog, the CSV export and its messages, and the data layer
 * underneath. Rows are read by asking the list adapter for a fresh view, and dialogs are read
 * through the latest one Robolectric recorded. Exports land under /sdcard/SpeedCube, which
 * removeExports clears after every test.
 */
package com.jaltedex.speedcube;

import static com.jaltedex.speedcube.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private static final File FOLDER = new File("/sdcard/SpeedCube");
	/**
	 * The date text of a history row: month name, day and year, then the clock time with AM or PM
	 * on a second line.
	 */
	private static final SimpleDateFormat STAMP = new SimpleDateFormat("MMMMM dd, yyyy\nhh:mm:ss aaa");

	/**
	 * listFiles gives null when the folder is absent or is a plain file, hence the empty array; a
	 * folder is removed only once it is empty, so its contents go first and the parent goes last.
	 */
	@After
	public void removeExports() {
		File[] files = FOLDER.listFiles();
		for (File file : files == null ? new File[0] : files) file.delete();
		FOLDER.delete();
		FOLDER.getParentFile().delete();
	}

	/** Opens the history of the default puzzle from the main screen's recent-solves table. */
	private static HistoryActivity open() {
		speedcube main = launch().get();
		main.findViewById(R.id.tableLayoutHistory).performClick();
		return next(main, HistoryActivity.class).get();
	}

	private static List<String> row(HistoryActivity history, int position) {
		ListView list = history.getListView();
		// Passing no view to reuse makes the adapter build a new row, whose texts come out as date
		// then solve time.
		return texts(list.getAdapter().getView(position, null, list));
	}

	private static String export(HistoryActivity history) {
		history.findViewById(R.id.ExportButton).performClick();
		idle();
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void listsSolvesNewestFirstOrSaysThereAreNone() {
		HistoryActivity empty = open();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyMessage).getVisibility());
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.ExportButton).getVisibility());
		store(2, 12340, 75439);
		HistoryActivity history = open();
		assertEquals(2, history.getListView().getCount());
		// Newest first: the solve stored second, one minute later, leads; 75439 ms shows as
		// 01:15.43, so the hundredths are cut from 43.9, not rounded up to 44.
		assertEquals(Arrays.asList(STAMP.format(new Date(FIRST_SOLVE + 60000)), "01:15.43"), row(history, 0));
		assertEquals(Arrays.asList(STAMP.format(new Date(FIRST_SOLVE)), "00:12.34"), row(history, 1));
		assertEquals(View.GONE, history.findViewById(R.id.emptyMessage).getVisibility());
	}

	@Test
	public void aTappedSolveIsDeletedOnlyAfterYes() {
		store(2, 1000, 2000, 3000);
		HistoryActivity history = open();
		ListView list = history.getListView();
		// Position 1 of the newest-first list is the middle solve, 2000 ms, stored one minute
		// after the first.
		list.performItemClick(null, 1, 0);
		idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete this solve?\n\nDate & time:\n" + STAMP.format(new Date(FIRST_SOLVE + 60000))
				+ "\n\nSolve time: 00:02.00", shadowOf(ask).getMessage().toString());
		// Answering No must leave all three rows stored.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, count(2));
		list.performItemClick(null, 1, 0);
		idle();
		// Yes is pressed on the dialog object kept from the first tap.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, count(2));
		// With the 2000 ms solve gone, the 3000 ms and 1000 ms solves remain, still newest first.
		assertEquals("00:03.00", row(history, 0).get(1));
		assertEquals("00:01.00", row(history, 1).get(1));
		// Fails if Robolectric's close guard recorded any cursor that was left open.
		for (Throwable open : ShadowCloseGuard.getErrors()) assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
	}

	@Test
	public void exportWritesTheListAsCsvAndNamesTheFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		store(2, 12340, 75439);
		String message = export(open());
		// The file name holds the puzzle name and a time ending in AM or PM; the message's second
		// line is the full path, which is read back below.
		assertTrue(message, message.matches("Solves exported to:\n/sdcard/SpeedCube/3x3x3 - .* [AP]M\\.csv"));
		String csv = new String(Files.readAllBytes(new File(message.split("\n")[1]).toPath()));
		// An export cell is the row's date text with its comma dropped and its line break turned
		// into a space.
		SimpleDateFormat cell = new SimpleDateFormat("MMMMM dd yyyy hh:mm:ss aaa");
		assertEquals("Date & Time,Solve Time\r\n" + cell.format(new Date(FIRST_SOLVE + 60000)) + ",01:15.43\r\n"
				+ cell.format(new Date(FIRST_SOLVE)) + ",00:12.34\r\n", csv);
	}

	@Test
	public void exportSaysWhenTheFileCannotBeMadeOrWritten() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		store(2, 1000);
		// A plain file where the export folder belongs keeps the folder from being made.
		FOLDER.getParentFile().mkdirs();
		assertTrue(FOLDER.createNewFile());
		assertEquals("The export file could not be created.", export(open()));
		FOLDER.delete();
		// The history is opened first so the directories below are made as close as possible to
		// the moment the export picks its file name.
		HistoryActivity history = open();
		SimpleDateFormat name = new SimpleDateFormat("MMMMM dd, yyyy - hh.mm.ss aaa");
		// Directories named as the export file would be for this second and the next two make
		// writing fail even if the clock ticks over before the export runs.
		for (int second = 0; second < 3; second++)
			new File(FOLDER, "3x3x3 - " + name.format(new Date(System.currentTimeMillis() + second * 1000L)) + ".csv").mkdirs();
		assertEquals("The export file could not be written.", export(history));
	}

	@Test
	public void csvHasAHeaderRowAndStripsCommasAndLineBreaksFromCells() {
		HashMap<String, String> row = new HashMap<>();
		row.put("When", "May 1, 2024\n10:00");
		row.put("Time", "1,234");
		ArrayList<HashMap<String, String>> rows = new ArrayList<>(Arrays.asList(row, row));
		// Columns follow the given key array, not the map's order; "1,234" loses its comma, and
		// the date loses its comma and line break.
		assertEquals("Time,When\r\n1234,May 1 2024 10:00\r\n1234,May 1 2024 10:00\r\n",
				new CSV().getCSV(rows, new String[] { "Time", "When" }));
		// No rows still give the header line.
		assertEquals("Time\r\n", new CSV().getCSV(new ArrayList<HashMap<String, String>>(), new String[] { "Time" }));
	}

	@Test
	public void eachPuzzleHasItsOwnTableAndDeleteTimeGoesByTimestamp() {
		store(2, 1000, 2000);
		store(3, 5000);
		DataStore store = new DataStore(context()).open(2);
		// A second row with the same start timestamp as the table's first solve.
		store.insertTime(FIRST_SOLVE, 3000L);
		// deleteTime goes by timestamp: the first call removes both rows stamped FIRST_SOLVE,
		// three rows dropping to one, and returns true; the second finds none and returns false.
		assertTrue(store.deleteTime(FIRST_SOLVE));
		assertFalse(store.deleteTime(FIRST_SOLVE));
		store.close();
		assertEquals(1, count(2));
		// Table 3 is untouched by deletes on table 2.
		assertEquals(1, count(3));
	}
}
