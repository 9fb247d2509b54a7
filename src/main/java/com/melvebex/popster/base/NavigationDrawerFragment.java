/*
 * Shows the drawer's sections in a list and passes the one picked, by its position, to the host
 * activity, which must implement NavigationDrawerCallbacks. The adapter is built in onAttach so
 * that onCreate can already select the first entry, before the host has called setUp. After setUp,
 * each pick also closes the drawer around the container view that setUp looked up.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The drawer's list of sections. A pick closes the drawer and hands the section to the host.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		public void onNavigationDrawerSectionSelected(FragmentSection section);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private NavigationDrawerAdapter mAdapter;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is the only receiver of picks, so a host without the interface fails here
			// on attach, not at the first click.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NavigationDrawerCallbacks");
		}
		mAdapter = new NavigationDrawerAdapter(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first entry loads the poster canvas, which the host's other callbacks work on.
		selectItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return list;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The view the drawer closes is looked up in the host's layout, so setUp needs the
		// activity's content view to be in place.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	private void selectItem(int position) {
		// Before setUp there is no drawer to close.
		if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
		// Each adapter item must be a FragmentSection; the position is the list row, and 0 is the
		// first row.
		mCallbacks.onNavigationDrawerSectionSelected((FragmentSection) mAdapter.getItem(position));
	}
}
