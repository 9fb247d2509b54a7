// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.core;

import org.bytedeco.javacpp.indexer.Indexer;

public class Mat {
	/** the wrapped cv::Mat; Imgproc, Highgui and Utils reach OpenCV through it */
	public final org.bytedeco.opencv.opencv_core.Mat nativeObj;

	public Mat(org.bytedeco.opencv.opencv_core.Mat nativeObj) {
		this.nativeObj = nativeObj;
	}

	public Mat(int rows, int cols, int type) {
		this(new org.bytedeco.opencv.opencv_core.Mat(rows, cols, type));
	}

	public Mat(Size size, int type) {
		this((int) size.height, (int) size.width, type);
	}

	public Mat(Size size, int type, Scalar s) {
		this(new org.bytedeco.opencv.opencv_core.Mat((int) size.height, (int) size.width, type, s.toNative()));
	}

	/** a view of roi inside m: writes to it land in m */
	public Mat(Mat m, Rect roi) {
		this(new org.bytedeco.opencv.opencv_core.Mat(m.nativeObj,
				new org.bytedeco.opencv.opencv_core.Rect(roi.x, roi.y, roi.width, roi.height)));
	}

	public int width() {
		return nativeObj.cols();
	}

	public int height() {
		return nativeObj.rows();
	}

	/** a new Size each call, so callers may change it */
	public Size size() {
		return new Size(nativeObj.cols(), nativeObj.rows());
	}

	public int type() {
		return nativeObj.type();
	}

	public int channels() {
		return nativeObj.channels();
	}

	public Mat clone() {
		return new Mat(nativeObj.clone());
	}

	public void copyTo(Mat m) {
		nativeObj.copyTo(m.nativeObj);
	}

	public Mat setTo(Scalar s) {
		nativeObj.put(s.toNative());
		return this;
	}

	/** sets the first channel of element (row, col), converted to the Mat's depth */
	public void put(int row, int col, double value) {
		try (Indexer idx = nativeObj.createIndexer()) {
			idx.putDouble(new long[] {row, col}, value);
		}
	}

	public void release() {
		nativeObj.release();
	}
}
