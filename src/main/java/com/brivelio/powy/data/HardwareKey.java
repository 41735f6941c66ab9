/*
 * Hardware keys that make up shortcut key combinations, each carrying a display label.
 */
package com.brivelio.powy.data;

import java.io.Serializable;

public enum HardwareKey implements Serializable {
    NONE(""), POWER_BUTTON("Power Button");

    public final String label;

    HardwareKey(String label) {
        this.label = label;
    }
}
