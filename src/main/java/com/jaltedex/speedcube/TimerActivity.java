/*
 * A touch-driven stopwatch for timing puzzle solves. Taps on the main layout move a three-state
 * machine from READY to PRIMED to TIMING and back, with an optional inspection countdown between
 * priming and timing. One Handler repaints the clock every 23 ms by reposting runnables, and
 * StartTime is shared by the countdown, the running clock and the saved result. When a solve
 * stops, its duration is stored through DataStore under the current cube type. A new scramble is
 * then built on a background thread and passed back through a second Handler, and the scoreboard
 * is recomputed from every stored time.
 */
package com.jaltedex.speedcube;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;

public class TimerActivity extends Activity {

	SharedPreferences preferences;
	DataStore OurDataStore = null;
	private MediaPlayer OurMediaPlayer = null;
	/**
	 * Changed only by PrepareTimer, StartTimer, StopTimer and ResetTimer; the touch listener reads
	 * it to decide which of them to call.
	 */
	int State = READY;
	/**
	 * One-based type from the launching intent; it picks the scramble method, the cube image at
	 * index CubeType - 1 and the DataStore set that times are written to and read from.
	 */
	int CubeType = 1;

	/**
	 * During inspection this marks the start of the countdown; StartTimer overwrites it, so saved
	 * solve times never include inspection.
	 */
	private Long StartTime = 0L;
	/**
	 * Inspection length in seconds, read from the "inspection" preference; 0 skips the countdown.
	 */
	private Long InspectionTimeout = 0L;
	
	// State machine states
	static final int READY = 0;
	static final int PRIMED = 1;
	static final int TIMING = 2;

	// Haptic feedback
	Vibrator OurVibrator = null;
	LinearLayout TimerLayout;

