/*
 * Drives the timer screen, opened from the main screen's Start button for the default puzzle,
 * through touches, key presses and lifecycle steps, checking its background colour, clock text,
 * stored solves, beep and vibration. A solve's clock reads real time, so each wait both sleeps and
 * advances the main looper. The beep is caught as the MediaPlayer Robolectric creates, and
 * vibration is read from the shadow vibrator. Settings are written to the default shared
 * preferences before the screen opens.
 */
package com.jaltedex.speedcube;

import static com.jaltedex.speedcube.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private MediaPlayer beep;

	@Before
	public void knowTheBeep() {
		// Every media source reports a 150 ms duration and no preparation delay, so the beep can
		// be prepared and played here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		// Keeps the last player created; it stays null if the screen creates none.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
	}

	/** Opens the timer from the main screen's Start button for the default puzzle. */
	private static ActivityController<TimerActivity> open() {
		speedcube main = launch().get();
		main.findViewById(R.id.buttonStart).performClick();
		return next(main, TimerActivity.class);
	}

	/** A finger on the middle of the screen, dispatched through the window. */
	private static void touch(TimerActivity timer, int action) {
		long now = SystemClock.uptimeMillis();
		// Dispatching through the activity delivers the event as the window would, to whichever
		// view handles it.
		timer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 160, 300, 0));
		idle();
	}

	/** Lets real time pass, as a solve's clock reads it, and runs what became due. */
	private static void wait(int millis) throws InterruptedException {
		// The sleep moves the real clock the solve measures; idleFor then moves the looper clock
		// as far, so scheduled clock updates run.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int background(TimerActivity timer) {
		return ((ColorDrawable) timer.findViewById(R.id.TimerLayout).getBackground()).getColor();
	}

	private static int color(int id) {
		return context().getResources().getColor(id);
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void opensWithScrambleImageScoreboardHelpAndDigitalClock() {
		store(2, 83459, 999);
		TimerActivity timer = open().get();
		String scramble = text(timer, R.id.textViewScramble);
		assertTrue(scramble, scramble.startsWith("Scramble:\n\n"));
		// 25 moves at 9 per line give 3 scramble lines after the "Scramble:" heading and its blank
		// line.
		assertEquals(3, scramble.split("\n").length - 2);
		assertEquals(R.drawable.cube2, shadowOf(((ImageView) timer.findViewById(R.id.imageViewTimerCubeImage))
				.getDrawable()).getCreatedFromResId());
		// 83459 and 999 ms average 84458/2 = 42229 ms, shown as 00:42.22; with two solves every
		// average is the same.
		assertEquals(Arrays.asList("Lifetime average", "00:42.22", "Lifetime best", "00:00.99", "Average of last 5",
				"00:42.22", "Average of last 10", "00:42.22"), texts(timer.findViewById(R.id.tableLayoutScoreBoardTimer)));
		assertEquals(View.VISIBLE, timer.findViewById(R.id.textViewTimer).getVisibility());
		assertEquals("fonts/DIGITALDREAMNARROW.ttf", shadowOf(((android.widget.TextView) timer
				.findViewById(R.id.textViewTimerClock)).getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void megaminxSquareOneAndPyraminxGetTheirOwnScrambles() {
		// Settings 6, 7 and 8 are megaminx, square one and pyraminx; index 2 of the text is the
		// first scramble line.
		String[] firstLines = { "(D(\\+\\+|--) R(\\+\\+|--) ){5}U[ ']", "\\(.*\\)", "([LRBUlrbu][' ] ){9}[LRBUlrbu][' ]" };
		for (int i = 0; i < 3; i++) {
			prefs().edit().putString("defaultcube", Integer.toString(6 + i)).commit();
			String scramble = text(open().get(), R.id.textViewScramble);
			assertTrue(scramble, scramble.split("\n")[2].matches(firstLines[i]));
		}
	}

	@Test
	public void holdDownPrimesOnPressStartsOnReleaseAndStopsOnTheNextPress() throws Exception {
		prefs().edit().putBoolean("haptic", true).commit();
		TimerActivity timer = open().get();
		String firstScramble = text(timer, R.id.textViewScramble);
		touch(timer, MotionEvent.ACTION_DOWN);
		// Holding down only primes the timer, shown in dark red, with no vibration yet.
		assertEquals(color(R.color.DarkRed), background(timer));
		assertFalse(vibrator().isVibrating());
		touch(timer, MotionEvent.ACTION_UP);
		assertEquals(color(R.color.DarkGreen), background(timer));
		assertTrue(beep.isPlaying());
		assertTrue(vibrator().isVibrating());
		// With haptics on and the other haptic settings left alone, the start gives a 75 ms
		// vibration.
		assertEquals(75, vibrator().getMilliseconds());
		wait(300);
		assertNotEquals("00:00.00", text(timer, R.id.textViewTimerClock));
		touch(timer, MotionEvent.ACTION_DOWN);
		assertEquals(color(R.color.Black), background(timer));
		String shown = text(timer, R.id.textViewTimerClock);
		// The fixed-width clock text compares correctly as a string, so at least 300 ms must have
		// been timed.
		assertTrue(shown, shown.compareTo("00:00.30") >= 0);
		// The stop stores the solve in the default puzzle's table, and as the only solve it is
		// also the lifetime average.
		assertEquals(1, count(2));
		assertEquals(shown, texts(timer.findViewById(R.id.tableLayoutScoreBoardTimer)).get(1));
		// Polls for up to 200 × 10 ms = 2 s, since the next scramble appears some time after the
		// stop.
		for (int i = 0; i < 200 && text(timer, R.id.textViewScramble).equals(firstScramble); i++) wait(10);
		assertNotEquals(firstScramble, text(timer, R.id.textViewScramble));
	}

	@Test
	public void tapModeStartsOnTheFirstPress() {
		prefs().edit().putBoolean("holddownforinspect", false).commit();
		TimerActivity timer = open().get();
		touch(timer, MotionEvent.ACTION_DOWN);
		// With hold-down off, the first press starts timing at once and the release does nothing.
		assertEquals(color(R.color.DarkGreen), background(timer));
		touch(timer, MotionEvent.ACTION_UP);
		touch(timer, MotionEvent.ACTION_DOWN);
		assertEquals(color(R.color.Black), background(timer));
		assertEquals(1, count(2));
	}

	@Test
	public void inspectionCountsDownThenStartsByItselfOrOnTheModesTouch() throws Exception {
		// One second of inspection, in tap mode.
		prefs().edit().putString("inspection", "1").putBoolean("holddownforinspect", false).commit();
		TimerActivity timer = open().get();
		touch(timer, MotionEvent.ACTION_DOWN);
		wait(300);
		String countdown = text(timer, R.id.textViewTimerClock);
		// The countdown starts at 1 s, so 300 ms later it reads at most 00:00.70.
		assertTrue(countdown, countdown.compareTo("00:00.71") < 0);
		assertEquals(color(R.color.DarkRed), background(timer));
		wait(800);
		// By 1.1 s inspection has run out and timing started by itself.
		assertEquals(color(R.color.DarkGreen), background(timer));
		prefs().edit().putBoolean("holddownforinspect", true).commit();
		timer = open().get();
		touch(timer, MotionEvent.ACTION_DOWN);
		assertEquals(color(R.color.DarkRed), background(timer));
		// In hold-down mode the release starts timing even during inspection.
		touch(timer, MotionEvent.ACTION_UP);
		assertEquals(color(R.color.DarkGreen), background(timer));
	}

	@Test
	public void backOrLeavingCancelsTheAttemptWithoutStoringIt() {
		ActivityController<TimerActivity> controller = open();
		TimerActivity timer = controller.get();
		touch(timer, MotionEvent.ACTION_DOWN);
		touch(timer, MotionEvent.ACTION_UP);
		// Back cancels the attempt and resets the clock, but does not leave the screen.
		timer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(color(R.color.Black), background(timer));
		assertEquals("00:00.00", text(timer, R.id.textViewTimerClock));
		assertFalse(timer.isFinishing());
		touch(timer, MotionEvent.ACTION_DOWN);
		touch(timer, MotionEvent.ACTION_UP);
		// Pausing and stopping the screen cancels too, and neither attempt is stored.
		controller.pause().stop();
		assertEquals(color(R.color.Black), background(timer));
		assertEquals(0, count(2));
	}

	@Test
	public void settingsHideScrambleHelpAndScoreboardSilenceTheBeepAndTimeTheVibration() {
		prefs().edit().putBoolean("scramble", false).putBoolean("helptext", false).putBoolean("timerscoreboard", false)
				.putBoolean("sound", false).putBoolean("haptic", true).putString("haptictime", "150")
				.putString("hapticwhen", "0").commit();
		TimerActivity timer = open().get();
		assertEquals(View.GONE, timer.findViewById(R.id.textViewScramble).getVisibility());
		// A hidden scramble is also left empty.
		assertEquals("", text(timer, R.id.textViewScramble));
		assertEquals(View.GONE, timer.findViewById(R.id.textViewTimer).getVisibility());
		assertEquals(View.GONE, timer.findViewById(R.id.tableLayoutScoreBoardTimer).getVisibility());
		touch(timer, MotionEvent.ACTION_DOWN);
		assertTrue(vibrator().isVibrating());
		assertEquals(150, vibrator().getMilliseconds());
		touch(timer, MotionEvent.ACTION_UP);
		// With sound off no player is created at all.
		assertNull(beep);
	}

	@Test
	public void aHapticWhenThatIsNotANumberIsResetToTimingStartsOnly() {
		prefs().edit().putBoolean("haptic", true).putString("hapticwhen", "always").commit();
		TimerActivity timer = open().get();
		touch(timer, MotionEvent.ACTION_DOWN);
		assertFalse(vibrator().isVibrating());
		// A hapticwhen that does not parse as a number is written back as "1", which vibrates only
		// when timing starts: none on the press, one on the release.
		assertEquals("1", prefs().getString("hapticwhen", null));
		touch(timer, MotionEvent.ACTION_UP);
		assertTrue(vibrator().isVibrating());
	}
}
