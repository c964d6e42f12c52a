package com.velralin.main.models;

import java.util.ArrayList;

/**
 * A make in the filters, with its models.
 */
public class Makes extends FilterOption {
    ArrayList<Model> models = new ArrayList<>();

    public Makes(String name, int count, boolean selected, ArrayList<Model> models) {
        super(name, count, selected);
        this.models = models;
    }

    public ArrayList<Model> getModels() {
        return models;
    }
}
