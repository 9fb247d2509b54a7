// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.core;

import java.util.List;

import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgproc;

/** array operations and, as in OpenCV 2.3, the drawing functions */
public class Core {
	public static final int LINE_8 = opencv_imgproc.LINE_8;
	public static final int LINE_AA = opencv_imgproc.LINE_AA;
	public static final int FONT_HERSHEY_SIMPLEX = opencv_imgproc.FONT_HERSHEY_SIMPLEX;

	public static void add(Mat src1, Mat src2, Mat dst) {
		opencv_core.add(src1.nativeObj, src2.nativeObj, dst.nativeObj);
	}

	public static void addWeighted(Mat src1, double alpha, Mat src2, double beta, double gamma, Mat dst) {
		opencv_core.addWeighted(src1.nativeObj, alpha, src2.nativeObj, beta, gamma, dst.nativeObj);
	}

	public static void multiply(Mat src1, Mat src2, Mat dst) {
		opencv_core.multiply(src1.nativeObj, src2.nativeObj, dst.nativeObj);
	}

	public static void transform(Mat src, Mat dst, Mat m) {
		opencv_core.transform(src.nativeObj, dst.nativeObj, m.nativeObj);
	}

	public static void transpose(Mat src, Mat dst) {
		opencv_core.transpose(src.nativeObj, dst.nativeObj);
	}

	public static void flip(Mat src, Mat dst, int flipCode) {
		opencv_core.flip(src.nativeObj, dst.nativeObj, flipCode);
	}

	public static void extractChannel(Mat src, Mat dst, int coi) {
		opencv_core.extractChannel(src.nativeObj, dst.nativeObj, coi);
	}

	public static void line(Mat img, Point pt1, Point pt2, Scalar color, int thickness, int lineType) {
		opencv_imgproc.line(img.nativeObj, pt1.toNative(), pt2.toNative(), color.toNative(), thickness, lineType, 0);
	}

	public static void circle(Mat img, Point center, int radius, Scalar color, int thickness, int lineType) {
		opencv_imgproc.circle(img.nativeObj, center.toNative(), radius, color.toNative(), thickness, lineType, 0);
	}

	public static void ellipse(Mat img, Point center, Size axes, double angle, double startAngle, double endAngle,
			Scalar color, int thickness, int lineType) {
		opencv_imgproc.ellipse(img.nativeObj, center.toNative(),
				new org.bytedeco.opencv.opencv_core.Size((int) axes.width, (int) axes.height),
				angle, startAngle, endAngle, color.toNative(), thickness, lineType, 0);
	}

	public static void fillConvexPoly(Mat img, List<Point> points, Scalar color, int lineType, int shift) {
		try (org.bytedeco.opencv.opencv_core.Point pts = new org.bytedeco.opencv.opencv_core.Point(points.size())) {
			for (int i = 0; i < points.size(); i++)
				pts.position(i).x((int) points.get(i).x).y((int) points.get(i).y);
			opencv_imgproc.fillConvexPoly(img.nativeObj, pts.position(0), points.size(), color.toNative(), lineType, shift);
		}
	}

	/** clips the segment to imgRect, moving pt1 and pt2; false when nothing of it is inside */
	public static boolean clipLine(Rect imgRect, Point pt1, Point pt2) {
		org.bytedeco.opencv.opencv_core.Point p1 = pt1.toNative(), p2 = pt2.toNative();
		boolean inside = opencv_imgproc.clipLine(
				new org.bytedeco.opencv.opencv_core.Rect(imgRect.x, imgRect.y, imgRect.width, imgRect.height), p1, p2);
		pt1.x = p1.x();
		pt1.y = p1.y();
		pt2.x = p2.x();
		pt2.y = p2.y();
		return inside;
	}

	public static void putText(Mat img, String text, Point org, int fontFace, double fontScale, Scalar color, int thickness) {
		opencv_imgproc.putText(img.nativeObj, text, org.toNative(), fontFace, fontScale, color.toNative(), thickness,
				LINE_8, false);
	}
}
