/*
 * Shortcut named s_flashlight, built either from a stored row or as an enabled default.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

public final class FlashlightShortcut extends ShortcutAction {

    public FlashlightShortcut(ContentValues values) {
        super(values);
    }

    public FlashlightShortcut() {
        // Position 1 yields three power button presses under the base constructor's rule.
        super(true, 1);
    }

    @Override
    public final String getName() {
        return "s_flashlight";
    }
}
