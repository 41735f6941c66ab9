/*
 * Stores name/value text pairs in the "internal" table, holding the credit count and a first-run
 * flag. createTable makes the name a primary key that replaces on conflict, so a plain insert of
 * an existing name overwrites its row. seedDefaults writes "true" for first_run and "0" for
 * credit, and getCredit parses the stored text back into an int.
 */
package com.brivelio.powy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class InternalSettingsTable extends DatabaseTable {

	private static final String kTableName = "internal";

	private static final String kColumnName = "_name";
	private static final String kColumnValue = "_value";

	private static final String[] columns = new String[]{ kColumnName, kColumnValue };

	public InternalSettingsTable(Context context) {
		super(context);
	}

	public static void ensureLoaded() {
		// does nothing
	}

	private static ContentValues toValues(String name, String value) {
		ContentValues values = new ContentValues(2);
		values.put(kColumnName, name);
		values.put(kColumnValue, value);
		return values;
	}

	private void putValue(String name, String value) {
		database.insert(kTableName, null, toValues(name, value));
	}

	public static void createTable(SQLiteDatabase database) {
		// ON CONFLICT REPLACE on the name lets putValue and seedDefaults insert again for a name
		// already present and overwrite its value instead of failing.
		database.execSQL("CREATE TABLE " + kTableName + " (" +
				kColumnName + " TEXT PRIMARY KEY ON CONFLICT REPLACE, " +
				kColumnValue + " TEXT" +
				");");
	}

	/**
	 * Returns the value stored for the name, or null when no row has that name.
	 */
	public final String getValue(String name) {
		Cursor cursor = null;
		String result = null;
		try {
			cursor = this.database.query(kTableName, columns, kColumnName + " = ?", new String[]{ name }, null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex(kColumnValue));
			}
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	public final int getCredit() {
		// If no credit row exists, getValue returns null and Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt(getValue("credit"));
	}

	public final void setCredit(int value) {
		// Negative credit is stored as zero, so setCredit(-5) writes "0".
		if (value < 0) {
			value = 0;
		}
		putValue("credit", String.valueOf(value));
	}

	public final void markFirstRunDone() {
		putValue("first_run", "false");
	}

	@Override
	public final void seedDefaults(SQLiteDatabase database) {
		database.insert(kTableName, null, toValues("first_run", "true"));
		database.insert(kTableName, null, toValues("credit", "0"));
	}
}
