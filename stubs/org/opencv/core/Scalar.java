// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.core;

public class Scalar {
	/** up to four values; missing ones are 0 */
	final double[] val = new double[4];

	public Scalar(double... v) {
		System.arraycopy(v, 0, val, 0, v.length);
	}

	org.bytedeco.opencv.opencv_core.Scalar toNative() {
		return new org.bytedeco.opencv.opencv_core.Scalar(val[0], val[1], val[2], val[3]);
	}
}
