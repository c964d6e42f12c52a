/*
 * A city choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class City extends FilterOption {
    public City(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
