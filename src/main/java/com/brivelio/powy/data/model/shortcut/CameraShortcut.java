/*
 * Shortcut named s_camera; it can be rebuilt from a stored row or created enabled at a given
 * position with the default power-button combination.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

public final class CameraShortcut extends ShortcutAction {

    public CameraShortcut(ContentValues values) {
        super(values);
    }

    public CameraShortcut(int position) {
        super(true, position);
    }

    @Override
    public final String getName() {
        return "s_camera";
    }
}
