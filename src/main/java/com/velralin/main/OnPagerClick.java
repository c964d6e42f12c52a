/*
 * Callback reporting a tapped pager page's position and its view.
 */
package com.velralin.main;

import android.view.View;

public interface OnPagerClick {
    void onClick(int position, View v);
}
