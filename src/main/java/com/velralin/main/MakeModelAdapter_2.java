/*
 * Drives a two-level expandable list of makes and their models, shown as checkable filter choices.
 * All data is read from and written to the static FR_Active.arr_makes list rather than to adapter
 * fields, so other code using that list sees the same selection. A selection change replaces the
 * Makes or Model object with a new instance carrying the new flag. Selecting a make also expands
 * or collapses its group, updates FR_Active.AUCTIONS_SELECTED_MAKES_TEMP and refreshes the
 * separate filter adapter. Header clicks end with notifyDataSetChanged, so rows are rebound from
 * the shared list.
 */
package com.velralin.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.velralin.R;
import com.velralin.home.FR_Active;
import com.velralin.main.models.Makes;
import com.velralin.main.models.Model;

import java.util.ArrayList;

public class MakeModelAdapter_2 extends BaseExpandableListAdapter
{
    /**
     * Shared by all child rows; it holds the child view most recently bound by getChildView, and
     * the child click handler styles it.
     */
    CheckedTextView txtListChild = null;
    /**
     * The list this adapter feeds; getGroupView and the header click handler expand and collapse
     * its groups directly.
     */
    ExpandableListView expListView;
    /**
     * Separate adapter that is refreshed whenever a make is added to or removed from the selected
     * set.
     */
    Filters_2.MainFilterAdapter filterAdapter;
    /**
     * Must be an Activity, because both view methods cast it to get a LayoutInflater.
     */
    private Context _context;

