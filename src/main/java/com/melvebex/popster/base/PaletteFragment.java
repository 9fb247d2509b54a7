/*
 * Shows the saved colour palettes in a two-way grid backed by DbAccess and reports the chosen
 * palette's colours to the host activity. The grid has one cell more than the stored palettes.
 * Positions below count() are palettes in DbAccess order, and the last position opens either a pro
 * upsell dialog or a PaletteDialog whose onOk stores a new palette. Long-pressing a palette past
 * the first four offers to delete it. The fragment and GridAdapter share one DbAccess, and every
 * change to it is followed by notifyDataSetChanged so the grid reads counts and rows again.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvebex.util.Log;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

/**
 * Listens for grid clicks, grid long clicks and PaletteDialog results itself, so all three kinds
 * of event work on the same mDAO and mGrid.
 */
public class PaletteFragment extends Fragment implements TwoWayAdapterView.OnItemClickListener,
PaletteDialog.OnPaletteListener, TwoWayAdapterView.OnItemLongClickListener {
	private static final String TAG = "PaletteFragment";

	// Container Activity must implement this interface
	public interface OnPaletteSelectedListener {
		public void onPaletteSelected(int[] colors);
	}

	/**
	 * Host activity, set in onAttach; the cast there makes a wrong host fail on attach rather than
	 * on the first palette tap.
	 */
	private OnPaletteSelectedListener mCallback;
	private TwoWayGridView mGrid;
	/**
	 * Opened in onCreateView, so the click handlers and onOk rely on the view having been created
	 * first.
	 */
	private DbAccess mDAO;
	
	@Override
	public void onItemClick(TwoWayAdapterView<?> parent, View view,
			int position, long id) {

		// The adapter reports count() + 1 cells, so count() is the position of the trailing add
		// cell. With 4 palettes, positions 0 to 3 are palettes and 4 is the add cell.
		if (position == mDAO.count()) {
		    // Builds with ads cannot create palettes; they get a dialog whose positive button
		    // opens the app's store page with ACTION_VIEW.
		    if (((PopsterApp)getActivity().getApplication()).hasAds()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(":(");
                alert.setMessage(R.string.proFeature);

                alert.setIcon(R.drawable.ic_launcher);
                alert.setPositiveButton("Get Pro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvebex.popster"));
                    startActivity(intent);
                    }
                });
                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      // Canceled.
                    }
                });

                alert.show();
                
		    } else {
			    // This fragment is the dialog's listener, so confirming the dialog lands in onOk
			    // and cancelling it lands in onCancel.
			    PaletteDialog paletteDialog = new PaletteDialog(getActivity(), PaletteFragment.this);
			    paletteDialog.show();
		    }
		    
		} else {
			// The grid position is used directly as the DbAccess index, so grid order and DbAccess
			// order must match.
			Palette palette = mDAO.getPalette(position);
			// Send the event to the host activity
			mCallback.onPaletteSelected(palette.getIntColors());
		}
	}

	@Override
	public boolean onItemLongClick(TwoWayAdapterView<?> parent, final View view,
			int position, long id) {
		// Long-pressing the first four cells or the trailing add cell does nothing. The press is
		// still consumed, because true is returned either way.
		if (position > 3 && position < mDAO.count()){
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Dialog);

			alert.setTitle(R.string.delete_palette);
			alert.setIcon(R.drawable.trash);
	
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// The palette to delete is picked by the title shown in the long-pressed cell,
			    	// not by its position, and that text is what deletePalette receives.
			    	TextView tv = (TextView) view.findViewById(R.id.textView1);
			    	Log.d(TAG, "delete " + tv.getText().toString());
			    	mDAO.deletePalette(tv.getText().toString());
			    	((GridAdapter) mGrid.getAdapter()).notifyDataSetChanged();
			    }
			});
	
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			      // Canceled.
			    }
			});
	
			alert.show();
		}
		return true;
	}

	/**
	 * Nothing needs undoing here, because a palette is written only in onOk.
	 */
	@Override
	public void onCancel() {
	}


	@Override
	public void onOk(int color1, int color2, int color3, int color4, String title) {
		// After the insert, notifyDataSetChanged makes the grid call getCount and getView again,
		// so the new palette shows up just before the add cell.
		mDAO.addPalette(title, color1, color2, color3, color4);
		((GridAdapter) mGrid.getAdapter()).notifyDataSetChanged();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnPaletteSelectedListener) activity;
		} catch (ClassCastException e) {
			// Rethrowing with the activity's name makes the missing interface plain at attach
			// time.
			throw new ClassCastException(activity.toString()
					+ " must implement OnPaletteSelectedListener");
		}

	}

	/**
	 * Fragments need a public no-argument constructor so the system can create them again, for
	 * example after a configuration change.
	 */
	public PaletteFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView()");

		View v = inflater.inflate(R.layout.palette_fragment, container, false);

		mGrid = (TwoWayGridView) v.findViewById(R.id.gridview);
		// A DAO is opened here each time the view is created, and the one before it is closed.
		// onDestroy closes the last.
		if (mDAO != null) mDAO.close();
		mDAO = new DbAccess(getActivity());

		// Seed the default palettes on first run
		if (mDAO.count() == 0){
			// Color.parseColor returns opaque ARGB ints, so each seeded colour starts with alpha
			// 0xff before the grid masks it.
			mDAO.addPalette("Hope", Color.parseColor("#00324d"), Color.parseColor("#d71a21"), Color.parseColor("#71969f"), Color.parseColor("#fde5a9"));
			mDAO.addPalette("Che", Color.parseColor("#000000"), Color.parseColor("#ff0000"), Color.parseColor("#ff0000"), Color.parseColor("#ffffff"));
			mDAO.addPalette("Lennon", Color.parseColor("#8c0751"), Color.parseColor("#ff1a16"), Color.parseColor("#f7d53f"), Color.parseColor("#d9cdd9"));
			mDAO.addPalette("Marilyn", Color.parseColor("#000000"), Color.parseColor("#d74e68"), Color.parseColor("#ffcd55"), Color.parseColor("#fecfa1"));
		}
		
		mGrid.setAdapter(new GridAdapter(mDAO));
		mGrid.setOnItemClickListener(this);
		mGrid.setOnItemLongClickListener(this);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		// Closes the DbAccess from the last onCreateView. GridAdapter holds the same object, so
		// the grid must not read from it after this.
		mDAO.close();
	}

	/**
	 * Renders count() + 1 cells from the shared DbAccess. It keeps no rows of its own and reads
	 * each palette when its cell is drawn.
	 */
	public class GridAdapter extends BaseAdapter {

		private DbAccess mDao;

		public GridAdapter(DbAccess dao) {
			  mDao = dao;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Every call inflates a fresh cell, so nothing set on an earlier cell has to be reset
			// here.
			View v = li.inflate(R.layout.custom_palette, null);

			TextView tv = (TextView) v.findViewById(R.id.textView1);

			// The last cell is the "add palette" entry
			if (position == (getCount() - 1)) {

				View view1 = v.findViewById(R.id.view1);
				// Colour 0 is fully transparent, so the add cell shows no swatches.
				view1.setBackgroundColor(0);
				View view2 = v.findViewById(R.id.view2);
				view2.setBackgroundColor(0);
				View view3 = v.findViewById(R.id.view3);
				view3.setBackgroundColor(0);
				View view4 = v.findViewById(R.id.view4);
				view4.setBackgroundColor(0);

				View fl = v.findViewById(R.id.FrameLayout2);
				fl.setVisibility(View.VISIBLE);

				tv.setText(R.string.add_palette);

			} else {
				Palette palette = mDao.getPalette(position);

				View view1 = v.findViewById(R.id.view1);
				// The mask keeps the RGB bits and ANDs alpha with 0xdd; opaque 0xffd71a21 becomes
				// 0xddd71a21, which is about 87% opaque.
				view1.setBackgroundColor(palette.mColor1 & 0xddffffff);
				View view2 = v.findViewById(R.id.view2);
				view2.setBackgroundColor(palette.mColor2 & 0xddffffff);
				View view3 = v.findViewById(R.id.view3);
				view3.setBackgroundColor(palette.mColor3 & 0xddffffff);
				View view4 = v.findViewById(R.id.view4);
				view4.setBackgroundColor(palette.mColor4 & 0xddffffff);

				tv.setText(palette.mTitle);
			}
			tv.setGravity(Gravity.CENTER);
			return v;
		}

		@Override
		public final Object getItem(int position) {
			// The grid gets no item objects from here; palettes are fetched from DbAccess by
			// position instead.
			return null;
		}

		@Override
		public final int getCount() {
			// The extra 1 is the add cell, so an empty database still gives one cell.
			return (mDao.count() + 1);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are positions, so every id after a deleted palette shifts down by one.
			return position;
		}
	}
}
