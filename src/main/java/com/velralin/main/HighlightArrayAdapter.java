/*
 * Backs an autocomplete-style list of strings. Typed text filters the visible rows, and the
 * matched part of each row is drawn bold and coloured. The filter copies the full list once,
 * builds a filtered copy on each query and stores the query in mSearchText. publishResults then
 * swaps mObjects for that copy, and getView, getCount and getItem read mObjects, so the rows
 * follow the last published result. getView searches each item again for the stored query to place
 * the highlight span.
 */
package com.velralin.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Locale;

public class HighlightArrayAdapter extends ArrayAdapter<String> {

    private final Context mContext;
    private final int mResource;
    private final LayoutInflater mInflater;
    /**
     * Rows currently shown. This starts as the caller's list and is replaced by each filter
     * result, so getCount, getItem and getPosition answer for the filtered rows.
     */
    private ArrayList<String> mObjects;

    /**
     * Id of the TextView inside the row layout; 0 means the inflated root itself is the TextView.
     */
    private int mFieldId = 0;

    /**
     * Guards copying into and out of mOriginalValues.
     */
    private final Object mLock = new Object();

    private ArrayFilter mFilter;

    /**
     * Full unfiltered list, copied from mObjects on the first filtering pass and kept as the base
     * for every later query; null until then.
     */
    private ArrayList<String> mOriginalValues;

    /**
     * Lower-cased text of the last query, or empty after an empty query; getView highlights its
     * first case-insensitive occurrence.
     */
    private String mSearchText;


    public HighlightArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects) {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mObjects = objects;
        mFieldId = textViewResourceId;
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public String getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     *
     * @return The position of the specified item.
     */
    @Override
    public int getPosition(String item) {
        return mObjects.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }
        TextView tvAutoComplete = null;
        try {
            if (mFieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                tvAutoComplete = (AppCompatTextView) convertView;
            } else {
                //  Otherwise, find the TextView field within the layout
                tvAutoComplete = convertView.findViewById(mFieldId);
                // A row found by id is forced to one line with a trailing ellipsis; the
                // root-TextView case keeps its own settings.
                tvAutoComplete.setSingleLine();
                tvAutoComplete.setEllipsize(TextUtils.TruncateAt.END);
            }
        } catch (ClassCastException e) {
            // A root that is not an AppCompatTextView surfaces as an IllegalStateException instead
            // of a bare cast error.
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        String item = getItem(position);

        if (mSearchText != null && !mSearchText.isEmpty()) {

            // Both sides are lower-cased, so the match ignores case. For example, query "ro" in
            // "Red Road" gives sIndex 4 and eIndex 6, so only the first occurrence "Ro" is styled.
            // eIndex is used only when sIndex is not -1.
            int sIndex = item.toLowerCase(Locale.US).indexOf(mSearchText.toLowerCase(Locale.US));
            int eIndex = sIndex + mSearchText.length();

            if (sIndex != -1) {
                SpannableString ss = new SpannableString(item);

                // A single empty state set matches every state, so the colour applies whether the
                // row is pressed, selected or neither.
                ColorStateList colorStateList = new ColorStateList(

                                new int[][]{
                                new int[]{}},

                        new int[]{
                                Color.parseColor("#0076BA")
                        });

                // Null family, -1 size and null link colour leave those attributes as the TextView
                // has them; only the bold weight and the text colour change.
                TextAppearanceSpan tas = new TextAppearanceSpan(null, Typeface.BOLD, -1, colorStateList, null);
                ss.setSpan(tas, sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvAutoComplete.setText(ss);
            } else {
                tvAutoComplete.setText(item);
            }
        } else {
            tvAutoComplete.setText(item);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so mOriginalValues and mSearchText carry over from one query
        // to the next.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * <p>Keeps the items that contain the typed text or have a word
     * starting with it, and remembers the text for highlighting.</p>
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Copied only once, so later queries filter the full list and not the previous result
            // now held in mObjects.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<String>(mObjects);
                }
            }


            if (prefix != null && prefix.length() != 0) {
                // Here the query is lower-cased with the default locale, while getView lower-cases
                // with Locale.US.
                String prefixString = prefix.toString().toLowerCase();

                // Stored before results are published, so the rows drawn from this result
                // highlight the same text.
                mSearchText = prefixString;

                ArrayList<String> values;
                synchronized (mLock) {
                    // Working copy taken under the lock so the scan below does not read
                    // mOriginalValues directly.
                    values = new ArrayList<String>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<String> newValues = new ArrayList<String>();

                for (int i = 0; i < count; i++) {
                    final String value = values.get(i);
                    final String valueText = value.toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString) || valueText.contains(prefixString)) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                // A null or empty query clears the highlight and republishes the whole list.
                mSearchText = "";
                ArrayList<String> list;
                synchronized (mLock) {
                    list = new ArrayList<String>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            //noinspection unchecked
            mObjects = (ArrayList<String>) results.values;
            // An empty result invalidates the data set; any other result only notifies a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
