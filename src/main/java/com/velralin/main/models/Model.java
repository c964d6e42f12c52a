/*
 * A model choice, listed under its make in Makes.
 */
package com.velralin.main.models;

public class Model extends FilterOption {
    public Model(String name, int count, boolean selected) {
        super(name, count, selected);
    }
}
