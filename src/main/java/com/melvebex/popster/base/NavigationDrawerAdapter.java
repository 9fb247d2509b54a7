/*
 * Feeds the drawer list a fixed, ordered set of five sections, each row showing the section's icon
 * and display name. A row's position is both its index into GroupSections and its item id.
 */
package com.melvebex.popster.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

/**
 * <p>
 * This adapter is responsible for populating the list of sections. The layout is relatively plain with
 * text labels and icons.
 * </p>
 */
public class NavigationDrawerAdapter extends BaseAdapter {

	private Context mContext;
	
	/**
	 * This order is the drawer's display order, and the list is immutable, so getCount stays at
	 * five.
	 */
	private final ImmutableList<FragmentSection> GroupSections =
			ImmutableList.copyOf(Lists.newArrayList(
					FragmentSection.MAIN,
					FragmentSection.COLLAGE,
					FragmentSection.TEXT,
					FragmentSection.ABOUT, 				
					FragmentSection.RATE));
	
	public NavigationDrawerAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return GroupSections.size();
	}

	@Override
	public Object getItem(int position) {
		return GroupSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Lazy initialization of the adapter's view
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row root's layout params are not applied here.
			// Recycled views skip this step and are only rebound below.
			view = inflater.inflate(R.layout.child_section, null);
		}

		FragmentSection section = GroupSections.get(position);

		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		iconView.setImageResource(section.iconId);

		TextView textView = (TextView) view.findViewById(R.id.name_label);
		textView.setText(section.name(mContext));

		return view;

	}
}
