/*
 * Runs on an IntentService worker thread, one intent at a time, and acts on three action strings
 * sent by other parts of the app. These report that the service stopped, spend one credit, or save
 * the tell-time language. Results reach the app as a numbered message posted to the handler held
 * by PowyApplication, and that post is skipped when the handler is null.
 */
package com.brivelio.powy.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.database.InternalSettingsTable;

/**
 * Handles Inter Process Communication between the core functionality of the application and other parts of it.
 */
public class IPCService extends IntentService {

    public IPCService() {
        super("IPCService");
    }

    /**
     * Message.obtain takes a pooled message, and sendToTarget queues it on the handler's own
     * thread. The app therefore handles code 1 (stopped) or code 2 (credit changed) on that
     * thread, not on this worker.
     */
    private void sendAppMessage(int what) {
        PowyApplication app = (PowyApplication) getApplicationContext();
        Handler mh = app.handler;
        if (mh != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.setTarget(mh);
            msg.sendToTarget();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without an action are ignored, and so are actions that match no case.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case "com.brivelio.action.powy_stopped":
                    sendAppMessage(1);
                    break;
                case "com.brivelio.action.minus_one_credit":
                    PowyApplication app = (PowyApplication) getApplicationContext();
                    InternalSettingsTable credits = app.getDatabase().stateTable;
                    // A read followed by a write of the stored credit, with no lower bound. The
                    // IntentService handles one intent at a time, so two decrements sent here
                    // never interleave.
                    credits.setCredit(credits.getCredit() - 1);
                    sendAppMessage(2);
                    break;
                case "com.brivelio.action.update_tell_time_lang":
                    String lang = intent.getStringExtra("com.brivelio.extra.value");
                    // An empty or missing language leaves the stored value unchanged.
                    if(!TextUtils.isEmpty(lang)) {
                        app = (PowyApplication) getApplicationContext();
                        app.getDatabase().shortcutItemTable.saveValue("s_tell_time", "shortcut_language", lang);
                    }
                    break;
            }
        }
    }
}
