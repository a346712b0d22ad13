/*
 * Wraps the app's SQLite database: one T01_Light table of completed entries, joined to master
 * tables (names, ranks, zodiac messages) that asset SQL scripts load. Every instance must call
 * open before any query, because db stays null until then, and close releases it through the
 * helper. The constructor loads the default shared preferences and picks a "_ja" or "_en" suffix
 * from the device language. Each query that reads a display name or message appends that suffix to
 * the column name, and getTotalLight reads a cut-over timestamp from those preferences.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.Locale;

public class DataBaseAdapter {

	static final String DATABASE_NAME = "NexusLightCounter.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version, so each
	 * version step needs a matching case there.
	 */
	static final Integer DATABASE_VERSION = 3;

	public static final String TABLE_NAME = "T01_Light";
	public static final String COL_ID = "_id";
	public static final String COL_CATEGORYID = "CategoryId";
	public static final String COL_CONTENTID = "ContentId";
	public static final String COL_COMPDATE = "CompleteDate";
	public static final String COL_UPDATEDATE= "UpdateDate";
	public static final String COL_CREATEDATE = "CreateDate";
	public static final String COL_BONUSFLG = "BonusFlg";

	/**
	 * Shared by all instances and overwritten by every constructor call; localized columns such as
	 * name_ja or name_en are built by appending it.
	 */
	public static String languageSuffix = "_jp";

	/**
	 * Static so the nested DatabaseHelper can read asset scripts in onCreate and onUpgrade; it
	 * holds whichever context was passed to the most recent adapter.
	 */
	protected static Context	context = null;
	public static SharedPreferences pref = null;
	protected DatabaseHelper		dbHelper;
	protected SQLiteDatabase		db;

	public DataBaseAdapter(Context context) {
		DataBaseAdapter.context = context;
		dbHelper = new DatabaseHelper(DataBaseAdapter.context);
		Locale locale = Locale.getDefault();
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A device whose language is Japanese gets the "_ja" columns; any other language falls
		// back to "_en".
		if(locale.getLanguage().equals(Locale.JAPAN.toString())) {
			languageSuffix = "_ja";
		}
		else if(locale.getLanguage().equals(Locale.JAPANESE.toString())) {
			languageSuffix = "_ja";
		}
		else {
			languageSuffix = "_en";
		}
	}

	public DataBaseAdapter open() {
		// Creates the database on first use, or upgrades it, through DatabaseHelper before the
		// handle is stored.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * CompleteDate, CreateDate and UpdateDate are left out so the table defaults fill them with
	 * the current local time; insertOrThrow raises an SQLException on a constraint failure instead
	 * of returning -1.
	 */
	public void insertLightData(String categoryid, String contentid, String bonusFlg) {
		ContentValues _contentValues = new ContentValues();
		_contentValues.put(COL_CATEGORYID, categoryid);
		_contentValues.put(COL_CONTENTID, contentid);
		_contentValues.put(COL_BONUSFLG, bonusFlg);
		db.insertOrThrow(TABLE_NAME, null, _contentValues);
	}

	public void updateLightData(String id, String categoryid, String contentid, String bonusFlg) {
		// UPDATEする値を設定
		ContentValues _contentValues = new ContentValues();
		_contentValues.put(COL_CATEGORYID, categoryid);
		_contentValues.put(COL_CONTENTID, contentid);
		// The completion date is kept; an empty string replaces the update date.
		_contentValues.put(COL_BONUSFLG, bonusFlg);
		_contentValues.put(COL_UPDATEDATE, "");


		//UPDATE条件
		String where = COL_ID + " = ?";
		String paramArray[] = new String[] {id};
		// An id that matches no row changes nothing, and the row count is not returned.
		db.update(TABLE_NAME, _contentValues, where, paramArray);
	}

	public boolean deleteAllData() {
		// True only when at least one row was removed, so an already empty table gives false.
		return  (db.delete(TABLE_NAME, null, null) > 0);
	}

	// スピナー表示用のデータ(_id, 名称)を取得する
	public Cursor getSpinnerData(String tableName, String where) {
		String queryStr  = "";
		// where is placed between the table name and ORDER BY, so it must be empty or a full
		// clause starting with WHERE; column 0 is _id and column 1 the localized name.
		queryStr += "SELECT _id, name" + languageSuffix + " FROM " + tableName + " " + where + " ORDER BY sortorder";
		return db.rawQuery(queryStr, null);
	}

	public Cursor getTotalLight(boolean dailyFlg) {

		String selectLight  = "";
		selectLight +=  "SELECT ";
		selectLight +=  "SUM(M01.point) point ";
		selectLight +=  " FROM T01_LIGHT T01 ";
		selectLight +=  " LEFT JOIN M03_CONTENTS M03 ";
		selectLight +=  "   ON T01.CategoryId = M03._category ";
		selectLight +=  "  AND T01.ContentId = M03._id ";
		selectLight +=  " LEFT JOIN M01_RANK M01 ";
		// The rank used is the content's rank plus the bonus flag, so a content of rank 3 logged
		// with BonusFlg 1 scores the points of M01 row 4.
		selectLight +=  "   ON (M03.rank + T01.BonusFlg) = M01._id ";

		// Entries completed before the timestamp stored under "updatedate_250" are summed at face
		// value, and entries at or after it go to the second branch; the fallback applies when the
		// preference is unset.
		String where_before250 = " WHERE CompleteDate < " + common.quartSQLString(pref.getString("updatedate_250", "2015-01-20 12:00:00"));
		String where_after250 = " WHERE CompleteDate >= " + common.quartSQLString(pref.getString("updatedate_250", "2015-01-20 12:00:00"));
		String daily = "";
		if(dailyFlg) {
			// Limits both branches to entries completed between local midnight today and local
			// midnight tomorrow.
			daily = "   AND CompleteDate BETWEEN DATETIME(DATE('now', 'localtime')) AND DATETIME(DATE('now', 'localtime'),'+1 days')";
		}

		String queryStr  = "";
		queryStr += "SELECT SUM(point) ";
		queryStr += " FROM (";
		queryStr += selectLight + where_before250 + daily;

		queryStr += "UNION ALL ";

		// 基準日時以降のポイントは2倍で集計する
		queryStr += selectLight.replaceFirst("SUM.*point", "SUM(M01.point) * 2 point") + where_after250 + daily;

		// The outer SUM adds the two branch totals into a single-row, single-column cursor; with
		// no matching entries that value is NULL.
		queryStr += "       )";


		return db.rawQuery(queryStr, null);
	}

	//ランク名を取得（ボーナス指定かつボーナス対象外のコンテンツの場合はNULL）
	public Cursor getRankComment(String category, String id, String bonusFlg) {

		String queryStr = "";
		queryStr += "SELECT ";
		// A row in M05_NOT_APPLICABLE for this content means it has no bonus rank, so with
		// bonusFlg 1 the name comes back NULL instead of naming the rank one step up.
		queryStr += "CASE WHEN 1 = " + bonusFlg + " AND M05._category IS NOT NULL THEN NULL ";
		queryStr += "           ELSE M01.name"+ languageSuffix + " ";
		queryStr += "END  ";
		queryStr += "FROM M03_CONTENTS M03 ";
		queryStr += " LEFT JOIN M01_RANK M01 ";
		queryStr += "   ON (M03.rank + " + bonusFlg + ") = M01._id ";
		queryStr += " LEFT JOIN M05_NOT_APPLICABLE M05 ";
		queryStr += "   ON M03._category = M05._category ";
		queryStr += "  AND M03._id = M05._id";
		queryStr += " WHERE M03._category = '" + category + "' ";
		queryStr += "  AND M03._id = '" + id + "'";
		return db.rawQuery(queryStr, null);
	}

	public Cursor getDataList() {

		String queryStr = "";
		queryStr += "SELECT T01._id ";
		queryStr += "    , T01.CompleteDate ";
		// Bonus entries get " Bonus" appended; when no content row matches, the LEFT JOIN gives a
		// NULL name and the concatenation is NULL too.
		queryStr += "    , M03.name" + languageSuffix + " || CASE T01.BonusFlg WHEN '1' THEN ' Bonus' ELSE '' END ";
		queryStr += " FROM T01_LIGHT T01 ";
		queryStr += " LEFT JOIN M03_CONTENTS M03 ";
		queryStr += "   ON T01.CategoryId = M03._category ";
		queryStr += "  AND T01.ContentId = M03._id";

		return db.rawQuery(queryStr, null);
	}

	//ポイント以下で最大の下限ポイントを持つメッセージを取得する
	public Cursor getZodiacMessage(int point) {
		String queryStr = "";
		queryStr += "SELECT M04.message" +languageSuffix + " ";
		queryStr += " FROM M04_ZODIACMESSAGE M04";
		// With lower bounds 0, 100 and 300 and a point of 250, the 100 row is chosen; a point
		// below every bound returns an empty cursor.
		queryStr += " WHERE lowerpoint <= " + point;
		queryStr += " ORDER BY lowerpoint DESC LIMIT 1";
		return db.rawQuery(queryStr, null);
	}

	public void deleteLightData(String id) {

		// id goes into the statement unquoted, so it must be the numeric _id text read from
		// getDataList.
		String sql = "DELETE FROM T01_LIGHT WHERE _id=" + id;
		db.execSQL(sql);

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			//マスタ系のデータをダンプ
			common.executeAssetsSQL(context, db, "dump.sql");
			//テーブル作成処理
			String sqlStr = "";
			sqlStr += "CREATE TABLE "  + TABLE_NAME;
			sqlStr += " (";
			sqlStr += COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";
			sqlStr += COL_CATEGORYID + " TEXT NOT NULL,"; 									//カテゴリID
			sqlStr += COL_CONTENTID + " TEXT NOT NULL,";									//コンテンツID
			sqlStr += COL_BONUSFLG + " TEXT NOT NULL DEFAULT 0,";							//ボーナスフラグ
    		sqlStr += COL_COMPDATE + " DATETIME NOT NULL DEFAULT (DATETIME('now','localtime')),";	//クリア日
			sqlStr += COL_CREATEDATE + " TIMESTAMP NOT NULL DEFAULT (DATETIME('now','localtime')),";		//登録日
			sqlStr += COL_UPDATEDATE + " TIMESTAMP  NOT NULL DEFAULT (DATETIME('now','localtime'))";		//更新日
			sqlStr += ");";
			db.execSQL(sqlStr);
			common.executeAssetsSQL(context, db, "update_ff250_app110.sql");
			common.executeAssetsSQL(context, db, "update_ff255_app111.sql");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Cases follow the old version: from 1 both scripts run in order, from 2 only the
			// second; an old version with no case leaves the schema unchanged.
			if(oldVersion < newVersion ) {
				switch(oldVersion) {
				case 1:
					common.executeAssetsSQL(context, db, "update_ff250_app110.sql");
					common.executeAssetsSQL(context, db, "update_ff255_app111.sql");
					break;
				case 2:
					common.executeAssetsSQL(context, db, "update_ff255_app111.sql");
					break;
				}
			}
		}
	}
}
