/*
 * Turns a luminance image into a four-tone poster. PrecalculateLum smooths a BGR photo with
 * mean-shift filtering, converts it to gray and equalizes it. Each Apply overload cuts that gray
 * image into four luminance bands, paints each band with one fill color and adds the painted bands
 * into a BGR result. Before the third band is colored, one of four texture routines can draw dots,
 * diagonal lines, stars or spirals into its mask. Results can be saved and framed by a solid
 * border, and GeneratePopster tiles several finished images into one grid.
 */
package com.melvebex.opencv;

import com.melvebex.util.Log;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/** this class do actual job of posterization */
public final class HopePosterEffect {
	/** precalculate lum**/
	public static Mat PrecalculateLum(Mat src) {
		// Expects an 8-bit 3-channel BGR image. Mean-shift filtering with spatial radius 4, color
		// radius 20 and two pyramid levels flattens small color variations before the gray
		// conversion.
		Mat filtered = new Mat(src.size(), CvType.CV_8UC3);
		Mat gray = new Mat(src.size(), CvType.CV_8UC1);
		Imgproc.pyrMeanShiftFiltering(src, filtered, 4, 20, 2);
		Imgproc.cvtColor(filtered, gray, Imgproc.COLOR_BGR2GRAY);
		filtered.release();
		// Equalizing in place spreads the gray levels over 0..255, so the fixed thresholds in
		// Apply fall at comparable places across images; the caller owns and must release the
		// returned Mat.
		Imgproc.equalizeHist(gray, gray);
		return gray;
	}

	/** apply diagonal line texture to a binary image */
	static void Linefy(Mat img, float thickness, float spaceness ) {
		// Sizes scale with the shorter image side: for a 400x300 image with thickness 1 and
		// spaceness 1, ref is 300, th is 6 pixels and spacing is 21 + 3 = 24 pixels.
		Mat mask = new Mat(img.size(), CvType.CV_8UC1, new Scalar(0));
		double ref = Math.min(mask.size().width, mask.size().height);
		double th = .02 * ref * thickness;
		double spacing = .07  * ref * spaceness + 0.5 * th;
		Log.d("hope", " th " + th + " s " + spacing +  " w " + mask.size().width + " h " + mask.size().height);
		Scalar fill = new Scalar(1);
		
		Rect imgRect = new Rect(0, 0, (int)img.size().width, (int)img.size().height);
		
		// Each line runs at 45 degrees from (0, y) to (width, width + y); starting y at minus the
		// height lets lines that begin above the image still cross it.
		for (double y = -mask.size().height; y < mask.size().height; y = y + spacing) {
			Point p0 = new Point(0, Math.round(y));
			Point p1 = new Point(mask.size().width, Math.round(mask.size().width + y));
			// clipLine trims p0 and p1 in place to the image rectangle and returns false when the
			// segment misses it, so only visible lines are drawn, with value 1 and rounded
			// thickness th.
			boolean isLineVisible = Core.clipLine(imgRect, p0, p1);
			if(isLineVisible)
				Core.line(img, p0, p1, fill, (int)Math.round(th), Core.LINE_AA);
		}
		Core.multiply(img, mask, mask);
		Core.addWeighted(img, 1.0, mask, -0.8f, 0, img);
		mask.release();
	}
	
