/*
 * Maps a stored shortcut name to the matching subclass, built from the row's values. A null or
 * unknown name yields null, so callers must check the result.
 */
package com.brivelio.powy.data.model.shortcut;

import android.content.ContentValues;

public final class ShortcutFactory {
    public static ShortcutAction create(String name, ContentValues values) {
        if (name != null) {
            // Each case must match a subclass's getName exactly, since those are the values
            // written to the _name column.
            switch (name) {
                case "s_record":
                    return new RecordShortcut(values);
                case "s_camera":
                    return new CameraShortcut(values);
                case "s_flashlight":
                    return new FlashlightShortcut(values);
                case "s_hang_up_call":
                    return new HangUpCallShortcut(values);
                case "s_alarm":
                    return new AlarmShortcut(values);
                case "s_open_app":
                    return new OpenAppShortcut(values);
                case "s_tell_time":
                    return new TellTimeShortcut(values);
            }
        }

        return null;
    }
}
