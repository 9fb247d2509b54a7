/*
 * Holds two texture factors in mTh and reports them to the host, which must implement
 * OnTextureSettingsListener, once a drag on either bar ends. The host, which must also be a
 * MainActivity, pushes its current values in through setProgress once the activity is created.
 * Moving a bar updates mTh at every step but reports only on release.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * Two seek bars for the texture's size and spacing factors, each the bar progress divided by 100.
 */
public class TextureSettingsFragment extends Fragment {

	public interface OnTextureSettingsListener {
		public void onTextureSettings(float[] th);
	}

	private OnTextureSettingsListener mCallback;
	private SeekBar[] mSeekBars = new SeekBar[2];
	/**
	 * The factors used until the host calls setProgress.
	 */
	private float[] mTh = { 0.5f, 0.5f };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnTextureSettingsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnTextureSettingsListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host fills the bars from the canvas's values.
		((MainActivity) getActivity()).onTextureSettingsFragmentLoaded(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_texture_settings, container, false);
		mSeekBars[0] = (SeekBar) v.findViewById(R.id.seekBar1);
		mSeekBars[1] = (SeekBar) v.findViewById(R.id.seekBar2);
		for (int i = 0; i < 2; i++) {
			final int index = i;
			mSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// A new array each time, so the canvas does not share this fragment's values.
					mCallback.onTextureSettings(new float[] { mTh[0], mTh[1] });
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// For example, progress 35 gives 0.35; a change made by setProgress also lands
					// here, with fromUser false.
					mTh[index] = progress / 100f;
				}
			});
		}
		return v;
	}

	/**
	 * Needs onCreateView to have filled mSeekBars first.
	 */
	public void setProgress(float[] th) {
		mTh[0] = th[0];
		mTh[1] = th[1];
		// Scaled to bar units and rounded: 0.333 becomes 33, and when the bar moves, the listener
		// above stores 0.33 in mTh.
		mSeekBars[0].setProgress(Math.round(th[0] * 100));
		mSeekBars[1].setProgress(Math.round(th[1] * 100));
	}
}
