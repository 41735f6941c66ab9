/*
 * Converts between an array of HardwareKey values and one comma-separated string of their names,
 * and parses such a string back into a list. NONE is left out when joining, and empty tokens are
 * skipped when parsing.
 */
package com.brivelio.powy.util;

import android.text.TextUtils;

import com.brivelio.powy.data.HardwareKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils to join or parse a list of {@link HardwareKey} enums to a string
 * and parse it back
 */
public final class EnumListUtils {

  public static String joinEnums(HardwareKey... enums) {
    String att = null;
    // A null or empty array returns null, not an empty string. Whether a comma follows an entry
    // depends on its index in the array, not on how many entries were kept.
    if (enums != null && enums.length > 0) {
      att = "";
      for (int i = 0; i < enums.length; i++) {
        if (enums[i] != HardwareKey.NONE) {
          att += enums[i].toString() + (i == enums.length - 1 ? "" : ',');
        }
      }
    }
    return att;
  }

  public static List<HardwareKey> parseEnumList(String attribute) {
    List<HardwareKey> keys = new ArrayList<>();

    if (!TextUtils.isEmpty(attribute)) {
      String[] enums = attribute.split(",");

      for (String enume : enums) {
        if (!TextUtils.isEmpty(enume)) {
          // valueOf needs the exact constant name and throws IllegalArgumentException for any
          // unknown token.
          keys.add(HardwareKey.valueOf(enume));
        }
      }
    }

    return keys;
  }
}
