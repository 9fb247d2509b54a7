/*
 * Converts Android bitmaps into 8-bit three-channel BGR OpenCV matrices, pulls single HLS or Lab
 * channels out of them, turns images by quarter turns, and builds captioned images. Captions are
 * drawn on an Android canvas strip and stacked under the source picture, sometimes inside a
 * colored frame. GetMatFromBitmap links the two worlds: the caption builders and the bitmap
 * rotation path pass their bitmaps through it, so every Mat they combine shares one layout. The
 * channel helpers convert into a temporary color space and hand off to GetChannel, while rotation
 * repeats transpose plus vertical flip. The caption builders release the source Mat they are
 * given, so callers must not use it afterwards.
 */
package com.melvebex.opencv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.melvebex.popster.base.Constants;
import com.melvebex.util.Log;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Holds only static methods; the one static field is the log tag.
 */
public final class Basics {
	
	private static String TAG = "Basics";
	
	/**
	 * Returns a new 8-bit three-channel Mat of the bitmap's size in BGR order. bitmapToMat yields
	 * a four-channel RGBA Mat for ARGB_8888 bitmaps, so the first branch is the usual path. BGR is
	 * the order that the cvtColor codes used by Hue, HLSLightness, LabLuminance and Saturation
	 * expect.
	 */
	public static Mat GetMatFromBitmap(Bitmap bmp) {
		Log.d(TAG, "GetMatFromBitmap");
		Mat raw = Utils.bitmapToMat(bmp);
		Log.d(TAG, "GetMatFromBitmap::" + raw.channels());
		Mat img = new Mat(raw.size(), CvType.CV_8UC3);
		if (raw.channels() == 4)
			Imgproc.cvtColor(raw, img, Imgproc.COLOR_RGBA2BGR);
		else if (raw.channels() == 3)
			Imgproc.cvtColor(raw, img, Imgproc.COLOR_RGB2BGR);
		else if (raw.channels() == 1) {
			// A one-channel input copies the same value into all three output channels, so RGB
			// versus BGR order makes no difference here.
			Imgproc.cvtColor(raw, img, Imgproc.COLOR_GRAY2RGB);
		} else
			Log.d(TAG, "ERROR Basics::GetMatFromBitmap::" + raw.channels());
		Log.d(TAG, "GetMatFromBitmap");
		return img;
	}
	
	// just a test helper
	public static Mat TestText() {
		// Mat takes rows first, so this is 1000 rows by 3000 columns, filled with one color before
		// the text is drawn at scale 8 and thickness 50.
		Mat m = new Mat(1_000, 3_000, CvType.CV_8UC3);
		m.setTo(new Scalar(77.0, 50.0, 0.0));
		Core.putText(m, "My Obabama Hope", new Point(100.0, 500.0), Core.FONT_HERSHEY_SIMPLEX, 8.0,
			new Scalar(159.0, 150.0, 113.0), 50);
		return m;
	}

	public static Mat LoadMaskImage(String name, Size size) {
		return null;
	}
	