	/**
	 * Does nothing unless the "haptic" preference is on and a vibrator service was found. Entering
	 * TIMING always vibrates, while PRIMED and READY vibrate only when "hapticwhen" is 0.
	 */
	private void Vibrate(Integer NewState) {
		if (preferences.getBoolean("haptic", false) && (OurVibrator != null)) {
			Integer ALL = 0; //0 = ALL, otherwise only when timing starts
			
			Integer VibrationDuration = Integer.parseInt(preferences
					.getString("haptictime", "75"));
			Integer HapticWhen = 1;
			try {
				// A stored value that is not a number is overwritten with "1", and HapticWhen
				// keeps its default of 1 for this call.
				HapticWhen = Integer
						.valueOf(preferences.getString("hapticwhen", "1"));
			} catch (NumberFormatException e) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("hapticwhen", "1");
				editor.commit();
				Log.v("SpeedCube Timer",
						"Found deprecated preferences format, resetting to default in new format.");
			}
			switch (NewState) {
			case PRIMED:
			case READY:
				if (HapticWhen == ALL)
					OurVibrator.vibrate(VibrationDuration);
				break;
			case TIMING:
				OurVibrator.vibrate(VibrationDuration);
				break;
			}
		}
	}

	/**
	 * Truncates to hundredths as mm:ss.cc. For example, 83456 ms gives 83 s, then 1 min and 23 s,
	 * and 456 / 10 = 45 cents, so "01:23.45". From 100 minutes on, the minutes field simply grows
	 * to three digits.
	 */
	private String TimeToText(Long millis) {
		long seconds = millis / 1000L;
		long minutes = seconds / 60L;
		seconds = seconds % 60L;
		long cents = (millis % 1000L) / 10L;
        String stringMinutes = ((minutes < 10L) ? "0" : "") + minutes;
        String stringSeconds = ((seconds < 10L) ? "0" : "") + seconds;
        String stringCents = ((cents < 10L) ? "0" : "") + cents;
		return stringMinutes + ":" + stringSeconds + "." + stringCents;
	}

	private void DrawTime(Long millis) {
		TextView TimerClock = (TextView) findViewById(R.id.textViewTimerClock);

		TimerClock.setText(TimeToText(millis));
	}

	/**
	 * Created with the activity, so its runnables run on the UI thread. Both clock loops post
	 * here, and removeCallbacks on it is what stops them.
	 */
	private Handler TimeHandler = new Handler();
	/**
	 * Runs on a worker thread from StopTimer, or directly on the UI thread from onCreate. It never
	 * touches views itself and hands the finished text to DrawScrambleHandler instead.
	 */
	private Runnable DrawScrambleThread = new Runnable() {

		public void run() {
			if (preferences.getBoolean("scramble", true)) {
				Scrambler OurScrambler = new Scrambler(CubeType + 1,
						getBaseContext());

				String ScrambleString = getResources().getString(
						R.string.ScrambleStringTitle)
						+ "\n\n";
				// Types 1 to 6 use the generic scramble, 7 megaminx, 8 square-1, and anything
				// above 8 pyraminx.
				if (CubeType <= 6)
					ScrambleString = ScrambleString
							+ OurScrambler.GetScramble();
				if (CubeType == 7)
					ScrambleString = ScrambleString
							+ OurScrambler.GetMegaMinxScramble();
				if (CubeType == 8)
					ScrambleString = ScrambleString
							+ OurScrambler.GetSq1Scramble();
				if (CubeType > 8)
					ScrambleString = ScrambleString
							+ OurScrambler.GetPyraminxScramble();

				Bundle ScrambleBundle = new Bundle();
				Message ScrambleMessage = new Message();
				ScrambleBundle.putString("ScrambleString", ScrambleString);
				ScrambleMessage.setData(ScrambleBundle);
				DrawScrambleHandler.sendMessage(ScrambleMessage);
			}
		}
	};

	private Handler DrawScrambleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread, so the view can be updated safely even when the message came
			// from the worker thread.
			TextView ScrambleTextView = (TextView) findViewById(R.id.textViewScramble);
			ScrambleTextView.setText(msg.getData().getString("ScrambleString"));
		}

	};

	private Runnable UpdateTimeTask = new Runnable() {

		public void run() {
			// Elapsed time since StartTime; the task reposts itself every 23 ms until StartTimer,
			// StopTimer or ResetTimer removes it.
			Long millis = System.currentTimeMillis() - StartTime;
			DrawTime(millis);
			TimeHandler.postDelayed(this, 23L);
		}
	};

	/**
	 * Called on touch-down while READY. With inspection set, the countdown begins and the state
	 * stays PRIMED. Without inspection and with "holddownforinspect" off, it goes straight to
	 * timing and skips the PRIMED vibration. Otherwise it waits in PRIMED for the finger to lift.
	 */
	private void PrepareTimer() {
		State = PRIMED;

		DrawTime(0L);

		TimerLayout.setBackgroundColor(getResources().getColor(
				R.color.DarkRed));

		if (InspectionTimeout > 0L) {
			StartTime = System.currentTimeMillis();
			TimeHandler.postDelayed(UpdateInspectionTimeTask, 10L);
		} else {
			if (!preferences.getBoolean("holddownforinspect", true)) {
				StartTimer();
				return;
			}
		}

		Vibrate(PRIMED);

	}

	private void StartTimer() {
		StartTime = System.currentTimeMillis();
		DrawTime(0L);
		// Stops any countdown so it cannot call StartTimer again later.
		TimeHandler.removeCallbacks(UpdateInspectionTimeTask);

		StartTime = System.currentTimeMillis();
		// Removing a pending UpdateTimeTask first keeps two redraw loops from running at once.
		TimeHandler.removeCallbacks(UpdateTimeTask);

		// Begin redrawing the clock after 100ms
		TimeHandler.postDelayed(UpdateTimeTask, 100L);

		State = TIMING;
		TimerLayout.setBackgroundColor(getResources().getColor(
				R.color.DarkGreen));
		PlayAudio();

		Vibrate(TIMING);
	}

	private Runnable UpdateInspectionTimeTask = new Runnable() {
		public void run() {
			// Time remaining on the countdown. With a 15 s timeout and 4200 ms elapsed this is
			// 10800, shown as "00:10.80". Once it reaches 0 the solve starts on its own, even if
			// the finger is still down.
			Long millis = (InspectionTimeout * 1000L)
					- (System.currentTimeMillis() - StartTime);
			if ((millis > 0L)&&(State == PRIMED)) {
				DrawTime(millis);
				TimeHandler.postDelayed(this, 23L);
			} else {
				StartTimer();
			}
		}
	};

	/**
	 * The duration runs from the StartTime set in StartTimer to now. It is saved before the
	 * scoreboard is redrawn, so the new solve is already counted in the averages.
	 */
	private void StopTimer() {
		TimeHandler.removeCallbacks(UpdateTimeTask);
		State = READY;

		// insertTime receives the start time and the solve duration.
		Long SolveTime = System.currentTimeMillis() - StartTime;

		DrawTime(SolveTime);
		TimerLayout.setBackgroundColor(getResources().getColor(R.color.Black));

		Vibrate(READY);

		// Generate new scramble while waiting for user to get ready
		// (ie. grab wrong cube, etc.)
		Thread thread = new Thread(DrawScrambleThread);
		thread.start();

		// The store is opened for this cube type only for the insert and is closed right after.
		OurDataStore.open(CubeType);
		OurDataStore.insertTime(StartTime, SolveTime);
		OurDataStore.close();

		if (preferences.getBoolean("timerscoreboard", true)) {
			drawScoreBoard();
		}
	}

	private void PlayAudio() {
		if (preferences.getBoolean("sound", true) && (OurMediaPlayer != null))
			OurMediaPlayer.start();
	}

	/**
	 * In READY a press primes the timer. In PRIMED, lifting starts it when "holddownforinspect" is
	 * on, and a second press starts it otherwise. In TIMING any press stops it and saves the
	 * solve.
	 */
	View.OnTouchListener StateMachineTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (State) {
			case READY:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PrepareTimer();
				}
				break;
			case PRIMED:
				if (preferences.getBoolean("holddownforinspect", true)) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						StartTimer();
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						StartTimer();
					}
				}
				break;
			case TIMING:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					StopTimer();
				}
				break;
			}

			return false;
		}
	};

	private void AdjustForScreenOrientation() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LinearLayout TimerLayoutTop = (LinearLayout) findViewById(R.id.TimerLayoutTop);
		// Scaling the height by xdpi / ydpi lets non-square pixels count. For example, 800x480 at
		// equal densities is 800 > 480, so the layout becomes a row with 10 px of left padding.
		Float AspectRatio = metrics.xdpi / metrics.ydpi;
		Boolean IsHorizontal = metrics.widthPixels > (metrics.heightPixels * AspectRatio);
		TimerLayoutTop.setOrientation((IsHorizontal) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		TimerLayoutTop.setPadding((IsHorizontal) ? 10 : 0, 0, 0, 0);

	}

	/**
	 * While priming or timing, every key is consumed. Back cancels the solve without saving it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (State != READY) {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				ResetTimer();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onStop() {
		super.onStop();
		if (OurMediaPlayer != null)
			if (OurMediaPlayer.isPlaying()) {
				OurMediaPlayer.stop();
				// A stopped player must be prepared again before the next beep can start
				try {
					// A stopped player must be prepared again before the next beep can start.
					OurMediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		// Leaving the screen drops any solve in progress without storing it.
		ResetTimer();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (OurMediaPlayer != null)
			OurMediaPlayer.release();
	}

	/**
	 * Cancels both clock loops and clears the display but writes nothing to the store, so an
	 * aborted solve leaves no record.
	 */
	private void ResetTimer() {
		TimeHandler.removeCallbacks(UpdateInspectionTimeTask);
		TimeHandler.removeCallbacks(UpdateTimeTask);

		State = READY;
		TimerLayout.setBackgroundColor(getResources().getColor(R.color.Black));
		DrawTime(0L);
	}

	/**
	 * Preferences must be loaded before anything reads them, and TimerLayout must be set before
	 * the touch listener can reach PrepareTimer. The first scramble is built synchronously here,
	 * and its text arrives through the handler once the UI thread is free.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.timer);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Init Audio Player
		if (preferences.getBoolean("sound", true))
			OurMediaPlayer = MediaPlayer.create(this, R.raw.beep);

		InspectionTimeout = Long.parseLong(preferences
				.getString("inspection", "0"));

		CubeType = getIntent().getIntExtra("CubeType", 1);

		if (OurDataStore == null) {
			OurDataStore = new DataStore(this);
		}

		// Use digital font for timer clock
		Typeface DigitalFont = Typeface.createFromAsset(getAssets(),
				"fonts/DIGITALDREAMNARROW.ttf");
		TextView TimerClock = (TextView) findViewById(R.id.textViewTimerClock);
		TimerClock.setTypeface(DigitalFont);

		TimerLayout = (LinearLayout) findViewById(R.id.TimerLayout);

		// Init Haptic Feedback
		OurVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Only display scramble if set to
		if (preferences.getBoolean("scramble", true)) {
			TextView ScrambleTextView = (TextView) findViewById(R.id.textViewScramble);
			ScrambleTextView.setVisibility(View.VISIBLE);
			DrawScrambleThread.run();
		}

		if (!preferences.getBoolean("helptext", true)) {
			findViewById(R.id.textViewTimer).setVisibility(View.GONE);
		}

		// Draw scoreboard, if enabled
		if (preferences.getBoolean("timerscoreboard", true)) {
			findViewById(R.id.tableLayoutScoreBoardTimer).setVisibility(
					View.VISIBLE);
			drawScoreBoard();
		}
		findViewById(R.id.TimerLayout).setOnTouchListener(
				StateMachineTouchListener);

		// Set cube image
		Integer CubeDrawables[] = { R.drawable.cube1, R.drawable.cube2,
				R.drawable.cube3, R.drawable.cube4, R.drawable.cube5,
				R.drawable.cube6, R.drawable.cube7, R.drawable.cube8,
				R.drawable.cube9 };
		ImageView TimerCubeImage = (ImageView) findViewById(R.id.imageViewTimerCubeImage);
		// Valid for CubeType 1 to 9, matching the nine drawables.
		TimerCubeImage.setImageResource(CubeDrawables[CubeType - 1]);

		AdjustForScreenOrientation();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    // Re-runs the row or column choice whenever the screen configuration changes.
	    AdjustForScreenOrientation();
	}

	/**
	 * Walks the cursor from its last row backwards and reads column 2 as the duration. The first 5
	 * and 10 rows visited feed the short averages, and all rows feed the lifetime average and
	 * best.
	 */
	private void drawScoreBoard() {
		TableLayout ScoreBoard = (TableLayout) findViewById(R.id.tableLayoutScoreBoardTimer);
		ScoreBoard.removeAllViews();

		int i = 0;
		OurDataStore.open(CubeType);
		Cursor c = OurDataStore.getAllTimes();

		// Recalculate averages & best time on each redraw of scoreboard
		Long CurrentSolve = 0L;
		Long LifetimeAverage = 0L;
		Long LifetimeBest = 0L;
		Long AverageOf5 = 0L;
		Long AverageOf10 = 0L;

		String StringLifetimeAverage = getResources().getString(
				R.string.LifetimeAverage);
		String StringLifetimeBest = getResources().getString(
				R.string.LifetimeBest);
		String StringAverageOf = getResources()
				.getString(R.string.AverageOfLast);

		if (c.moveToLast()) {
			LifetimeBest = c.getLong(2);
			do {
				i++;
				CurrentSolve = c.getLong(2);
				LifetimeAverage = LifetimeAverage + CurrentSolve;
				if (LifetimeBest > CurrentSolve) {
					LifetimeBest = CurrentSolve;
				}
				if (i <= 10) {
					AverageOf10 = AverageOf10 + CurrentSolve;
					if (i <= 5) {
						AverageOf5 = AverageOf5 + CurrentSolve;
					}
				}
			} while (c.moveToPrevious());
			// Integer division truncates. For example, the times 10000, 12000 and 14000 give i =
			// 3, a lifetime average of 12000 and a best of 10000. Both short averages divide by 3
			// because fewer than 5 solves exist.
			LifetimeAverage /= i;
			AverageOf5 /= (i < 5) ? i : 5;
			AverageOf10 /= (i < 10) ? i : 10;

		}

		// With no stored times, i stays 0, no division happens and every row shows "NA".
		speedcube.addRow(StringLifetimeAverage, (i != 0) ? TimeToText(LifetimeAverage) : "NA", ScoreBoard, this);
		speedcube.addRow(StringLifetimeBest, (i != 0) ? TimeToText(LifetimeBest)
				: "NA", ScoreBoard, this);
		speedcube.addRow(String.format(StringAverageOf, 5), (i != 0) ? TimeToText(AverageOf5)
				: "NA", ScoreBoard, this);
		speedcube.addRow(String.format(StringAverageOf, 10), (i != 0) ? TimeToText(AverageOf10)
				: "NA", ScoreBoard, this);

		c.close();
		OurDataStore.close();
	}
}
