/*
 * Backs a list of checkable filter options, drawn from one of nine option lists picked by the
 * `from` key given at construction. getCount and getView switch on that same key with the same
 * nine labels, so the row count and the row contents come from the same list. A key that matches
 * no label gives a count of zero, so no rows appear. Each row is one CheckedTextView, reused
 * through a ViewHolder tag and styled by selection() from the option's own selected flag.
 * Selection state lives in the option objects, so after a flag changes, setSelectedIndex redraws
 * the rows.
 */
package com.velralin.main;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.velralin.R;
import com.velralin.main.models.Age;
import com.velralin.main.models.Body_Type;
import com.velralin.main.models.City;
import com.velralin.main.models.Colors;
import com.velralin.main.models.Fuel;
import com.velralin.main.models.Mileage;
import com.velralin.main.models.Owners;
import com.velralin.main.models.Pictures;
import com.velralin.main.models.Transmission;

import java.util.ArrayList;

public class CheckboxAdapter_2 extends BaseAdapter {

	private Activity activity;
	Filters_2.MainFilterAdapter filterAdapter;
	private LayoutInflater inflater;
	private ArrayList<Age> age_filter;
	private ArrayList<Body_Type> body_type_filter;
	private ArrayList<City> city_filter;
	private ArrayList<Colors> color_filter;
	private ArrayList<Fuel> fuel_filter;
	private ArrayList<Mileage> mileage_filter;
	private ArrayList<Owners> owners_filter;
	private ArrayList<Pictures> pictures_filter;
	private ArrayList<Transmission> transmission_filter;
	/**
	 * Chooses which list is shown and must equal a case label exactly, including case and the
	 * space in "Body Type". A null value makes the String switch in getCount and getView throw
	 * NullPointerException.
	 */
	String from;

	/**
	 * The lists are stored by reference, so later changes to their contents show up on the next
	 * redraw without building a new adapter.
	 */
	public CheckboxAdapter_2(Activity activity, Filters_2.MainFilterAdapter filterAdapter, ArrayList<Age> age_filter, ArrayList<Body_Type> body_type_filter,  ArrayList<City> city_filter, ArrayList<Colors> color_filter, ArrayList<Fuel> fuel_filter, ArrayList<Mileage> mileage_filter, ArrayList<Owners> owners_filter, ArrayList<Pictures> pictures_filter, ArrayList<Transmission> transmission_filter, String from) {
		super();
		this.activity = activity;
		this.filterAdapter = filterAdapter;
		this.age_filter = age_filter;
		this.body_type_filter = body_type_filter;
		this.city_filter = city_filter;
		this.color_filter = color_filter;
		this.fuel_filter = fuel_filter;
		this.mileage_filter = mileage_filter;
		this.owners_filter = owners_filter;
		this.pictures_filter = pictures_filter;
		this.transmission_filter = transmission_filter;
		this.from = from;
		
		// The inflater is fetched once here and reused for every row that getView creates.
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Triggers notifyDataSetChanged so every visible row is rebound and picks up changed selected
	 * flags.
	 */
	public void setSelectedIndex(int ind) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 0;
		switch (from) {
			case "Owners":
				size = owners_filter.size();
				break;
			case "Mileage":
				size = mileage_filter.size();
				break;
			case "Body Type":
				size = body_type_filter.size();
				break;
			case "Pictures":
				size = pictures_filter.size();
				break;
			case "Age":
				size = age_filter.size();
				break;
			case "City":
				size = city_filter.size();
				break;
			case "Fuel":
				size = fuel_filter.size();
				break;
			case "Transmission":
				size = transmission_filter.size();
				break;
			case "Color":
				size = color_filter.size();
				break;
		}
		return size;
	}

	/**
	 * Returns the position itself rather than the option object, so callers must look the option
	 * up in the matching list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view is inflated only when there is no recycled view to reuse; a recycled view
		// already carries its holder in its tag, which saves a findViewById call on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.auctions_consumer_other_filter, parent, false);
			holder.text = convertView.findViewById(R.id.cb_remarks);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each case builds the label as name plus count, e.g. name "Petrol" with count 12 gives
		// "Petrol (12)". Each case also sets the checked style, because a recycled view still
		// shows the previous row's state.
		switch (from) {
			case "Owners":
				holder.text.setText(owners_filter.get(position).getName() + " (" + owners_filter.get(position).getCount() + ")");
				selection(owners_filter.get(position).isSelected(),holder.text);
				break;
			case "Mileage":
				holder.text.setText(mileage_filter.get(position).getName() + " (" + mileage_filter.get(position).getCount() + ")");
				selection(mileage_filter.get(position).isSelected(),holder.text);
				break;
			case "Body Type":
				holder.text.setText(body_type_filter.get(position).getName() + " (" + body_type_filter.get(position).getCount() + ")");
				selection(body_type_filter.get(position).isSelected(),holder.text);
				break;
			case "Pictures":
				holder.text.setText(pictures_filter.get(position).getName() + " (" + pictures_filter.get(position).getCount() + ")");
				selection(pictures_filter.get(position).isSelected(),holder.text);
				break;
			case "Age":
				holder.text.setText(age_filter.get(position).getName() + " (" + age_filter.get(position).getCount() + ")");
				selection(age_filter.get(position).isSelected(),holder.text);
				break;
			case "City":
				holder.text.setText(city_filter.get(position).getName() + " (" + city_filter.get(position).getCount() + ")");
				selection(city_filter.get(position).isSelected(),holder.text);
				break;
			case "Fuel":
				holder.text.setText(fuel_filter.get(position).getName() + " (" + fuel_filter.get(position).getCount() + ")");
				selection(fuel_filter.get(position).isSelected(),holder.text);
				break;
			case "Transmission":
				holder.text.setText(transmission_filter.get(position).getName() + " (" + transmission_filter.get(position).getCount() + ")");
				selection(transmission_filter.get(position).isSelected(),holder.text);
				break;
			case "Color":
				holder.text.setText(color_filter.get(position).getName() + " (" + color_filter.get(position).getCount() + ")");
				selection(color_filter.get(position).isSelected(),holder.text);
				break;
		}


		return convertView;
	}

	/**
	 * Checking keeps the current typeface family and only adds bold. Unchecking resets to
	 * Typeface.DEFAULT at normal weight, so a recycled row that was bold loses both the weight and
	 * any custom family.
	 */
	public void selection(boolean check,CheckedTextView text){
		if(check){
			text.setChecked(true);
			text.setTypeface(text.getTypeface(), Typeface.BOLD); //set as bold
			text.setCheckMarkDrawable(R.drawable.checkbox_check);
		}else {
			text.setChecked(false);
			text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			text.setCheckMarkDrawable(R.drawable.checkbox_uncheck);
		}
	}



	/**
	 * Caches the row's CheckedTextView so rebinding a recycled view needs no lookup.
	 */
	public static class ViewHolder {
		public CheckedTextView text;
	}

}
