/*
 * Holds three thresholds set by seek bars and reports them to the host activity. Each bar's
 * progress is divided by 100 to give a double. When the user lets go of any bar, all three current
 * values are sent together through OnSettingsListener. The host can also push values in through
 * setProgress, which moves the bars and updates the same fields. The host must implement
 * OnSettingsListener and be a MainActivity, and it is handed the fragment in onActivityCreated,
 * after the bars exist.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melvebex.util.Log;

public class SettingsFragment extends Fragment {
	
	private static final String TAG = "SettingsFragment";
	/**
	 * Current thresholds, shared by all three bar listeners, so releasing any one bar reports the
	 * latest value of each.
	 */
	private double mTh1;
	private double mTh2;
	private double mTh3;
	
	// Container Activity must implement this interface
    public interface OnSettingsListener {
        public void onSettings(double[] th);
    }
	
    private SeekBar mSeekBar1;
    private SeekBar mSeekBar2;
    private SeekBar mSeekBar3;
    private OnSettingsListener mCallback;
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(TAG, "onActivityCreated()");
		
        // This runs after onCreateView, so the bars are already set when the host receives the
        // fragment. A host other than MainActivity throws ClassCastException here.
        MainActivity ma = (MainActivity)getActivity();
        ma.onSettingsFragmentLoaded(this);
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsListener");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(TAG, "onCreateView()");

		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		
		// Reset each time the view is created, so values from an earlier view are not carried
		// over.
		mTh1 = 0.5;
		mTh2 = 0.5;
		mTh3 = 0.5;
		
		mSeekBar1 = (SeekBar)v.findViewById(R.id.seekBar1);
		mSeekBar1.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			
			@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
				// A new array is built on every release, so an array the host kept from an earlier
				// call does not change afterwards.
				double[] th = new double[3];
				th[0] = mTh1;
				th[1] = mTh2;
				th[2] = mTh3;
                // Called only when a touch ends, so setProgress on its own never reaches the host.
                mCallback.onSettings(th);
            }
			
			@Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
			
			@Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is ignored, so progress set through setProgress also lands here;
				// progress 37 gives 0.37.
				mTh1 = progress / 100.;
            }
        });
		
		mSeekBar2 = (SeekBar)v.findViewById(R.id.seekBar2);
		mSeekBar2.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			
			@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
				double[] th = new double[3];
				th[0] = mTh1;
				th[1] = mTh2;
				th[2] = mTh3;
                mCallback.onSettings(th);
            }
			
			@Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
			
			@Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mTh2 = progress / 100.;
            }
        });
		
		mSeekBar3 = (SeekBar)v.findViewById(R.id.seekBar3);
		mSeekBar3.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
			
			@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
				double[] th = new double[3];
				th[0] = mTh1;
				th[1] = mTh2;
				th[2] = mTh3;
                mCallback.onSettings(th);
            }
			
			@Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
			
			@Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mTh3 = progress / 100.;
            }
        });
		
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Needs th of length at least 3 and must run after onCreateView, since the bars are null
	 * before that. Moving a bar triggers onProgressChanged, which can replace the exact value with
	 * the rounded one. For example, 0.678 becomes progress 68 and then 0.68.
	 */
	public void setProgress(double[] th){
		Log.d(TAG, "th " + th[0] + " " + th[1] + " " + th[2]);
		mTh1 = th[0];
		mTh2 = th[1];
		mTh3 = th[2];
		mSeekBar1.setProgress((int)Math.round(th[0] * 100));
		mSeekBar2.setProgress((int)Math.round(th[1] * 100));
		mSeekBar3.setProgress((int)Math.round(th[2] * 100));
	}
}
