package com.jaltedex.speedcube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, and the screens that it starts, under Robolectric. */
final class App {
	static final long FIRST_SOLVE = 1700000000000L;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/** Starts the main screen and lets its records fetch, which runs on a thread of its own, end. */
	static ActivityController<speedcube> launch() {
		ActivityController<speedcube> main = Robolectric.buildActivity(speedcube.class, launcher()).setup();
		records();
		return main;
	}

	static Intent launcher() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	/** Waits for every records fetch of the main screen, each on a thread of its own, to end, and shows what it brought. */
	static void records() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith(speedcube.class.getName() + "$")) join(thread.getKey());
		idle();
	}

	private static void join(Thread thread) {
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds and shows the activity that the given one started last, which must be of this type. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Stores solves the way TimerActivity does: start timestamps one minute apart, durations in ms. */
	static void store(int table, long... durations) {
		DataStore store = new DataStore(context()).open(table);
		for (int i = 0; i < durations.length; i++) store.insertTime(FIRST_SOLVE + i * 60000L, durations[i]);
		store.close();
	}

	static int count(int table) {
		DataStore store = new DataStore(context()).open(table);
		Cursor times = store.getAllTimes();
		int count = times.getCount();
		times.close();
		store.close();
		return count;
	}

	static void menu(Activity activity, int item) {
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of every TextView under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
