/*
 * Shortcut named s_hang_up_call, created only from stored row values and adding no fields of its
 * own.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

public final class HangUpCallShortcut extends ShortcutAction {

    public HangUpCallShortcut(ContentValues values) {
        super(values);
    }

    @Override
    public final String getName() {
        return "s_hang_up_call";
    }
}
