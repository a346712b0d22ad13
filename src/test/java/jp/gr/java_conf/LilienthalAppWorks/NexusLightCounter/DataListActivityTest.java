/*
 * Drives DataListActivity through Robolectric against the real database: listing records, deleting
 * them by long press or in bulk behind a confirm dialog, editing one through EditActivity, and
 * going back to the main screen. Records are inserted straight into T01_Light, and each screen's
 * result is delivered by hand so the calling screen rereads.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataListActivityTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Opening the adapter at construction creates the schema and master rows before any test
	 * inserts records.
	 */
	SQLiteDatabase db = new DataBaseAdapter(context).open().db;

	@Test
	public void dataListButtonListsEveryRecordAndMainButtonRereadsTotals() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MainActivityTest.record(db, "0", "2015-01-01 10:00:00");
		MainActivityTest.record(db, "1", "2016-01-01 10:00:00");
		main.datalist.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		DataListActivity list = Robolectric.buildActivity(DataListActivity.class, started).setup().get();

		// Rows are ordered by completion date, and a bonus record's name gains the suffix Bonus.
		assertEquals("2015-01-01 10:00:00 Dungeon A", row(list, 0));
		assertEquals("2016-01-01 10:00:00 Dungeon A Bonus", row(list, 1));
		assertFalse(list.datalist.isEnabled());

		list.main.performClick();
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		// The plain 2015 run is worth 10 and the 2016 bonus run 15, doubled after the default
		// doubling date to 30, giving 40.
		assertEquals("40", main.mTotalPoint.getText().toString());
	}

	@Test
	public void longPressDeletesOrCancels() {
		MainActivityTest.record(db, "0", "2015-01-01 10:00:00");
		MainActivityTest.record(db, "0", "2016-01-01 10:00:00");
		DataListActivity list = Robolectric.setupActivity(DataListActivity.class);

		longPress(list, 0);
		// In the long-press dialog item 1 cancels and item 0 deletes; the remaining 2016 row shows
		// that position 0 was the older record.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
		assertEquals(2, count());
		assertEquals(2, list.ls.getCount());

		longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals(1, count());
		assertEquals(1, list.ls.getCount());
		assertEquals("2016-01-01 10:00:00 Dungeon A", row(list, 0));
	}

	@Test
	public void deleteAllAsksFirst() {
		MainActivityTest.record(db, "0", "2015-01-01 10:00:00");
		MainActivityTest.record(db, "1", "2016-01-01 10:00:00");
		DataListActivity list = Robolectric.setupActivity(DataListActivity.class);

		list.deletealldata.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the dialog's pending work before the database and the list are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(2, count());
		assertEquals(2, list.ls.getCount());

		list.deletealldata.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, count());
		assertEquals(0, list.ls.getCount());
	}

	@Test
	public void tapOpensEditScreenThatUpdatesThatRecord() {
		MainActivityTest.record(db, "0", "2015-01-01 10:00:00");
		MainActivityTest.record(db, "0", "2016-01-01 10:00:00");
		DataListActivity list = Robolectric.setupActivity(DataListActivity.class);
		// Taps position 1, the 2016 record, so only that row should change.
		list.ls.performItemClick(null, 1, 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, started).setup().get();
		assertEquals("[Dungeon, Trial, Raid, Field, Other]", MainActivityTest.labels(edit.spnContentsCategory));

		MainActivityTest.select(edit.spnContentsCategory, 2);
		assertEquals("[Raid A]", MainActivityTest.labels(edit.spnCompContent));
		edit.cbxBonusTime.setChecked(true);
		edit.submit.performClick();
		shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);

		assertEquals("2015-01-01 10:00:00 Dungeon A", row(list, 0));
		assertEquals("2016-01-01 10:00:00 Raid A Bonus", row(list, 1));
		Cursor c = db.rawQuery("SELECT CategoryId, ContentId, BonusFlg FROM T01_Light ORDER BY _id", null);
		c.moveToLast();
		// Keys are one-based while spinner positions start at 0: position 2 is category 3, Raid,
		// and its only content is key 1.
		assertEquals("3 1 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
	}

	static String row(DataListActivity list, int position) {
		// List items are maps keyed compTime and contentName; the cast is unchecked.
		Map<String, String> item = (Map<String, String>)list.ls.getItemAtPosition(position);
		return item.get("compTime") + " " + item.get("contentName");
	}

	static void longPress(DataListActivity list, int position) {
		// Idling before and after lets posted work run, so a child view exists and the long-press
		// dialog is showing when the caller reads it.
		ShadowLooper.idleMainLooper();
		list.ls.getChildAt(position).performLongClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Counts rows in the table itself, independent of what the list shows.
	 */
	int count() {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM T01_Light", null);
		c.moveToFirst();
		return c.getInt(0);
	}
}
