/*
 * A body-type choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Body_Type extends FilterOption {
    public Body_Type(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
