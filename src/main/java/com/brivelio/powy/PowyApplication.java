/*
 * Hands out one shared database helper, created and opened on the first call and reused
 * afterwards.
 */
package com.brivelio.powy;

import android.app.Application;
import android.os.Handler;

import com.brivelio.powy.data.DatabaseHelper;

public class PowyApplication extends Application {

    public Handler handler;
    private DatabaseHelper database;

    public synchronized final DatabaseHelper getDatabase() {
        if (this.database != null) {
            return this.database;
        }

        this.database = DatabaseHelper.getInstance(this);
        // A false result means the writable database could not be opened, and the process then
        // exits.
        if (!this.database.openDatabase()) {
            System.exit(-1);
        }

        return this.database;
    }
}