	/** apply dot texture to a binary image */
	static void Lunify(Mat img, float weight, float space) {
		Mat mask = new Mat(img.size(), CvType.CV_8UC1, new Scalar(0));
		Point p = new Point();
		double ref = Math.min(mask.size().width, mask.size().height);
		double th = .02  * ref * weight;
		double spacing = .07 * ref * space  + 0.5 * th;
		Log.d("hope", "th radius " + th + " sp " + spacing +  " w " + mask.size().width + " h " + mask.size().height);
		Scalar fill = new Scalar( 255);
		// Dots sit on a staggered grid: columns are spacing apart and each odd column starts half
		// a spacing lower, so with spacing 24 the centres fall at y = 0, 24, 48 in one column and
		// 12, 36, 60 in the next. Each dot is a filled disc of radius th.
		for (int i = 0; p.x < mask.size().width; p.x = p.x + spacing, i++) {
			p.y = (i % 2 == 0 ? 0.0d : 0.5 * spacing);
			while (p.y < mask.size().height) {
				Core.circle(mask, p, (int)Math.round(th), fill, -1, Core.LINE_AA);
				p.y = p.y + spacing;
			}
		}

		// addWeighted saturates to 0..255: a white band pixel under a dot becomes 255 - 0.6 * 255
		// = 102, while pixels outside the band stay 0, so dots only dim the band.
		Core.addWeighted(img, 1.0, mask, -0.6f, 0, img);
		mask.release();
	}

	
	static void Spiralify(Mat img, float weight, float space){
		Mat mask = new Mat(img.size(), CvType.CV_8UC1, new Scalar(0));
		double ref = Math.min(mask.size().width, mask.size().height);
		
		Point p = new Point();
		double th = .02 * ref * weight;
		// Spacing uses 0.15 of the shorter side instead of 0.07, leaving room for spirals whose
		// largest arc radius is 5 * step = 2.5 * th.
		double spacing = .15  * ref * space + 0.5 * th;
		Scalar fill = new Scalar(255);
		float step = (float) (0.5 * th);
		
		for (int i = 0; p.x < mask.size().width; p.x = p.x + spacing, i++) {
			p.y = (i % 2 == 0 ? 0.0d : 0.5 * spacing);
			while (p.y < mask.size().height) {
				// alternating half-ellipses with growing radius form a spiral
				for (int j = 0; j <=5; j++) {
					// Even j draw an arc centred step to the right of p and odd j an arc centred
					// on p, on opposite sides of the row, with radius j * step growing each time;
					// j = 0 has zero radius and every arc is one pixel wide.
					if(j%2==0)
						Core.ellipse(mask, new Point(p.x +step, p.y), new Size(j*step, j*step), 180, 180, 0, fill, 1, Core.LINE_8);
					else
						Core.ellipse(mask, p, new Size(j*step, j*step), 0, 0, 180, fill, 1, Core.LINE_8);
				}
				p.y = p.y + spacing;
			}
		}	
		// Same blending as the dots: band pixels under a stroke drop to 102, others stay 0.
		Core.addWeighted(img, 1.0, mask, -0.6f, 0, img);
		mask.release();
	}
	
	static void Starfy(Mat img, float weight, float space) {
		Mat mask = new Mat(img.size(), CvType.CV_8UC1, new Scalar(0));
		Point p = new Point();
		double ref = Math.min(mask.size().width, mask.size().height);
		// th is twice the dot size here and gives the outer star radius; for ref 300 and weight 1
		// it is 12 pixels, with spacing 21 + 6 = 27.
		double th = .04  * ref * weight;
		double spacing = .07 * ref * space  + 0.5 * th;
		Scalar fill = new Scalar(255);
		for (int i = 0; p.x < mask.size().width; p.x = p.x + spacing, i++) {
			p.y = (i % 2 == 0 ? 0.0d : 0.5 * spacing);
			while (p.y < mask.size().height) {
				// Ten vertices alternate between outer radius r2 and inner radius r1 at steps of
				// 36 degrees, using rounded cosines and sines (0.81, 0.59, 0.31, 0.95), tracing a
				// five-pointed star whose first tip points along +x.
				double r1=0.5*th, r2=th;
				List<Point> points = Arrays.asList(
						new Point(p.x+r2    ,p.y),
						new Point(p.x+0.81*r1,p.y+0.59*r1),
						new Point(p.x+0.31*r2,p.y+0.95*r2),
						new Point(p.x-0.31*r1,p.y+0.95*r1),
						new Point(p.x-0.81*r2,p.y+0.59*r2),
						new Point(p.x-r1     ,p.y),
						new Point(p.x-0.81*r2,p.y-0.59*r2),
						new Point(p.x-0.31*r1,p.y-0.95*r1),
						new Point(p.x+0.31*r2,p.y-0.95*r2),
						new Point(p.x+0.81*r1,p.y-0.59*r1)
				);
				Core.fillConvexPoly(mask,points, fill,Core.LINE_AA,0);
				p.y = p.y + spacing;
			}
		}
		// Same blending as the dots, dimming band pixels under a star to 102.
		Core.addWeighted(img, 1.0, mask, -0.6f, 0, img);
		mask.release();
	}
	
