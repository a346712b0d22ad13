/*
 * Small helpers for defaults, SQL literals and asset scripts, the last splitting a script so each
 * statement goes alone to SQLiteDatabase.execSQL, which runs one statement per call.
 */
package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Helpers shared by the screens and the database adapter.
 */
public class common {

	// value, or def when value is null or empty
	public static String isNull(String value, String def) {
		if(value == null || value.isEmpty()) {
			return def;
		}
		return value;
	}

	// value as an SQL string literal, its single quotes doubled
	public static String quartSQLString(String value) {
		// Example: O'Neil becomes 'O''Neil'; a null value throws NullPointerException.
		return "'" + value.replace("'", "''") + "'";
	}

	// Runs each statement of an assets script; a statement ends with a line that ends with ";".
	public static void executeAssetsSQL(Context context, SQLiteDatabase db, String fileName) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			String sql = "";
			for(String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Line breaks are kept so multi-line statements run as written; text after the
				// last line ending in a semicolon is never executed.
				sql += line + "\n";
				if(line.trim().endsWith(";")) {
					db.execSQL(sql);
					sql = "";
				}
			}
			reader.close();
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
}
