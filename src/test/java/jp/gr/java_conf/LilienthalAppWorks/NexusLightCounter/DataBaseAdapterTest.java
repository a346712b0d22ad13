/*
 * Builds version 1 and version 2 databases by running the first one or two asset scripts, adds a
 * T01_Light table with one record, stamps the version, then opens them through DataBaseAdapter.
 * The result must be at version 3, match a fresh install's master tables row for row, and keep the
 * record.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void versionOneAndTwoDatabasesUpgradeToAFreshInstall() {
		DataBaseAdapter fresh = new DataBaseAdapter(context).open();
		String expected = masters(fresh.db);
		fresh.close();

		String[] scripts = {"dump.sql", "update_ff250_app110.sql"};
		for(int version = 1; version <= 2; version++) {
			// Removes the fresh database, or the previous pass's, so the old schema is built from
			// nothing.
			context.deleteDatabase(DataBaseAdapter.DATABASE_NAME);
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DataBaseAdapter.DATABASE_NAME), null);
			for(int i = 0; i < version; i++) {
				common.executeAssetsSQL(context, old, scripts[i]);
			}
			old.execSQL("CREATE TABLE T01_Light (_id INTEGER PRIMARY KEY AUTOINCREMENT, CategoryId TEXT, ContentId TEXT, BonusFlg TEXT, CompleteDate DATETIME)");
			MainActivityTest.record(old, "0", "2015-01-01 10:00:00");
			// The stamped version is the old version DataBaseAdapter sees when it opens this file.
			old.setVersion(version);
			old.close();

			DataBaseAdapter upgraded = new DataBaseAdapter(context).open();
			assertEquals(3, upgraded.db.getVersion());
			assertEquals(expected, masters(upgraded.db));
			// Columns are _id 1, category 1, content 1, bonus flag 0 and the date, unchanged by
			// the upgrade.
			assertEquals("1|1|1|0|2015-01-01 10:00:00|\n", rows(upgraded.db, "T01_Light"));
			upgraded.close();
		}
	}

	static String masters(SQLiteDatabase db) {
		String all = "";
		for(String table : new String[] {"M01_RANK", "M02_CATEGORY", "M03_CONTENTS", "M04_ZODIACMESSAGE", "M05_NOT_APPLICABLE"}) {
			all += table + "\n" + rows(db, table);
		}
		return all;
	}

	static String rows(SQLiteDatabase db, String table) {
		String rows = "";
		// Ordering by the first two columns makes the text comparable between databases.
		Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY 1, 2", null);
		for(boolean mov = c.moveToFirst(); mov; mov = c.moveToNext()) {
			for(int i = 0; i < c.getColumnCount(); i++) {
				rows += c.getString(i) + "|";
			}
			rows += "\n";
		}
		c.close();
		return rows;
	}
}