	/** perform actual posterisation **/
	public static Mat Apply(Mat src, double factors[], double fillColors[][], String savePath, boolean addEdge, int textureId, float[] textureFactors) {
		// src must be an 8-bit single-channel luminance image, such as the result of
		// PrecalculateLum. factors needs three entries, fillColors four colors of three components
		// whose index 2 lands in the blue channel, and textureFactors two entries even when no
		// texture is chosen, since the log reads both.
		Mat posterized = new Mat(src.size(), CvType.CV_8UC3);
		Mat gray = src.clone();
		Mat mask = new Mat(src.size(), CvType.CV_8UC1);
		Mat color = new Mat(src.size(), CvType.CV_8UC3);

		/**
		 * 4 colors hope poster aproximation,
		 *  0 - deepest dark mask
		 *  1 - medium dark color mask
		 *  2 - medium color mask
		 *  3 - background - lightest color mask
		 */
		
		// if(lum <= lumTh1)... mask 0
		// if(lumTh1 < lum <= lumTh2)... mask 1
		double lumTh1 = factors[0] * 128;
		// With factors {0.5, 0.5, 0.5}: lumTh1 = 64, lumTh2 = 128 and lumTh3 = 128 + 128 * 0.5 =
		// 192; factors[2] places the top cut as a fraction of the range above lumTh2.
		double lumTh2 = lumTh1 + factors[1] * 128;
		// if(lumTh3 < lum <= 255)... mask 3
		double lumTh3 = lumTh2 + (256 - lumTh2) * factors[2];
		
		
		// color the mask0 and assign it to output poster
		Imgproc.threshold(gray, mask, lumTh1, 255, Imgproc.THRESH_BINARY_INV);
		//cut out mask0 from gray
		Imgproc.threshold(gray, gray, lumTh1, 255, Imgproc.THRESH_TOZERO);
		//------------color mask0---------------
		Mat transform = new Mat(3,1, CvType.CV_32FC1);
		//OpenCV uses BGR channel order
		transform.put(0, 0, fillColors[0][2]/255);
		transform.put(1, 0, fillColors[0][1]/255);
		transform.put(2, 0, fillColors[0][0]/255);
		// A 3x1 matrix makes transform output three channels, each the mask value times one row,
		// so a 255 mask pixel becomes the fill color and a 0 pixel stays black.
		Core.transform(mask, color, transform);
		//copy color to output
		color.copyTo(posterized);
		//------------posterized done----------
		// color the mask3 and add it to output
		Imgproc.threshold(gray, mask, lumTh3, 255, Imgproc.THRESH_BINARY);
		//cut out mask3 from gray
		Imgproc.threshold(gray, gray, lumTh3, 255, Imgproc.THRESH_TOZERO_INV);
		//OpenCV uses BGR channel order
		transform.put(0, 0, fillColors[3][2]/255);
		transform.put(1, 0, fillColors[3][1]/255);
		transform.put(2, 0, fillColors[3][0]/255);
		// The dark and light masks do not overlap, so adding each painted layer onto the poster
		// places its color only where that band lies; the add saturates at 255.
		Core.transform(mask, color, transform);
		//copy color to output
		Core.add(color, posterized, posterized);
		
		//-------------mask2---------------------
		//extract the mask2 from gray
		Imgproc.threshold(gray, mask, lumTh2, 255, Imgproc.THRESH_BINARY);
		
		// gray now holds only values in (lumTh1, lumTh3], so the threshold above picks the band
		// above lumTh2.
		Log.d("hope", "hope th "+ textureFactors[0] + " , " + textureFactors[1]);
		// IDs 1 to 4 select dots, lines, stars or spirals; any other value leaves the band mask
		// solid.
		if(textureId == 1)
			Lunify(mask, textureFactors[0], textureFactors[1]);
		else if(textureId == 2)
			Linefy(mask, textureFactors[0], textureFactors[1]);
		else if(textureId == 3)
			Starfy(mask, textureFactors[0], textureFactors[1]);
		else if(textureId == 4)
			Spiralify(mask, textureFactors[0], textureFactors[1]);
		
		
		// The saturating subtraction clears solid band-2 pixels from gray. A textured pixel whose
		// mask is below 255 keeps gray minus that value and may still pass the lumTh1 cut below;
		// for a dot value of 102 over gray 150, 48 remains and it does not.
		Core.addWeighted(gray, 1, mask, -1 , 0, gray);	
		
		transform.put(0, 0, fillColors[2][2]/255);
		transform.put(1, 0, fillColors[2][1]/255);
		transform.put(2, 0, fillColors[2][0]/255);
		// A mask value of 102 yields the band color scaled by 0.4, darkening it toward black.
		Core.transform(mask, color, transform);	
		Core.add(color, posterized, posterized);
		//-----------mask 1 and add it to output-----------
		Imgproc.threshold(gray, mask, lumTh1, 255, Imgproc.THRESH_BINARY);
		//cut out mask1 from gray
		Imgproc.threshold(gray, gray, lumTh1, 255, Imgproc.THRESH_TOZERO_INV);
		
		// The pixels left above lumTh1 form band 1; with the example thresholds these are
		// luminances 65 to 128.
		transform.put(0, 0, fillColors[1][2]/255);
		transform.put(1, 0, fillColors[1][1]/255);
		transform.put(2, 0, fillColors[1][0]/255);
		Core.transform(mask, color, transform);
		
		// Native buffers are released as soon as they are no longer read; posterized is kept for
		// saving and framing.
		gray.release();
		mask.release();
		transform.release();
		
		Core.add(color, posterized, posterized);
		
		color.release();

		// The saved file holds the poster without a border; imwrite chooses the format from the
		// path's extension.
		if (savePath != null)
			Highgui.imwrite(savePath, posterized);

		Mat dst = posterized;
        if (addEdge) {
            // Border width is a twentieth of the shorter side but at least 5 pixels: a 400x300
            // poster gets b = 15 and becomes 430x330, while 60x80 gives min(3, 4) = 3, raised to
            // 5.
            int b = Math.max(Math.min(posterized.width() / 20, posterized.height() / 20), 5);
            Size upsize = posterized.size();
            upsize.width += 2 * b;
            upsize.height += 2 * b;
           dst = new Mat(upsize, posterized.type());
            // The fourth scalar component is ignored for a three-channel image; the background
            // band color is reversed to BGR like the bands.
            dst.setTo(new Scalar(fillColors[3][2], fillColors[3][1], fillColors[3][0], 0)); // set to background
            Rect rec = new Rect(b, b, (int) posterized.size().width,
                    (int) posterized.size().height);
            // roi is a view into dst at offset (b, b), so the copy writes the poster into the
            // frame. Without addEdge the unframed poster is returned and the caller releases it.
            Mat roi = new Mat(dst, rec);
            posterized.copyTo(roi);
            posterized.release();
        }

		return dst;
	}
	
