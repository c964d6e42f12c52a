/*
 * A colour choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Colors extends FilterOption {
    public Colors(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
