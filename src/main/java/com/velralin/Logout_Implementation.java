/*
 * Declares a single callback that implementers use to carry out logout.
 */
package com.velralin;

public interface Logout_Implementation {
    void logoutImplementation();
}
