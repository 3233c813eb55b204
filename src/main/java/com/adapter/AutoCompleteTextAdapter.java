/*
 * Supplies a dropdown list of stored phone numbers, taken from a list of RecentInfo records, for
 * an auto-complete text view. The filter's performFiltering builds the row list from
 * mOriginalValues through phoneNumbers. publishResults then installs that list as mObjects and
 * notifies the view. getCount and getView read only mObjects, so no rows show until a filter pass
 * has run. getView looks each number back up in mOriginalValues to fill in its name and location,
 * and gives the last row, the clear_phone string, its own colouring.
 */
package com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtevik.R;
import com.entity.RecentInfo;
import com.quavenor.Helper;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteTextAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private ArrayList<RecentInfo> mOriginalValues;
	private ArrayFilter mFilter;
	/**
	 * Rows currently shown; null until the first publishResults, which getCount treats as zero
	 * rows.
	 */
	private List<String> mObjects;
	private final Object mLock = new Object();
	private int maxMatch = 5;

	public AutoCompleteTextAdapter(Context context,
			ArrayList<RecentInfo> OriginalValues, int maxMatch) {
		this.context = context;
		this.mOriginalValues = OriginalValues;
		this.maxMatch = maxMatch;
	}

	/**
	 * The new list replaces the old one only when a list was already held, and the shown rows
	 * change only after the next filter pass, since mObjects is not rebuilt here.
	 */
	public void updateData(ArrayList<RecentInfo> OriginalValues) {
		if (mOriginalValues != null) {
			mOriginalValues = OriginalValues;
			notifyDataSetChanged();
		}
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	public int getCount() {
		return mObjects != null ? mObjects.size() : 0;
	}

	public Object getItem(int position) {
		// A position past the end gives an empty string instead of throwing.
		return position < mObjects.size() ? mObjects.get(position) : "";
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view is inflated and laid out only once; later binds reuse it through the
		// ViewHolder stored as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.auto_text_item, null);
			holder.container_ll = (LinearLayout) convertView
					.findViewById(R.id.container);
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,Helper.getdpbypx(77, context));
			holder.container_ll.setLayoutParams(ll_params);

			holder.tv = (TextView) convertView.findViewById(R.id.phone_num);
			ll_params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ll_params.leftMargin = Helper.getdpbypx(40, context);
			ll_params.gravity = Gravity.CENTER_VERTICAL;
			holder.tv.setLayoutParams(ll_params);

			holder.tv_name = (TextView) convertView.findViewById(R.id.name);

			holder.tv_location = (TextView) convertView
					.findViewById(R.id.location);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(mObjects.get(position));

		// A number row scans every stored record and takes the name and location from each one
		// whose number equals it, so with duplicate numbers the last match wins.
		if (!holder.tv.getText().toString()
				.equals(context.getString(R.string.clear_phone))) {
			for (int i = 0; i < mOriginalValues.size(); i++) {
				if (mOriginalValues.get(i).getPhoneNum()
						.equals(mObjects.get(position))) {
					holder.tv_name.setText(mOriginalValues.get(i).getName());
					holder.tv_location.setText("("
							+ mOriginalValues.get(i).getLocation() + ")");
				}
			}
			holder.tv.setTextColor(context.getResources().getColor(
					R.color.black));
		} else {
			// The clear entry blanks name and location because a recycled view may still show a
			// previous number's details.
			holder.tv.setTextColor(context.getResources().getColor(
					R.color.price_bg));
			holder.tv_name.setText("");
			holder.tv_location.setText("");
		}

		return convertView;

	}


	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (prefix == null || prefix.length() == 0) {
				// The numbers are copied under mLock so the filter thread works on a snapshot
				// instead of the live list.
				synchronized (mLock) {
					Log.i("tag","mOriginalValues.size="+ mOriginalValues.size());		
				
					ArrayList<String> list = phoneNumbers();
					results.values = list;
					results.count = list.size();

				}
			} else {
	
				// Every stored number is listed whatever the prefix text is.
				final ArrayList<String> newValues = phoneNumbers();

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				// The cast is unchecked. An empty history gives an empty list with count 0, so the
				// data is marked invalid instead of redrawn.
				mObjects = (List<String>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			} catch (ClassCastException e) {

			}
		}
	}

	/**
	 * Every stored number, then the clear entry; the clear entry is appended only when at least
	 * one number exists, so an empty history yields no rows.
	 */
	private ArrayList<String> phoneNumbers() {
		// For two records, count is 2 and the result holds three entries: both numbers, then the
		// clear entry.
		final int count = mOriginalValues.size();
		final ArrayList<String> newValues = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			newValues.add(mOriginalValues.get(i).getPhoneNum());
		}
		if (newValues.size() > 0) {
			newValues.add(context.getString(R.string.clear_phone));
		}
		return newValues;
	}

	class ViewHolder {
		LinearLayout container_ll;
		TextView tv, tv_name, tv_location;
	}

	/**
	 * Returns the held list itself, so changes made by the caller show up in later filter passes.
	 */
	public ArrayList<RecentInfo> getAllItems() {

		return mOriginalValues;
	}

}
