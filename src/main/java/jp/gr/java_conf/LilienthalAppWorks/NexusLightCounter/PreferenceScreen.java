/*
 * Preferences changed here, such as default_point, reach the main screen's totals when that screen
 * is told this activity has returned.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen over res/xml/preferences.xml, stored in the default shared preferences.
 */
public class PreferenceScreen extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
