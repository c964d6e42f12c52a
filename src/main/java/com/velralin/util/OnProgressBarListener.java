package com.velralin.util;

/**
 * Told when a NumberProgressBar's progress changes.
 */
public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
