// Stand-in for the OpenCV for Android 2.3 Java API that hands the work to OpenCV through
// org.bytedeco:opencv.
package org.opencv.core;

import org.bytedeco.opencv.global.opencv_core;

public class CvType {
	public static final int CV_8UC1 = opencv_core.CV_8UC1;
	public static final int CV_8UC3 = opencv_core.CV_8UC3;
	public static final int CV_32FC1 = opencv_core.CV_32FC1;
}
