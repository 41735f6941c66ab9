/*
 * Robolectric tests that drive the app's foreground service from each way in: the main screen's
 * start button, the service notification's content and action intents, the reward screen and the
 * boot broadcast. Robolectric only records service starts, so each test pops the recorded intent
 * and delivers it by hand, with startCommand on a service controller or handleIntent on an intent
 * service. nextService always pops the oldest pending start, so the order of pops must follow the
 * order in which the app makes its starts. fabIcon reads the floating button's icon back, so the
 * tests can see the main screen follow the service state.
 */
package com.brivelio.powy;

import android.app.Notification;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivelio.powy.gui.activity.AdActivity;
import com.brivelio.powy.gui.activity.MainActivity;
import com.brivelio.powy.service.IPCService;
import com.brivelio.powy.service.PowyService;
import com.brivelio.powy.util.view.AnimatedFloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceJoinTest extends AppTest {

    /**
     * Runs before every test, so each scenario begins with the state table reporting the first run
     * as done.
     */
    @Before
    public void pastFirstRun() {
        app.getDatabase().stateTable.markFirstRunDone();
    }

    private Intent nextService(String action) {
        // Each call takes one start off the shadow application's queue; if none is pending the
        // intent is null and getAction throws a NullPointerException, failing the test.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Starts the service as the start button does and returns its controller. */
    private ServiceController<PowyService> startFromButton(MainActivity main) {
        AnimatedFloatingActionButton fab = (AnimatedFloatingActionButton) main.findViewById(R.id.fab);
        // A single ACTION_DOWN event at (0, 0) is enough to fire the button here; the start it
        // makes is only recorded, so the next lines pop it.
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent start = nextService("com.brivelio.powy.action.start");
        // Builds a real service from the popped intent and runs its first command with start id 1;
        // later commands on the same controller pass 2 and up.
        return Robolectric.buildService(PowyService.class, start).create().startCommand(0, 1);
    }

    private int fabIcon(MainActivity main) {
        AnimatedFloatingActionButton fab = (AnimatedFloatingActionButton) main.findViewById(R.id.fab);
        // Child 1 of the button is the ImageView with the icon; its drawable's source resource id
        // is compared with R.drawable constants.
        return shadowOf(((ImageView) fab.getChildAt(1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startButtonStartsServiceWhoseNotificationOpensMain() throws Exception {
        // setup() runs create, start and resume, so the button exists before it is touched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PowyService service = startFromButton(main).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void notificationStopStopsServiceAndMainScreenFollows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<PowyService> controller = startFromButton(main);
        // Advances the paused main looper one second so posted updates reach the button before its
        // icon is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.ic_pause_white_24dp, fabIcon(main));

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // Action 0 is the stop action; sending it only records a service start, which the next
        // line replays into the same controller as start id 2.
        notification.actions[0].actionIntent.send();
        controller.withIntent(nextService("com.brivelio.powy.action.stop")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // The stop is announced through an intent to IPCService, run at once with handleIntent;
        // idling then lets the main screen's update land.
        Robolectric.buildIntentService(IPCService.class, nextService("com.brivelio.action.powy_stopped"))
                .create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_power_settings_new_white_24dp, fabIcon(main));
    }

    @Test
    public void rewardFromNotificationHidesItAndRestartsService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PowyService service = startFromButton(main).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Action 1 leads to the reward screen; the activity it opens is built from that very
        // intent.
        notification.actions[1].actionIntent.send();
        Intent toAd = shadowOf(app).getNextStartedActivity();

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, toAd).setup().get();
        // The lambda is a RewardItem whose amount is 1, which is why the credit below must be 1.
        ad.onRewarded(() -> 1);

        assertTrue(app.getDatabase().optionTable.getState("p_notification"));
        assertEquals(1, app.getDatabase().stateTable.getCredit());
        assertEquals(PowyService.class.getName(),
                nextService("com.brivelio.powy.action.restart_powy").getComponent().getClassName());
    }

    @Test
    public void bootStartsServiceOnlyWithBootPreferenceOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(PowyService.class.getName(),
                nextService("com.brivelio.powy.action.start").getComponent().getClassName());

        app.getDatabase().optionTable.setState("p_boot", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The first boot's start was already popped above, so a null here means the second
        // broadcast started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
