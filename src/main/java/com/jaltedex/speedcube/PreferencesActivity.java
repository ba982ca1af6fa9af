package com.jaltedex.speedcube;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen, built from res/xml/preferences.xml; the other screens read its keys through the
 * default shared preferences.
 */
public class PreferencesActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
