/*
 * Runs MainActivity under Robolectric over the real bundled database and checks the whole main
 * screen: launcher entry, category and content spinners, the rank shown on the submit button,
 * recording a run, point totals with the default point and the doubling date, settings, the glass
 * message, the back key and the Japanese columns. The static helpers are shared with the other
 * screen tests, which insert T01_Light rows through record.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Context context = RuntimeEnvironment.getApplication();
	SQLiteDatabase db = new DataBaseAdapter(context).open().db;

	@Test
	public void startShowsVersionCategoriesContentsAndRank() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms the manifest's launcher entry is MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals("1.1.1", activity.txtBldNm.getText().toString());
		assertEquals("[Dungeon, Trial, Raid, Field, Other]", labels(activity.spnContentsCategory));
		assertEquals("Dungeon", ((TextView)activity.spnContentsCategory.getSelectedView()).getText().toString());
		assertEquals("[Dungeon A, Dungeon B, Dungeon C]", labels(activity.spnCompContent));
		// Dungeon A without bonus shows rank Dim, and an empty table totals 0.
		assertEquals("Dim", activity.submit.getText().toString());
		assertEquals("0", activity.mTotalPoint.getText().toString());
		// The button leading to this same screen is disabled.
		assertFalse(activity.main.isEnabled());
	}

	@Test
	public void categoryChoiceFiltersContents() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		select(activity.spnContentsCategory, 1);
		assertEquals("[Trial A, Trial B]", labels(activity.spnCompContent));
		select(activity.spnContentsCategory, 4);
		assertEquals("[Other A, Other B]", labels(activity.spnCompContent));
	}

	@Test
	public void contentAndBonusChooseRankOrNotApplicable() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Position 2 is Dungeon C, rank Bright; the bonus box raises it one rank to Radiant.
		select(activity.spnCompContent, 2);
		assertEquals("Bright", activity.submit.getText().toString());
		activity.cbxBonusTime.setChecked(true);
		assertEquals("Radiant", activity.submit.getText().toString());

		select(activity.spnContentsCategory, 4);
		select(activity.spnCompContent, 1);
		// Other B with the bonus has no rank, so the button shows the not-applicable text and is
		// disabled; clearing the bonus gives rank Soft and enables it.
		assertEquals(context.getString(R.string.not_applicable), activity.submit.getText().toString());
		assertFalse(activity.submit.isEnabled());
		activity.cbxBonusTime.setChecked(false);
		assertEquals("Soft", activity.submit.getText().toString());
		assertTrue(activity.submit.isEnabled());
	}

	@Test
	public void submitRecordsAndRereadsTotals() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		select(activity.spnContentsCategory, 1);
		select(activity.spnCompContent, 1);
		activity.cbxBonusTime.setChecked(true);
		activity.submit.performClick();

		Cursor c = db.rawQuery("SELECT CategoryId, ContentId, BonusFlg FROM T01_Light", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Stored keys are one-based: spinner position 1 is category 2 and content 2, and BonusFlg
		// 1 marks the bonus.
		assertEquals("2 2 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		// Trial B has rank 3; the bonus makes it rank 4 (40 points), doubled after updatedate_250.
		assertEquals("80", activity.mTotalPoint.getText().toString());
		assertEquals("80", activity.mDaylyPoint.getText().toString());
		// Recording vibrates for 50 ms.
		assertEquals(50, shadowOf((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void totalsAddDefaultPointAndDoubleFromUpdateDate() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_point", "100").commit();
		// These times sit one second before and exactly at the default doubling date, so the
		// boundary itself already counts as doubled.
		record(db, "0", "2015-01-20 11:59:59");
		record(db, "0", "2015-01-20 12:00:00");
		db.execSQL("INSERT INTO T01_Light (CategoryId, ContentId, BonusFlg) VALUES ('1', '1', '1')");
		// With default point 100 the total is 10 + 20 + 30 + 100 = 160.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Dungeon A: 10 once, 10 doubled, and today's bonus run (rank 2, 15) doubled.
		assertEquals("160", activity.mTotalPoint.getText().toString());
		// Today's total holds only the record inserted without CompleteDate: bonus rank 15 doubled
		// to 30.
		assertEquals("30", activity.mDaylyPoint.getText().toString());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("updatedate_250", "2100-01-01 00:00:00").commit();
		// getLightData rereads totals directly; with the doubling date far ahead nothing doubles:
		// 10 + 10 + 15 + 100 = 135, today 15.
		activity.getLightData();
		assertEquals("135", activity.mTotalPoint.getText().toString());
		assertEquals("15", activity.mDaylyPoint.getText().toString());
	}

	@Test
	public void settingsEditDefaultPointThatTheTotalIncludes() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent started = shadowOf(main).getNextStartedActivity();
		PreferenceScreen settings = Robolectric.buildActivity(PreferenceScreen.class, started).setup().get();
		EditTextPreference point = (EditTextPreference)settings.findPreference("default_point");
		point.setText("50");
		// Delivering the settings result makes the main screen reread, so the new point alone
		// forms the total; an empty setting counts as 0.
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals("50", main.mTotalPoint.getText().toString());
		point.setText("");
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		assertEquals("0", main.mTotalPoint.getText().toString());

		DataListActivity list = Robolectric.setupActivity(DataListActivity.class);
		// The list screen opens the same settings activity from its menu.
		shadowOf(list).clickMenuItem(R.id.action_settings);
		assertEquals(PreferenceScreen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void glassShowsMessageOfGreatestLowerPointAtOrBelowTotal() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.glass.performClick();
		assertEquals("No light yet.", ShadowToast.getTextOfLatestToast());
		// The message is the one for the greatest threshold at or below the total: 0 has its own
		// text, 499 stays on the first light and 500 reaches the next.
		activity.mTotalPoint.setText("499");
		activity.glass.performClick();
		assertEquals("A light is kindled.", ShadowToast.getTextOfLatestToast());
		activity.mTotalPoint.setText("500");
		activity.glass.performClick();
		assertEquals("The light is growing.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyEndsTheApp() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Back is consumed (true) and finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void japaneseDeviceReadsJaColumns() {
		Locale locale = Locale.getDefault();
		// The default locale is switched before setup so the screen reads Japanese columns, and
		// restored in finally so later tests keep theirs.
		Locale.setDefault(Locale.JAPAN);
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			assertEquals("ダンジョン", ((Pair<String,String>)activity.spnContentsCategory.getSelectedItem()).second);
			assertEquals("ダンジョンA", ((Pair<String,String>)activity.spnCompContent.getSelectedItem()).second);
			assertEquals("ほのか", activity.submit.getText().toString());
			activity.glass.performClick();
			assertEquals("まだ光はない。", ShadowToast.getTextOfLatestToast());
		} finally {
			Locale.setDefault(locale);
		}
	}

	static String labels(Spinner spinner) {
		String[] labels = new String[spinner.getCount()];
		for(int i = 0; i < labels.length; i++) {
			// Reads each item's label, the Pair's second value, without touching views.
			labels[i] = ((Pair<String,String>)spinner.getItemAtPosition(i)).second;
		}
		return Arrays.toString(labels);
	}

	static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idling lets the spinner's selection listener run before the caller checks dependent
		// views.
		ShadowLooper.idleMainLooper();
	}

	static void record(SQLiteDatabase db, String bonusFlg, String completeDate) {
		// Always records Dungeon A (category 1, content 1), binding the flag and date as
		// arguments.
		db.execSQL("INSERT INTO T01_Light (CategoryId, ContentId, BonusFlg, CompleteDate) VALUES ('1', '1', ?, ?)", new Object[] {bonusFlg, completeDate});
	}
}
