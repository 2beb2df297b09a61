/*
 * Adapts a list of categories for a list view. getView inflates a row or reuses one, writes the
 * category name, and marks the label selected when its position equals selectedPosition.
 * setSelectedPosition changes that position and redraws the list.
 */
package com.fennotix.gamenews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennotix.gamenews.R;
import com.fennotix.gamenews.entity.CategoryItem;

import java.util.List;

/**
 * The category bar: one label a category, the selected one highlighted.
 */
public class CategoryListAdapter extends BaseAdapter {

	private Context context;
	private List<CategoryItem> srcList;
	/**
	 * Starts at 0, so the first category shows as selected. There is no bounds check, so a
	 * position outside the list selects no row.
	 */
	private int selectedPosition = 0;

	public CategoryListAdapter(Context context, List<CategoryItem> srcList) {
		this.context = context;
		this.srcList = srcList;
	}

	public List<CategoryItem> getSrcList() {
		return srcList;
	}

	public void setSrcList(List<CategoryItem> srcList) {
		// Does not notify the list, so callers must call notifyDataSetChanged after swapping
		// lists.
		this.srcList = srcList;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return srcList == null ? 0 : srcList.size();
	}

	@Override
	public Object getItem(int position) {
		return srcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return srcList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.text_category_label);
		label.setText(srcList.get(position).getName());
		label.setSelected(position == selectedPosition);
		return convertView;
	}
}
