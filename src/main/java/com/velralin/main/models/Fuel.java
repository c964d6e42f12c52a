/*
 * A fuel-type choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Fuel extends FilterOption {
    public Fuel(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
