/*
 * Shortcut named s_open_app, built from stored row values; its extras row stays empty.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

public final class OpenAppShortcut extends ShortcutAction {

    public OpenAppShortcut(ContentValues values) {
        super(values);
    }

    @Override
    public final String getName() {
        return "s_open_app";
    }
}
