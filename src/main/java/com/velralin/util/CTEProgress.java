package com.velralin.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.velralin.R;

/**
 * The one progress dialog shown while a request or a page loads. Showing twice keeps one dialog;
 * dismissing without one shown does nothing.
 */
public class CTEProgress {

    private static CTEProgress uniqInstance;
    private Dialog dialog;

    public static CTEProgress getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new CTEProgress();
        }
        return uniqInstance;
    }

    public void show(Context context) {
        if (dialog != null && dialog.isShowing() || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss(Context context) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        dialog = null;
    }
}
