/*
 * Tool menu panel: each image button reports a fixed index from 0 to 4 to the host activity, which
 * decides which panel to load. The activity is captured as the listener on attach. The COLLAGE
 * argument decides whether the collage layout button is shown and wired; when it is false that row
 * is hidden, so index 2 is never sent.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melvebex.util.Log;

public class MenuFragment extends Fragment{
	private static final String TAG = "MenuFragment";
	private OnMenuFragmentListener mCallback;
	/**
	 * Read from the arguments on each view creation, and false when the key is absent.
	 */
	private boolean mCollage;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a clearer message when the host lacks the listener, since every
			// button click goes through mCallback.
			mCallback = (OnMenuFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMenuFragmentListener");
		}
	}



	public interface OnMenuFragmentListener {
		public void onMenuFragment(int button);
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
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		// Needs an arguments bundle to be set; MainActivity passes at least an empty one to
		// section.build.
		mCollage=getArguments().getBoolean("COLLAGE",false);


		ImageButton bt1 = (ImageButton) v.findViewById(R.id.ibr);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onMenuFragment(0);
			}
		});

		ImageButton bt2 = (ImageButton) v.findViewById(R.id.ibp);
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onMenuFragment(1);

			}
		});

		LinearLayout ll =(LinearLayout) v.findViewById(R.id.lc);
		if(!mCollage) ll.setVisibility(View.GONE);
		else{
			ImageButton bt3 = (ImageButton) v.findViewById(R.id.ibc);
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.onMenuFragment(2);

				}
			});
		}

		ImageButton bt4 = (ImageButton) v.findViewById(R.id.ibb);
		bt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onMenuFragment(3);

			}
		});
		
		ImageButton bt5 = (ImageButton) v.findViewById(R.id.ibt);
		bt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onMenuFragment(4);
			}
		});
		
		

		return v;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume(){
		super.onResume();
		Log.v(TAG,"onResume");
	}

	@Override
	public void onStop(){
		super.onStop();
		Log.v(TAG,"onStop");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.v(TAG,"onDestroy");
	}	

}
