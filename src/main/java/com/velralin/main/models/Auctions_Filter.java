package com.velralin.main.models;

/**
 * A search suggestion: the auction's title (ending "-<auction_id>") and its id.
 */
public class Auctions_Filter {
    String title = "", auction_id = "";

    public String getTitle() {
        return title;
    }

    public String getAuction_id() {
        return auction_id;
    }
}
