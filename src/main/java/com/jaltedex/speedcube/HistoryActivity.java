package com.jaltedex.speedcube;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists the stored solves for one cube type, newest first. Tapping a row offers to delete it, and
 * the export button writes the list as CSV.
 */
public class HistoryActivity extends ListActivity {

	private int CubeType;
	private DataStore OurDataStore;
	private Integer CurrentPosition = 0;
	/**
	 * Both lists are filled in the same pass, so index i in each, and list position i, refer to
	 * the same row.
	 */
	private ArrayList<Long[]> TimesLong = new ArrayList<Long[]>();
	private ArrayList<HashMap<String, String>> TimesString = new ArrayList<HashMap<String, String>>();

	/**
	 * The timestamp text spans two lines. CSV export turns the newline into a space.
	 */
	SimpleDateFormat TimeStampFormatter = new SimpleDateFormat(
			"MMMMM dd, yyyy\nhh:mm:ss aaa");
	SimpleDateFormat TimeFormatter = new SimpleDateFormat("mm:ss.SSS");

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.history);

		// Retrieve the cube type
		CubeType = this.getIntent().getIntExtra("CubeType", 1);

		OurDataStore = new DataStore(this);

		// Fill the list from the database and attach our adapter
		populateList();

		if (savedInstanceState != null) {
			CurrentPosition = savedInstanceState.getInt("CurrentPosition");
		}

		// Wire up the export button and make it launch an export dialog
		findViewById(R.id.ExportButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Show the export dialog
						showDialog(DIALOG_EXPORT);
					}
				});

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the UI state variables so they stick through screen orientation
		// changes
		outState.putInt("CurrentPosition", CurrentPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Formats milliseconds as mm:ss.cc and truncates rather than rounds. 75432 ms gives
	 * centiseconds 43 and 75 s, so "01:15.43". There is no hours field: 3600000 ms shows
	 * "60:00.00".
	 */
	private String TimeToText(Long millis) {
		long minutes, seconds, centiseconds;
		String stringMinutes, stringSeconds, stringCents;

		centiseconds = ((millis % 1000) / 10);// centiseconds
		millis /= 1000;
		seconds = millis % 60;
		minutes = millis / 60;

		// add a zero in front of single digit places (to make 1:1.25 into
		// 01:01.25)
		stringMinutes = ((minutes < 10) ? "0" : "") + minutes;
		stringSeconds = ((seconds < 10) ? "0" : "") + seconds;
		stringCents = ((centiseconds < 10) ? "0" : "") + centiseconds;

		// form all the segments into a complete humanly readable timestamp
		return (stringMinutes + ":" + stringSeconds + "." + stringCents);
	}

	private void populateList() {
		// Fetch the list from the database and fill the listview
		TimesString.clear();
		TimesLong.clear();

		// Inflate the times from storage and set up the listview
		OurDataStore.open(CubeType);
		Cursor c = OurDataStore.getAllTimes();

		// Walk backwards so the newest entries come first
		if (c.moveToLast()) {
			do {
				// Column 1 is the timestamp and column 2 is the solve time, both in milliseconds.
				TimesLong.add(new Long[] { c.getLong(1), c.getLong(2) });

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Date & Time",
						TimeStampFormatter.format(new Date(c.getLong(1))));// add the Timestamp text
				map.put("Solve Time", TimeToText(c.getLong(2)));// add the Time text
				TimesString.add(map);
			} while (c.moveToPrevious());
		} else {
			// Show the empty message and hide the Export button
			findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
			findViewById(R.id.ExportButton).setVisibility(View.INVISIBLE);
		}

		c.close();
		OurDataStore.close();

		SimpleAdapter TimeListAdapter = new SimpleAdapter(this, TimesString,
				R.layout.historyrow, new String[] { "Date & Time", "Solve Time"
				}, new int[] { R.id.rowTimeStamp, R.id.rowTime });

		setListAdapter(TimeListAdapter);
		TimeListAdapter.notifyDataSetChanged();
	}

	/**
	 * showDialog builds each dialog once through onCreateDialog, then calls onPrepareDialog before
	 * every showing, so the messages are set there.
	 */
	private static final int DIALOG_CONFIRM = 187;
	private static final int DIALOG_EXPORT = 1337;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ReturnDialog;

		switch (id) {
		case DIALOG_CONFIRM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// A message must exist at build time for the later setMessage in onPrepareDialog to
			// show text.
			builder.setCancelable(false).setMessage("")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							OurDataStore.open(CubeType);
							// Deletes by the selected row's timestamp, so any other row sharing
							// that timestamp goes too.
							OurDataStore.deleteTime(TimesLong
									.get(CurrentPosition)[0]);
							OurDataStore.close();

							// Reloading keeps list positions aligned with both lists after the row
							// is gone.
							populateList();
						}
					}).setNegativeButton("No", null);
			AlertDialog VerifyDialog = builder.create();
			VerifyDialog.setOwnerActivity(HistoryActivity.this);
			ReturnDialog = VerifyDialog;
			break;
		case DIALOG_EXPORT:
			// Create an alert dialog that reports the result of the export
			AlertDialog.Builder ExportDialogBuilder = new AlertDialog.Builder(
					this);
			ExportDialogBuilder.setCancelable(false).setMessage("")
					.setNeutralButton("Ok", null);
			AlertDialog ExportDialog = ExportDialogBuilder.create();
			ExportDialog.setOwnerActivity(HistoryActivity.this);
			ReturnDialog = ExportDialog;
			break;
		default:
			ReturnDialog = super.onCreateDialog(id);
			break;
		}

		return ReturnDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		String MessageText = "";
		AlertDialog myAlert;

		switch (id) {
		case DIALOG_CONFIRM:
			MessageText = getResources().getString(R.string.ConfirmDeleteEntry)
					+ "\n\n"
					+ getResources()
							.getString(R.string.ConfirmDeleteEntryDateTime)
					+ "\n" + TimesString.get(CurrentPosition).get("Date & Time")
					+ "\n\n" + getResources().getString(R.string.ConfirmDeleteEntrySolveTime) + TimesString.get(CurrentPosition).get("Solve Time");
			myAlert = (AlertDialog) dialog;
			myAlert.setMessage(MessageText);
			break;
		case DIALOG_EXPORT:
			myAlert = (AlertDialog) dialog;
			CSV myCSV = new CSV();
			File OutputFile;
			String FileName = "";

			// If storage is not mounted, nothing is written and the dialog keeps its previous
			// message.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// Create the file name using the cube type string, and the
				// current timestamp
				String TimeStampString = new SimpleDateFormat(
						"MMMMM dd, yyyy - hh.mm.ss aaa").format(new Date());
				(new File("/sdcard/SpeedCube")).mkdirs();
				// CubeType - 1 indexes CubeTypes, giving "<cube name> - <date and time>.csv".
				FileName = "/sdcard/SpeedCube/"
						+ getResources()
								.getTextArray(R.array.CubeTypes)[CubeType - 1]
						+ " - " + TimeStampString + ".csv";
				OutputFile = new File(FileName);

				if (!OutputFile.exists()) {
					try {
						OutputFile.createNewFile();
					} catch (IOException e) {
						myAlert.setMessage(getResources().getString(
								R.string.FileCreateFailed));
						e.printStackTrace();
						// break leaves the switch, so the dialog shows the failure and nothing is
						// written.
						break;
					}
				}

				PrintStream OutputStream = null;
				try {
					// FileOutputStream truncates the file if it already exists.
					OutputStream = new PrintStream(new FileOutputStream(
							OutputFile));
				} catch (FileNotFoundException e) {
					myAlert.setMessage(getResources().getString(
							R.string.PrintStreamFailed));
					e.printStackTrace();
					break;
				}
				OutputStream.print(myCSV.getCSV(TimesString, new String[] {
						"Date & Time", "Solve Time" }));
				OutputStream.close();
				// PrintStream keeps its write errors to itself until asked
				if (OutputStream.checkError()) {
					myAlert.setMessage(getResources().getString(
							R.string.PrintStreamFailed));
					break;
				}

				myAlert.setMessage(getResources()
						.getString(R.string.ExportSuccess) + FileName);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Store the selection and then launch the confirmation dialog
		CurrentPosition = position;
		showDialog(DIALOG_CONFIRM);
	}
}
