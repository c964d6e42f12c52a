/*
 * Holds one auction as shown on a bidding screen, with the listing details plus bid state such as
 * current price, the user's bid, the next bid, the increment and three button increments. Nearly
 * every field is public and also has a getter and setter, so values can be read or written either
 * way. It is Serializable, so an instance can be written out whole, for example into an Intent or
 * Bundle. Amounts and dates are text, apart from the three int increments.
 */
package com.velralin.main.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is a String, an ArrayList or an int, so Java serialization can write the whole
 * object without extra handling.
 */
public class BidNowAuctionsObject implements Serializable {
    public String auction_id="";
    public String auction_mfg_date="";
    public String auction_url="";
    public String auction_title="";
    public String auction_regno="";
    public String auction_odometer="";
    public String show_bidnow="";
    public String auction_winningmessage="";
    /**
     * maxdate and currentdate are plain text and never compared or parsed here; any timing logic
     * belongs to the code that reads them.
     */
    public String maxdate="";
    public String currentdate="";
    public String auction_fuel="";
    public String auction_images_count="";
    public String show_watchlist_type="";
    /**
     * Unlike the other String fields this one starts as "0", so a reader that parses it as a
     * number gets zero before any bid is stored, not a failure on an empty string.
     */
    public String your_bid="0";
    public String event_terms="";
    public String auction_event_id="";
    public String auction_current_price="";
    /**
     * Kept apart from auction_current_price and auction_increment; nothing here computes one from
     * the others, so a caller must set all three to keep them consistent.
     */
    public String your_next_bid="";
    public String auction_increment="";
    public String wcolor="";
    public String auction_first_image="";

    public String auction_engine_video="";
    /**
     * Starts as null rather than an empty list, so readers must null-check it; ArrayList is
     * serializable, so a list set here goes along when the object is serialized.
     */
    public ArrayList<String> auction_all_images=null;

    /**
     * Three int amounts that default to 0; no relation to auction_increment is enforced here.
     */
    public int btn_incrm1=0,btn_incrm2=0,btn_incrm3=0;

    /**
     * Text like the other amounts, and defaults to "", not "0".
     */
    public String auction_reserve_price="";

    public String getAuction_reserve_price() {
        return auction_reserve_price;
    }

    public void setAuction_reserve_price(String auction_reserve_price) {
        this.auction_reserve_price = auction_reserve_price;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    /**
     * Declared after its accessors, which makes no difference in Java; it starts as "" like the
     * other text fields.
     */
    public String button_text="";

    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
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

    public String getAuction_title() {
        return auction_title;
    }

    public void setAuction_title(String auction_title) {
        this.auction_title = auction_title;
    }

    public String getAuction_regno() {
        return auction_regno;
    }

    public void setAuction_regno(String auction_regno) {
        this.auction_regno = auction_regno;
    }

    public String getAuction_odometer() {
        return auction_odometer;
    }

    public void setAuction_odometer(String auction_odometer) {
        this.auction_odometer = auction_odometer;
    }

    public String getShow_bidnow() {
        return show_bidnow;
    }

    public void setShow_bidnow(String show_bidnow) {
        this.show_bidnow = show_bidnow;
    }

    public String getAuction_winningmessage() {
        return auction_winningmessage;
    }

    public void setAuction_winningmessage(String auction_winningmessage) {
        this.auction_winningmessage = auction_winningmessage;
    }

    public String getMaxdate() {
        return maxdate;
    }

    public void setMaxdate(String maxdate) {
        this.maxdate = maxdate;
    }

    public String getCurrentdate() {
        return currentdate;
    }

    public void setCurrentdate(String currentdate) {
        this.currentdate = currentdate;
    }

    public String getAuction_fuel() {
        return auction_fuel;
    }

    public void setAuction_fuel(String auction_fuel) {
        this.auction_fuel = auction_fuel;
    }

    public String getAuction_images_count() {
        return auction_images_count;
    }

    public void setAuction_images_count(String auction_images_count) {
        this.auction_images_count = auction_images_count;
    }

    public String getShow_watchlist_type() {
        return show_watchlist_type;
    }

    public void setShow_watchlist_type(String show_watchlist_type) {
        this.show_watchlist_type = show_watchlist_type;
    }

    public String getYour_bid() {
        return your_bid;
    }

    /**
     * Replaces the "0" default; storing null here means a later parse of it by a reader fails.
     */
    public void setYour_bid(String your_bid) {
        this.your_bid = your_bid;
    }

    public String getEvent_terms() {
        return event_terms;
    }

    public void setEvent_terms(String event_terms) {
        this.event_terms = event_terms;
    }

    public String getAuction_event_id() {
        return auction_event_id;
    }

    public void setAuction_event_id(String auction_event_id) {
        this.auction_event_id = auction_event_id;
    }

    public String getAuction_current_price() {
        return auction_current_price;
    }

    public void setAuction_current_price(String auction_current_price) {
        this.auction_current_price = auction_current_price;
    }

    public String getYour_next_bid() {
        return your_next_bid;
    }

    public void setYour_next_bid(String your_next_bid) {
        this.your_next_bid = your_next_bid;
    }

    public String getAuction_increment() {
        return auction_increment;
    }

    public void setAuction_increment(String auction_increment) {
        this.auction_increment = auction_increment;
    }

    public String getWcolor() {
        return wcolor;
    }

    public void setWcolor(String wcolor) {
        this.wcolor = wcolor;
    }

    public String getAuction_first_image() {
        return auction_first_image;
    }

    public void setAuction_first_image(String auction_first_image) {
        this.auction_first_image = auction_first_image;
    }

    /**
     * Returns the same list object that is stored, so edits made through it change this auction.
     */
    public  ArrayList<String> getAuction_all_images() {
        return auction_all_images;
    }

    /**
     * Stores the caller's list by reference, without copying it.
     */
    public void setAuction_all_images(ArrayList<String> auction_all_images) {
        this.auction_all_images = auction_all_images;
    }

    public String getAuction_engine_video() {
        return auction_engine_video;
    }

    public void setAuction_engine_video(String auction_engine_video) {
        this.auction_engine_video = auction_engine_video;
    }

    /**
     * Returns 0 until set, because int fields default to 0.
     */
    public int getBtn_incrm1() {
        return btn_incrm1;
    }

    public void setBtn_incrm1(int btn_incrm1) {
        this.btn_incrm1 = btn_incrm1;
    }

    public int getBtn_incrm2() {
        return btn_incrm2;
    }

    public void setBtn_incrm2(int btn_incrm2) {
        this.btn_incrm2 = btn_incrm2;
    }

    public int getBtn_incrm3() {
        return btn_incrm3;
    }

    public void setBtn_incrm3(int btn_incrm3) {
        this.btn_incrm3 = btn_incrm3;
    }
}
