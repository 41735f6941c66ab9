/*
 * Checks the seeded contents of a fresh database and the helpers that store key combinations and
 * copy cursor rows. AppTest clears the DatabaseHelper singleton before each test, so the first
 * getDatabase call in a test creates and seeds a new database. That lets each test choose whether
 * the device reports a camera flash before seeding decides which shortcuts exist. Shortcuts are
 * compared as one name:presses:enabled string per row.
 */
package com.brivelio.powy;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivelio.powy.data.DatabaseHelper;
import com.brivelio.powy.data.HardwareKey;
import com.brivelio.powy.data.model.power.PowerAction;
import com.brivelio.powy.data.model.shortcut.CameraShortcut;
import com.brivelio.powy.data.model.shortcut.ShortcutAction;
import com.brivelio.powy.util.CursorUtils;
import com.brivelio.powy.util.EnumListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTest {

    /**
     * The flash feature must be set before the database is first opened in this test, because the
     * seeded shortcut list differs with it.
     */
    private DatabaseHelper open(boolean flash) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        return app.getDatabase();
    }

    /** Each shortcut as name:press count:enabled, in position order. */
    private static List<String> describe(List<ShortcutAction> shortcuts) {
        List<String> described = new ArrayList<>();
        for (ShortcutAction shortcut : shortcuts) {
            // The press count is the length of the key combination, so two POWER_BUTTON entries
            // give s_tell_time:2:true.
            described.add(shortcut.getName() + ":" + shortcut.getKeyCombination().size() + ":" + shortcut.isEnabled());
        }
        return described;
    }

    @Test
    public void newDatabaseIsSeeded() {
        DatabaseHelper database = open(false);
        // Without a flash, camera takes three presses and record four, and record is seeded
        // disabled.
        assertEquals(Arrays.asList("s_tell_time:2:true", "s_camera:3:true", "s_record:4:false"),
                describe(database.shortcutTable.loadAll()));
        assertEquals("false", database.shortcutItemTable.getValue("s_tell_time", "shortcut_only_with_headsets"));
        // The seeded language is the default locale's language code at seeding time.
        assertEquals(Locale.getDefault().getLanguage(), database.shortcutItemTable.getValue("s_tell_time", "shortcut_language"));

        List<PowerAction> preferences = database.optionTable.loadAll();
        assertEquals("p_notification", preferences.get(0).getName());
        assertEquals(false, preferences.get(0).isEnabled());
        assertEquals("p_boot", preferences.get(1).getName());
        assertEquals(true, preferences.get(1).isEnabled());

        // first_run is stored as the text true, and a fresh database starts with credit 0.
        assertEquals("true", database.stateTable.getValue("first_run"));
        assertEquals(0, database.stateTable.getCredit());
    }

    @Test
    public void flashDeviceGetsFlashlightAtThreePresses() {
        // A flash adds the flashlight at three presses and moves camera and record one press
        // further, to four and five.
        assertEquals(Arrays.asList("s_tell_time:2:true", "s_flashlight:3:true", "s_camera:4:true", "s_record:5:false"),
                describe(open(true).shortcutTable.loadAll()));
    }

    @Test
    public void onlyEnabledShortcutsMatchCombination() {
        DatabaseHelper database = open(false);
        // getByKeys needs an exact combination. Three presses find the camera shortcut. Four find
        // nothing, because record, the only shortcut at four, is disabled.
        List<HardwareKey> three = Collections.nCopies(3, HardwareKey.POWER_BUTTON);
        assertTrue(database.shortcutTable.getByKeys(three) instanceof CameraShortcut);
        assertNull(database.shortcutTable.getByKeys(Collections.nCopies(4, HardwareKey.POWER_BUTTON)));
        // Disabling the camera row takes it out of matching, so the same three presses now return
        // null.
        database.shortcutTable.setEnabled("s_camera", false);
        assertNull(database.shortcutTable.getByKeys(three));
    }

    @Test
    public void keyCombinationsJoinAndParse() {
        // Names are joined with commas, and NONE is written as an empty name, which leaves a
        // trailing comma. Parsing POWER_BUTTON, drops that empty part and gives a single key.
        assertEquals("POWER_BUTTON,POWER_BUTTON", EnumListUtils.joinEnums(HardwareKey.POWER_BUTTON, HardwareKey.POWER_BUTTON));
        assertEquals("POWER_BUTTON,", EnumListUtils.joinEnums(HardwareKey.POWER_BUTTON, HardwareKey.NONE));
        assertEquals(Collections.singletonList(HardwareKey.POWER_BUTTON), EnumListUtils.parseEnumList("POWER_BUTTON,"));
        // With no arguments joinEnums returns null, while an empty string parses to an empty list.
        assertNull(EnumListUtils.joinEnums());
        assertTrue(EnumListUtils.parseEnumList("").isEmpty());
        // A name that is not a HardwareKey constant makes parseEnumList throw
        // IllegalArgumentException.
        try {
            EnumListUtils.parseEnumList("VOLUME_UP");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rowCopyKeepsLongsAndDoubles() {
        // The casts make the cursor hold one INTEGER and one REAL column. 1700000000000 is beyond
        // int range, and 0.1 has no exact float form, so a copy through int or float would change
        // either value.
        Cursor cursor = SQLiteDatabase.create(null).rawQuery("SELECT CAST(? AS INTEGER) AS millis, CAST(? AS REAL) AS ratio",
                new String[]{"1700000000000", "0.1"});
        cursor.moveToFirst();
        ContentValues values = new ContentValues();
        CursorUtils.copyCursorToValues(cursor, values);
        assertEquals(Long.valueOf(1700000000000L), values.getAsLong("millis"));
        assertEquals(Double.valueOf(0.1), values.getAsDouble("ratio"));
    }
}
