/*
 * Turns hardware key presses into shortcut actions for as long as the service runs. Presses arrive
 * as key_pressed start commands, mostly from the PowerButtonReceiver this service registers.
 * onKeyPressed collects them in pressedKeys and arms two delayed handler messages; whichever fires
 * first takes the batch, looks up the matching ShortcutAction and runs it: tell the time, toggle
 * the torch, open the camera, or start or stop a recording. startNotification decides between
 * showing the foreground notification and hiding it for one credit. onDestroy releases the
 * receiver, recorder, speech engine, camera and torch callback.
 */
package com.brivelio.powy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.R;
import com.brivelio.powy.data.HardwareKey;
import com.brivelio.powy.data.model.shortcut.CameraShortcut;
import com.brivelio.powy.data.model.shortcut.FlashlightShortcut;
import com.brivelio.powy.data.model.shortcut.RecordShortcut;
import com.brivelio.powy.data.model.shortcut.ShortcutAction;
import com.brivelio.powy.data.model.shortcut.TellTimeShortcut;
import com.brivelio.powy.gui.activity.AdActivity;
import com.brivelio.powy.gui.activity.MainActivity;
import com.brivelio.powy.receiver.PowerButtonReceiver;
import com.brivelio.powy.util.ServiceIntents;
import com.brivelio.powy.util.tts.SpeechAnnouncer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A system level service to handle the hardware key events
 */
public class PowyService extends Service {

    /**
     * Keys of the current batch, in press order. The list is static, so it is shared by every
     * instance of the service, and it is wrapped as a synchronized list so each add, copy and
     * clear happens under one lock.
     */
    private static List<HardwareKey> pressedKeys = Collections.synchronizedList(new ArrayList<HardwareKey>());

    /**
     * Handler running on the service's looper
     */
    private ServiceHandler serviceHandler;
    /**
     * Set just before registration and cleared after unregistering, so isScreenReceiverRegistered
     * can use a non-null value as its flag.
     */
    private PowerButtonReceiver screenReceiver;
    /**
     * Held only on pre-M devices while the torch is lit through the old Camera API; null means the
     * torch is off on that path.
     */
    private Camera camera;
    /**
     * Created and registered once, on the first toggle on M and later, for the first camera with a
     * flash; onDestroy unregisters it.
     */
    private CameraManager.TorchCallback torchCallback;
    /**
     * Non-null while a recording is in progress; the record shortcut uses null versus non-null to
     * choose between starting and stopping.
     */
    private MediaRecorder recorder;
    /**
     * isForeground becomes true once startNotification has done its setup, whether or not a
     * notification was shown. notificationHidden records that the setup ran with the notification
     * hidden, and it steers later starts and onTaskRemoved.
     */
    private boolean isForeground, notificationHidden;
    /**
     * On M and later this mirrors the torch state that torchCallback reports, and it decides
     * whether the next toggle asks for on or off.
     */
    private boolean torchOn = false;
    /**
     * START_STICKY asks the system to recreate the service after it is killed; onStartCommand may
     * then receive a null intent.
     */
    private final int startMode = Service.START_STICKY;

