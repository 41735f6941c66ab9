/*
 * Tests how PowyService spends credit to hide its foreground notification, and how IPCService
 * applies requests that arrive as intents. The service is started with the same action intent
 * BootReceiver sends. Robolectric only records services that are started, without running them. So
 * each service intent is popped from the application shadow and handled by building IPCService
 * directly.
 */
package com.brivelio.powy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brivelio.powy.gui.activity.MainActivity;
import com.brivelio.powy.service.IPCService;
import com.brivelio.powy.service.PowyService;
import com.brivelio.powy.util.ServiceIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditAndIpcTest extends AppTest {

    /**
     * Marking the first run done keeps MainActivity from forwarding to the intro, so it stays
     * built for the credit check.
     */
    @Before
    public void pastFirstRun() {
        app.getDatabase().stateTable.markFirstRunDone();
    }

    private PowyService startService() {
        // startCommand with flags 0 and start id 1 runs onStartCommand once, as a single start by
        // the system would.
        return Robolectric.buildService(PowyService.class, ServiceIntents.powyServiceAction(app, true))
                .create().startCommand(0, 1).get();
    }

    private void handleIpc(Intent intent) {
        Robolectric.buildIntentService(IPCService.class, intent).create().handleIntent();
    }

    @Test
    public void startWithHidingAndCreditHidesNotificationAndSpendsOne() {
        app.getDatabase().stateTable.setCredit(2);
        app.getDatabase().optionTable.setState("p_notification", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With p_notification on and credit 2, no foreground notification is posted. Instead the
        // service sends a minus-one-credit request, and the credit only drops from 2 to 1 when
        // that intent is handled.
        assertNull(shadowOf(startService()).getLastForegroundNotification());
        Intent minusOne = shadowOf(app).getNextStartedService();
        assertEquals("com.brivelio.action.minus_one_credit", minusOne.getAction());
        handleIpc(minusOne);
        assertEquals(1, app.getDatabase().stateTable.getCredit());

        // The preference card shows the new credit only after the main looper has run its rebind.
        ShadowLooper.idleMainLooper();
        RecyclerView preferences = (RecyclerView) main.findViewById(R.id.rv_preferences);
        TextView credit = (TextView) preferences.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_credit);
        assertEquals("Credit: 1 (get more)", credit.getText().toString());
    }

    @Test
    public void startWithHidingButNoCreditShowsNotification() {
        app.getDatabase().optionTable.setState("p_notification", true);
        // With credit 0 hiding can't be paid for: the notification is posted and no credit request
        // is sent.
        assertNotNull(shadowOf(startService()).getLastForegroundNotification());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tellTimeLanguageIsStoredUnlessEmpty() {
        Intent update = new Intent(app, IPCService.class).setAction("com.brivelio.action.update_tell_time_lang");
        // The same Intent is reused, and putExtra replaces the value, so the second call sends an
        // empty string.
        handleIpc(update.putExtra("com.brivelio.extra.value", "fr"));
        assertEquals("fr", app.getDatabase().shortcutItemTable.getValue("s_tell_time", "shortcut_language"));
        handleIpc(update.putExtra("com.brivelio.extra.value", ""));
        // The empty value is ignored and the stored language stays fr.
        assertEquals("fr", app.getDatabase().shortcutItemTable.getValue("s_tell_time", "shortcut_language"));
    }
}
