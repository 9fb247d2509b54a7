/*
 * Shows a horizontal grid of border swatches, one per stored palette filled with that palette's
 * fourth color, plus a final "add" cell that opens a color picker. A tap on either kind of cell
 * reports one int color to the host activity through OnBorderSelectedListener. The fragment owns
 * the DbAccess and fills it with four preset palettes when the table is empty. GridAdapter is
 * given that same DbAccess, so grid positions and palette rows follow the same query order.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvebex.util.Log;
import com.melvebex.util.SquareImageView;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BorderFragment extends Fragment implements TwoWayAdapterView.OnItemClickListener
{

	private TwoWayGridView mGrid;
	private DbAccess mDAO;
	private static final String TAG = "BorderFragment";

	public interface OnBorderSelectedListener
	{
		public void OnBorderSelected(int color);
	}

	/**
	 * Set in onAttach, so a click can only report a color after the fragment is attached to a host
	 * implementing the interface.
	 */
	private OnBorderSelectedListener mCallback;

	/**
	 * pos runs from 0 to count(), because GridAdapter.getCount is count()+1. For example, with
	 * four palettes, cells 0–3 pick rows 0–3 and cell 4 opens the picker.
	 */
	public void onItemClick(TwoWayAdapterView<?> parent, View view, int pos, long id)
	{
		// The last cell opens a color picker for a custom border
		if (pos == mDAO.count())
		{
			// The picker starts at #fde5a9, the fourth color of the first preset. Only onOk
			// reports a color, so cancelling leaves the border unchanged.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), Color.parseColor("#fde5a9"),
					new AmbilWarnaDialog.OnAmbilWarnaListener()
			{
				public void onOk(AmbilWarnaDialog dialog, int color)
				{
					mCallback.OnBorderSelected(color);
				}

				public void onCancel(AmbilWarnaDialog dialog)
				{
					// cancel was selected by the user
				}
			});

			dialog.show();
		}
		else
		{
			// getPalette reads rows in the same order the adapter used to draw the swatches, so
			// the tapped swatch's color is the one reported.
			Palette p = mDAO.getPalette(pos);
			mCallback.OnBorderSelected(p.mColor4);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// A host activity that does not implement the interface fails here with a message
			// naming it, rather than later on the first click.
			mCallback = (OnBorderSelectedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnBorderSelectedListener");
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

		// The palette_fragment layout is reused; only its gridview is looked up.
		View v = inflater.inflate(R.layout.palette_fragment, container, false);

		// Each view creation gets its own DbAccess and closes the one before it; onDestroy closes
		// the last.
		if (mDAO != null) mDAO.close();
		mDAO = new DbAccess(getActivity());

		// Seeding happens only on an empty table, so palettes the user adds are kept. Each
		// addPalette call opens and closes the database itself.
		if (mDAO.count() == 0)
		{
			mDAO.addPalette("Hope", Color.parseColor("#00324d"), Color.parseColor("#d71a21"),
					Color.parseColor("#71969f"), Color.parseColor("#fde5a9"));
			mDAO.addPalette("Che", Color.parseColor("#000000"), Color.parseColor("#ff0000"),
					Color.parseColor("#ff0000"), Color.parseColor("#ffffff"));
			mDAO.addPalette("Lennon", Color.parseColor("#8c0751"), Color.parseColor("#ff1a16"),
					Color.parseColor("#f7d53f"), Color.parseColor("#d9cdd9"));
			mDAO.addPalette("Marilyn", Color.parseColor("#000000"), Color.parseColor("#d74e68"),
					Color.parseColor("#ffcd55"), Color.parseColor("#fecfa1"));
		}
		mGrid = (TwoWayGridView) v.findViewById(R.id.gridview);
		// The adapter gets the DbAccess just created, so it shares the one that onDestroy later
		// closes.
		mGrid.setAdapter(new GridAdapter(mDAO));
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

		private DbAccess mDao;

		public GridAdapter(DbAccess dao)
		{
			mDao = dao;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.child_border, null);
			SquareImageView sq = (SquareImageView) v.findViewById(R.id.sq);

			// The last position gets the platform "add" icon instead of a palette color.
			if (pos == getCount() - 1)
			{
				// setBackground only exists from API 16, so older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					sq.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.ic_input_add));
				}
				else
				{
					sq.setBackground(getActivity().getResources().getDrawable(android.R.drawable.ic_input_add));
				}

			}
			else
			{
				Palette p = mDao.getPalette(pos);
				sq.setBackgroundColor(p.mColor4);

			}

			return v;
		}

		@Override
		public final int getCount()
		{
			// This reads the outer mDAO, which is the instance onCreateView passed to the
			// constructor. Each call runs a fresh count query.
			return mDAO.count() + 1;
		}

		@Override
		public final Object getItem(int position)
		{
			return null;
		}

		@Override
		public final long getItemId(int position)
		{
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
		// This closes the DbAccess created by the latest onCreateView.
		mDAO.close();
		Log.v(TAG, "onDestroy");
	}

}
