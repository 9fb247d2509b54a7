// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.core;

public class Point {
	public double x, y;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** OpenCV draws on integer pixels; like its Java bindings, this truncates */
	org.bytedeco.opencv.opencv_core.Point toNative() {
		return new org.bytedeco.opencv.opencv_core.Point((int) x, (int) y);
	}
}
