// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.highgui;

import org.bytedeco.opencv.global.opencv_imgcodecs;
import org.opencv.core.Mat;

public class Highgui {
	public static final int CV_LOAD_IMAGE_COLOR = opencv_imgcodecs.IMREAD_COLOR;

	/** an empty Mat when the file cannot be read */
	public static Mat imread(String filename, int flags) {
		return new Mat(opencv_imgcodecs.imread(filename, flags));
	}

	public static boolean imwrite(String filename, Mat img) {
		return opencv_imgcodecs.imwrite(filename, img.nativeObj);
	}
}
