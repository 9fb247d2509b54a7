/*
 * Builds a captioned copy of a poster and saves it as a JPEG in a Popster folder under the public
 * Pictures directory. readExtras takes the palette and the render settings from the Intent.
 * onCreate wires the caption field and the two rows of colour swatches so that each change redraws
 * the preview. The save dialog sets mOutSize and starts PhotoProcessor, which writes either the
 * preview bitmap or a new render with the caption added; then, back on the UI thread, it reports
 * the result and offers to share the file. TextCollageActivity overrides readExtras, addText and
 * render to do the same for a collage.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvebex.opencv.Basics;
import com.melvebex.opencv.HopePosterEffect;
import com.melvebex.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Adds a caption strip below the poster that MainFragment shows. The preview is the poster's
 * no-border view with the strip; saving renders the poster again from the full photo, as
 * MainFragment does, and adds the strip to it.
 */
public class TextActivity extends Activity {
	private static final String TAG = "TextActivity";

	/**
	 * The palette; the strip and the text each take one of its four colours.
	 */
	protected int[] mIntArray;
	/**
	 * When true, addText uses the variant that also takes mBorderColor.
	 */
	protected boolean mCustomBorder;
	private String mNoBorderPath;
	private int mBorderColor;
	/**
	 * The photo as picked; render reads it again at the chosen size, while the preview reads
	 * mNoBorderPath instead.
	 */
	private String mFullPath;
	private int mRotation;
	private int mTexture;
	private float[] mTextureTh;
	/**
	 * The three factors that place the luminance band limits, as passed to HopePosterEffect.Apply.
	 */
	private double[] mTh;

	/**
	 * Palette indexes of the strip and the text colour: the darkest band under the lightest.
	 */
	protected int mStripColor = 0;
	protected int mTextColor = 3;
	private EditText mCaption;
	private ImageView mPreview;
	/**
	 * The last preview drawn; a PREVIEW save compresses this bitmap instead of rendering again.
	 */
	private Bitmap mPreviewBmp;
	/**
	 * PREVIEW saves the preview as shown; SIZE_MAIL, SIZE_WEB and SIZE_HIGH render the poster
	 * again at a larger size.
	 */
	protected int mOutSize = Constants.SIZE_MAIL;
	/**
	 * Set by the background task and left empty after a failed PREVIEW write, which onPostExecute
	 * reads as failure.
	 */
	private String mOutPhotoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		// readExtras must run before the swatch loop below, because the loop reads mIntArray;
		// subclasses fill it there too.
		readExtras(getIntent());
		mNoBorderPath = getIntent().getStringExtra(Constants.EXTRA_PATH);

