/*
 * Offers one button for each texture choice and passes the chosen texture constant to the host
 * activity, which must implement OnMenuTextureListener.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One button for each texture of the poster's middle band, none included.
 */
public class TextureFragment extends Fragment {

	public interface OnMenuTextureListener {
		public void onMenuTexture(int opt);
	}

	/**
	 * The buttons, in the order of the textures they choose.
	 */
	private static final int[] BUTTONS = { R.id.texture_none, R.id.texture_dots, R.id.texture_lines,
			R.id.texture_stars, R.id.texture_spirals };
	/**
	 * Must keep the same length and order as BUTTONS, because button i selects TEXTURES[i].
	 */
	private static final int[] TEXTURES = { Constants.TEXTURE_NONE, Constants.TEXTURE_DOTS,
			Constants.TEXTURE_LINES, Constants.TEXTURE_STARS, Constants.TEXTURE_SPIRALS };

	private OnMenuTextureListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnMenuTextureListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMenuTextureListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_texture, container, false);
		for (int i = 0; i < BUTTONS.length; i++) {
			// Copied to a final local so that each listener keeps its own texture.
			final int texture = TEXTURES[i];
			v.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The texture constant itself is passed, not the button's index.
					mCallback.onMenuTexture(texture);
				}
			});
		}
		return v;
	}
}
