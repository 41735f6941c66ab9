/*
 * Checks whether the app holds every permission in a list at runtime; it answers true when there
 * is nothing to check.
 */
package com.brivelio.powy.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

  public static boolean hasPermissions(Context context, String... permissions) {
    // Before Android M, permissions are granted at install time, so there is nothing to check
    // here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }

    if (context == null || permissions == null) {
      return true;
    }

    // Stops at the first permission not granted.
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
