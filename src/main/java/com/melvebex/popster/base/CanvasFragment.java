/*
 * Base class for the fragments that show the picture being edited. On attach it passes itself to
 * the host MainActivity; subclasses implement the hooks for palette, border, texture, text,
 * rotation and thresholds.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class CanvasFragment extends Fragment
{
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		((MainActivity) activity).onCanvasFragmentLoaded(this);
	}

	public abstract void onSettings(double[] th);

	public abstract void onPalette(int[] scheme);

	public abstract void onBorder(int color);

	public abstract void onTextureSelected(int texture);

	public abstract void onTextureSettings(float[] values);

	public abstract void addText();

	public abstract double[] getTh();

	public abstract float[] getTextureTh();

	public abstract void rotate(int value);

}
