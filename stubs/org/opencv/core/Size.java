// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.core;

public class Size {
	public double width, height;

	public Size(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
