/*
 * Drives MainActivity's two card lists, shortcuts and preferences, and checks what each click
 * stores in the database, which dialogs open and which activities, services and permission
 * requests follow. openMain sets the flash feature, skips the first run and sets the credit before
 * the activity is built, because the cards are bound from that state. Card lookups first idle the
 * main looper so pending bindings and rebinds have run. Started activities and services are
 * recorded in the shadows, and tests pop them from there.
 */
package com.brivelio.powy;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelio.powy.gui.activity.AdActivity;
import com.brivelio.powy.gui.activity.MainActivity;
import com.brivelio.powy.service.PowyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * Rebuilt by openMain in each test; the helpers below read their views from it.
     */
    private MainActivity main;

    /** Opens the main screen past the first run, on a device with or without a camera flash. */
    private void openMain(boolean flash, int credit) {
        // Set before getDatabase on the next line, which creates and seeds the database in each
        // test. The flash therefore decides whether a flashlight card exists.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        app.getDatabase().stateTable.markFirstRunDone();
        app.getDatabase().stateTable.setCredit(credit);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View card(int list, int position) {
        // Idling lets the adapter bind or rebind after a change. findViewHolderForAdapterPosition
        // returns null for a position that is not bound, and then itemView would throw.
        ShadowLooper.idleMainLooper();
        RecyclerView view = (RecyclerView) main.findViewById(list);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private CompoundButton toggle(int list, int position) {
        return (CompoundButton) card(list, position).findViewById(R.id.s_shortcut_state);
    }

    private AlertDialog dialog() {
        // Returns the dialog shown most recently by any code, so it has to be read right after the
        // click that opens it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ComponentName nextActivity() {
        // Idling runs posted click handlers first. getNextStartedActivity pops the intent, so each
        // started activity can be read only once.
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity().getComponent();
    }

    @Test
    public void showsShortcutCardsAndPreferences() {
        openMain(false, 0);
        // Without a flash there are three shortcuts: tell time at two presses, camera at three,
        // and record at four.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_shortcuts)).getAdapter().getItemCount());
        assertEquals("Tell the time", text(card(R.id.rv_shortcuts, 0), R.id.tv_card_title));
        assertEquals("2 x Power Button", text(card(R.id.rv_shortcuts, 0), R.id.tv_card_shortcut));
        assertEquals("Camera", text(card(R.id.rv_shortcuts, 1), R.id.tv_card_title));
        assertEquals("4 x Power Button", text(card(R.id.rv_shortcuts, 2), R.id.tv_card_shortcut));
        assertEquals("Hide notification", text(card(R.id.rv_preferences, 0), R.id.tv_card_title));
        // At credit 0 the line has no get-more suffix. With credit it reads, for example, Credit:
        // 2 (get more).
        assertEquals("Credit: 0", text(card(R.id.rv_preferences, 0), R.id.tv_credit));
        assertEquals("Start at boot", text(card(R.id.rv_preferences, 1), R.id.tv_card_title));
    }

    @Test
    public void flashDeviceShowsFlashlightCard() {
        openMain(true, 0);
        assertEquals("Flashlight", text(card(R.id.rv_shortcuts, 1), R.id.tv_card_title));
        assertEquals("3 x Power Button", text(card(R.id.rv_shortcuts, 1), R.id.tv_card_shortcut));
    }

    @Test
    public void switchingShortcutStoresIt() {
        openMain(false, 0);
        // A click on the camera card itself, not only on its switch, toggles the shortcut. Seeding
        // enabled it, so it ends disabled.
        card(R.id.rv_shortcuts, 1).performClick();
        assertFalse(app.getDatabase().shortcutTable.getByName("s_camera").isEnabled());
    }

    @Test
    public void recordAsksPermissionsAndDenialTurnsItOff() {
        openMain(false, 0);
        // The record switch is stored as on right away. Only then does the activity ask for
        // microphone and storage permission with request code 200.
        toggle(R.id.rv_shortcuts, 2).performClick();
        assertTrue(app.getDatabase().shortcutTable.getByName("s_record").isEnabled());

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Denying one of the two permissions is enough to turn record off again, both in the
        // database and on the switch.
        main.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertFalse(app.getDatabase().shortcutTable.getByName("s_record").isEnabled());
        assertFalse(toggle(R.id.rv_shortcuts, 2).isChecked());

        // A cancelled request grants nothing either.
        toggle(R.id.rv_shortcuts, 2).performClick();
        main.onRequestPermissionsResult(200, new String[0], new int[0]);
        assertFalse(app.getDatabase().shortcutTable.getByName("s_record").isEnabled());
    }

    @Test
    public void flashlightOffTellsRunningServiceToShutTorch() {
        openMain(true, 0);
        // Registers PowyService as running with ActivityManager, so the activity finds it running
        // when the flashlight is switched off.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PowyService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        // On a flash device, position 1 is the flashlight. Switching it off while the service runs
        // sends the service the shutdown_torch action.
        toggle(R.id.rv_shortcuts, 1).performClick();
        assertEquals("com.brivelio.powy.action.shutdown_torch", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void tellTimeOnChecksVoiceDataAndOffersInstaller() {
        openMain(false, 0);
        CompoundButton tellTime = toggle(R.id.rv_shortcuts, 0);
        // Binding the enabled card already switched it on once.
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // The first click turns tell time off and starts nothing. The second turns it on and
        // starts the voice data check again.
        tellTime.performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        tellTime.performClick();

        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // A failed check makes the activity start the speech engine's installer.
        shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void changeDialogOffersFreeCountsAndStoresChoice() {
        openMain(false, 0);
        card(R.id.rv_shortcuts, 0).findViewById(R.id.ll_change_shortcut).performClick();

        // The dialog offers only counts that no other shortcut uses. Tell time keeps its own 2,
        // while 3 and 4 belong to camera and record, so 2, 5 and 6 remain.
        ListView list = dialog().getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2x Power Button", list.getAdapter().getItem(0));
        assertEquals("5x Power Button", list.getAdapter().getItem(1));
        assertEquals("6x Power Button", list.getAdapter().getItem(2));
        // Picking position 1, 5x Power Button, stores five presses, and the card shows them after
        // it rebinds.
        list.performItemClick(null, 1, 1);

        assertEquals(5, app.getDatabase().shortcutTable.getByName("s_tell_time").getKeyCombination().size());
        assertEquals("5 x Power Button", text(card(R.id.rv_shortcuts, 0), R.id.tv_card_shortcut));
    }

    @Test
    public void headsetBoxIsStoredForTellTime() {
        openMain(false, 0);
        // The box state is stored as the text true in the item table, under the tell time
        // shortcut.
        card(R.id.rv_shortcuts, 0).findViewById(R.id.cb_headset_only).performClick();
        assertEquals("true", app.getDatabase().shortcutItemTable.getValue("s_tell_time", "shortcut_only_with_headsets"));
    }

    @Test
    public void blockedNotificationsOfferCreditOrSettingsInsteadOfStarting() {
        openMain(false, 0);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // A single ACTION_DOWN on the button is enough to run the start check. With notifications
        // blocked, no service starts and a dialog opens instead.
        main.findViewById(R.id.fab).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(shadowOf(app).getNextStartedService());

        AlertDialog dialog = dialog();
        // The positive button opens AdActivity to earn credit. The negative button opens this
        // app's details page in the system settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AdActivity.class.getName(), nextActivity().getClassName());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.brivelio.powy", settings.getDataString());
    }

    @Test
    public void hidingWithoutCreditAsksForCredit() {
        openMain(false, 0);
        CompoundButton hide = toggle(R.id.rv_preferences, 0);
        // With credit 0 the switch falls back off and nothing is stored; a dialog offers credit
        // instead.
        hide.performClick();
        assertFalse(hide.isChecked());
        assertFalse(app.getDatabase().optionTable.getState("p_notification"));

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AdActivity.class.getName(), nextActivity().getClassName());
    }

    @Test
    public void hidingWithCreditStaysOnAndIsStored() {
        openMain(false, 2);
        CompoundButton hide = toggle(R.id.rv_preferences, 0);
        hide.performClick();
        // With credit 2 hiding stays on and is stored. Switching it on spends nothing, so the line
        // still reads 2.
        assertTrue(hide.isChecked());
        assertTrue(app.getDatabase().optionTable.getState("p_notification"));
        assertEquals("Credit: 2 (get more)", text(card(R.id.rv_preferences, 0), R.id.tv_credit));
    }

    @Test
    public void hidingIsForcedOffOnBindWhileCreditIsZero() {
        // Stored before the activity opens, to show that binding with zero credit turns off the
        // stored value as well as the switch.
        app.getDatabase().optionTable.setState("p_notification", true);
        openMain(false, 0);
        assertFalse(toggle(R.id.rv_preferences, 0).isChecked());
        assertFalse(app.getDatabase().optionTable.getState("p_notification"));
    }

    @Test
    public void creditLineOpensAdScreen() {
        openMain(false, 0);
        ((View) card(R.id.rv_preferences, 0).findViewById(R.id.tv_credit).getParent()).performClick();
        assertEquals(AdActivity.class.getName(), nextActivity().getClassName());
    }
}