		mPreview = (ImageView) findViewById(R.id.preview);
		mCaption = (EditText) findViewById(R.id.caption);
		mCaption.setTypeface(getTypeface());
		mCaption.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit redraws the whole preview from the file on disk, so the strip always
				// shows the current text.
				showPreview();
			}
		});
		ViewGroup strip = (ViewGroup) findViewById(R.id.strip_colors);
		ViewGroup text = (ViewGroup) findViewById(R.id.text_colors);
		// The palette has four colours, and each row needs at least four child views; child i
		// shows and selects palette colour i.
		for (int i = 0; i < 4; i++) {
			final int index = i;
			strip.getChildAt(i).setBackgroundColor(mIntArray[i]);
			strip.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mStripColor = index;
					showPreview();
				}
			});
			text.getChildAt(i).setBackgroundColor(mIntArray[i]);
			text.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mTextColor = index;
					showPreview();
				}
			});
		}
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSaveDialog();
			}
		});
		// Draws the first preview, with an empty caption, before any edit.
		showPreview();
	}

	/**
	 * Reads what determines the render, as MainFragment.addText passes it.
	 */
	protected void readExtras(Intent intent) {
		mIntArray = intent.getIntArrayExtra(Constants.CODE);
		mFullPath = intent.getStringExtra(Constants.FULL_PATH);
		mRotation = intent.getIntExtra(Constants.ROTATION, 0);
		mCustomBorder = intent.getBooleanExtra(Constants.CUSTOM_BORDER, false);
		mBorderColor = intent.getIntExtra(Constants.BORDER_COLOR, 0);
		mTexture = intent.getIntExtra(Constants.TEXTURE, 0);
		mTextureTh = intent.getFloatArrayExtra(Constants.TEXTURE_TH);
		mTh = intent.getDoubleArrayExtra(Constants.VALUES);
	}

	protected Typeface getTypeface() {
		return ((PopsterApp) getApplication()).getTypeface();
	}

	/**
	 * The image with its caption strip and border; src is released.
	 */
	protected Mat addText(Mat src, String text) {
		// mBorderColor is used only on this path.
		if (mCustomBorder) return Basics.AddTextBorder(src, text, mIntArray, getTypeface(), mStripColor, mTextColor, mBorderColor);
		return Basics.AddText(src, text, mIntArray, getTypeface(), mStripColor, mTextColor);
	}

	/**
	 * The poster without border, rendered again from the full photo. SIZE_MAIL, SIZE_WEB and
	 * SIZE_HIGH cap the longest side at 720, 1024 and 2048 px, as MainFragment's save does.
	 */
	protected Mat render() {
		Mat src = Highgui.imread(mFullPath, Highgui.CV_LOAD_IMAGE_COLOR);
		// This is the scale that brings the longest side to the cap. A 3000x2000 photo at
		// SIZE_MAIL gives 720/3000 = 0.24, so 720x480. Any value other than SIZE_MAIL and SIZE_WEB
		// takes the 2048 cap.
		double scale = (mOutSize == Constants.SIZE_MAIL ? 720. : mOutSize == Constants.SIZE_WEB ? 1024. : 2048.) / Math.max(src.width(), src.height());
		// Only shrinks: a photo already within the cap keeps its size, since scale is then 1 or
		// more.
		if (scale < 1.0) {
			Size size_scaled = src.size();
			size_scaled.width *= scale;
			size_scaled.height *= scale;
			Mat src_scaled = new Mat(size_scaled, src.type());
			Imgproc.resize(src, src_scaled, src_scaled.size());
			// src is replaced by the smaller copy once the original is released.
			src.release();
			src = src_scaled;
		}
		// Rotation comes after scaling; a quarter turn swaps the sides, so the longest side stays
		// within the cap.
		if (mRotation != 0) src = Basics.rotateMat(src, mRotation);
		Mat lum = HopePosterEffect.PrecalculateLum(src);
		// null and false ask for no border; the caption and any chosen border are added afterwards
		// by addText.
		Mat dst = HopePosterEffect.Apply(lum, mTh, Constants.IntArrayToRGB(mIntArray), null, false, mTexture, mTextureTh);
		lum.release();
		src.release();
		return dst;
	}

	private void showPreview() {
		// Starts from the no-border image at mNoBorderPath, not from the full photo; addText
		// releases the Mat read here.
		Mat dst = addText(Highgui.imread(mNoBorderPath, Highgui.CV_LOAD_IMAGE_COLOR), mCaption.getText().toString());
		mPreviewBmp = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		// imread gives BGR order, and converting in place to RGBA gives matToBitmap the channels
		// an ARGB_8888 bitmap expects. The size does not change, so the bitmap made above still
		// fits.
		Imgproc.cvtColor(dst, dst, Imgproc.COLOR_BGR2RGBA);
		Utils.matToBitmap(dst, mPreviewBmp);
		dst.release();
		mPreview.setImageBitmap(mPreviewBmp);
	}

	private void showSaveDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(R.string.select_size);
		dialog.setContentView(R.layout.dialog_save);
		// buttons and sizes are parallel arrays: button i saves at sizes[i].
		int[] buttons = { R.id.spreview, R.id.smail, R.id.sweb, R.id.sh };
		final int[] sizes = { Constants.PREVIEW, Constants.SIZE_MAIL, Constants.SIZE_WEB, Constants.SIZE_HIGH };
		for (int i = 0; i < buttons.length; i++) {
			final int size = sizes[i];
			dialog.findViewById(buttons[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mOutSize must be set before execute, since render reads it on the background
					// thread.
					mOutSize = size;
					new PhotoProcessor().execute();
					dialog.dismiss();
				}
			});
		}
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private class PhotoProcessor extends AsyncTask<Object, Void, Void> {

		private ProgressDialog progress = null;
		private String text;

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before the work starts, so the background step uses the
			// caption as it was when saving began and never touches the view.
			text = mCaption.getText().toString();
			progress = new ProgressDialog(TextActivity.this);
			progress.setMessage(getResources().getString(R.string.creating_image));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The file name carries the save time, to the second.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Popster");
			dir.mkdirs();
			mOutPhotoPath = new File(dir, "Popster_" + timeStamp + ".jpg").getAbsolutePath();
			// PREVIEW saves the bitmap already shown, at JPEG quality 90, without rendering again.
			if (mOutSize == Constants.PREVIEW) {
				try {
					FileOutputStream fOut = new FileOutputStream(mOutPhotoPath);
					mPreviewBmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
					// No file was written; the empty path makes onPostExecute report the failure.
					mOutPhotoPath = "";
					return null;
				}
			} else {
				// render builds the poster from the full photo, and addText releases it and
				// returns the captioned copy.
				Mat dst = addText(render(), text);
				Highgui.imwrite(mOutPhotoPath, dst);
				dst.release();
			}
			Constants.SaveToGallery(mOutPhotoPath, TextActivity.this);
			Log.d(TAG, "saved " + mOutPhotoPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// Any exception from dismissing is ignored, so the result below is still reported.
				progress.dismiss();
				progress = null;
			} catch (Exception e) {}
			// An empty path is the failure signal from doInBackground.
			if (mOutPhotoPath.length() == 0) {
				Toast.makeText(TextActivity.this, "Problem saving image", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(TextActivity.this, R.string.gallery_saved, Toast.LENGTH_LONG).show();
			// Asks the media scanner to index the new file so that gallery apps list it.
			MediaScannerConnection.scanFile(TextActivity.this, new String[] { mOutPhotoPath }, null, null);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// A file: Uri built from the absolute path; a subject and an HTML link to the store
			// page go with it.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mOutPhotoPath));
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My Popster");
			String s = "<a href='" + getResources().getString(R.string.google_play_url) + "'>Popster</a>";
			shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(s));
			shareIntent.setType("image/jpeg");
			startActivity(Intent.createChooser(shareIntent, "Send your Popster"));
		}
	}
}
