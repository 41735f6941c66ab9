/*
 * Shortcut named s_record, built either from a stored row or at a given position.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

public final class RecordShortcut extends ShortcutAction {

    public RecordShortcut(ContentValues values) {
        super(values);
    }
    public RecordShortcut(int position) {
        // Unlike the camera default, this one starts disabled.
        super(false, position);
    }
    @Override
    public final String getName() {
        return "s_record";
    }
}
