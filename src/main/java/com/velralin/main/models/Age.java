/*
 * An age-range choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Age extends FilterOption {
    public Age(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
