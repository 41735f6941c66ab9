/*
 * Power action identified by the name p_boot; its state comes entirely from PowerAction's row
 * parsing.
 */
package com.brivelio.powy.data.model.power;

import android.content.ContentValues;

public final class BootAction extends PowerAction {

    public BootAction(ContentValues values) {
        super(values);
    }

    @Override
    public final String getName() {
        return "p_boot";
    }
}
