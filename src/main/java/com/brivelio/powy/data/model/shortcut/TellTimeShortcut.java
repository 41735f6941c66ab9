/*
 * Shortcut named s_tell_time with two extras, a headset-only flag and a language code, which are
 * stored in the second row of toContentValues.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

import java.util.Locale;

public final class TellTimeShortcut extends ShortcutAction {

    public boolean onlyWithHeadsets;
    private String language;

    public TellTimeShortcut() {
        // The default is enabled at position 0, which gives two power button presses, is not
        // headset-only and uses the device's current language.
        super(true, 0);
        this.onlyWithHeadsets = false;

        this.language = Locale.getDefault().getLanguage();
    }

    public TellTimeShortcut(ContentValues values) {
        super(values);
        // The same unboxing rule applies as in the base row constructor: a missing flag column
        // throws.
        this.onlyWithHeadsets = values.getAsBoolean("shortcut_only_with_headsets");
        this.language = values.getAsString("shortcut_language");
    }

    @Override
    public final String getName() {
        return "s_tell_time";
    }

    @Override
    public final ContentValues[] toContentValues() {
        ContentValues[] contentValues = super.toContentValues();

        contentValues[1].put("shortcut_only_with_headsets", this.onlyWithHeadsets);
        contentValues[1].put("shortcut_language", this.language);

        return contentValues;
    }
}
