/*
 * Main screen of the app. When the stored "first_run" flag is true it hands off to the intro
 * screen and closes; otherwise it fills two lists, shortcuts and options, from database tables and
 * wires a floating toggle that starts or stops PowyService. Each adapter callback writes its
 * change to the database at once. Some shortcut names also send a service intent, request
 * permissions or start a text-to-speech data check, and replies come back through request codes 0
 * (AdActivity), 1 (TTS check) and 200 (permissions). A Handler stored on the application object
 * receives message 1 to refresh the toggle and message 2 to refresh the first option row, and it
 * is cleared in onDestroy.
 */
package com.brivelio.powy.gui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.brivelio.powy.PowyApplication;
import com.brivelio.powy.R;
import com.brivelio.powy.data.DatabaseHelper;
import com.brivelio.powy.data.HardwareKey;
import com.brivelio.powy.data.model.power.PowerAction;
import com.brivelio.powy.data.model.shortcut.ShortcutAction;
import com.brivelio.powy.gui.adapter.PreferenceAdapter;
import com.brivelio.powy.gui.adapter.ShortcutAdapter;
import com.brivelio.powy.service.PowyService;
import com.brivelio.powy.util.EnumListUtils;
import com.brivelio.powy.util.PermissionUtils;
import com.brivelio.powy.util.ServiceIntents;
import com.brivelio.powy.util.view.AnimatedFloatingActionButton;
import com.brivelio.powy.util.view.DividerItemDecoration;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PreferenceAdapter.PreferenceListener, ShortcutAdapter.ShortcutListener {

    private Toolbar toolbar;
    private AnimatedFloatingActionButton floatingButton;
    private RecyclerView shortcutsView;
    private RecyclerView preferencesView;
    /**
     * Loaded in onCreate and handed to PreferenceAdapter. onResume treats element 0 as the
     * "p_notification" option, writes its state there and then notifies row 0.
     */
    private List<PowerAction> preferences;
    private CollapsingToolbarLayout collapsingToolbar;
    private View spaceView;
    /**
     * False until the first onResume. That first resume follows onCreate, which has just loaded
     * every row, so the refresh is skipped then.
     */
    private boolean resumed;
    /**
     * Requested together under code 200 when the recording shortcut is switched on. onCreate also
     * checks them to show that shortcut as off when either is missing.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Determines if a service of the given class is running
     */
    private boolean isServiceRunning(Class<?> c) {
        // Scans the running services and compares each fully qualified class name with the given
        // class. It returns false when nothing matches or the list is empty.
        ActivityManager activityManager = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo :
                activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (c.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    final DatabaseHelper getDatabase() {
        // Fetched from the application object on every call, so the activity keeps no database
        // reference of its own.
        return ((PowyApplication) getApplicationContext()).getDatabase();
    }

    @Override
    public final void onChangeRequested(final String name, final int position) {
        // The shortcut's current combination length is its press count. That count stays
        // selectable even when it matches another shortcut's count, because the filter below only
        // blocks counts of a different length.
        final List<HardwareKey> keyCombination =
                getDatabase().shortcutTable.getByName(name).getKeyCombination();
        final String powerLabel = getApplicationContext().getResources().getString(R.string.word_power_button);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.select_dialog_singlechoice);
        List<ShortcutAction> shortcuts = getDatabase().shortcutTable.loadAll();
        // Offer only press counts not already taken by another shortcut
        for (int i = 1; i < 6; i++) {
            // The loop turns i into press counts 2 to 6. For example, if this shortcut uses 2
            // presses and another uses 3, then at i = 2 the other shortcut's size 3 differs from
            // 2, so "3x" is left out while "2x" is still offered.
            boolean validNumber = true;
            for (ShortcutAction action : shortcuts) {
                if ((action.getKeyCombination().size() == i + 1) &&
                        (keyCombination.size() != action.getKeyCombination().size())) {
                    validNumber = false;
                }
            }
            if (validNumber) {
                adapter.add((i + 1) + "x " + powerLabel);
            }
        }
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_change_title));
        builder.setNegativeButton(getResources().getString(R.string.dialog_change_dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                final String label = adapter.getItem(i);
                if (label != null) {
                    // Reads the press count back from the label's first character. This works
                    // because every offered count is a single digit from 2 to 6, so "4x …" yields
                    // 4, which becomes four POWER_BUTTON entries.
                    final int pressNumber = label.charAt(0) - '0';
                    HardwareKey[] hardwareKeys = new HardwareKey[pressNumber];
                    for (int j = 0; j < pressNumber; j++) {
                        hardwareKeys[j] = HardwareKey.POWER_BUTTON;
                    }
                    // The combination is saved under the shortcut name first; the on-screen row is
                    // updated afterwards.
                    getDatabase().shortcutTable.setKeyCombination(name, EnumListUtils.joinEnums(hardwareKeys));

                    RecyclerView rv_shortcuts = (RecyclerView) findViewById(R.id.rv_shortcuts);
                    if (rv_shortcuts != null) {
                        ShortcutAdapter shortcutAdapter = (ShortcutAdapter) rv_shortcuts.getAdapter();
                        // Sets the same keys on the adapter's item at the tapped position and
                        // redraws only that row, without reloading the table.
                        shortcutAdapter.items.get(position).setKeyCombination(Arrays.asList(hardwareKeys));
                        shortcutAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    public final void onShortcutToggled(String name, boolean enabled) {
        // Saves the toggle before any side effect. The flashlight and recording branches exclude
        // each other by name, while the time check below is tested separately.
        getDatabase().shortcutTable.setEnabled(name, enabled);
        // Turning the flashlight shortcut off while the service is running sends it the
        // "shutdown_torch" action. If the service is not running, nothing is sent.
        if ((name.equals("s_flashlight") && !enabled) && isServiceRunning(PowyService.class)) {
            Intent intent = ServiceIntents.powyServiceIntent(getApplicationContext());
            intent.setAction("com.brivelio.powy.action.shutdown_torch");
            startService(intent);
        } else if ((name.equals("s_record") && enabled) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for the runtime permissions on Android 6 and later only when they are missing.
            // A denial is handled under code 200 in onRequestPermissionsResult.
            if (!PermissionUtils.hasPermissions(getApplicationContext(), permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 200);
            }
        }

        if (enabled) {
            if (name.equals("s_tell_time")) {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                // Request code 1 sends the voice-data check result to onActivityResult, which
                // offers to install the data if the check does not pass.
                startActivityForResult(checkIntent, 1);
            }
        }
    }

    @Override
    public final void onOptionToggled(String name, boolean enabled) {
        // Only "s_tell_time" has an option. It is stored as the text "true" or "false" under
        // "shortcut_only_with_headsets", and calls for any other name are ignored.
        if (name.equals("s_tell_time")) {
            getDatabase().shortcutItemTable.saveValue(name, "shortcut_only_with_headsets", String.valueOf(enabled));
        }
    }

    @Override
    public final void onPreferenceStateChanged(String name, boolean enabled) {
        // Stores the option's state by name; the list row is not touched here.
        getDatabase().optionTable.setState(name, enabled);
    }

    @Override
    public final void onCreditRequired() {
        // Shows a dialog offering AdActivity under request code 0. The negative button has no
        // listener, so it only closes the dialog.
        final String title = getString(R.string.dialog_no_more_credit_title);
        final String message = getString(R.string.dialog_no_more_credit_message);
        final String pbutton = getString(R.string.dialog_no_more_credit_ok);
        final String nbutton = getString(R.string.dialog_no_more_credit_dismiss);

        final AlertDialog.Builder appDialog =
                new AlertDialog.Builder(this);
        appDialog.setTitle(title);
        appDialog.setMessage(message);
        appDialog.setPositiveButton(pbutton, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                startActivityForResult(new Intent(getApplicationContext(), AdActivity.class), 0);
            }
        });
        appDialog.setNegativeButton(nbutton, null);
        appDialog.show();
    }

    @Override
    public final void onCreditClicked() {
        // Uses the same request code 0 as the dialog path, so both return through the same
        // refresh.
        startActivityForResult(new Intent(getApplicationContext(), AdActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A successful return from AdActivity refreshes preference row 0. Any other result
                // leaves the list as it was.
                if (resultCode == Activity.RESULT_OK) {
                    preferencesView.getAdapter().notifyItemChanged(0);
                }
                break;
            case 1:
                // Any result other than CHECK_VOICE_DATA_PASS shows a toast and opens the system
                // screen for installing speech data.
                if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_install_lang_data),
                            Toast.LENGTH_LONG).show();

                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reset here so the onResume that follows creation does not reload option 0.
        resumed = false;
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        spaceView = findViewById(R.id.space_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        shortcutsView = (RecyclerView) findViewById(R.id.rv_shortcuts);
        preferencesView = (RecyclerView) findViewById(R.id.rv_preferences);

        // Only on Android 4.4 is the layout drawn under a translucent status bar. Later versions
        // just add the translucent flag, and earlier ones change nothing.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            int margin = layoutParams.height;
            // The toolbar grows by the system status bar height so its content sits below the bar.
            // For example, 168 px plus 72 px gives 240 px. If the resource is not found, the
            // identifier is 0 and the height stays the same.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusHeight = 0;
            if (resourceId > 0) {
                statusHeight = getResources().getDimensionPixelSize(resourceId);
            }
            layoutParams.height = margin + statusHeight;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The flag is stored as text. A missing value, or any text other than "true" in any letter
        // case, means this is not the first run.
        String firstRun = getDatabase().stateTable.getValue("first_run");
        boolean bfirstRun = false;
        if (firstRun != null && Boolean.valueOf(firstRun)) {
            bfirstRun = true;
        }
        if (bfirstRun) {
            startActivity(new Intent(getApplicationContext(), IntroActivity.class));
            // All list, handler and button setup below is skipped on this path.
            finish();
        } else {
            collapsingToolbar.setTitle(getResources().getString(R.string.app_name));
            toolbar.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
            setSupportActionBar(toolbar);

            int size = getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            // Large and extra-large screens, and smaller screens in portrait, get one column and
            // the full spacer. Smaller screens in landscape get two columns and half the spacer
            // height.
            if (!(size < Configuration.SCREENLAYOUT_SIZE_LARGE)) {
                spaceView.getLayoutParams().height =
                        getResources().getDimensionPixelOffset(R.dimen.space_view_size);
                shortcutsView.setLayoutManager(
                        new GridLayoutManager(getApplicationContext(), 1));

                preferencesView.setLayoutManager(
                        new GridLayoutManager(getApplicationContext(), 1));
            } else if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {

                spaceView.getLayoutParams().height =
                        getResources().getDimensionPixelOffset(R.dimen.space_view_size);
                shortcutsView.setLayoutManager(
                        new GridLayoutManager(getApplicationContext(), 1));

                preferencesView.setLayoutManager(
                        new GridLayoutManager(getApplicationContext(), 1));
            } else {
                spaceView.getLayoutParams().height =
                        getResources().getDimensionPixelOffset(R.dimen.space_view_size) / 2;
                shortcutsView.setLayoutManager(
                        new GridLayoutManager(getApplicationContext(), 2));

                preferencesView.setLayoutManager(
                        new GridLayoutManager(getApplicationContext(), 2));
            }

            // One divider instance is shared by both lists.
            final DividerItemDecoration divider =
                    new DividerItemDecoration(getResources().getColor(R.color.gray2),
                            getResources().getDimensionPixelSize(R.dimen.separator));

            List<ShortcutAction> shortcuts =
                    getDatabase().shortcutTable.loadAll();

            for (ShortcutAction shortcutAction : shortcuts) {
                // If the recording shortcut is stored as enabled but a permission is missing, it
                // is shown as off. Only the loaded object changes; the database row keeps its
                // stored value.
                if (shortcutAction.getName().equals("s_record")) {
                    if (shortcutAction.isEnabled()) {
                        if (!PermissionUtils.hasPermissions(getApplicationContext(), permissions)) {
                            shortcutAction.setEnabled(false);
                        }
                    }
                }
            }
            shortcutsView.setAdapter(new ShortcutAdapter(
                    (PowyApplication) getApplicationContext(), shortcuts, this));
            shortcutsView.addItemDecoration(divider);
            shortcutsView.setNestedScrollingEnabled(false);

            // This list is kept in a field because onResume updates its first element later.
            preferences = getDatabase().optionTable.loadAll();
            preferencesView.setAdapter(new PreferenceAdapter(
                    (PowyApplication) getApplicationContext(), preferences, this));
            preferencesView.addItemDecoration(divider);
            preferencesView.setNestedScrollingEnabled(false);

            ((PowyApplication) getApplicationContext()).handler =
                    new Handler(Looper.getMainLooper()) {
                        // Runs on the main looper. It is installed before floatingButton is
                        // assigned, which is why message 1 checks for null.
                        @Override
                        public final void handleMessage(Message msg) {
                            if (msg.what == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (floatingButton != null) {
                                            // Message 1 recomputes the toggle from the running
                                            // services instead of trusting any value in the
                                            // message.
                                            floatingButton.setState(isServiceRunning(PowyService.class));
                                        }
                                    }
                                });
                            } else if (msg.what == 2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (preferencesView!= null &&
                                                preferencesView.getAdapter() != null) {
                                            // Notifying an adapter while the RecyclerView is
                                            // computing its layout throws IllegalStateException,
                                            // so in that case this refresh is dropped.
                                            if (!preferencesView.isComputingLayout())
                                                preferencesView.getAdapter().notifyItemChanged(0);
                                        }
                                    }
                                });
                            }
                        }
                    };

            floatingButton = (AnimatedFloatingActionButton) findViewById(R.id.fab);
            floatingButton.setListener(new AnimatedFloatingActionButton.OnToggleListener() {
                @Override
                public final void onClick(boolean isRunning) {
                    // The dialog is shown only when starting the service, with the
                    // "p_notification" option off and the app's notifications blocked by the
                    // system. In every other case the tap goes straight to the service.
                    if (!isRunning &&
                            !getDatabase().optionTable.getState("p_notification") &&
                            !NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
                        // Both dialog buttons send the user out of the app without starting the
                        // service. Only the else branch below starts or stops it.
                        floatingButton.updateState(true, true);
                        final AlertDialog.Builder appDialog =
                                new AlertDialog.Builder(MainActivity.this);
                        appDialog.setTitle(getString(R.string.dialog_notif_disabled_title));
                        appDialog.setMessage(getString(R.string.dialog_notif_disabled_message));
                        appDialog.setPositiveButton(
                                getString(R.string.dialog_notif_disabled_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        startActivityForResult(
                                                new Intent(getApplicationContext(), AdActivity.class), 0);
                                    }
                                });
                        appDialog.setNegativeButton(
                                getString(R.string.dialog_notif_disabled_negative),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(
                                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // Opens this app's system details page by building a
                                        // "package:" URI from the package name.
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }
                                });
                        appDialog.show();
                    } else {
                        // The toggle's current state decides the action: false asks a running
                        // service to stop, and true asks a stopped one to start.
                        if (isRunning) {
                            startService(ServiceIntents.powyServiceAction(getApplicationContext(), false));
                        } else {
                            startService(ServiceIntents.powyServiceAction(getApplicationContext(), true));
                        }
                    }
                }
            });
            // Arriving from the intro with "from_intro" starts the service and marks the toggle as
            // running without querying the service. The extra is removed so that a recreated
            // activity, which reuses the same intent, does not start it again.
            if (getIntent() == null || !getIntent().getBooleanExtra("from_intro", false)) {
                floatingButton.setState(isServiceRunning(PowyService.class));
            } else {
                getIntent().removeExtra("from_intro");
                startService(ServiceIntents.powyServiceAction(getApplicationContext(), true));
                floatingButton.setState(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared handler stops later messages from reaching views of this destroyed
        // activity.
        super.onDestroy();
        ((PowyApplication) getApplicationContext()).handler = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Index 0 is read as audio and index 1 as storage, the same order as the
                // `permissions` field. Either denial, or a cancelled request with no results,
                // turns the recording shortcut off, both in storage and in the list.
                boolean audioPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // A result array shorter than two counts as storage denied. A fully denied or
                // cancelled request therefore always lands in the branch below.
                boolean storagePermission = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (!storagePermission || !audioPermission) {
                    getDatabase().shortcutTable.setEnabled("s_record", false);

                    if (shortcutsView != null && shortcutsView.getAdapter() != null) {
                        // Finds the recording row in the adapter's items, clears it and redraws it
                        // at its indexOf position. The loop stops at the first match.
                        List<ShortcutAction> shortcutAdapterItems =((ShortcutAdapter) shortcutsView.getAdapter()).items;
                        for (ShortcutAction shortcutAction : shortcutAdapterItems) {
                            if (shortcutAction.getName().equals("s_record")) {
                                shortcutAction.setEnabled(false);
                                shortcutsView.getAdapter().notifyItemChanged(shortcutAdapterItems.indexOf(shortcutAction));
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, for example after returning from the settings screen or AdActivity,
        // reload the "p_notification" state into element 0 and redraw row 0.
        if (resumed) {
            preferences.get(0).setEnabled(
                    getDatabase().optionTable.getState("p_notification"));
            preferencesView.getAdapter().notifyItemChanged(0);
        }
        if (!resumed) {
            resumed = true;
        }
    }
}