	public static Mat addBorder(String file, double s[]) {
		// Loads the file as a 3-channel BGR image and frames it like Apply does, reading s in the
		// same component order as the fill colors; the caller owns the returned Mat.
		Mat sourceImg = Highgui.imread(file, Highgui.CV_LOAD_IMAGE_COLOR);
		int b = Math.max(Math.min(sourceImg.width() / 20, sourceImg.height() / 20), 5);
		Size upsize = sourceImg.size();
		upsize.width += 2 * b;
		upsize.height += 2 * b;
		Mat dstBorder = new Mat(upsize, sourceImg.type());
		dstBorder.setTo(new Scalar(s[2], s[1], s[0], 0)); // set to background
		Rect rec = new Rect(b, b, (int)sourceImg.size().width, (int)sourceImg.size().height);
		Mat roi = new Mat(dstBorder, rec);
		sourceImg.copyTo(roi);
		sourceImg.release();
		return dstBorder;
	}
	
	/**
	 * Tiles images row by row into a grid sized from the first input: layout 2 gives one row of
	 * two, 3 one row of three, 4 a 2x2 grid, 6 three columns by two rows and 9 a 3x3 grid. Tile k
	 * sits at column times the first width and row times the first height, so for layout 6 with
	 * 200x300 tiles the result is 600x600 and input 4 lands at (200, 300).
	 */
	public static Mat GeneratePopster(Mat[] inputMatArray, int layout) {
		Mat retMat = null;
		if (layout == 2) {
			Size upsize = new Size(inputMatArray[0].width() * 2, inputMatArray[0].height());
			// Inputs must share one size and be CV_8UC3, because copyTo into a ROI view of another
			// size or type reallocates the view instead of writing into retMat.
			retMat = new Mat(upsize, CvType.CV_8UC3);
			Rect rec = new Rect(0, 0, inputMatArray[0].width(), inputMatArray[0].height());
			Mat roi = new Mat(retMat, rec);
			inputMatArray[0].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[1].copyTo(roi);
		} else if (layout == 3) {
			Size upsize = new Size(inputMatArray[0].width() * 3, inputMatArray[0].height());
			retMat = new Mat(upsize, CvType.CV_8UC3);
			Rect rec = new Rect(0, 0, inputMatArray[0].width(), inputMatArray[0].height());
			Mat roi = new Mat(retMat, rec);
			inputMatArray[0].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[1].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width()*2, 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[2].copyTo(roi);
			
		} else if (layout == 4) {
			Size upsize = new Size(inputMatArray[0].width() * 2, inputMatArray[0].height() * 2);
			retMat = new Mat(upsize, CvType.CV_8UC3);
			Rect rec = new Rect(0, 0, inputMatArray[0].width(), inputMatArray[0].height());
			Mat roi = new Mat(retMat, rec);
			inputMatArray[0].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[1].copyTo(roi);
			
			rec = new Rect(0, inputMatArray[0].height(), inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[2].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), inputMatArray[0].height(), inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[3].copyTo(roi);
			
		} else if (layout == 6) {
			Size upsize = new Size(inputMatArray[0].width() * 3, inputMatArray[0].height() * 2);
			retMat = new Mat(upsize, CvType.CV_8UC3);
			Rect rec = new Rect(0, 0, inputMatArray[0].width(), inputMatArray[0].height());
			Mat roi = new Mat(retMat, rec);
			inputMatArray[0].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[1].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width()*2, 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[2].copyTo(roi);
			
			rec = new Rect(0, inputMatArray[0].height(), inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[3].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), inputMatArray[0].height(), inputMatArray[0].width(), inputMatArray[0].height());
			roi = new Mat(retMat, rec);
			inputMatArray[4].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width()*2, inputMatArray[0].height(), inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[5].copyTo(roi);
		} else if (layout == 9) {
			Size upsize = new Size(inputMatArray[0].width() * 3, inputMatArray[0].height() * 3);
			retMat = new Mat(upsize, CvType.CV_8UC3);
			Rect rec = new Rect(0, 0, inputMatArray[0].width(), inputMatArray[0].height());
			Mat roi = new Mat(retMat, rec);
			inputMatArray[0].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[1].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width()*2, 0, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[2].copyTo(roi);
			
			rec = new Rect(0, inputMatArray[0].height(), inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[3].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), inputMatArray[0].height(), inputMatArray[0].width(), inputMatArray[0].height());
			roi = new Mat(retMat, rec);
			inputMatArray[4].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width()*2, inputMatArray[0].height(), inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[5].copyTo(roi);
			
