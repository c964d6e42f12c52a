/*
 * Callback asking an implementer to refresh bid data for the car with the given id.
 */
package com.velralin.home;

public interface RefreshBid {
    void refreshBid(String carId);
}
