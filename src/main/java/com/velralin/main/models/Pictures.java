/*
 * A picture-count choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Pictures extends FilterOption {
    public Pictures(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
