/*
 * Robolectric tests of the power-button shortcuts, where screen-off and screen-on broadcasts act
 * as presses and the number of presses in one sequence picks what runs: two speak the time, three
 * open the still-image camera or, with a flash feature reported, toggle the torch, and four start
 * or stop a recording. Each press is relayed by hand: the broadcast is sent, the looper is idled
 * so the receiver runs, and the service start it records is fed into the same controller. Timing
 * then moves only through wait, which advances the paused main looper clock. The shared fields
 * hold that controller and the current screen state.
 */
package com.brivelio.powy;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;

import com.brivelio.powy.service.PowyService;
import com.brivelio.powy.util.ServiceIntents;
import com.brivelio.powy.util.tts.SpeechAnnouncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.TorchCameraManager.class, DeviceShadows.EnglishTextToSpeech.class})
public class ShortcutRunTest extends AppTest {

    private ServiceController<PowyService> service;
    // Starts true, so the first press sends SCREEN_OFF and the presses alternate from there.
    private boolean screenOn = true;

    private void startService(boolean flash) {
        // Tells the package manager whether a camera flash exists; only the torch test passes
        // true.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Start id 1; every press then reuses id 2 on this controller.
        service = Robolectric.buildService(PowyService.class, ServiceIntents.powyServiceAction(app, true))
                .create().startCommand(0, 1);
    }

    /** Presses the power button: the screen goes off or on, and the receiver's key reaches the service. */
    private void press(int times) {
        for (int i = 0; i < times; i++) {
            app.sendBroadcast(new Intent(screenOn ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            screenOn = !screenOn;
            // Lets the broadcast reach its receiver, so the service start it makes is queued
            // before it is popped on the next line.
            ShadowLooper.idleMainLooper();
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        }
    }

    // Overloads Object.wait(long) by parameter type; int arguments pick this method, which moves
    // the looper clock forward instead of blocking the thread.
    private void wait(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private String nextActivityAction() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Null when no activity start is pending, which lets tests assert that nothing opened.
        return intent == null ? null : intent.getAction();
    }

    /** Two presses, then the speech engine reports that it is ready; returns what it spoke. */
    private String spokenAfterTwoPresses() {
        startService(false);
        press(2);
        wait(1000);
        // US English is made available and the engine's init callback is fired by hand with
        // SUCCESS; only after that is the last spoken text read.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = SpeechAnnouncer.instance.tts;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void twoPressesSpeakTheTime() {
        // The pattern accepts both "9:05" and "9:05 PM": one or two hour digits, two minute digits
        // and an optional AM or PM.
        assertTrue(spokenAfterTwoPresses().matches("\\d{1,2}:\\d{2}( [AP]M)?"));
    }

    @Test
    @Config(shadows = DeviceShadows.VoicelessTextToSpeech.class)
    public void engineWithoutDefaultVoiceSpeaksInItsDefaultLanguage() {
        assertNotNull(spokenAfterTwoPresses());
    }

    @Test
    public void headsetOnlyTellTimeSpeaksNothingWithoutHeadset() {
        startService(false);
        // With tell-time limited to headsets and no headset in the test, no announcer is ever
        // created.
        app.getDatabase().shortcutItemTable.saveValue("s_tell_time", "shortcut_only_with_headsets", "true");
        press(2);
        wait(1000);
        assertNull(SpeechAnnouncer.instance);
    }

    @Test
    public void flashlightTogglesTorchWithItsOwnNotification() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" is registered with a flash, so the torch has a camera to switch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startService(true);

        press(3);
        wait(1000);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // Notification id 1 is the torch's own notification: posted while the torch is on and gone
        // once it is off.
        assertNotNull(shadowOf(notifications).getNotification(1));
        press(3);
        wait(1000);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertNull(shadowOf(notifications).getNotification(1));

        press(3);
        wait(1000);
        Notification torch = shadowOf(notifications).getNotification(1);
        // The torch notification's first action switches it off; its recorded start is replayed as
        // start id 3, and 100 ms is enough for the torch and its notification to clear.
        torch.actions[0].actionIntent.send();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        wait(100);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void threePressesOpenStillImageCamera() {
        startService(false);
        press(3);
        wait(1000);
        // Without a flash, three presses open the secure still-image camera.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, nextActivityAction());
    }

    /** Starts the service with storage mounted and record switched on, then runs record. */
    private void pressRecord() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startService(false);
        // Record is switched on here, after the service starts and before the four presses.
        app.getDatabase().shortcutTable.setEnabled("s_record", true);
        press(4);
        wait(1000);
    }

    private MediaRecorder serviceRecorder() throws Exception {
        // The service keeps its recorder in a private field, read by reflection; null means no
        // recording is held.
        Field recorderField = PowyService.class.getDeclaredField("recorder");
        recorderField.setAccessible(true);
        return (MediaRecorder) recorderField.get(service.get());
    }

    @Test
    public void recordStartsIntoPowyFolderAndNextRunStops() throws Exception {
        pressRecord();
        MediaRecorder recorder = serviceRecorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        File folder = new File(Environment.getExternalStorageDirectory(), "Powy");
        assertTrue(folder.isDirectory());
        // The recording's output file sits directly in the Powy folder on external storage.
        assertEquals(folder, new File(shadowOf(recorder).getOutputPath()).getParentFile());

        press(4);
        wait(1000);
        assertNull(serviceRecorder());
        // A second run of record clears the field and leaves the old recorder released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    @Config(shadows = DeviceShadows.FileMediaRecorder.class)
    public void recorderThatFailsToPrepareIsDropped() throws Exception {
        // A file where the Powy folder goes: the recording's file can't be opened.
        File powy = new File(Environment.getExternalStorageDirectory(), "Powy");
        // mkdirs creates the storage directory, and createNewFile must succeed so that a plain
        // file takes the folder's name.
        powy.getParentFile().mkdirs();
        assertTrue(powy.createNewFile());
        pressRecord();
        // Under the FileMediaRecorder shadow, prepare fails on the unopenable path and the service
        // keeps no recorder.
        assertNull(serviceRecorder());
    }

    @Test
    public void disabledShortcutCountRunsNothing() {
        startService(false);
        // With the camera shortcut off and no flash, three presses open nothing.
        app.getDatabase().shortcutTable.setEnabled("s_camera", false);
        press(3);
        wait(1000);
        assertNull(nextActivityAction());
    }

    @Test
    public void sequenceEndsAtPauseOrWindowAndResolvesOnce() {
        startService(false);
        // Presses 500 ms apart keep the pause from ending: the window ends them at 1500 ms.
        press(1);
        wait(500);
        press(1);
        wait(500);
        press(1);
        wait(490);
        // Presses came at 0, 500 and 1000 ms; at 1490 ms nothing has run yet.
        assertNull(nextActivityAction());
        wait(20);
        // At 1510 ms the 1500 ms window has closed and the three presses open the camera.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, nextActivityAction());
        wait(2000);
        // Two more seconds open nothing else, so the sequence was resolved only once.
        assertNull(nextActivityAction());

        // Two quick presses end at the pause, before the window.
        press(2);
        wait(700);
        assertNull(SpeechAnnouncer.instance);
        wait(20);
        // The pause ends between 700 and 720 ms after the two quick presses, and two presses
        // create the speech announcer.
        assertNotNull(SpeechAnnouncer.instance);
    }
}
