/*
 * Holds extra settings for each shortcut as text rows, keyed by the pair of setting name and
 * shortcut name. ShortcutTable writes these rows through the package-level insertItem when it
 * seeds shortcuts. Its loaders call loadInto to merge a shortcut's settings into the same
 * ContentValues as the shortcut's main row before building the action. saveValue and getValue
 * write and read single settings.
 */
package com.brivelio.powy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class ShortcutItemTable extends DatabaseTable {

	private static final String kTableName = "shortcut_item";

	private static final String kColumnShortcut = "_shortcut_name";
	private static final String kColumnName = "_name";
	private static final String kColumnValue = "_value";

	private static final String[] columns = new String[]{ kColumnName, kColumnShortcut, kColumnValue };

	public ShortcutItemTable(Context context) {
		super(context);
	}

	public static void ensureLoaded() {
		// does nothing
	}

	static long insertItem(SQLiteDatabase database, String shortcut, String name, String value) {
		ContentValues values = new ContentValues(3);
		values.put(kColumnShortcut, shortcut);
		values.put(kColumnName, name);
		values.put(kColumnValue, value);
		// CONFLICT_REPLACE on the composite key means saving the same setting for the same
		// shortcut replaces the old value, so saveValue works as insert-or-update.
		return database.insertWithOnConflict(kTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE " + kTableName + " (" +
				kColumnName + " TEXT , " +
				kColumnShortcut + " TEXT, " +
				kColumnValue + " TEXT, " +
				"PRIMARY KEY (" + kColumnName + ", " + kColumnShortcut + ") " +
				", FOREIGN KEY (" + kColumnShortcut + ") REFERENCES shortcut);"
				);
	}

	public final String getValue(String shortcutName, String name) {
		Cursor cursor = null;
		// Returns null when the shortcut has no setting with that name.
		String result = null;
		try {
			cursor = this.database.query(kTableName, new String[] { kColumnValue }, kColumnShortcut + " = ? AND " + kColumnName + " = ?", new String[]{ shortcutName, name }, null, null, null);
			if (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex(kColumnValue));
			}
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	public final void loadInto(String shortcutName, ContentValues values) {
		Cursor cursor = null;
		try {
			cursor = this.database.query(kTableName, columns, kColumnShortcut + " = ?", new String[]{ shortcutName }, null, null, null);
			while (cursor.moveToNext()) {
				// Each row becomes an entry keyed by the setting name; a setting named like a
				// shortcut column, such as "_state", would replace that column's value already in
				// values.
				values.put(cursor.getString(cursor.getColumnIndex(kColumnName)), cursor.getString(cursor.getColumnIndex(kColumnValue)));
			}
		} finally {
			closeCursor(cursor);
		}
	}

	public final void saveValue(String shortcutName, String name, String value) {
		insertItem(this.database, shortcutName, name, value);
	}

}
