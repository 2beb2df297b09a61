/*
 * Supplies count indicator items. An item's image is marked selected when its position equals
 * selectedPosition, and setSelectedPosition updates that position and notifies the list so every
 * dot is redrawn.
 */
package com.fennotix.gamenews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennotix.gamenews.R;

/**
 * The dots under the slide header, one a slide, the shown slide's dot selected.
 */
public class SlideListIndicatorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Fixed at construction, so a different number of slides needs a new adapter.
	 */
	private int count;
	private int selectedPosition = 0;

	public SlideListIndicatorAdapter(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_slide_list_indicator, parent, false);
		}
		// Set on every bind, so a reused view that was selected is switched off when another
		// position is chosen.
		convertView.findViewById(R.id.slide_list_indicator_item_image).setSelected(
				position == selectedPosition);
		return convertView;
	}
}
