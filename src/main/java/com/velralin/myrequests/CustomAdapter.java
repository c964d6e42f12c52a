package com.velralin.myrequests;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The ID-proof choices of the sale-letter form.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
