/*
 * Holds the data for one auction listing as plain mutable fields with a getter and setter for
 * each, and does no parsing or validation. Prices, counts, dates and ids are all kept as text, so
 * any arithmetic or formatting is left to callers. Every String field starts as "" so its getter
 * returns an empty string until a value is set, while the image list starts as null.
 */
package com.velralin.main.models;

import java.util.ArrayList;

public class AuctionsObject {
    /**
     * These fields are package-private, so only the accessors reach them from outside the package;
     * each defaults to "" rather than null.
     */
    String auction_id="",auction_first_image="",auction_fuel="",wcolor="",
            auction_winningmessage="",auction_current_price="",auction_odometer="",
            auction_title="",auction_mfg_date="",auction_url="";

    String your_bid="";
    String auction_regno="";
    String auction_event_id="";

    /**
     * Stored as text and never checked against the size of auction_all_images, so the two can
     * disagree.
     */
    String auction_images_count="";

    public String getAuction_engine_video() {
        return auction_engine_video;
    }

    public void setAuction_engine_video(String auction_engine_video) {
        this.auction_engine_video = auction_engine_video;
    }

    /**
     * Public although it also has accessors, so code can assign it directly and skip the setter.
     */
    public String auction_engine_video="";

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it change this
     * object; it is null until a list is set.
     */
    public ArrayList<String> getAuction_all_images() {
        return auction_all_images;
    }

    /**
     * Keeps a reference to the given list rather than copying it, and passing null puts the field
     * back to its default.
     */
    public void setAuction_all_images(ArrayList<String> auction_all_images) {
        this.auction_all_images = auction_all_images;
    }

    /**
     * Defaults to null, not an empty list, so callers must null-check before iterating or reading
     * its size.
     */
    public ArrayList<String> auction_all_images=null;

    public String getAuction_images_count() {
        return auction_images_count;
    }

    public void setAuction_images_count(String auction_images_count) {
        this.auction_images_count = auction_images_count;
    }

    public String getAuction_event_id() {
        return auction_event_id;
    }

    public void setAuction_event_id(String auction_event_id) {
        this.auction_event_id = auction_event_id;
    }

    public String getAuction_regno() {
        return auction_regno;
    }

    public void setAuction_regno(String auction_regno) {
        this.auction_regno = auction_regno;
    }
    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
    }

    public String getAuction_first_image() {
        return auction_first_image;
    }

    public void setAuction_first_image(String auction_first_image) {
        this.auction_first_image = auction_first_image;
    }

    public String getAuction_fuel() {
        return auction_fuel;
    }

    public void setAuction_fuel(String auction_fuel) {
        this.auction_fuel = auction_fuel;
    }

    public String getWcolor() {
        return wcolor;
    }

    public void setWcolor(String wcolor) {
        this.wcolor = wcolor;
    }

    public String getAuction_winningmessage() {
        return auction_winningmessage;
    }

    public void setAuction_winningmessage(String auction_winningmessage) {
        this.auction_winningmessage = auction_winningmessage;
    }

    public String getAuction_current_price() {
        return auction_current_price;
    }

    public void setAuction_current_price(String auction_current_price) {
        this.auction_current_price = auction_current_price;
    }

    public String getAuction_odometer() {
        return auction_odometer;
    }

    public void setAuction_odometer(String auction_odometer) {
        this.auction_odometer = auction_odometer;
    }

    public String getAuction_title() {
        return auction_title;
    }

    public void setAuction_title(String auction_title) {
        this.auction_title = auction_title;
    }

    public String getAuction_mfg_date() {
        return auction_mfg_date;
    }

    public void setAuction_mfg_date(String auction_mfg_date) {
        this.auction_mfg_date = auction_mfg_date;
    }

    public String getAuction_url() {
        return auction_url;
    }

    public void setAuction_url(String auction_url) {
        this.auction_url = auction_url;
    }

    /**
     * Returns "" until a bid has been set, because the field starts empty, not "0".
     */
    public String getYour_bid() {
        return your_bid;
    }
    public void setYour_bid(String your_bid) {
        this.your_bid = your_bid;
    }
}
