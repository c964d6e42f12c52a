/*
 * A transmission choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Transmission extends FilterOption {
    public Transmission(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
