/*
 * An owner-count choice; all of its state lives in FilterOption.
 */
package com.velralin.main.models;

public class Owners extends FilterOption {
    public Owners(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
