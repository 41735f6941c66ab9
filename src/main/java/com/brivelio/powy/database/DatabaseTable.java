package com.brivelio.powy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivelio.powy.PowyApplication;

/**
 * Base of the four table wrappers: each keeps the application and, once DatabaseHelper opens
 * it, the shared writable database.
 */
public abstract class DatabaseTable {

	protected final PowyApplication context;
	protected SQLiteDatabase database;

	public DatabaseTable(Context context) {
		this.context = (PowyApplication) context;
	}

	public final void open(SQLiteDatabase database) {
		this.database = database;
	}

	protected final void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Writes the table's default rows; DatabaseHelper calls it inside the creation transaction.
	 * A table whose rows come from another table's seeding keeps this empty.
	 */
	public void seedDefaults(SQLiteDatabase database) {
	}
}
