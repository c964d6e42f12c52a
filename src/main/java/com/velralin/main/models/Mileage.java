/*
 * A mileage-range choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Mileage extends FilterOption {
    public Mileage(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
