package com.jaltedex.speedcube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen: shows the chosen cube, its world records, a scoreboard and recent history, and
 * launches the timer, history and settings screens.
 */
public class speedcube extends Activity {
	SharedPreferences preferences;
	private static final int DIALOG_CUBE_PICKER = 0;
	private static final int DIALOG_DELETE_CONFIRMATION = 1;
	private static final int DIALOG_ABOUT_BOX = 2;
	/**
	 * Zero-based cube index, 0 to 8, matching the drawable, thumbnail and CubeTypes arrays. Stores
	 * and other activities get CubeType+1. It holds 255 only until the first UpdateCubeType call.
	 */
	private Integer CubeType = 255;
	/**
	 * Recomputed in AdjustForOrientation; the dialogs read it when they are prepared.
	 */
	private Boolean DisplayIsHorizontal = false;
	/**
	 * Kept once created so onConfigurationChanged can re-prepare a dialog that is already built.
	 */
	private Dialog CubePickerDialog = null;
	private Dialog AboutBoxDialog = null;
	private DataStore OurDataStore = null;
	/**
	 * Four strings per cube, at CubeType*4 through CubeType*4+3. Null means UpdateCubeType falls
	 * back to the bundled R.array.Records.
	 */
	private ArrayList<String> RecordsArray = null;
	
	/**
	 * Any exception, including a timeout or malformed JSON, leaves RecordsArray null. A null
	 * entity leaves it unchanged.
	 */
	public synchronized void getRecordsData() {
		/*
		 * This function gets the world records data dynamically over the internet.
		 * 
		 * onCreate() calls it on a thread of its own.
		 * The result of this function will be an ArrayList of Strings, four per cube, format:
		 * 
		 * [
		 *   Single Name, Single Time, Average Name, Average Time,
		 *   Single Name, Single Time, Average Name, Average Time,
		 *   ...
		 * ]
		 */
		
		// Attempt to get the json feed
		// If it fails, just use the stored string array
		
		try {

			// *********************************************************************
			// * This part is the internet data retrieval part.                    *
			// *********************************************************************
			
			// Create a new HttpClient and Get request
		    // Set a timeout for 1 second for the connection and socket
			HttpParams httpParameters = new BasicHttpParams();
			// Each limit is one second, so a missing network delays the caller by about that much
			// rather than hanging.
			int timeoutConnection = 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    int timeoutSocket = 1000;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				    
		    // Create and execute the request
			HttpClient RecordsClient = new DefaultHttpClient(httpParameters);
		    HttpGet RecordsGet = new HttpGet("http://records.example/json_records.php");
		    // execute blocks the calling thread until a response arrives or a timeout throws.
		    HttpResponse RecordsResponse = RecordsClient.execute(RecordsGet);
		    HttpEntity RecordsEntity = RecordsResponse.getEntity(); 

		    // *********************************************************************
		    // * This part is the actual JSON processing part.                     *
		    // *********************************************************************
		    
		    // This only executes if the return is good 
		    if (RecordsEntity != null) {
		    	
		        // Retrieve data from the request
		    	InputStream RecordsInputStream = RecordsEntity.getContent();
		        // Convert the data into a readable buffer
		        // TODO: find better way to determine size of buffer
		    	byte[] RecordsBuffer = new byte[8192];
		        // Read the entire buffer, appending each chunk after the previous one
		        int RecordsLength = 0;
		        int RecordsRead;
		        // Stops when the buffer is full or the stream ends, so at most 8192 bytes are ever
		        // read. Any response beyond that is cut off before parsing.
		        while(RecordsLength < RecordsBuffer.length
		        		&& (RecordsRead = RecordsInputStream.read(RecordsBuffer, RecordsLength,
		        				RecordsBuffer.length - RecordsLength)) != -1) {
		        	RecordsLength += RecordsRead;
		        }
		        RecordsInputStream.close();
		        // Decodes with the platform default charset.
		        String RecordsData = new String(RecordsBuffer, 0, RecordsLength);
		        
		        // Debugging: print out the data
		        Log.v("data", RecordsData);
		        
		        // Very easy JSON parsing attempt. This assumes a perfect input!
		        
		        // Create the original object
				JSONObject Entries = new JSONObject(RecordsData);
				
				// Parse into Singles and Averages
				JSONArray Singles = Entries.getJSONArray("single");
				// Averages is indexed with the same i as Singles, so it needs at least as many
				// entries. A shorter array throws and sends us to the offline records.
				JSONArray Averages = Entries.getJSONArray("avg");
				
				// We will make a simple ArrayList of Strings
				RecordsArray = new ArrayList<String>();
		        // Loop through and parse the data, start at 1
		        for(int i = 1; i<Singles.length(); i++) {
		        	// Get the single & average records
		        	JSONObject SingleRecord = Singles.getJSONObject(i);
		        	// JSON entry i goes to RecordsArray index (i-1)*4, so entry 0 is never used
		        	// and entry 1 becomes cube index 0.
		        	JSONObject AverageRecord = Averages.getJSONObject(i);
		        	
		        	// Extract the entries
		        	RecordsArray.add(SingleRecord.getString("person"));
		        	RecordsArray.add(SingleRecord.getString("time"));
		        	RecordsArray.add(AverageRecord.getString("person"));
		        	RecordsArray.add(AverageRecord.getString("time"));
		        	
	        		Log.v(SingleRecord.getString("person"), SingleRecord.getString("time"));
		        }
		        
		        // Debug
		        Log.v("size", String.valueOf(RecordsArray.size()));
		        
		    } // end if (RecordsEntity != null)
		    
		} catch(Exception e) {
			// If it fails just use the offline records
			Log.v("fail", "Can't open records page");
			// Discards any partial list so UpdateCubeType never mixes online and bundled entries.
			RecordsArray = null;
		} // end try/catch
		
	}
	
