/*
 * Resolves a readable name for a picked Uri, first through its content provider, then from its
 * path.
 */
package com.velralin.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Names of picked files.
 */
public class FileUriUtils {

    /**
     * The file's display name, else the last part of its path; never null.
     */
    public static String getFileName(Context context, Uri uri) {
        // try-with-resources closes the cursor. A query that throws is logged and falls through to
        // the path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = uri.getPath();
        // "/storage/photos/car.jpg" gives "car.jpg"; a path with no slash is returned whole
        // because lastIndexOf gives -1.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }
}
