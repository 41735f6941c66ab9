/*
 * Power action named p_notification, built from a row's values through PowerAction and adding no
 * fields.
 */
package com.brivelio.powy.data.model.power;

import android.content.ContentValues;

public final class NotificationAction extends PowerAction {

    public NotificationAction(ContentValues values) {
        super(values);
    }

    @Override
    public final String getName() {
        return "p_notification";
    }
}
