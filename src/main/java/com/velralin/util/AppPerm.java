package com.velralin.util;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

/**
 * Access to the folder that downloaded pictures go to (Storage Access Framework).
 */
public class AppPerm {

    public static final int REQUEST_CODE_FOLDER = 12123;
    private final Activity activity;

    public AppPerm(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when a folder is already granted (SpUtil "folder_uri"); otherwise asks the dealer to pick one,
     * answered to the activity with request 12123, and returns false.
     */
    public boolean openDocumentTree() {
        String folder = SpUtil.getString("folder_uri", "");
        for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(Uri.parse(folder)) && permission.isWritePermission()) {
                return true;
            }
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_FOLDER);
        return false;
    }
}
