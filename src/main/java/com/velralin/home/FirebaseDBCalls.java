/*
 * Callback contract for auction data events: a change carrying bid, end date and user id, removals
 * by auction id, and two further change, removal and add variants.
 */
package com.velralin.home;

public interface FirebaseDBCalls {
    void onDataChanged(String auction_id, String new_bid, String endDate, int userid);
    void onDataRemoved(String auction_id);
    void onDataChanged2(String auction_id);
    void onDataRemoved2(String auction_id);
    void onDataAdded();
    void onDataAdded2();
}
