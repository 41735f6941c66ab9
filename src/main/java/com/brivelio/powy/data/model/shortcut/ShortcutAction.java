/*
 * Base for shortcuts: an enabled flag, a position and the ordered list of hardware keys that
 * triggers the shortcut. An instance comes either from a database row, which parses the stored key
 * list, or from a default derived from the position. toContentValues turns it back into a common
 * item row plus an extras row that subclasses may fill.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

import com.brivelio.powy.data.HardwareKey;
import com.brivelio.powy.data.model.Action;
import com.brivelio.powy.util.EnumListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ShortcutAction extends Action {
    protected boolean enabled;
    /**
     * When the default constructor builds it, this is a fixed-size list from Arrays.asList, so
     * adding or removing keys on it throws.
     */
    protected List<HardwareKey> keyCombination;

    protected int position;

    public ShortcutAction(ContentValues values) {
        this.keyCombination = new ArrayList<>();

        this.enabled = values.getAsBoolean("_state");
        this.position = values.getAsInteger("_position");
        this.keyCombination = EnumListUtils.parseEnumList(values.getAsString("_key_combination"));
    }

    public ShortcutAction(boolean enabled, int position) {
        this.enabled = enabled;
        this.position = position;

        // Default combination: position + 2 presses of the power button
        HardwareKey[] keyCombination = new HardwareKey[position + 2];
        // Every slot is filled with POWER_BUTTON; position 2, for example, gives four presses.
        for (int i = 0; i < keyCombination.length; i++) {
            keyCombination[i] = HardwareKey.POWER_BUTTON;
        }

        this.keyCombination = Arrays.asList(keyCombination);
    }

    public final void setKeyCombination(List<HardwareKey> keyCombination) {
        this.keyCombination = keyCombination;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Index 0 holds the common item row, index 1 the shortcut-specific extras
    public ContentValues[] toContentValues() {
        ContentValues shortcutItemValues = new ContentValues();
        shortcutItemValues.put("_name", this.getName());
        shortcutItemValues.put("_state", this.enabled);
        // The list is copied into an array for joinEnums, filling the same column that the row
        // constructor parses with parseEnumList.
        shortcutItemValues.put("_key_combination", EnumListUtils.joinEnums(this.keyCombination.toArray(new HardwareKey[this.keyCombination.size()])));
        shortcutItemValues.put("_position", this.position);

        // Left empty here; subclasses such as TellTimeShortcut add their own columns to this
        // second entry.
        ContentValues shortcutValues = new ContentValues();

        return new ContentValues[]{shortcutItemValues, shortcutValues};
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final List<HardwareKey> getKeyCombination() {
        return this.keyCombination;
    }
}