			rec = new Rect(0, inputMatArray[0].height()*2, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[6].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width(), inputMatArray[0].height()*2, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[7].copyTo(roi);
			
			rec = new Rect(inputMatArray[0].width()*2, inputMatArray[0].height()*2, inputMatArray[1].width(), inputMatArray[1].height());
			roi = new Mat(retMat, rec);
			inputMatArray[8].copyTo(roi);
		}
		// retMat stays null for any layout other than 2, 3, 4, 6 or 9.
		return retMat;
	}
	
	/**
	 * Runs the same four-band posterization and texturing as the other Apply overload but always
	 * frames the result, taking the border color from borderFillColors instead of the background
	 * band.
	 */
	public static Mat Apply(Mat src, double factors[], double fillColors[][], double borderFillColors[], String savePath, int textureId, float[] textureFactors) {
	Mat posterized = new Mat(src.size(), CvType.CV_8UC3);
	Mat gray = src.clone();
	Mat mask = new Mat(src.size(), CvType.CV_8UC1);
	Mat color = new Mat(src.size(), CvType.CV_8UC3);
	// Same thresholds as the other overload: factors {0.5, 0.5, 0.5} give 64, 128 and 192.
	double lumTh1 = factors[0] * 128;
	double lumTh2 = lumTh1 + factors[1] * 128;
	double lumTh3 = lumTh2 + (256 - lumTh2) * factors[2];
	Imgproc.threshold(gray, mask, lumTh1, 255, Imgproc.THRESH_BINARY_INV);
	Imgproc.threshold(gray, gray, lumTh1, 255, Imgproc.THRESH_TOZERO);
	Mat transform = new Mat(3,1, CvType.CV_32FC1);
	transform.put(0, 0, fillColors[0][2]/255);
	transform.put(1, 0, fillColors[0][1]/255);
	transform.put(2, 0, fillColors[0][0]/255);
	Core.transform(mask, color, transform);
	color.copyTo(posterized);
	Imgproc.threshold(gray, mask, lumTh3, 255, Imgproc.THRESH_BINARY);
	Imgproc.threshold(gray, gray, lumTh3, 255, Imgproc.THRESH_TOZERO_INV);
	transform.put(0, 0, fillColors[3][2]/255);
	transform.put(1, 0, fillColors[3][1]/255);
	transform.put(2, 0, fillColors[3][0]/255);
	Core.transform(mask, color, transform);
	Core.add(color, posterized, posterized);
	// gray holds only values in (lumTh1, lumTh3] at this point, so this mask is band 2.
	Imgproc.threshold(gray, mask, lumTh2, 255, Imgproc.THRESH_BINARY);
	Log.d("hope", "hope th "+ textureFactors[0] + " , " + textureFactors[1]);
	if(textureId == 1)
		Lunify(mask, textureFactors[0], textureFactors[1]);
	else if(textureId == 2)
		Linefy(mask, textureFactors[0], textureFactors[1]);
	else if(textureId == 3)
		Starfy(mask, textureFactors[0], textureFactors[1]);
	else if(textureId == 4)
		Spiralify(mask, textureFactors[0], textureFactors[1]);

	// Clears solid band-2 pixels from gray so the final lumTh1 cut selects band 1, plus any
	// textured pixel whose reduced value still exceeds lumTh1.
	Core.addWeighted(gray, 1, mask, -1 , 0, gray);	
	transform.put(0, 0, fillColors[2][2]/255);
	transform.put(1, 0, fillColors[2][1]/255);
	transform.put(2, 0, fillColors[2][0]/255);
	Core.transform(mask, color, transform);	
	Core.add(color, posterized, posterized);
	Imgproc.threshold(gray, mask, lumTh1, 255, Imgproc.THRESH_BINARY);
	Imgproc.threshold(gray, gray, lumTh1, 255, Imgproc.THRESH_TOZERO_INV);

	transform.put(0, 0, fillColors[1][2]/255);
	transform.put(1, 0, fillColors[1][1]/255);
	transform.put(2, 0, fillColors[1][0]/255);
	Core.transform(mask, color, transform);

	gray.release();
	mask.release();
	transform.release();
	Core.add(color, posterized, posterized);
	color.release();

	if (savePath != null)
		Highgui.imwrite(savePath, posterized);

	// A 400x300 poster gets b = 15 and becomes 430x330; images under 100 pixels on the shorter
	// side get the minimum of 5.
	int b = Math.max(Math.min(posterized.width() / 20, posterized.height() / 20), 5);
	Size upsize = posterized.size();
	upsize.width += 2 * b;
	upsize.height += 2 * b;
	Mat dstBorder = new Mat(upsize, posterized.type());
	// borderFillColors is read with index 2 in the blue channel, matching the fill colors; the
	// fourth component is ignored.
	dstBorder.setTo(new Scalar(borderFillColors[2], borderFillColors[1], borderFillColors[0], 0)); // set to background
	Rect rec = new Rect(b, b, (int)posterized.size().width, (int)posterized.size().height);
	Mat roi = new Mat(dstBorder, rec);
	posterized.copyTo(roi);
	posterized.release();

	// The unframed poster has been released, so only the framed copy survives and the caller must
	// release it.
	return dstBorder;
	}
}
