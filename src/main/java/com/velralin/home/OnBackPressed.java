/*
 * Lets a component handle the back key itself when the host passes it on.
 */
package com.velralin.home;

public interface OnBackPressed {
    void onBackPressed();
}