    /**
     * Toggles the flashlight and shows or clears the torch notification.
     */
    private void toggleTorch(Context c) {
        // Ends true only when this call asked to switch the torch on; that value alone chooses
        // between posting and cancelling the torch notification below.
        boolean changedTorch = false;

        // Devices without a camera flash get no toggle and no change to the notification.
        if(c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                CameraManager cm = (CameraManager) c.getSystemService(Context.CAMERA_SERVICE);

                try {
                    // Uses the first camera whose characteristics report a flash, and stops
                    // looking after it.
                    for (String id : cm.getCameraIdList()){
                        CameraCharacteristics cc = cm.getCameraCharacteristics(id);
                        Boolean flashAvailable = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                        if (flashAvailable != null && flashAvailable) {
                            // The callback stays bound to the camera id found on the first toggle
                            // and ignores torch events from any other camera id.
                            if (torchCallback == null){
                                final String cameraId = id;
                                torchCallback = new CameraManager.TorchCallback() {
                                    @Override
                                    public void onTorchModeChanged(String cId, boolean enabled) {
                                        // A torch switched off from elsewhere also clears torchOn
                                        // and removes the torch notification, so the next toggle
                                        // asks for on.
                                        if (cId != null && cId.equals(cameraId)){
                                            torchOn = enabled;
                                            if(!torchOn)
                                                cancelNotification();
                                        }
                                    }

                                    @Override
                                    public void onTorchModeUnavailable(String cId) {
                                        if(cId != null && cId.equals(cameraId)) {
                                            torchOn = false;
                                            cancelNotification();
                                        }
                                    }
                                };
                                cm.registerTorchCallback(torchCallback, null);
                            }
                            // Flips the torch relative to torchOn. With torchOn false, this asks
                            // for on and changedTorch becomes true; with torchOn true, it asks for
                            // off and changedTorch becomes false. torchOn itself is updated by the
                            // callback, not here.
                            cm.setTorchMode(id, !torchOn);
                            changedTorch = !torchOn;
                            break;
                        }
                    }
                } catch (CameraAccessException e){
                    // A camera access failure counts as no change, so the notification is
                    // cancelled.
                    changedTorch = false;
                }
            } else {
                // On the pre-M path, a held camera means the torch is lit, so releasing the camera
                // turns the torch off.
                if (camera != null){
                    releaseCamera();
                    changedTorch = false;
                }else {
                    try{
                        // Camera 0 is opened, put in torch mode and given a running preview. Any
                        // failure releases the camera if it opened, counts as no change, and the
                        // notification is cancelled.
                        camera = Camera.open(0);
                        Camera.Parameters p = camera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                        camera.startPreview();
                        changedTorch = true;

                    }catch (Exception e){
                        if (camera != null){
                            releaseCamera();
                        }
                        changedTorch = false;
                    }
                }
            }

            // Posts notification 1. Its tap, its stop action and its dismissal all send
            // shutdown_torch back to this service, so clearing the notification also turns the
            // torch off.
            if(changedTorch){
                Context appContext = getApplicationContext();
                Intent shutdownI = ServiceIntents.powyServiceIntent(appContext);
                shutdownI.setAction("com.brivelio.powy.action.shutdown_torch");
                // Request code 0 with no flags, so an existing PendingIntent for the same intent
                // is returned unchanged.
                PendingIntent shutdownPI = PendingIntent.getService(this, 0, shutdownI, 0);

                Notification.Builder builder = new Notification.Builder(this)
                        .setContentTitle(appContext.getString(R.string.notification_torch_title))
                        .setContentText(appContext.getString(R.string.notification_torch_desc))
                        .addAction(0, appContext.getString(R.string.notification_action_stop), shutdownPI)
                        .setContentIntent(shutdownPI)
                        .setDeleteIntent(shutdownPI)
                        .setStyle(new Notification.BigTextStyle().bigText(appContext.getString(R.string.notification_torch_desc)));
                // Lollipop and later tint the small icon with the notification colour; older
                // versions get a bitmap large icon and the app's own small icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    builder.setSmallIcon(R.drawable.ic_highlight_white_24dp).setColor(appContext.getResources().getColor(R.color.notificationBackground));
                } else {
                    builder.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_highlight_white_24dp)).getBitmap());
                    builder.setSmallIcon(R.drawable.ic_powy_notification);
                }
                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1 is separate from the foreground id 12345, so cancelNotification removes
                // only the torch notice.
                mNM.notify(1, builder.build());
            } else {
                cancelNotification();
            }
        }
    }

    // Handler that receives Messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 carries a key in its data bundle and is handled like a key_pressed
            // command. 2 is the short-pause timer and 3 the overall-window timer, both armed by
            // onKeyPressed. Each of them cancels the other before handling the batch, so a batch
            // runs only once.
            switch (msg.what){
                case 1:
                    onKeyPressed((HardwareKey) msg.getData().getSerializable("com.brivelio.powy.extra.key_pressed"));
                    break;
                case 2:
                    serviceHandler.removeMessages(3);
                    // Copies and then clears the shared list, so presses that arrive while the
                    // shortcut runs start a new batch.
                    List<HardwareKey> keys = new ArrayList<>(pressedKeys);
                    pressedKeys.clear();
                    PowyApplication app = (PowyApplication) getApplicationContext();
                    // A null result means no stored shortcut matches this key sequence, and the
                    // batch is dropped without any action.
                    ShortcutAction sh = app.getDatabase().shortcutTable.getByKeys(keys);
                    if(sh!=null){
                        if (sh instanceof TellTimeShortcut) {
                            Context context = getApplicationContext();
                            boolean announce = true;
                            // Boolean.valueOf gives false for a missing value or anything other
                            // than "true", so without the setting the time is always announced;
                            // with it, only while a wired headset is plugged in.
                            if(Boolean.valueOf(app.getDatabase().shortcutItemTable.getValue("s_tell_time", "shortcut_only_with_headsets"))){
                                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                announce = audioManager.isWiredHeadsetOn();
                            }
                            if(announce) {
                                SpeechAnnouncer sa = SpeechAnnouncer.getInstance(context);
                                sa.tellTime(context);
                            }
                        } else if (sh instanceof FlashlightShortcut) {
                            toggleTorch(getApplicationContext());
                        } else if (sh instanceof CameraShortcut) {
                            Context context = getApplicationContext();
                            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken.
                            // ON_AFTER_RELEASE resets the user-activity timer on release, so the
                            // screen stays lit a while after the lock's short timeout.
                            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Powy");
                            // Turn on the screen for 100ms
                            wl.acquire(100L);
                            try{
                                // The secure still-image camera action is tried first because it
                                // can open over the lock screen. If starting it throws, the plain
                                // camera action is tried, and a second failure is ignored.
                                // NEW_TASK is required because the start comes from an application
                                // context, not an activity.
                                Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }catch (Exception e){
                                try {
                                    Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }catch (Exception e2){}
                            }
                        } else if (sh instanceof RecordShortcut) {
                            Context context = getApplicationContext();
                            // With no recording running, this trigger starts one; the next trigger
                            // of the same shortcut stops it.
                            if (recorder == null){
                                boolean canRecord = false;

                                String state = Environment.getExternalStorageState();
                                // Only mounted, writable external storage allows a recording;
                                // otherwise the shortcut does nothing.
                                if (Environment.MEDIA_MOUNTED.equals(state)) {
                                    canRecord = true;
                                }

                                if (canRecord){
                                    // Recordings go into a Powy folder at the root of external
                                    // storage, and the folder is created on first use.
                                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Powy");
                                    if (!dir.exists()){
                                        dir.mkdir();
                                    }
                                    Calendar c = Calendar.getInstance();
                                    // Gives year-month-day, an underscore, then hour, minute and
                                    // second, each followed by the literal letter h, m or s. The
                                    // zero-padded fields make names sort by time, and the names
                                    // contain no colons.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'ss's'");
                                    String timestamp = df.format(c.getTime());

                                    try {
                                        recorder = new MediaRecorder();

                                        // On API 17 and later, when the device reports no support
                                        // for the unprocessed audio source, VOICE_RECOGNITION is
                                        // used; otherwise, and on older versions, the plain MIC
                                        // source is used.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                            String unprocessedSupport = am.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED);
                                            if(TextUtils.isEmpty(unprocessedSupport)) {
                                                recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                                            } else {
                                                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                            }
                                        } else {
                                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                        }
                                        // MediaRecorder needs the source, output format, encoder
                                        // and file set in this order before prepare and start. The
                                        // AMR narrowband stream is written in a 3GPP container
                                        // even though the file is named .amr.
                                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                                        recorder.setOutputFile(dir.getAbsolutePath() + File.separator + timestamp + ".amr");
                                        recorder.prepare();
                                        recorder.start();

                                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        // A single 100 ms pulse signals that recording began;
                                        // stopRecording uses a double pulse for the end.
                                        v.vibrate(100);
                                    } catch (IOException e) {
                                        // If prepare fails, the recorder never started: it is
                                        // released and cleared, so the next run makes a new one.
                                        recorder.release();
                                        recorder = null;
                                    }
                                }
                            }else {
                                stopRecording();
                            }
                        }
                    }
                    break;
                case 3:
                    // Same dispatch as message 2, reached when the 1500 ms window from the first
                    // press closes before a 714 ms pause; here the pending pause timer is the one
                    // cancelled.
                    serviceHandler.removeMessages(2);
                    keys = new ArrayList<>(pressedKeys);
                    pressedKeys.clear();
                    app = (PowyApplication) getApplicationContext();
                    sh = app.getDatabase().shortcutTable.getByKeys(keys);
                    if(sh!=null){
                        if (sh instanceof TellTimeShortcut) {
                            Context context = getApplicationContext();
                            boolean announce = true;
                            if(Boolean.valueOf(app.getDatabase().shortcutItemTable.getValue("s_tell_time", "shortcut_only_with_headsets"))){
                                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                                announce = audioManager.isWiredHeadsetOn();
                            }
                            if(announce) {
                                SpeechAnnouncer sa = SpeechAnnouncer.getInstance(context);
                                sa.tellTime(context);
                            }
                        } else if (sh instanceof FlashlightShortcut) {
                            toggleTorch(getApplicationContext());
                        } else if (sh instanceof CameraShortcut) {
                            Context context = getApplicationContext();
                            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Powy");
                            // Turn on the screen for 100ms
                            wl.acquire(100L);
                            try{
                                Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }catch (Exception e){
                                try {
                                    Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }catch (Exception e2){}
                            }
                        } else if (sh instanceof RecordShortcut) {
                            Context context = getApplicationContext();
                            // As in message 2, a null recorder starts a recording and a non-null
                            // one stops it.
                            if (recorder == null){
                                boolean canRecord = false;

                                String state = Environment.getExternalStorageState();
                                if (Environment.MEDIA_MOUNTED.equals(state)) {
                                    canRecord = true;
                                }

                                if (canRecord){
                                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Powy");
                                    if (!dir.exists()){
                                        dir.mkdir();
                                    }
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH'h'mm'm'ss's'");
                                    String timestamp = df.format(c.getTime());

                                    try {
                                        recorder = new MediaRecorder();

                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                            String unprocessedSupport = am.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED);
                                            if(TextUtils.isEmpty(unprocessedSupport)) {
                                                recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                                            } else {
                                                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                            }
                                        } else {
                                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                        }
                                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                                        recorder.setOutputFile(dir.getAbsolutePath() + File.separator + timestamp + ".amr");
                                        recorder.prepare();
                                        recorder.start();

                                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        v.vibrate(100);
                                    } catch (IOException e) {
                                        recorder.release();
                                        recorder = null;
                                    }
                                }
                            }else {
                                stopRecording();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // onCreate runs on the main thread, so the handler, its delayed timers and all key
        // handling share the main looper.
        Looper looper = Looper.myLooper();
        serviceHandler = new ServiceHandler(looper);
        // Runs setup with bringToForeground false, so no credit is charged and the notification
        // appears only if the p_notification option is off.
        startNotification(false);
    }

    @Override
    public void onDestroy() {
        // Unregisters only a receiver that was registered, since unregistering an unknown receiver
        // throws.
        if(screenReceiver != null){
            if(isScreenReceiverRegistered()){
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        }

        // Stops an active recording, with its double vibration, so the file is finalised before
        // the service goes away.
        stopRecording();

        // The speech engine is shut down only when it reports ready; the SpeechAnnouncer's static
        // instance and context are then cleared along with it.
        if(SpeechAnnouncer.isCreated()){
            Context appContext = getApplicationContext();
            SpeechAnnouncer sa = SpeechAnnouncer.getInstance(appContext);
            if (sa.ready && sa.tts != null) {
                sa.tts.shutdown();
                sa.tts = null;
                sa.ready = false;
                SpeechAnnouncer.instance = null;
                SpeechAnnouncer.context = null;
            }
        }

        if(camera != null){
            releaseCamera();
        }

        // On M and later the torch callback is unregistered, so CameraManager no longer holds a
        // reference to the destroyed service.
        if(torchCallback !=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cm = (CameraManager) getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            cm.unregisterTorchCallback(torchCallback);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as START_STICKY may deliver after a recreation, is ignored, and the
        // return value still keeps the service sticky.
        if (intent != null) {
            switch (intent.getAction()){
                case "com.brivelio.powy.action.start":
                    PowyApplication app = (PowyApplication) getApplicationContext();
                    // The start goes ahead if the notification is set to hidden (p_notification
                    // true) or if the app may post notifications; otherwise stopPowy ends the
                    // service.
                    if(app.getDatabase().optionTable.getState("p_notification") || NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
                        startNotification(true);
                    } else {
                        stopPowy();
                    }
                    break;
                case "com.brivelio.powy.action.stop":
                    stopPowy();
                    break;
                case "com.brivelio.powy.action.restart_powy":
                    // Acts only after startNotification has run. It leaves the foreground, clears
                    // isForeground, and 200 ms later sends the intent from
                    // ServiceIntents.powyServiceAction with true, which arrives while isForeground
                    // is false.
                    if(isForeground){
                        stopForeground(true);
                        isForeground = false;
                        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                            public void run() {
                                startService(ServiceIntents.powyServiceAction(getApplicationContext(), true));
                            }
                        }, 200);
                    }
                    break;
                case "com.brivelio.powy.action.key_pressed":
                    // The key joins the current batch; see onKeyPressed for how a batch closes.
                    onKeyPressed((HardwareKey) intent.getExtras().getSerializable("com.brivelio.powy.extra.key_pressed"));
                    break;
                case "com.brivelio.powy.action.shutdown_torch":
                    // Sent by the torch notification's tap, its stop action and its dismissal.
                    stopTorch(getApplicationContext());
                    break;
            }
        }
        return startMode;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // When the notification was hidden, this stores true under p_notification, the value that
        // makes startNotification keep it hidden on the next setup.
        if(notificationHidden) {
            PowyApplication app = (PowyApplication) getApplicationContext();
            app.getDatabase().optionTable.setState("p_notification", true);
        }

        super.onTaskRemoved(rootIntent);
    }

    // Collects a key press; the shortcut runs after a short pause between presses or once the overall window expires
    private void onKeyPressed(HardwareKey key){
        PowyService.pressedKeys.add(key);
        // Only the first key of a batch arms message 3, so the whole batch closes no later than
        // 1500 ms after that press.
        if(pressedKeys.size() == 1){
            Message msg = serviceHandler.obtainMessage();
            msg.what = 3;
            serviceHandler.sendMessageDelayed(msg, 1500L);
        }

        // Each press moves message 2 to 714 ms after itself. With presses at 0, 400 and 800 ms,
        // message 2 would fire at 1514 ms, so message 3 fires first at 1500 ms and runs the
        // three-key batch. With presses at 0 and 300 ms, message 2 fires at 1014 ms and cancels
        // message 3.
        serviceHandler.removeMessages(2);
        Message msg = serviceHandler.obtainMessage();
        msg.what = 2;
        serviceHandler.sendMessageDelayed(msg, 714L);
    }

    private void startNotification(boolean bringToForeground){
        // Once setup has run, later calls do nothing unless bringToForeground is true.
        if(!isForeground || bringToForeground){

            Context appContext = getApplicationContext();

            boolean showNotification = false;
            PowyApplication app = (PowyApplication) appContext;
            // A true p_notification state means the notification should be hidden, so false here
            // means it is shown.
            if(!app.getDatabase().optionTable.getState("p_notification"))
                showNotification = true;

            int credit = app.getDatabase().stateTable.getCredit();
            // Hiding needs credit: on a foreground start with credit 0 or below, the notification
            // is shown anyway. With hiding on and credit 3, the call sends minus_one_credit and
            // stays hidden; with credit 0 it shows the notification and charges nothing.
            if(bringToForeground && !showNotification && credit <= 0)
                showNotification = true;

            // Hiding the notification costs one credit
            boolean countCredit = (bringToForeground && !showNotification);
            if(countCredit)
                ServiceIntents.sendIpcAction(getApplicationContext(), "com.brivelio.action.minus_one_credit");
            // A start that must show the notification also shows one that onCreate hid.
            if(!bringToForeground || !isForeground || (showNotification && notificationHidden)) {
                // Trace with hiding on: onCreate enters here with bringToForeground false and only
                // sets notificationHidden. A later start with credit left skips this block, since
                // isForeground is true and nothing must be shown. A start with no credit enters
                // through the last clause and calls startForeground.
                isForeground = true;
                if (showNotification){
                    Intent launchActivityIntent = new Intent(this, MainActivity.class);
                    // Tapping the notification opens MainActivity and clears any activities above
                    // it.
                    launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, launchActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The stop action and the dismissal both send the intent from
                    // ServiceIntents.powyServiceAction with false to this service.
                    PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, ServiceIntents.powyServiceAction(appContext, false), 0);

                    Intent moreCreditsIntent = new Intent(getApplicationContext(), AdActivity.class);
                    // Marks this launch of AdActivity with the from_notification extra.
                    moreCreditsIntent.putExtra("com.brivelio.powy.ad.extra.from_notification", true);
                    PendingIntent creditsPendingIntent = PendingIntent.getActivity(this, 0, moreCreditsIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    Notification.Builder builder = new Notification.Builder(this)
                            .setContentTitle(appContext.getString(R.string.notification_title))
                            .setContentText(appContext.getString(R.string.notification_description))
                            .setContentIntent(contentPendingIntent)
                            .setTicker(appContext.getString(R.string.notification_thicker))
                            .addAction(0, appContext.getString(R.string.notification_action_stop),
                                    stopPendingIntent)
                            .addAction(R.drawable.ic_notification_action_ad, appContext.getString(R.string.notification_action_credits),
                                    creditsPendingIntent)
                            .setDeleteIntent(stopPendingIntent)
                            .setStyle(new Notification.BigTextStyle().bigText(appContext.getString(R.string.notification_description)));
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        // Hides the notification timestamp on API 17 and later.
                        builder.setShowWhen(false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        builder.setSmallIcon(R.drawable.ic_powy_notification).setColor(appContext.getResources().getColor(R.color.notificationBackground));
                    } else {
                        builder.setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_powy_notification)).getBitmap());
                        builder.setSmallIcon(R.drawable.ic_powy_notification);
                    }
                    Notification notification = builder.build();
                    // Id 12345 keeps this notification apart from the torch notification with id
                    // 1.
                    startForeground(12345, notification);
                } else {
                    // No startForeground call is made on this branch, so the service keeps running
                    // without a foreground notification.
                    notificationHidden = true;
                }
                // Screen-on and screen-off broadcasts reach only receivers registered at runtime,
                // so this registration is what feeds power-button presses into the service.
                if(!isScreenReceiverRegistered()){
                    IntentFilter iFilter = new IntentFilter();
                    iFilter.addAction(Intent.ACTION_SCREEN_ON);
                    iFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    iFilter.addAction(Intent.EXTRA_KEY_EVENT);
                    screenReceiver = new PowerButtonReceiver();
                    registerReceiver(screenReceiver, iFilter);
                }
            }
        }
    }

    private void stopPowy(){
        // Tells the app through IPCService that the service stopped (app message 1), then leaves
        // the foreground and stops; onDestroy then releases the remaining resources.
        ServiceIntents.sendIpcAction(getApplicationContext(), "com.brivelio.action.powy_stopped");
        isForeground = false;
        stopForeground(true);
        stopSelf();
    }

    private void stopTorch(Context c){
        // On M and later, the first flash camera is switched off only when torchOn says the torch
        // is lit, and torchOn is cleared even if camera access fails. Before M, releasing the held
        // camera turns the torch off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (torchOn){
                CameraManager cm = (CameraManager) c.getSystemService(Context.CAMERA_SERVICE);
                try {
                    for (String id : cm.getCameraIdList()){
                        CameraCharacteristics cc = cm.getCameraCharacteristics(id);
                        Boolean flashAvailable = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                        if (flashAvailable != null && flashAvailable) {
                            cm.setTorchMode(id, false);
                            break;
                        }
                    }
                } catch (CameraAccessException e){}
                torchOn = false;

            }
        } else {
            if (camera != null){
                releaseCamera();
            }
        }
        // The torch notification is cancelled in every case, even when nothing was lit.
        cancelNotification();
    }

    private void cancelNotification(){
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(1);
    }

    private void releaseCamera(){
        // Callers check camera for null first, because this method dereferences it directly.
        camera.release();
        camera = null;
    }

    private void stopRecording(){
        if (recorder!=null){
            // Stop, reset and release, then clear the field, so the next record trigger builds a
            // new MediaRecorder.
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate twice to signal that recording stopped
            long[] pattern = {0, 100, 100, 100};
            // Timings in ms: start at once, buzz 100, pause 100, buzz 100; a repeat index of -1
            // plays the pattern only once.
            v.vibrate(pattern, -1);
        }
    }

    private boolean isScreenReceiverRegistered(){
        // A non-null screenReceiver serves as the registration flag.
        return (screenReceiver != null);
    }

}
