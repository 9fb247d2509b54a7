// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.android;

import android.graphics.Bitmap;

import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.opencv.core.Mat;

public class Utils {
	/** the bitmap's pixels as an RGBA CV_8UC4 Mat */
	public static Mat bitmapToMat(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[argb.length * 4];
		for (int i = 0; i < argb.length; i++) {
			rgba[4 * i] = (byte) (argb[i] >> 16);
			rgba[4 * i + 1] = (byte) (argb[i] >> 8);
			rgba[4 * i + 2] = (byte) argb[i];
			rgba[4 * i + 3] = (byte) (argb[i] >>> 24);
		}
		Mat mat = new Mat(h, w, opencv_core.CV_8UC4);
		mat.nativeObj.data().put(rgba);
		return mat;
	}

	/**
	 * Copies an RGBA (CV_8UC4), RGB (CV_8UC3) or gray (CV_8UC1) Mat into an ARGB_8888 bitmap of
	 * the same size; false when the sizes differ.
	 */
	public static boolean matToBitmap(Mat mat, Bitmap bmp) {
		int w = mat.width(), h = mat.height();
		if (w != bmp.getWidth() || h != bmp.getHeight())
			return false;
		// a continuous RGBA copy, whatever the input was
		org.bytedeco.opencv.opencv_core.Mat rgba = new org.bytedeco.opencv.opencv_core.Mat();
		if (mat.channels() == 4)
			mat.nativeObj.copyTo(rgba);
		else
			opencv_imgproc.cvtColor(mat.nativeObj, rgba,
					mat.channels() == 3 ? opencv_imgproc.COLOR_RGB2RGBA : opencv_imgproc.COLOR_GRAY2RGBA);
		byte[] b = new byte[w * h * 4];
		rgba.data().get(b);
		rgba.close();
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++)
			argb[i] = (b[4 * i + 3] & 255) << 24 | (b[4 * i] & 255) << 16 | (b[4 * i + 1] & 255) << 8 | (b[4 * i + 2] & 255);
		bmp.setPixels(argb, 0, w, 0, 0, w, h);
		return true;
	}
}