	/**
	 * Decodes the file at reduced resolution: inSampleSize shrinks each side by scale, so 4 turns
	 * a 4000x3000 file into roughly 1000x750. decodeFile returns null when the file cannot be
	 * decoded.
	 */
	public static Bitmap LoadBitmap(String path, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Return one channel 8 bit (8UC1)
	 * @param src Mat
	 * @param out Mat
	 * @param channelIndex Int
	 * @return Mat The Mat holding the requested channel of src
	 */
	public static Mat GetChannel(Mat src, Mat out, int channelIndex) {
		// Reuses the caller's out when one is given, otherwise allocates it; extractChannel writes
		// channel channelIndex of src into it, so the index must be below src's channel count.
		if (out == null)
			out = new Mat(src.size(), CvType.CV_8UC1);
		Core.extractChannel(src, out, channelIndex);
		return out;
	}

	/**
	 * Equivalent Matlab: I(:,:,1) in an HLS image * @param src Mat * @param out Mat * @return Mat
	 */
	public static Mat Hue(Mat src, Mat out) {
		if (out == null)
			out = new Mat(src.size(), CvType.CV_8UC1);
		// OpenCV stores HLS as hue, lightness, saturation, so index 0 is hue; for 8-bit input hue
		// is kept in 0..179, half the degree value.
		Mat tmp = new Mat(src.size(), src.type());
		Imgproc.cvtColor(src, tmp, Imgproc.COLOR_BGR2HLS);
		GetChannel(tmp, out, 0);
		return out;
	}

	/**
	 * Return HLS lightness component of image src in out
	 * Equivalent Matlab: I(:,:,2) in an HSL image * @param src Mat * @param out Mat * @return Mat
	 */
	public static Mat HLSLightness(Mat src, Mat out) {
		if (out == null)
			out = new Mat(src.size(), CvType.CV_8UC1);
		Mat tmp = new Mat(src.size(), src.type());
		Imgproc.cvtColor(src, tmp, Imgproc.COLOR_BGR2HLS);
		// Index 1 of the H, L, S layout is lightness.
		GetChannel(tmp, out, 1);
		return out;
	}

	/**
	 * Returns Lab Luminance component of an image in out
	 * Equivalent Matlab: I(:,:,1) in an L*a*b* image * @param src Mat * @param out Mat * @return Mat
	 */
	public static Mat LabLuminance(Mat src, Mat out) {
		if (out == null)
			out = new Mat(src.size(), CvType.CV_8UC1);
		Mat tmp = new Mat(src.size(), src.type());
		// For 8-bit input OpenCV scales L from 0..100 up to 0..255, so channel 0 spans the full
		// byte range.
		Imgproc.cvtColor(src, tmp, Imgproc.COLOR_BGR2Lab);
		GetChannel(tmp, out, 0);
		return out;
	}

	/**
	 * Rotation image in angle
	 * @param source Mat image to rotate
	 * @param angle double value positive rotation clockwise and viceversa * @return Mat rotated image
	 */
	public static Mat rotateMat(Mat source, double angle) {
		// transpose + vertical flip is a quarter turn
		Mat dst = new Mat(source.height(), source.width(), source.type());
		// Transpose followed by a flip around the x axis turns the image a quarter turn
		// counterclockwise: the top-right pixel ends at the top-left. This first turn always
		// happens.
		Core.transpose(source, dst);
		Core.flip(dst, dst, 0);
		// The remaining counterclockwise turns come from this value, one per loop pass while it is
		// above zero. Angle 90 gives 180, so two more passes and three counterclockwise turns in
		// total, which is 90 clockwise. Angle 0 gives 270, four turns and the original
		// orientation, and angle -90 gives 0, so only the first turn happens. A value that is not
		// a multiple of 90 rounds up to whole passes, so 45 gives 225, three passes and no net
		// turn. Angles above 270 make the sum negative, Java's remainder keeps that sign, and no
		// pass runs.
		angle = (-angle - 90.0 + 360) % 360;// make 360-angle
		while (angle > 0) {
			// Each pass allocates a fresh Mat with the current sides swapped, since a quarter turn
			// exchanges width and height.
			Mat tmp = new Mat(dst.height(), dst.width(), source.type());
			Core.transpose(dst, tmp);
			Core.flip(tmp, tmp, 0);
			dst = tmp;
			angle -= 90;
		}
		return dst;
	}

	/**
	 * Rotation image on angle
	 * @param pathsource String path to image
	 * @param angle double value positive rotation clockwise and viceversa * @return Bitmap rotateimage
	 */
	public static Bitmap RotateView(String pathsource, double angle) {
		Log.d(TAG, "rotateImage " + angle);
		// Reads the file as three-channel BGR, turns it with the same quarter-turn steps as
		// rotateMat, and writes the result back over the same path, so the file on disk is
		// changed.
		Mat source = Highgui.imread(pathsource, Highgui.CV_LOAD_IMAGE_COLOR);
		Mat dst = new Mat(source.height(), source.width(), source.type());
		Core.transpose(source, dst);
		Core.flip(dst, dst, 0);
		angle = (-angle - 90.0 + 360) % 360;// make 360-angle
		while (angle > 0) {
			Mat tmp = new Mat(dst.height(), dst.width(), source.type());
			Core.transpose(dst, tmp);
			Core.flip(tmp, tmp, 0);
			dst = tmp;
			angle -= 90;
		}
		Highgui.imwrite(pathsource, dst);
		Bitmap bmp = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		// matToBitmap fills an ARGB_8888 bitmap from a four-channel RGBA Mat, so the BGR result is
		// converted in place after it has been written to disk. On success the Mats are released
		// and the bitmap is returned; otherwise null is returned.
		Imgproc.cvtColor(dst, dst, Imgproc.COLOR_BGR2RGBA);
		if (Utils.matToBitmap(dst, bmp)) {
			dst.release();
			source.release();
		} else {
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Rotation image on angle
	 * @param bsrc Bitmap image to rotate
	 * @param pathsource String path to image
	 * @param angle double value positive rotation clockwise and viceversa * @return Bitmap rotateimage
	 */
	public static Bitmap RotateView(Bitmap bsrc, String pathsource, double angle) {
		Log.d(TAG, "rotateImage " + angle);
		Mat source = Highgui.imread(pathsource, Highgui.CV_LOAD_IMAGE_COLOR);
		Mat dst = new Mat(source.height(), source.width(), source.type());
		Core.transpose(source, dst);
		Core.flip(dst, dst, 0);
		// The angle is saved because the loop below consumes it, and the bitmap must turn by the
		// same amount as the file.
		double originalAngle = angle;
		angle = (-angle - 90.0 + 360) % 360;// make 360-angle
		while (angle > 0) {
			Mat tmp = new Mat(dst.height(), dst.width(), source.type());
			Core.transpose(dst, tmp);
			Core.flip(tmp, tmp, 0);
			dst = tmp;
			angle -= 90;
		}
		// The file is overwritten and its final Mats released before the bitmap is processed.
		Highgui.imwrite(pathsource, dst);
		dst.release();
		source.release();
		// ROTATION IN BITMAP
		source = GetMatFromBitmap(bsrc);
		// Rotation
		dst = new Mat(source.height(), source.width(), source.type());
		// The bitmap goes through GetMatFromBitmap, which gives the same three-channel BGR layout
		// as the file read, and then gets the same quarter turns. The returned bitmap comes from
		// this rotated copy, not from the file.
		Core.transpose(source, dst);
		Core.flip(dst, dst, 0);
		angle = (-originalAngle - 90.0 + 360) % 360;// make 360-angle
		while (angle > 0) {
			Mat tmp = new Mat(dst.height(), dst.width(), source.type());
			Core.transpose(dst, tmp);
			Core.flip(tmp, tmp, 0);
			dst = tmp;
			angle -= 90;
		}
		Log.d(TAG, "rotateview w " + dst.width() + " h: " + dst.height());
		Bitmap bmp = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		Imgproc.cvtColor(dst, dst, Imgproc.COLOR_BGR2RGBA);
		if (Utils.matToBitmap(dst, bmp)) {
			dst.release();
			source.release();
		} else {
			bmp = null;
		}
		return bmp;
	}
	
	public static Mat Saturation(Mat src, Mat out) {
		if (out == null)
			out = new Mat(src.size(), CvType.CV_8UC1);
		Mat tmp = new Mat(src.size(), src.type());
		Imgproc.cvtColor(src, tmp, Imgproc.COLOR_BGR2HLS);
		// Index 2 of the H, L, S layout is the HLS saturation.
		GetChannel(tmp, out, 2);
		return out;
	}

	/**
	 * Add text below image src inside a colored border
	 * @param src Mat 
	 * @param text String 
	 * @return Mat copy image with text and colored border
	 */
	public static Mat AddText(Mat src, String text, int colors[], Typeface tf, int stripColor, int textColor) {
		int legend_scale = 4;
		int width = src.width();
		// Integer division: a 600-row image gets a 150-row strip.
		int height = src.height() / legend_scale;
		Log.d(TAG, "w: " + width + " h: " + height);
		Bitmap bmp = null;
		Mat mat = null;
		try {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return mat;
		}
		Canvas canvasTemp = new Canvas(bmp);
		Paint paint = new Paint();
		// set paint attributes
		paint.setColor(Color.BLACK);
		float scale;
		// Text starts at 95% of the strip height and is measured with the default typeface, since
		// tf is applied only later.
		paint.setTextSize((float) (0.95 * height));
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		Log.d(TAG, "bw: " + textBounds.width());
		// A horizontal squeeze keeps wide captions inside the strip. Text under 8 characters and
		// wider than 80% is scaled to 80% of the width: bounds of 900 on an 800 strip give scaleX
		// 640/900, about 0.71. Any other text wider than 70% falls into one of the next three
		// branches, and all of them scale to 75%; this includes short text between 70% and 80%,
		// which the length-under-12 branch takes. Narrower text keeps scale 1.
		if (text.length() < 8 & textBounds.width() > 0.8 * width) {
			scale = 0.8F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width());
			Log.d(TAG, "new scale " + paint.getTextScaleX() + " factor " +
				0.83F * width / textBounds.width());
		} else if (text.length() < 12 & textBounds.width() > 0.7 * width) {
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width());
		} else if (text.length() < 16 & textBounds.width() > 0.7 * width) {
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width());
		} else if (text.length() >= 16 & textBounds.width() > 0.7 * width) {
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width());
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(tf);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(colors[textColor]);
		// The background is the palette entry at index stripColor and the text is the entry at
		// textColor. Both must be valid indices into colors.
		canvasTemp.drawColor(colors[stripColor]);
		Rect textBounds2 = new Rect();
		// Bounds are measured again because the typeface and x scale have changed since the first
		// measurement.
		paint.getTextBounds(text, 0, text.length(), textBounds2);
		// Center alignment puts the text midpoint at half the width. The baseline sits at (text
		// height + strip height) / 2, so 100 and 150 give 125, which centers glyphs that sit on
		// the baseline.
		canvasTemp.drawText(text,
			(float) (width / 2.0),
			(textBounds2.bottom - textBounds2.top + height) / 2, paint);
		// The strip becomes a three-channel BGR Mat, and the bitmap is recycled at once to free
		// its pixels.
		Mat aux = GetMatFromBitmap(bmp);
		bmp.recycle();
		//create border
		int total_height = src.height() + aux.height();
		Log.d(TAG, "total h: " + total_height);
		// The border is 1/20 of the smaller of width and total height, at least 5. An 800x600
		// source has a total height of 750, so min(40, 37) = 37 and the result is 874x824.
		int border_length = Math.max(Math.min(width / 20, total_height / 20), 5);
		Size sizedst = new Size(width, total_height);//width, height
		sizedst.width += 2 * border_length;
		sizedst.height += 2 * border_length;
		// The output uses src's type, so src should be 8-bit three-channel like the strip; a copy
		// into a view of another type would not land in mat.
		mat = new Mat(sizedst, src.type());
		double[][] BGRs = Constants.IntArrayToRGB(colors);
		// Components 2, 1, 0 of palette entry 3 fill the first three channels; the fourth Scalar
		// value has no channel to fill in a three-channel Mat.
		mat.setTo(new Scalar(BGRs[3][2], BGRs[3][1], BGRs[3][0], 0));
		Log.d(TAG, "dst w " + mat.width() + " h " + mat.height());
		org.opencv.core.Rect recAux = new org.opencv.core.Rect(border_length, border_length, (int) src.size().width, (int) src.size().height);// width-height
		Log.d(TAG, "rec1 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
		// The ROI is a view into mat, so copyTo writes the source pixels into mat's interior, and
		// releasing the view leaves mat's data alive.
		Mat roiImg = new Mat(mat, recAux);// submatrix
		src.copyTo(roiImg);
		roiImg.release();
		// The strip's region starts right under the source, shifted by the top border.
		recAux = new org.opencv.core.Rect(border_length, (int) src.size().height + border_length, (int) aux.size().width,
			(int) aux.size().height);
		Log.d(TAG, "rec2 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
		roiImg = new Mat(mat, recAux);// submatrix bottom
		aux.copyTo(roiImg);
		roiImg.release();
		// Both inputs are released, so only mat remains for the caller.
		src.release();
		aux.release();
		return mat;
	}
	
    /**
     * Builds the same caption layout as AddText with two differences: the short-text squeeze
     * targets 83% of the width, and the frame is dropped, because border_length is set to zero
     * after being computed and logged.
     */
    public static Mat AddTextCollage(Mat src, String text, int colors[], Typeface tf, int stripColor, int textColor) {
        int legend_scale = 4; 
        int width = src.width();
       int height = src.height()/legend_scale;
       Log.d(TAG, "w: " + width + " h: " + height);
       Bitmap bmp = null;
       Mat mat = null;
       try {
           bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
       }catch(OutOfMemoryError e) {
    	   return mat;
       }
       Canvas canvasTemp = new Canvas(bmp);
		Paint paint = new Paint();

		// set paint attributes
		paint.setColor(colors[3]);
		float scale;
		paint.setTextSize((float) (0.95 * height));
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		Log.d(TAG, "bw: " + textBounds.width());
		if (text.length() < 8 & textBounds.width() > 0.8 * width) 
		{ 
			scale = 0.83F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width());
			Log.d(TAG, "new scale " + paint.getTextScaleX() + " factor " +
				0.83F * width / textBounds.width());
		} else if (text.length() < 12 & textBounds.width() > 0.7 * width) { 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} else if (text.length() < 16 & textBounds.width() > 0.7 * width) 
		{ 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} else if (text.length() >= 16 & textBounds.width() > 0.7 * width) 
		{ 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} 
		paint.setStyle(Paint.Style.FILL); 
		paint.setTypeface(tf);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(colors[textColor]);
		canvasTemp.drawColor(colors[stripColor]);
		Rect textBounds2 = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds2);
		canvasTemp.drawText(text, (float) (width / 2.0), (textBounds2.bottom - textBounds2.top + height) / 2, paint);
       Mat aux = GetMatFromBitmap(bmp);
       bmp.recycle();
       //create border
       int total_height = src.height() + aux.height();
       Log.d(TAG, "total h: " + total_height);
       int border_length = Math.max(Math.min(width/30, total_height/30), 5);
       Log.d(TAG, "border: " + border_length);
       // collage images have no border
       border_length = 0;
       // With no border the output is exactly width by source height plus strip height, 800x750
       // for an 800x600 source. The two copies cover it fully, so the fill color set below is
       // overwritten.
       Size sizedst = new Size(width, total_height);//width, height
       sizedst.width += border_length;
       sizedst.height += border_length;
       mat = new Mat(sizedst, src.type());
       double[][] BGRs = Constants.IntArrayToRGB(colors);
       mat.setTo(new Scalar(BGRs[3][2],BGRs[3][1],BGRs[3][0], 0));
       Log.d(TAG, "dst w " + mat.width() + " h " + mat.height());
       org.opencv.core.Rect recAux = new org.opencv.core.Rect(border_length, border_length, (int)src.size().width, (int)src.size().height);//width-height
       Log.d(TAG, "rec1 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
       Mat roiImg = new Mat(mat, recAux);//submatrix
       src.copyTo(roiImg);
       roiImg.release();
       recAux = new org.opencv.core.Rect(border_length, (int)src.size().height+border_length, (int)aux.size().width, (int)aux.size().height);
       Log.d(TAG, "rec2 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
       roiImg = new Mat(mat, recAux);//submatrix bottom
       aux.copyTo(roiImg);
       roiImg.release();

      src.release();
      aux.release();
	return mat;
}

	/**
	 * Builds the caption layout of AddTextCollage but keeps a real frame, whose color comes from
	 * the border argument instead of the palette; the short-text squeeze again targets 83% of the
	 * width.
	 */
	public static Mat AddTextBorderCollage(Mat src, String text, int colors[], Typeface tf, int stripColor,
			int textColor, int border) {
        int legend_scale = 4; 
        int width = src.width();
       int height = src.height()/legend_scale;
       Log.d(TAG, "w: " + width + " h: " + height);
       Bitmap bmp = null;
       Mat mat = null;
       try {
           bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
       }catch(OutOfMemoryError e) {
    	   return mat;
       }
       Canvas canvasTemp = new Canvas(bmp);
		Paint paint = new Paint();

		// set paint attributes
		paint.setColor(colors[3]);
		float scale;
		paint.setTextSize((float) (0.95 * height));
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		Log.d(TAG, "bw: " + textBounds.width());
		if (text.length() < 8 & textBounds.width() > 0.8 * width) 
		{ 
			scale = 0.83F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width());
			Log.d(TAG, "new scale " + paint.getTextScaleX() + " factor " +
				0.83F * width / textBounds.width());
		} else if (text.length() < 12 & textBounds.width() > 0.7 * width) { 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} else if (text.length() < 16 & textBounds.width() > 0.7 * width) 
		{ 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} else if (text.length() >= 16 & textBounds.width() > 0.7 * width) 
		{ 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} 
		paint.setStyle(Paint.Style.FILL); 
		paint.setTypeface(tf);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(colors[textColor]);
		canvasTemp.drawColor(colors[stripColor]);
		Rect textBounds2 = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds2);
		canvasTemp.drawText(text, (float) (width / 2.0), (textBounds2.bottom - textBounds2.top + height) / 2, paint);
       Mat aux = GetMatFromBitmap(bmp);
       bmp.recycle();
       //create border
       int total_height = src.height() + aux.height();
       Log.d(TAG, "total h: " + total_height);
       // Makes a thinner frame than AddText: 1/30 of the smaller side, at least 5. An 800x600
       // source gives a total height of 750, min(26, 25) = 25 and an 850x800 output.
       int border_length = Math.max(Math.min(width/30, total_height/30), 5);
       Log.d(TAG, "border: " + border_length);
       Size sizedst = new Size(width, total_height);//width, height
       sizedst.width += 2*border_length;
       sizedst.height += 2*border_length;
       mat = new Mat(sizedst, src.type());
       // IntToRGB splits the border color; components 2, 1, 0 fill the first three channels, the
       // same order used for the palette entry in AddText.
       double rgb[] = Constants.IntToRGB(border);
       mat.setTo(new Scalar(rgb[2],rgb[1],rgb[0], 0));
       Log.d(TAG, "dst w " + mat.width() + " h " + mat.height());
       org.opencv.core.Rect recAux = new org.opencv.core.Rect(border_length, border_length, (int)src.size().width, (int)src.size().height);//width-height
       Log.d(TAG, "rec1 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
       Mat roiImg = new Mat(mat, recAux);//submatrix
       src.copyTo(roiImg);
       roiImg.release();
       recAux = new org.opencv.core.Rect(border_length, (int)src.size().height+border_length, (int)aux.size().width, (int)aux.size().height);
       Log.d(TAG, "rec2 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
       roiImg = new Mat(mat, recAux);//submatrix bottom
       aux.copyTo(roiImg);
       roiImg.release();

      src.release();
      aux.release();
		return mat;
	}

	/**
	 * Works like AddText, with the 80% squeeze for short text and the 1/20 frame, but the frame
	 * color comes from the border argument rather than palette entry 3.
	 */
	public static Mat AddTextBorder(Mat src, String text, int colors[], Typeface tf, int stripColor, int textColor, int border) {
       int legend_scale = 4; 
       int width = src.width();
      int height = src.height()/legend_scale;
      Log.d(TAG, "w: " + width + " h: " + height);
      Bitmap bmp = null;
      Mat mat = null;
      try {
          bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }catch(OutOfMemoryError e) {
   	   return mat;
      }
      Canvas canvasTemp = new Canvas(bmp);
		Paint paint = new Paint();

		// set paint attributes
		paint.setColor(Color.BLACK);
		float scale;
		paint.setTextSize((float) (0.95 * height));
		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		Log.d(TAG, "bw: " + textBounds.width());
		if (text.length() < 8 & textBounds.width() > 0.8 * width) 
		{ 
			scale = 0.8F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width());
			Log.d(TAG, "new scale " + paint.getTextScaleX() + " factor " +
				0.83F * width / textBounds.width());
		} else if (text.length() < 12 & textBounds.width() > 0.7 * width) { 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} else if (text.length() < 16 & textBounds.width() > 0.7 * width) 
		{ 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} else if (text.length() >= 16 & textBounds.width() > 0.7 * width) 
		{ 
			scale = 0.75F;
			paint.setTextScaleX((scale * width) / (float) textBounds.width()); 
		} 
		paint.setStyle(Paint.Style.FILL); 
		paint.setTypeface(tf);
		paint.setTextAlign(Align.CENTER);
		paint.setColor(colors[textColor]);
		canvasTemp.drawColor(colors[stripColor]);
		Rect textBounds2 = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds2);
		canvasTemp.drawText(text, (float) (width / 2.0), (textBounds2.bottom - textBounds2.top + height) / 2, paint);
       Mat aux = GetMatFromBitmap(bmp);
       bmp.recycle();
       //create border
       int total_height = src.height() + aux.height();
       Log.d(TAG, "total h: " + total_height);
       int border_length = Math.max(Math.min(width/20, total_height/20), 5);

       Size sizedst = new Size(width, total_height);//width, height
       // The border lies on both sides, so each dimension grows by twice its length.
       sizedst.width += 2.*border_length;
       sizedst.height += 2.*border_length;
       mat = new Mat(sizedst, src.type());
       double rgb[] = Constants.IntToRGB(border);
       mat.setTo(new Scalar(rgb[2],rgb[1],rgb[0], 0));
       Log.d(TAG, "dst w " + mat.width() + " h " + mat.height());
       org.opencv.core.Rect recAux = new org.opencv.core.Rect(border_length, border_length, (int)src.size().width, (int)src.size().height);//width-height
       Log.d(TAG, "rec1 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
       Mat roiImg = new Mat(mat, recAux);//submatrix
       src.copyTo(roiImg);
       roiImg.release();
       recAux = new org.opencv.core.Rect(border_length, (int)src.size().height+border_length, (int)aux.size().width, (int)aux.size().height);
       Log.d(TAG, "rec2 x " + recAux.x + " y " + recAux.y + " w " + recAux.width + " h " + recAux.height);
       roiImg = new Mat(mat, recAux);//submatrix bottom
       aux.copyTo(roiImg);
       roiImg.release();

      src.release();
      aux.release();
	return mat;
}

	/**
	 * Returns a new bitmap cut to the smallest rectangle that holds every pixel whose alpha is
	 * above zero, or null when there is none. Each pixel is read through getPixel, so the cost
	 * grows with width times height.
	 */
	public static Bitmap CropBitmapTransparency(Bitmap sourceBitmap) 
	{
	    // The minimums start past the last index and the maximums at -1, so they stay crossed only
	    // when no visible pixel is seen.
	    int minX = sourceBitmap.getWidth();
	    int minY = sourceBitmap.getHeight();
	    int maxX = -1;
	    int maxY = -1;
	    for(int y = 0; y < sourceBitmap.getHeight(); y++)
	    {
	        for(int x = 0; x < sourceBitmap.getWidth(); x++)
	        {
	            // getPixel returns packed ARGB, so the top byte is alpha.
	            int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
	            if(alpha > 0)   // pixel is not 100% transparent
	            {
	                if(x < minX)
	                    minX = x;
	                if(x > maxX)
	                    maxX = x;
	                if(y < minY)
	                    minY = y;
	                if(y > maxY)
	                    maxY = y;
	            }
	        }
	    }
	    
	    // With visible pixels only at (3,5) and (7,9), the crop starts at (3,5) with width 7-3+1 =
	    // 5 and height 9-5+1 = 5.
	    if((maxX < minX) || (maxY < minY))
	        return null; // Bitmap is entirely transparent
	    // crop bitmap to non-transparent area and return:        
	    return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1); 
	}

}
