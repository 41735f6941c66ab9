/*
 * Turns each screen-on or screen-off broadcast into a POWER_BUTTON key press and sends it to
 * PowyService as a key_pressed start command, where the press joins the current key batch.
 */
package com.brivelio.powy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelio.powy.data.HardwareKey;
import com.brivelio.powy.service.PowyService;

public final class PowerButtonReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Both directions count, so a press that turns the screen off and a press that turns
            // it on are each one key.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                HardwareKey key = HardwareKey.POWER_BUTTON;
                Intent svcI = new Intent(context, PowyService.class);
                svcI.setAction("com.brivelio.powy.action.key_pressed");
                svcI.putExtra("com.brivelio.powy.extra.key_pressed", key);

                context.startService(svcI);
            }
        }
    }
}
