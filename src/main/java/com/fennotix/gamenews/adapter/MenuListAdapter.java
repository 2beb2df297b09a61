package com.fennotix.gamenews.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennotix.gamenews.R;

/**
 * The main menu: login or logout, check upgrade, feedback, about, in that order.
 */
public class MenuListAdapter extends BaseAdapter {

	private final int[] itemTextIds = {R.string.menu_item_login_in,
			R.string.menu_item_check_new_version, R.string.menu_item_feedback,
			R.string.menu_item_about};

	/**
	 * toLogin: the first item offers to log in, else to log out.
	 */
	public void updateLoginItemText(boolean toLogin) {
		itemTextIds[0] = toLogin ? R.string.menu_item_login_in : R.string.menu_item_login_out;
	}

	@Override
	public int getCount() {
		return itemTextIds.length;
	}

	@Override
	public Object getItem(int position) {
		return itemTextIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_main_menu, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_menu_item)).setText(itemTextIds[position]);
		return convertView;
	}
}
