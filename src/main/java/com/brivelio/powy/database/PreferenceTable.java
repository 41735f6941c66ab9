/*
 * Keeps the on/off state and list position of each preference row, keyed by name, and turns rows
 * into PowerAction objects. seedDefaults inserts p_notification as off at position 0 and p_boot as
 * on at position 2. setState and getState write and read the state column by name. loadAll reads
 * every row in position order, copies it into ContentValues and builds a BootAction or
 * NotificationAction from it, depending on the name.
 */
package com.brivelio.powy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivelio.powy.data.model.power.BootAction;
import com.brivelio.powy.data.model.power.NotificationAction;
import com.brivelio.powy.data.model.power.PowerAction;
import com.brivelio.powy.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceTable extends DatabaseTable {

	private static final String kTableName = "preference";

	private static final String kColumnName = "_name";
	private static final String kColumnState = "_state";
	private static final String kColumnPosition = "_position";

	private static final String[] columns = new String[]{ kColumnName, kColumnState, kColumnPosition };

	public PreferenceTable(Context context) {
		super(context);
	}

	public static void ensureLoaded() {
		// does nothing
	}

	public static void createTable(SQLiteDatabase database) {
		// The name is a primary key with no conflict clause, so a second insert of the same name
		// fails; SQLiteDatabase.insert then returns -1.
		database.execSQL("CREATE TABLE " + kTableName + " (" +
			kColumnName + " TEXT PRIMARY KEY, " +
			kColumnState + " BOOLEAN, " +
			kColumnPosition + " INTEGER" +
		");");
	}

	private static long insertPreference(SQLiteDatabase database, String name, boolean state, int position) {
		ContentValues values = new ContentValues(3);
		values.put(kColumnName, name);
		// SQLite has no real boolean type, so the state is stored as 1 or 0, and getState compares
		// it with 1.
		values.put(kColumnState, state);
		values.put(kColumnPosition, position);
		return database.insert(kTableName, null, values);
	}

	public final int setState(String name, boolean state) {
		ContentValues values = new ContentValues(1);
		values.put(kColumnState, state);
		// Returns the number of rows changed; an unknown name gives 0, because update never adds a
		// row.
		return this.database.update(kTableName, values, kColumnName + " = ?", new String[]{ name });
	}

	public final boolean getState(String name) {
		Cursor cursor = null;
		// Stays false when no row has that name.
		boolean result = false;
		try {
			cursor = this.database.query(kTableName, new String[] { kColumnState }, kColumnName + " = ?", new String[]{ name }, null, null, null);
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex(kColumnState)) == 1;
			}
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	public final List<PowerAction> loadAll() {
		List<PowerAction> actions = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Sorting by position puts the seeded p_notification (0) before p_boot (2).
			cursor = this.database.query(kTableName, columns, null, null, null, null, kColumnPosition);
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				CursorUtils.copyCursorToValues(cursor, values);
				PowerAction action = null;
				String name = values.getAsString(kColumnName);
				// A row with an empty name, or a name other than p_boot and p_notification, leaves
				// action null, and that null is still added to the list.
				if (!TextUtils.isEmpty(name)) {
					switch (name) {
						case "p_boot":
							action = new BootAction(values);
							break;
						case "p_notification":
							action = new NotificationAction(values);
							break;
						default:
					}
				}
				actions.add(action);
			}
		} finally {
			closeCursor(cursor);
		}
		for (PowerAction action : actions) {
			action.getName();
		}
		return actions;
	}

	@Override
	public final void seedDefaults(SQLiteDatabase database) {
		insertPreference(database, "p_notification", false, 0);
		insertPreference(database, "p_boot", true, 2);
	}

}