    public MakeModelAdapter_2(Context context, ArrayList<Makes> obj, ExpandableListView list, Filters_2.MainFilterAdapter filter)
    {
        this._context = context;
        this.expListView = list;
        this.filterAdapter = filter;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon)
    {
        // Any failure, such as an out-of-range index, yields null, and getChildView then returns
        // the row without binding it.
        try
        {
            return FR_Active.arr_makes.get(groupPosition).getModels().get(childPosititon);
        } catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent)
    {
        final Model item_data = (Model) getChild(groupPosition, childPosition);
        // Throws ClassCastException if the context is not an Activity.
        LayoutInflater infalInflater = ((Activity) _context).getLayoutInflater();

        if (convertView == null)
        {
            convertView = infalInflater.inflate(R.layout.auctions_act_make_child, null);
        }

        if (item_data != null)
        {
            txtListChild = convertView.findViewById(R.id.cb_oemmodels);

            // The label shows name and count, e.g. name "A" with count 7 shows "A (7)".
            txtListChild.setText(item_data.getName() + " (" + item_data.getCount() + ")");

            // The checked state is read again from the shared list rather than from item_data, so
            // it reflects the latest replacement.
            if (FR_Active.arr_makes.get(groupPosition).getModels().get(childPosition).isSelected())
            {
                // Both branches set white text; only the checked state, the weight and the
                // check-mark drawable differ.
                txtListChild.setChecked(true);
                txtListChild.setTextColor(_context.getResources().getColor(R.color.white));
                txtListChild.setTypeface(txtListChild.getTypeface(), Typeface.BOLD);
                txtListChild.setCheckMarkDrawable(R.drawable.checkbox_check);
            } else
            {
                txtListChild.setChecked(false);
                txtListChild.setTextColor(_context.getResources().getColor(R.color.white));
                txtListChild.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                txtListChild.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
            }

            txtListChild.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View child)
                {
                    CheckedTextView text = (CheckedTextView) child;

                    // Models with a zero count cannot be toggled.
                    if (item_data.getCount() != 0)
                    {
                        if (text.isChecked())
                        {
                            // The model is replaced by a new instance with the flag cleared rather
                            // than changed in place; name and count are carried over.
                            Model model = new Model(item_data.getName(), item_data.getCount(),
                                    false);
                            FR_Active.arr_makes.get(groupPosition).getModels().set(childPosition, model);
                            text.setChecked(false);
                            txtListChild.setTextColor(_context.getResources().getColor(R.color.white));
                            txtListChild.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            txtListChild.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                            notifyDataSetChanged();
                        } else
                        {
                            Model model = new Model(item_data.getName(), item_data.getCount(),
                                    true);
                            FR_Active.arr_makes.get(groupPosition).getModels().set(childPosition, model);
                            text.setChecked(true);
                            txtListChild.setTextColor(_context.getResources().getColor(R.color.white));
                            txtListChild.setTypeface(txtListChild.getTypeface(), Typeface.BOLD);
                            txtListChild.setCheckMarkDrawable(R.drawable.checkbox_check);
                            notifyDataSetChanged();
                        }
                    }
                }
            });

        }
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Returns the number of models the make has; an empty list gives 0.
        return FR_Active.arr_makes.get(groupPosition).getModels().size() > 0 ? FR_Active.arr_makes.get(groupPosition).getModels().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        try
        {
            return FR_Active.arr_makes.get(groupPosition);
        } catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public int getGroupCount()
    {
        return FR_Active.arr_makes.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
    {
        // Null when the position is out of range; the row is then returned without binding.
        final Makes headerTitle = (Makes) getGroup(groupPosition);
        ViewHolder holder;
        if (convertView == null)
        {
            // The header CheckedTextView is cached in a ViewHolder held as the view's tag, so
            // recycled group rows skip findViewById.
            holder = new ViewHolder();
            LayoutInflater infalInflater = ((Activity) _context)
                    .getLayoutInflater();
            convertView = infalInflater.inflate(R.layout.auctions_act_makemodel_group,
                    null);
            holder.lblListHeader = (CheckedTextView) convertView
                    .findViewById(R.id.cb_oemmake);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        if (headerTitle != null)
        {
            holder.lblListHeader.setText(String.format("%s (%s)", headerTitle.getName(), headerTitle.getCount()));
            // Expansion is kept in step with selection. A collapsed row whose make is selected is
            // expanded, an unselected one is collapsed, and an expanded row is always drawn
            // checked.
            if (!isExpanded)
            {
                if (headerTitle.isSelected())
                {
                    expListView.expandGroup(groupPosition);
                    holder.lblListHeader.setChecked(true);
                    holder.lblListHeader.setTextColor(_context.getResources().getColor(R.color.white));
                    holder.lblListHeader.setTypeface(holder.lblListHeader.getTypeface(), Typeface.BOLD);
                    holder.lblListHeader.setCheckMarkDrawable(R.drawable.checkbox_check);


                } else
                {
                    expListView.collapseGroup(groupPosition);
                    holder.lblListHeader.setChecked(false);
                    holder.lblListHeader.setTextColor(_context.getResources().getColor(R.color.white));
                    holder.lblListHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    holder.lblListHeader.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                }
            } else
            {
                expListView.expandGroup(groupPosition);
                holder.lblListHeader.setChecked(true);
                holder.lblListHeader.setTextColor(_context.getResources().getColor(R.color.white));
                holder.lblListHeader.setTypeface(holder.lblListHeader.getTypeface(), Typeface.BOLD);
                holder.lblListHeader.setCheckMarkDrawable(R.drawable.checkbox_check);
            }

            holder.lblListHeader.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    CheckedTextView ctv = (CheckedTextView) v;


                    // Makes with a zero count change nothing on click apart from the final
                    // refresh.
                    if (headerTitle.getCount() != 0)
                    {
                        // On an expanded make, a click first clears any selected models and keeps
                        // the make selected and expanded. Only a click made when no model is
                        // selected unchecks, collapses and drops the make. For example, with 2 of
                        // 5 models selected, the first click clears those 2 and a second click
                        // deselects the make.
                        if (expListView.isGroupExpanded(groupPosition))
                        {
                            // Set when at least one model had to be cleared.
                            boolean check_flag = false;

                            for (int i = 0; i < headerTitle.getModels().size(); i++)
                            {
                                if (FR_Active.arr_makes.get(groupPosition).getModels().get(i).isSelected())
                                {

                                    Model model = new Model(headerTitle.getModels()
                                            .get(i).getName(), headerTitle.getModels()
                                            .get(i).getCount(), false);
                                    FR_Active.arr_makes.get(groupPosition).getModels().set(i, model);
                                    check_flag = true;

                                }
                            }
                            // The make is stored as selected here even when it is deselected just
                            // below; that later set overwrites this one.
                            Makes make2 = new Makes(headerTitle.getName(),
                                    headerTitle.getCount(), true, headerTitle.getModels());
                            FR_Active.arr_makes.set(groupPosition, make2);

                            if (!check_flag)
                            {
                                ctv.setChecked(false);
                                expListView.collapseGroup(groupPosition);
                                ctv.setChecked(false);
                                ctv.setTextColor(_context.getResources().getColor(R.color.white));
                                ctv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                ctv.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
                                // The make's name is the key used to remove it from the
                                // selected-makes collection.
                                FR_Active.AUCTIONS_SELECTED_MAKES_TEMP.remove(FR_Active.arr_makes.get(groupPosition).getName());
                                Makes make = new Makes(headerTitle.getName(),
                                        headerTitle.getCount(), false, headerTitle.getModels());
                                FR_Active.arr_makes.set(groupPosition, make);

                                filterAdapter.notifyDataSetChanged();
                            }

                        } else
                        {

                            // Selecting a collapsed make selects every one of its models.
                            for (int i = 0; i < headerTitle.getModels().size(); i++)
                            {
                                Model model = new Model(headerTitle.getModels()
                                        .get(i).getName(), headerTitle.getModels()
                                        .get(i).getCount(), true);
                                FR_Active.arr_makes.get(groupPosition).getModels().set(i, model);

                            }
                            ctv.setChecked(true);
                            ctv.setTextColor(_context.getResources().getColor(R.color.white));
                            ctv.setTypeface(ctv.getTypeface(), Typeface.BOLD);
                            ctv.setCheckMarkDrawable(R.drawable.checkbox_check);
                            Makes make = new Makes(headerTitle.getName(), headerTitle.getCount(), true,
                                    headerTitle.getModels());
                            FR_Active.arr_makes.set(groupPosition, make);

                            // Expanding here, together with the selected flag, stops getGroupView
                            // from collapsing the group on the next bind.
                            expListView.expandGroup(groupPosition);
                            FR_Active.AUCTIONS_SELECTED_MAKES_TEMP.add(FR_Active.arr_makes.get(groupPosition).getName());
                            filterAdapter.notifyDataSetChanged();
                        }
                    }


                    // Runs for every header click and rebinds all rows from the shared list.
                    notifyDataSetChanged();
                }
            });

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        return true;
    }


    /**
     * Holds the header view of a group row; child rows do not use it.
     */
    public class ViewHolder
    {
        CheckedTextView lblListHeader;

    }

}