	/**
	 * Appends one two-column row (label, value) to the given table.
	 */
	public static void addRow(String Label, String Value, TableLayout tl, Context context) {
		/*
		 * The purpose of this function is to programatically add rows to a TableLayout
		 */
		TableRow tr = new TableRow(context);
        // The same LayoutParams instance is set on the row and on both cells.
        TableRow.LayoutParams Layout = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
        		TableRow.LayoutParams.WRAP_CONTENT);
        tr.setLayoutParams(Layout);
        TextView textViewLabel = new TextView(context);
        textViewLabel.setText(Label);
        textViewLabel.setLayoutParams(Layout);
        tr.addView(textViewLabel);
        TextView textViewValue = new TextView(context);
        textViewValue.setText(Value);
        textViewValue.setLayoutParams(Layout);
        tr.addView(textViewValue);
        tl.addView(tr);
	}
	
	/**
	 * Formats milliseconds as mm:ss.cc. For example, 83456 gives 83 s, 1 min, 23 s and 45 cents,
	 * so "01:23.45".
	 */
	private String TimeToText(Long millis) {
		/*
		 * Convert a long into a string
		 */
		long seconds = (millis / 1000);
	    long minutes = seconds / 60;
	    seconds = seconds % 60;
	    // Hundredths are truncated, not rounded: 999 ms gives 99.
	    long cents = (millis % 1000) / 10;
	    // Minutes never wrap into hours; 125 minutes prints as "125".
	    String stringMinutes = (minutes<10? "0": "") + minutes;
	    String stringSeconds = (seconds<10? "0": "") + seconds;
	    String stringCents = (cents<10? "0": "") + cents;
	    return stringMinutes + ":" + stringSeconds + "." + stringCents;
	}
	
	/**
	 * Rebuilds both tables from the store for the current cube. It needs OurDataStore set and the
	 * layout inflated.
	 */
	private void drawScoreBoard() {
		/*
		 * This function will update the scoreboard
		 */
		TableLayout ScoreBoard = (TableLayout)findViewById(R.id.tableLayoutScoreBoard);
		TableLayout History = (TableLayout)findViewById(R.id.tableLayoutHistory);
		
		// Clean up from previous
		ScoreBoard.removeAllViews();
		History.removeAllViews();
		
		// Prep an index and simple date format; also open up the database
		int index = 0;
		SimpleDateFormat TimeStampFormatter = new SimpleDateFormat("MMMMM dd, yyyy - hh:mm:ss aaa");
		// The store is keyed by CubeType+1 and is closed again at the end of this method.
		OurDataStore.open(CubeType+1);
		Cursor c = OurDataStore.getAllTimes();
		
		// Lifetime Best, Lifetime Average, Average of 5, Average of 10
		Long LifetimeAverage=0L,LifetimeBest=0L,AverageOf5=0L,AverageOf10=0L;
		String StringLifetimeAverage = getResources().getString(R.string.LifetimeAverage);
		String StringLifetimeBest = getResources().getString(R.string.LifetimeBest);
		String StringAverageOf = getResources().getString(R.string.AverageOfLast);
		
		// Move to last solve
		if (c.moveToLast()) {
			Long currentSolve=0L;
			// Column 2 holds the solve time in ms and column 1 the timestamp. Best is seeded from
			// the last row, then lowered.
			LifetimeBest = c.getLong(2);
			
			// Counting from last...
			for(index = 0;;) {
				index++;
				// Rows are walked from the last back to the first, so index 1 is the last row in
				// cursor order.
				currentSolve = c.getLong(2);
				// Increment LifetimeAverage
				LifetimeAverage += currentSolve;
				if (LifetimeBest > currentSolve) LifetimeBest = currentSolve;

				// Only append to History if not past 30 at this point
				if(index<=30) {
					
					/* ---- Add a row. Reference strings.xml for format ---- */
					addRow(TimeStampFormatter.format(new Date(c.getLong(1))), TimeToText(currentSolve), History, this);
					
					// If this is the 30th solve, add the dummy entry at the end
					if(index==30) {
						// The "click for more" row appears only once a 30th row exists. Fewer
						// solves add no trailing row.
						addRow(getResources().getString(R.string.ClickForMore), "", History, this);
					} else if(index<=10) {
					// Increment AverageOf10
						AverageOf10 += currentSolve;
						if(index<=5) {
							// Increment AverageOf5
							AverageOf5 += currentSolve;
						} // end if (index<=5)
					} // end else if(index<=10)
				} // end if(index<=30)
				
				// Once the cursor passes the first row, index equals the total row count.
				if(!c.moveToPrevious()) break;
				
			} // end counting from last
			
			// Calculate all 3 averages
			LifetimeAverage /= index;
			// Each divisor is the number of times actually summed. With 3 solves, AverageOf5 is
			// the sum divided by 3, not by 5. Long division truncates, so 10001 and 10002 average
			// to 10001.
			AverageOf5 /= index<5? index: 5;
			AverageOf10 /= index<10? index: 10;
		} // end if(c.moveToLast())

		// index is 0 only when the cursor was empty; every value then shows "NA" instead of a
		// division result.
		addRow(StringLifetimeAverage, index!=0? TimeToText(LifetimeAverage): "NA", ScoreBoard, this);
		addRow(StringLifetimeBest, index!=0? TimeToText(LifetimeBest): "NA", ScoreBoard, this);
		addRow(String.format(StringAverageOf, 5), index!=0? TimeToText(AverageOf5): "NA", ScoreBoard, this);
		addRow(String.format(StringAverageOf, 10), index!=0? TimeToText(AverageOf10): "NA", ScoreBoard, this);
		if (index==0) addRow(getResources().getString(R.string.NoSolvesYet),"NA", History, this);
		
		// Close up the database
		c.close();
		OurDataStore.close();
		
	}

	/**
	 * Lays the chooser and tables side by side in landscape and stacked in portrait.
	 */
	private void AdjustForOrientation() {
		LinearLayout cubeChooserLayout = (LinearLayout)findViewById(R.id.linearLayoutCubeChooser);
		LinearLayout tablesLayout = (LinearLayout)findViewById(R.id.linearLayoutTables);
		LinearLayout middleLayout = (LinearLayout)findViewById(R.id.linearLayoutMiddle);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A square display counts as portrait.
        DisplayIsHorizontal = metrics.widthPixels > metrics.heightPixels;

        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so these work on LinearLayout
        // children. The 1.0 weight in portrait lets the tables take the leftover height.
        TableRow.LayoutParams FillWrapBig = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
        		TableRow.LayoutParams.WRAP_CONTENT,1.0f);
        TableRow.LayoutParams FillWrap = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
        		TableRow.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams WrapFill = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
        		TableRow.LayoutParams.FILL_PARENT);
        TableRow.LayoutParams WrapWrap = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
        		TableRow.LayoutParams.WRAP_CONTENT);
        if(DisplayIsHorizontal) {
        	middleLayout.setOrientation(LinearLayout.HORIZONTAL);
			cubeChooserLayout.setOrientation(LinearLayout.VERTICAL);
			cubeChooserLayout.setLayoutParams(WrapWrap);
			tablesLayout.setLayoutParams(WrapFill);
        } else {
        	middleLayout.setOrientation(LinearLayout.VERTICAL);
			cubeChooserLayout.setOrientation(LinearLayout.HORIZONTAL);
			cubeChooserLayout.setLayoutParams(FillWrap);
			tablesLayout.setLayoutParams(FillWrapBig);
        }
	}
	
    /**
     * Only dialogs already created are re-prepared, so their grid columns and orientation follow
     * the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /*
         * The purpose of this function is to manually handle screen orientation
         */
    	super.onConfigurationChanged(newConfig);

    	AdjustForOrientation();
    	
    	if(CubePickerDialog != null) {
    		onPrepareDialog(DIALOG_CUBE_PICKER, CubePickerDialog);
    	}
    	if(AboutBoxDialog != null) {
    		onPrepareDialog(DIALOG_ABOUT_BOX, AboutBoxDialog);
    	}
    }

    @Override
    protected void onResume() {
    	/*
    	 * Currently the purpose of this function is simply to refresh the scoreboard
    	 */
    	super.onResume();
    	drawScoreBoard();
    }

    /**
     * Restored in onCreate, which prefers the bundle over the "defaultcube" preference.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	/* 
    	 * This ensures that the CubeType is preserved across kills
    	 */
		outState.putInt("CubeType", CubeType);
    	super.onSaveInstanceState(outState);
    }
    /**
     * Order matters. The layout must be set before UpdateCubeType looks up views, and OurDataStore
     * must exist before drawScoreBoard opens it. The records are fetched last, on their own thread,
     * and shown when they arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	/*
    	 * The onCreate screen will perform a few tasks
    	 * 
    	 * Get the preferences manager
    	 * Open the datastore, (if needed)
    	 * Determine cube value (from savedinstance, or default from prefs)
    	 * Set listeners while we're at it
    	 */
    	setContentView(R.layout.main);
    	
    	// Get the preferences manager
    	preferences = PreferenceManager.getDefaultSharedPreferences(this);

    	// It shouldn't be open, but if it is, we don't want multiple instances
 		if(OurDataStore==null) OurDataStore = new DataStore(this);

    	// Determine cube value
 		if(savedInstanceState==null) {
 			// If there is no bundle (i.e., we didn't die before),
 			// determine the value from preferences 
 			UpdateCubeType(Integer.decode((preferences.getString("defaultcube", "1"))));
 		} else {
 			// Otherwise, load from the bundle
 			UpdateCubeType(savedInstanceState.getInt("CubeType"));
 		}

 		AdjustForOrientation();

    	// Then load records from internet (when available) off the main thread, and show them
    	new Thread(new Runnable() {
			@Override
			public void run() {
				getRecordsData();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UpdateCubeType(CubeType);
					}
				});
			}
		}).start();

		// Set on click listeners that matter
    	findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(speedcube.this, TimerActivity.class);
				// The +1 matches the key used by drawScoreBoard when opening the store.
				intent.putExtra("CubeType", CubeType+1);
				startActivity(intent);
			}
		});

    	findViewById(R.id.tableLayoutHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(speedcube.this, HistoryActivity.class);
				intent.putExtra("CubeType", CubeType+1);
				startActivity(intent);
			}
		});

    	findViewById(R.id.linearLayoutCubeChooser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CUBE_PICKER);
			}
		});
    	
    	super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	/*
    	 * Nothing fancy, just the basic Option menu
    	 */
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	/*
    	 * Basic Option menu response
    	 */
    	Intent intent;
    	// Returns true for every item, including ids not listed here.
    	switch(item.getItemId()) {
    		case R.id.edit:
    			// Reuses the history table's click listener so both paths launch the same screen.
    			findViewById(R.id.tableLayoutHistory).performClick();
    			break;
	        case R.id.preferences:
				// Do the "launch settings" intent
	    		intent = new Intent(speedcube.this, PreferencesActivity.class);
				startActivity(intent);
	    		break;
	        case R.id.deleteall:
				showDialog(DIALOG_DELETE_CONFIRMATION);
	    		break;
	        case R.id.about:
				showDialog(DIALOG_ABOUT_BOX);
	    		break;
	        case R.id.quit:
				finish();
				break;
    	}
    	return true;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Runs on every showing, not just on creation, so the orientation flag is read fresh each
    	// time.
    	switch(id) {
    	case DIALOG_CUBE_PICKER:
			GridView CubeGrid = (GridView) dialog.findViewById(R.id.CubeGrid);
			// Five columns in landscape and three in portrait; the nine cubes then fill two or
			// three rows.
			CubeGrid.setNumColumns(DisplayIsHorizontal? 5: 3);
    		break;
    	case DIALOG_ABOUT_BOX:
			LinearLayout AboutDialogLayout = (LinearLayout) dialog.findViewById(R.id.AboutUpperLayout);
			AboutDialogLayout.setOrientation(DisplayIsHorizontal? LinearLayout.HORIZONTAL: LinearLayout.VERTICAL);
    		break;
    	default:
    		break;
    	}
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids return null.
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch(id) {
        
        // Deleting all entries: obvious
        case DIALOG_DELETE_CONFIRMATION:
            // Not cancelable, so the back key cannot dismiss it; the user must answer Yes or No.
            builder = new AlertDialog.Builder(speedcube.this);
            builder.setMessage(getResources().getString(R.string.DeleteAllWarning))
                   .setCancelable(false)
                   .setPositiveButton(getResources().getString(R.string.Yes), 
                                      new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                			// If "yes", delete all and update scoreboard
                			OurDataStore.DeleteAll();
                			// Redrawn immediately so the emptied tables show "NA".
                			drawScoreBoard();
                       }})
                   .setNegativeButton(getResources().getString(R.string.No), null);
            dialog = builder.create();
            break;
            
        // We want to present a cube picker dialog box, ideally 3x3, centered, graphics provided
        case DIALOG_CUBE_PICKER:
        	final Dialog PickerDialog = new Dialog(this, R.style.TranslucentBlackDialogTheme);
        	PickerDialog.setContentView(R.layout.cubepicker);
        	GridView cubeGrid = (GridView) PickerDialog.findViewById(R.id.CubeGrid);
        	ImageAdapter MyImageAdapter = new ImageAdapter(this);
        	cubeGrid.setAdapter(MyImageAdapter);
        	cubeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        			PickerDialog.dismiss();
        			// The grid position is used directly as the cube index, so the thumbnail order
        			// must match CubeDrawables.
        			UpdateCubeType(position);
        		}
        	});
        	// Cached so onConfigurationChanged can adjust it later.
        	dialog = CubePickerDialog = PickerDialog;

        	break;

        // We want an about box here with a nice Ok button
        // Also, what version we are at
        case DIALOG_ABOUT_BOX:
        	final Dialog AboutDialog = new Dialog(this, R.style.TranslucentBlackDialogTheme);
        	AboutDialog.setContentView(R.layout.about);
        	// Determine our own version
        	try {
				((TextView)AboutDialog.findViewById(R.id.AboutTextView))
					.setText(getString(R.string.about_text, getPackageManager()
						.getPackageInfo("com.jaltedex.speedcube", 0).versionName));
			} catch (PackageManager.NameNotFoundException e) {
				// On failure the text view keeps whatever text the layout gave it.
				e.printStackTrace();
			}
        	AboutDialog.findViewById(R.id.AboutCloseButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AboutDialog.dismiss();
				}
				});
        	dialog = AboutBoxDialog = AboutDialog;
        	break;

        default:
            break;
        }
        return dialog;
    }
    
    /**
     * Applies a new cube index everywhere. NewCubeType must be 0 to 8, or the drawable and name
     * lookups throw. Ends by redrawing the scoreboard.
     */
    private synchronized void UpdateCubeType(Integer NewCubeType) {
    	/*
    	 * This function is performed on _any_ update of the cube type
    	 * This includes initialization, cube picker completion, and default
     	 */
    	CubeType = NewCubeType;
		final Integer CubeDrawables[] = { R.drawable.cube1, R.drawable.cube2, R.drawable.cube3,
				R.drawable.cube4, R.drawable.cube5, R.drawable.cube6, R.drawable.cube7,
				R.drawable.cube8, R.drawable.cube9};
    	
		ImageView cubeChooserImageView = (ImageView)findViewById(R.id.imageCubeChooser);
		TextView cubeChooserTitle = (TextView) findViewById(R.id.titleCubeChooser);
		TextView cubeChooserDescSingle = (TextView) findViewById(R.id.descSingleCubeChooser);
		TextView cubeChooserDescAverage = (TextView) findViewById(R.id.descAverageCubeChooser);
		cubeChooserImageView.setImageResource(CubeDrawables[CubeType]);
		cubeChooserImageView.refreshDrawableState();
		String CubeName = (String) getResources().getTextArray(R.array.CubeTypes)[CubeType];
		String CubeDescSingle = getResources().getString(R.string.DescriptionSingleTemplate);
		String CubeDescAverage = getResources().getString(R.string.DescriptionAverageTemplate);
		
		// If there are no records arrays, do the best we can :-)
		if((RecordsArray==null) || (RecordsArray.size()<(CubeType*4+4))) {
			RecordsArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.Records)));
		}
		// The bundled array must itself hold CubeType*4+4 entries, or these lookups throw.
		String RecordSingleName = RecordsArray.get(CubeType*4+0);
		String RecordSingleTime = RecordsArray.get(CubeType*4+1);
		String RecordAverageName = RecordsArray.get(CubeType*4+2);
		String RecordAverageTime = RecordsArray.get(CubeType*4+3);
		
		// The spanned string is to deal with "apostrophes" and allow formatting with HTML,
		// allowing italics and bold among other textual appearance preferences
		Spanned CubeDescSingleSpanned = Html.fromHtml(String.format(CubeDescSingle, RecordSingleName, RecordSingleTime));
		Spanned CubeDescAverageSpanned = Html.fromHtml(String.format(CubeDescAverage, RecordAverageName, RecordAverageTime));
		
		cubeChooserTitle.setText(CubeName);
		cubeChooserDescSingle.setText(CubeDescSingleSpanned);
		cubeChooserDescAverage.setText(CubeDescAverageSpanned);

    	// Update the scoreboard
    	drawScoreBoard();
    }
    
    // Image adapter class for grid view as cube picker
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Same order and count as CubeDrawables and R.array.CubeTypes; getCount returns 9.
         */
        final Integer ThumbDrawables[] = { R.drawable.thumb1, R.drawable.thumb2, R.drawable.thumb3,
				R.drawable.thumb4, R.drawable.thumb5, R.drawable.thumb6, R.drawable.thumb7,
				R.drawable.thumb8, R.drawable.thumb9};

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return ThumbDrawables.length;
        }

        /**
         * The click handler uses only the position, so item and id are never needed.
         */
        public Object getItem(int position) {
            return null;
        }
        
        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored; each call builds a fresh view.
            LinearLayout linearLayout = new LinearLayout(mContext);
            ImageView imageView = new ImageView(mContext);
            TextView textView = new TextView(mContext);
            textView.setText(getResources().getTextArray(R.array.CubeTypes)[position]);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(15);
            imageView.setImageResource(ThumbDrawables[position]);
            // 96 by 96 raw pixels, not scaled for screen density.
            imageView.setLayoutParams(new GridView.LayoutParams(96, 96));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(4, 4, 4, 4);
            linearLayout.addView(imageView);
            linearLayout.addView(textView);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            return linearLayout;
        }
    }
}
