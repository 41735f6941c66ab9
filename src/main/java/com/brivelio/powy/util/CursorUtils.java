package com.brivelio.powy.util;

import android.content.ContentValues;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * Utilities available to make Cursor implementation more straight-forward.
 */
public final class CursorUtils extends DatabaseUtils {

  /**
   * Copies the typed columns of the current row into {@code values}. Only cursors backed by a
   * window report column types, so nothing is copied for other cursors.
   */
  public static void copyCursorToValues(final Cursor cursor, final ContentValues values) {
    final AbstractWindowedCursor cwc;
    if (cursor instanceof AbstractWindowedCursor) {
      cwc = (AbstractWindowedCursor) cursor;
    } else {
      cwc = null;
    }

    final String[] columns = cursor.getColumnNames();
    final int length = columns.length;
    // Columns are visited by index so each name stays paired with its value. For a cursor that is
    // not windowed the loop still runs but copies nothing.
    for (int i = 0; i < length; i++) {
      if (cwc != null) {
        // Null columns match no case, so values gets no key for them rather than a null entry.
        // Integer columns are read as long and float columns as double.
        switch (cwc.getType(i)) {
          case Cursor.FIELD_TYPE_INTEGER:
            values.put(columns[i], cursor.getLong(i));
            break;

          case Cursor.FIELD_TYPE_STRING:
            values.put(columns[i], cursor.getString(i));
            break;

          case Cursor.FIELD_TYPE_BLOB:
            values.put(columns[i], cursor.getBlob(i));
            break;

          case Cursor.FIELD_TYPE_FLOAT:
            values.put(columns[i], cursor.getDouble(i));
            break;
        }
      }
    }
  }
}
