package com.velralin.util;

import android.content.Intent;

/**
 * Hands an activity result that the host activity received on to its fragment.
 */
public interface FragInterface {
    void onActivityresultFragment(int requestCode, int resultCode, Intent data);
}
