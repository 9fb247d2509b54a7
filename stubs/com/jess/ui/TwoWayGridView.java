/*
 * Imitates the library's grid as one sideways row; unlike the library, which reuses views, it asks
 * the adapter for a new view of every cell on each data change.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the TwoWayGridView library's grid, which no registry serves: one row of the
 * adapter's cells that scrolls sideways and is built again whenever the adapter's data change.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		addView(mRow);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fill();
	}

	private void fill() {
		mRow.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View cell = mAdapter.getView(position, null, mRow);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(TwoWayGridView.this,
							v, position, mAdapter.getItemId(position));
				}
			});
			cell.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(
							TwoWayGridView.this, v, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(cell);
		}
	}
}
