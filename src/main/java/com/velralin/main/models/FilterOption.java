package com.velralin.main.models;

/**
 * One choice of a filter category as the server lists it: its name, how many auctions it matches, and
 * whether the dealer picked it.
 */
public class FilterOption {
    String name = "";
    int count = 0;
    boolean selected = false;

    public FilterOption(String name, int count, boolean selected) {
        this.name = name;
        this.count = count;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }
}
