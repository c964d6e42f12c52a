/*
 * A themed, untitled dialog with the caller's view at a fixed size and chosen cancelability.
 */
package com.velralin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.velralin.R;

/**
 * A dialog showing the given view at the given size.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View content, int width, int height, boolean cancelable) {
        super(context, R.style.ThemeDialogCustom);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        setCancelable(cancelable);
        // Takes pixels or the MATCH_PARENT and WRAP_CONTENT constants, applied after the content
        // is set.
        getWindow().setLayout(width, height);
    }
}
