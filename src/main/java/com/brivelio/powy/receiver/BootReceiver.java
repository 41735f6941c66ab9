package com.brivelio.powy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.util.ServiceIntents;

/**
 * Receives the boot broadcast and starts PowyService when the p_boot preference is on.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        PowyApplication app = (PowyApplication) context.getApplicationContext();
        if (app.getDatabase().optionTable.getState("p_boot")) {
            context.startService(ServiceIntents.powyServiceAction(context, true));
        }
    }
}
