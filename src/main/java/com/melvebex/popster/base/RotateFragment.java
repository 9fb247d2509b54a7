/*
 * Lets the user turn the picture by a quarter turn: each of the two buttons passes a fixed angle
 * in degrees to the host activity, which must implement OnRotateListener.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two buttons that turn the image a quarter turn to the left (-90) or to the right (+90).
 */
public class RotateFragment extends Fragment {

	public interface OnRotateListener {
		public void onRotate(int rotate);
	}

	private OnRotateListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails here, on attach, with its own name in the
			// message.
			mCallback = (OnRotateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRotateListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rotate, container, false);
		v.findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sends one step of -90; no angle is kept in this fragment.
				mCallback.onRotate(-90);
			}
		});
		v.findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onRotate(90);
			}
		});
		return v;
	}
}
