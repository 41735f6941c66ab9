/*
 * Stores the configured shortcuts, one row per name, with an enabled flag, the joined hardware key
 * combination that triggers it and a list position. Lookups by name, by pressed keys, or over all
 * rows copy the row into ContentValues. They then merge the shortcut's extra settings from
 * ShortcutItemTable, reached through the context's database, and pass the result to
 * ShortcutFactory. seedDefaults fills the table on creation; it writes each default action's main
 * row here and its extra settings into the item table.
 */
package com.brivelio.powy.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.brivelio.powy.data.HardwareKey;
import com.brivelio.powy.data.model.shortcut.CameraShortcut;
import com.brivelio.powy.data.model.shortcut.FlashlightShortcut;
import com.brivelio.powy.data.model.shortcut.RecordShortcut;
import com.brivelio.powy.data.model.shortcut.ShortcutAction;
import com.brivelio.powy.data.model.shortcut.ShortcutFactory;
import com.brivelio.powy.data.model.shortcut.TellTimeShortcut;
import com.brivelio.powy.util.CursorUtils;
import com.brivelio.powy.util.EnumListUtils;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutTable extends DatabaseTable {

	private static final String kTableName = "shortcut";

	private static final String kColumnName = "_name";
	private static final String kColumnState = "_state";
	private static final String kColumnKeyCombination = "_key_combination";
	private static final String kColumnPosition = "_position";

	private static final String[] columns = new String[] {
		kColumnName, kColumnState, kColumnKeyCombination, kColumnPosition
	};

	public ShortcutTable(Context context) {
		super(context);
	}

	public static void ensureLoaded() {
		// does nothing
	}

	public static void createTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE " + kTableName + " (" +
				kColumnName + " TEXT PRIMARY KEY, " +
				kColumnState + " BOOLEAN, " +
				kColumnKeyCombination + " TEXT UNIQUE ON CONFLICT REPLACE, " +
				kColumnPosition + " INTEGER" +
			");");
	}

	private long insertShortcut(SQLiteDatabase database, ShortcutAction action) {
		// toContentValues yields two sets: index 0 is the shortcut row itself, and each entry of
		// index 1 becomes one item row stored under the action's name.
		ContentValues[] values = action.toContentValues();
		long result = database.insert(kTableName, null, values[0]);
		String name = action.getName();
		for (String col: values[1].keySet()) {
			ShortcutItemTable.insertItem(database, name, col, values[1].getAsString(col));
		}
		return result;
	}

	public final int setKeyCombination(String name, String keyCombination) {
		ContentValues values = new ContentValues(1);
		values.put(kColumnKeyCombination, keyCombination);
		// Returns the number of rows changed, 0 when no shortcut has that name.
		return this.database.update(kTableName, values, kColumnName + " = ?", new String[]{ name });
	}

	public final int setEnabled(String name, boolean enabled) {
		ContentValues values = new ContentValues(1);
		values.put(kColumnState, enabled);
		return this.database.update(kTableName, values, kColumnName + " = ?", new String[]{ name });
	}

	public final ShortcutAction getByName(String name) {
		Cursor cursor = null;
		ShortcutAction action = null;
		try {
			cursor = this.database.query(kTableName, columns, kColumnName + " = ?", new String[]{ name }, null, null, null);
			// The name is the primary key, so at most one row matches; the result is null when
			// none does.
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				CursorUtils.copyCursorToValues(cursor, values);
				this.context.getDatabase().shortcutItemTable.loadInto(values.getAsString(kColumnName), values);
				action = ShortcutFactory.create(values.getAsString(kColumnName), values);
			}
		} finally {
			closeCursor(cursor);
		}
		return action;
	}

	public final ShortcutAction getByKeys(List<HardwareKey> keys) {
		Cursor cursor = null;
		ShortcutAction action = null;
		try {
			String keyCombination = EnumListUtils.joinEnums(keys.toArray(new HardwareKey[keys.size()]));
			// The enabled flag is stored as 1, so only enabled shortcuts whose stored combination
			// equals the joined string exactly are returned; otherwise the result is null.
			cursor = this.database.query(kTableName, columns, kColumnState + " = ? AND " + kColumnKeyCombination + " = ?", new String[]{ "1", keyCombination }, null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				CursorUtils.copyCursorToValues(cursor, values);
				this.context.getDatabase().shortcutItemTable.loadInto(values.getAsString(kColumnName), values);
				action = ShortcutFactory.create(values.getAsString(kColumnName), values);
			}
		} finally {
			closeCursor(cursor);
		}
		return action;
	}

	public final List<ShortcutAction> loadAll() {
		List<ShortcutAction> actions = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Rows come back sorted by position, so the list matches the order set at seeding.
			cursor = this.database.query(kTableName, columns, null, null, null, null, kColumnPosition);
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				CursorUtils.copyCursorToValues(cursor, values);
				String name = values.getAsString(kColumnName);
				this.context.getDatabase().shortcutItemTable.loadInto(name, values);
				ShortcutAction action = ShortcutFactory.create(name, values);
				actions.add(action);
			}
		} finally {
			closeCursor(cursor);
		}
		return actions;
	}

	@Override
	public final void seedDefaults(SQLiteDatabase database) {
		// pos counts the shortcuts inserted so far, and camera and record receive it as their
		// position. With a flash and API 17 or higher, camera gets 2 and record 3; without a
		// flash, camera gets 1 and record 2.
		int pos = 0;
		insertShortcut(database, new TellTimeShortcut());
		pos++;
		// The flashlight shortcut is added only when the device reports a camera flash.
		if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			insertShortcut(database, new FlashlightShortcut());
			pos++;
		}
		// The camera shortcut is added only on API 17 (JELLY_BEAN_MR1) or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			insertShortcut(database, new CameraShortcut(pos));
			pos++;
		}
		insertShortcut(database, new RecordShortcut(pos));
	}

}
