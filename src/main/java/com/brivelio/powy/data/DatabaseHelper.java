/*
 * Singleton SQLite helper for the app's database file that owns four table objects and hands each
 * of them the same writable connection. openDatabase must run before the tables are used, because
 * it is what passes them that connection. When the file is first created, the four tables are
 * created and then seeded inside one transaction that commits only if every seed call returns.
 * Foreign keys are switched on for each connection.
 */
package com.brivelio.powy.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brivelio.powy.database.InternalSettingsTable;
import com.brivelio.powy.database.PreferenceTable;
import com.brivelio.powy.database.ShortcutItemTable;
import com.brivelio.powy.database.ShortcutTable;

public class DatabaseHelper extends SQLiteOpenHelper {

    public ShortcutTable shortcutTable;
    public ShortcutItemTable shortcutItemTable;
    public PreferenceTable optionTable;
    public InternalSettingsTable stateTable;

    private SQLiteDatabase database;
    /**
     * Single process-wide instance, built once by getInstance, which keeps the first Context it is
     * given.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "powyDatabase.db", null, 1);

        this.shortcutTable = new ShortcutTable(context);
        this.shortcutItemTable = new ShortcutItemTable(context);
        this.optionTable = new PreferenceTable(context);
        this.stateTable = new InternalSettingsTable(context);
    }

    @SuppressWarnings("FieldAccessNotGuarded")
    public synchronized static DatabaseHelper getInstance(Context context) {
        // Synchronized so that two threads cannot each build a helper; any later Context argument
        // is ignored.
        return instance == null ? instance = new DatabaseHelper(context) : instance;
    }

    public final boolean openDatabase() {
        try {
            // getWritableDatabase runs onConfigure and, for a new file, onCreate before the tables
            // receive the connection.
            this.database = this.getWritableDatabase();
            this.shortcutTable.open(this.database);
            this.shortcutItemTable.open(this.database);
            this.optionTable.open(this.database);
            this.stateTable.open(this.database);

            return true;
        } catch (SQLiteException ex) {
            Log.e(DatabaseHelper.class.getSimpleName(), "Unable to open database for writing.", ex);
            return false;
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Runs on each open, before onCreate and onUpgrade, so foreign key constraints also apply
        // to the seed inserts.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ShortcutTable.createTable(db);
        ShortcutItemTable.createTable(db);
        PreferenceTable.createTable(db);
        InternalSettingsTable.createTable(db);

        db.beginTransaction();
        try {
            this.shortcutTable.seedDefaults(db);
            this.shortcutItemTable.seedDefaults(db);
            this.optionTable.seedDefaults(db);
            this.stateTable.seedDefaults(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ShortcutTable.ensureLoaded();
        ShortcutItemTable.ensureLoaded();
        PreferenceTable.ensureLoaded();
        InternalSettingsTable.ensureLoaded();
    }
}
