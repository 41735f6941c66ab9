/*
 * Base for power actions, holding an enabled flag and a position read from a database row.
 */
package com.brivelio.powy.data.model.power;

import android.content.ContentValues;

import com.brivelio.powy.data.model.Action;

public abstract class PowerAction extends Action {
    protected boolean enabled;
    protected int position;

    public PowerAction(ContentValues values) {
        // getAsBoolean and getAsInteger return boxed values, so a missing column makes these
        // unboxing assignments throw.
        this.enabled = values.getAsBoolean("_state");
        this.position = values.getAsInteger("_position");
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
