/*
 * Shortcut named s_alarm that can be restored only from stored row values and adds nothing to
 * ShortcutAction.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

public final class AlarmShortcut extends ShortcutAction {

    public AlarmShortcut(ContentValues values) {
        super(values);
    }

    @Override
    public final String getName() {
        return "s_alarm";
    }
}
