// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.imgproc;

import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.TermCriteria;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class Imgproc {
	public static final int COLOR_BGR2GRAY = opencv_imgproc.COLOR_BGR2GRAY;
	public static final int COLOR_BGR2HLS = opencv_imgproc.COLOR_BGR2HLS;
	public static final int COLOR_BGR2Lab = opencv_imgproc.COLOR_BGR2Lab;
	public static final int COLOR_BGR2RGBA = opencv_imgproc.COLOR_BGR2RGBA;
	public static final int COLOR_GRAY2RGB = opencv_imgproc.COLOR_GRAY2RGB;
	public static final int COLOR_RGB2BGR = opencv_imgproc.COLOR_RGB2BGR;
	public static final int COLOR_RGBA2BGR = opencv_imgproc.COLOR_RGBA2BGR;
	public static final int COLOR_RGBA2RGB = opencv_imgproc.COLOR_RGBA2RGB;

	public static final int THRESH_BINARY = opencv_imgproc.THRESH_BINARY;
	public static final int THRESH_BINARY_INV = opencv_imgproc.THRESH_BINARY_INV;
	public static final int THRESH_TOZERO = opencv_imgproc.THRESH_TOZERO;
	public static final int THRESH_TOZERO_INV = opencv_imgproc.THRESH_TOZERO_INV;

	public static void cvtColor(Mat src, Mat dst, int code) {
		opencv_imgproc.cvtColor(src.nativeObj, dst.nativeObj, code);
	}

	public static double threshold(Mat src, Mat dst, double thresh, double maxval, int type) {
		return opencv_imgproc.threshold(src.nativeObj, dst.nativeObj, thresh, maxval, type);
	}

	public static void equalizeHist(Mat src, Mat dst) {
		opencv_imgproc.equalizeHist(src.nativeObj, dst.nativeObj);
	}

	/** with OpenCV's default stop criterion: 5 iterations or a shift below 1 */
	public static void pyrMeanShiftFiltering(Mat src, Mat dst, double sp, double sr, int maxLevel) {
		opencv_imgproc.pyrMeanShiftFiltering(src.nativeObj, dst.nativeObj, sp, sr, maxLevel,
				new TermCriteria(TermCriteria.MAX_ITER + TermCriteria.EPS, 5, 1));
	}

	public static void resize(Mat src, Mat dst, Size dsize) {
		opencv_imgproc.resize(src.nativeObj, dst.nativeObj,
				new org.bytedeco.opencv.opencv_core.Size((int) dsize.width, (int) dsize.height));
	}
}
