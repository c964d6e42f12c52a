package com.velralin.util;

/**
 * A screen that can go on when the dealer skips the password change.
 */
public interface SkipPsw {
    void skippsw();
}
