/*
 * Shows a fixed five-cell grid of collage layouts. Each cell's image and caption come from the
 * collage_layout and collage_names resource arrays at the cell's index. A tap looks up
 * collage_size at the same index and reports that number to the host activity through
 * OnCollageSelectedListener. Nothing is stored in the fragment beyond the grid and the callback,
 * which onAttach sets.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvebex.util.Log;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

public class CollageLayoutFragment extends Fragment implements TwoWayAdapterView.OnItemClickListener
{

	private TwoWayGridView mGrid;
	private static final String TAG = "CollageLayoutFragment";

	public interface OnCollageSelectedListener
	{
		public void OnCollageSelected(int size);
	}

	private OnCollageSelectedListener mCallback;

	public void onItemClick(TwoWayAdapterView<?> parent, View view, int pos, long id)
	{
		// The TypedArray is recycled right after the one read, before the callback runs, so it is
		// not held while the host reacts.
		TypedArray sizes = getResources().obtainTypedArray(R.array.collage_size);
		// If the array has no integer entry at pos, the two-cell layout is reported instead.
		int size = sizes.getInteger(pos, 2);
		sizes.recycle();
		mCallback.OnCollageSelected(size);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// A host that does not implement the interface fails at attach time with a message
			// naming it.
			mCallback = (OnCollageSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnCollageSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		Log.d(TAG, "onCreateView()");

		// This borrows the palette_fragment layout for its gridview, so it looks the same as the
		// palette and border pickers.
		View v = inflater.inflate(R.layout.palette_fragment, container, false);

		mGrid = (TwoWayGridView) v.findViewById(R.id.gridview);
		mGrid.setAdapter(new GridAdapter());
		mGrid.setOnItemClickListener(this);


		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
	}

	public class GridAdapter extends BaseAdapter
	{

		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.collage_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			ImageView iv = (ImageView) v.findViewById(R.id.imageView3);

			// Both arrays are opened for every cell and recycled before returning. Index pos in
			// each array must describe the same layout.
			TypedArray ids = getResources().obtainTypedArray(R.array.collage_layout);
			TypedArray names = getResources().obtainTypedArray(R.array.collage_names);

			iv.setImageResource(ids.getResourceId(pos, -1));
			tv.setText(names.getString(pos));

			ids.recycle();
			names.recycle();

			return v;
		}

		@Override
		public final int getCount()
		{
			// The count is fixed, so collage_layout, collage_names and collage_size are expected
			// to hold at least five entries in matching order.
			return 5;
		}

		@Override
		public final Object getItem(int position)
		{
			return null;
		}

		@Override
		public final long getItemId(int position)
		{
			// The id is just the position; onItemClick uses pos, not id.
			return position;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.v(TAG, "onResume");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.v(TAG, "onStop");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

}
