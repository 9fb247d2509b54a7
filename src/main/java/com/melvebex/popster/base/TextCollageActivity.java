/*
 * Reads a collage's settings for each slot from the Intent. On save, it renders each slot's photo
 * as a square poster tile, joins the tiles with HopePosterEffect.GeneratePopster and adds the
 * caption strip below. Slot i of every array and list belongs to photo i, so each one must hold at
 * least mSize entries. The base class's onCreate, preview and save task run unchanged on top of
 * these overrides.
 */
package com.melvebex.popster.base;

import android.content.Intent;

import com.melvebex.opencv.Basics;
import com.melvebex.opencv.HopePosterEffect;

import java.util.ArrayList;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Adds a caption strip below a full collage. The preview is the collage as CollageFragment showed
 * it; saving renders every tile again, as CollageFragment does, combines them and adds the strip.
 * The strip's colours come from the first slot's palette.
 */
public class TextCollageActivity extends TextActivity {

	private int mSize;
	private String[] mFullPath;
	private int[] mRotation;
	private int[] mBorderColor;
	private int[] mTexture;
	private ArrayList<ArrayList<Integer>> mColors;
	private ArrayList<ArrayList<Double>> mLevels;
	private ArrayList<ArrayList<Float>> mTextureTh;

	@SuppressWarnings("unchecked")
	@Override
	protected void readExtras(Intent intent) {
		// The number of slots; 2 when the extra is absent.
		mSize = intent.getIntExtra(Constants.COLLAGE_SIZE, 2);
		mFullPath = intent.getStringArrayExtra(Constants.FULL_PATH);
		mRotation = intent.getIntArrayExtra(Constants.ROTATION);
		mCustomBorder = intent.getBooleanExtra(Constants.CUSTOM_BORDER, false);
		mBorderColor = intent.getIntArrayExtra(Constants.BORDER_COLOR);
		mTexture = intent.getIntArrayExtra(Constants.TEXTURE);
		mColors = (ArrayList<ArrayList<Integer>>) intent.getSerializableExtra(Constants.COLORS);
		mLevels = (ArrayList<ArrayList<Double>>) intent.getSerializableExtra(Constants.LEVELS);
		mTextureTh = (ArrayList<ArrayList<Float>>) intent.getSerializableExtra(Constants.TEXTURE_TH);
		// Set here because the base onCreate colours the swatches from mIntArray right after
		// readExtras.
		mIntArray = palette(0);
	}

	private int[] palette(int slot) {
		int[] colors = new int[4];
		// Unboxes the first four colours of the slot's list; a list shorter than four throws.
		for (int j = 0; j < 4; j++) colors[j] = mColors.get(slot).get(j);
		return colors;
	}

	@Override
	protected Mat addText(Mat src, String text) {
		// The strip's border takes slot 0's border colour.
		if (mCustomBorder) return Basics.AddTextBorderCollage(src, text, mIntArray, getTypeface(), mStripColor, mTextColor, mBorderColor[0]);
		return Basics.AddTextCollage(src, text, mIntArray, getTypeface(), mStripColor, mTextColor);
	}

	/**
	 * Each tile a square of 380, 720 or 1024 px for SIZE_MAIL, SIZE_WEB and SIZE_HIGH, as
	 * CollageFragment's save renders it, combined in the on-screen arrangement.
	 */
	@Override
	protected Mat render() {
		// Tiles are made square whatever the photo's shape: with SIZE_WEB a 4000x3000 photo
		// becomes a 720x720 tile.
		int side = mOutSize == Constants.SIZE_MAIL ? 380 : mOutSize == Constants.SIZE_WEB ? 720 : 1024;
		Mat[] tiles = new Mat[mSize];
		for (int i = 0; i < mSize; i++) {
			Mat src = Highgui.imread(mFullPath[i], Highgui.CV_LOAD_IMAGE_COLOR);
			Mat tile = new Mat(new Size(side, side), src.type());
			Imgproc.resize(src, tile, tile.size());
			src.release();
			// Turning after squaring keeps the tile square.
			if (mRotation[i] != 0) tile = Basics.rotateMat(tile, mRotation[i]);
			Mat lum = HopePosterEffect.PrecalculateLum(tile);
			tile.release();
			// The slot's levels and texture factors, copied out of the boxed lists into the arrays
			// that Apply takes.
			double[] th = { mLevels.get(i).get(0), mLevels.get(i).get(1), mLevels.get(i).get(2) };
			float[] textureTh = { mTextureTh.get(i).get(0), mTextureTh.get(i).get(1) };
			double[][] colors = Constants.IntArrayToRGB(palette(i));
			// With a custom border, each tile gets its own slot's border colour.
			if (mCustomBorder)
				tiles[i] = HopePosterEffect.Apply(lum, th, colors, Constants.IntToRGB(mBorderColor[i]), null, mTexture[i], textureTh);
			else
				tiles[i] = HopePosterEffect.Apply(lum, th, colors, null, false, mTexture[i], textureTh);
			lum.release();
		}
		// Arranges the tiles by count; four tiles, for example, go in a 2x2 grid, so four 720 px
		// tiles without borders give a 1440x1440 image.
		Mat dst = HopePosterEffect.GeneratePopster(tiles, mSize);
		// The tiles are released once they are combined.
		for (int i = 0; i < mSize; i++) tiles[i].release();
		return dst;
	}
}
