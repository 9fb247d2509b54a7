/*
 * Checks the image rules of HopePosterEffect and Basics under Robolectric. Each test builds small
 * Mats by hand, runs them through the effect or helper, and reads pixels back as Bitmaps. bitmap
 * turns a BGR Mat into an ARGB bitmap for getPixel, gray reads a one-channel Mat, marked counts
 * left-half pixels that differ from a colour, and close compares two colours with a tolerance of
 * one per channel. The expected colours are the four HOPE palette entries, darkest first.
 */
package com.melvebex.opencv;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melvebex.popster.base.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the poster jobs rest on: the four luminance bands, the textures, the collage
 * arrangement, and the image helpers of Basics.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectRulesTest {

	/**
	 * The middle factors; with these, the band limits fall at 64, 128 and 192.
	 */
	private static final double[] MIDDLE = { 0.5, 0.5, 0.5 };
	private static final float[] TEXTURE = { 0.5f, 0.5f };
	private static final double[][] HOPE = Constants.ColorScheme(Constants.OBAMA);

	@Test
	public void luminanceFallsIntoFourBandsWithTheirColours() {
		// One row holding every luminance value from 0 to 255, one per column.
		Mat lum = new Mat(1, 256, CvType.CV_8UC1);
		for (int v = 0; v < 256; v++) lum.put(0, v, v);
		Bitmap poster = bitmap(HopePosterEffect.Apply(lum, MIDDLE, HOPE, null, false, 0, TEXTURE));
		int[] hope = { 0xff00324d, 0xffd71a21, 0xff71969f, 0xfffde5a9 };
		// The limits are inclusive: 64 is still in the first band and 65 is in the second, and
		// from 193 up the values are in the fourth.
		for (int v = 0; v < 256; v++) assertEquals("lum " + v, hope[v <= 64 ? 0 : v <= 128 ? 1 : v <= 192 ? 2 : 3], poster.getPixel(v, 0));

		// Raising the first factor moves the first limit: 0.75 * 128 = 96.
		poster = bitmap(HopePosterEffect.Apply(lum, new double[] { 0.75, 0.5, 0.5 }, HOPE, null, false, 0, TEXTURE));
		assertEquals(hope[0], poster.getPixel(96, 0));
		assertEquals(hope[1], poster.getPixel(97, 0));
	}

	@Test
	public void borderIsTheLightestColourOrTheChosenOne() {
		Mat lum = new Mat(new Size(200, 100), CvType.CV_8UC1, new Scalar(0));
		Bitmap poster = bitmap(HopePosterEffect.Apply(lum, MIDDLE, HOPE, null, true, 0, TEXTURE));
		// A 5 px frame of the lightest colour on each side: 200 + 2 x 5 = 210.
		assertEquals(210, poster.getWidth());
		assertEquals(0xfffde5a9, poster.getPixel(4, 50));
		// Column 5 is the first image pixel, and luminance 0 lies in the darkest band.
		assertEquals(0xff00324d, poster.getPixel(5, 50));
		poster = bitmap(HopePosterEffect.Apply(lum, MIDDLE, HOPE, Constants.IntToRGB(0xff123456), null, 0, TEXTURE));
		assertEquals(0xff123456, poster.getPixel(0, 0));
	}

	@Test
	public void texturesMarkOnlyTheMiddleBandAndGrowWithTheirSize() {
		// Left half in the third band, right half in the first.
		Mat lum = new Mat(new Size(200, 200), CvType.CV_8UC1, new Scalar(30));
		// Under MIDDLE, 160 lies in the third band and 30 in the first.
		for (int y = 0; y < 200; y++) for (int x = 0; x < 100; x++) lum.put(y, x, 160);
		for (int texture = Constants.TEXTURE_DOTS; texture <= Constants.TEXTURE_SPIRALS; texture++) {
			Bitmap small = bitmap(HopePosterEffect.Apply(lum, MIDDLE, HOPE, null, false, texture, new float[] { 0.2f, 0.5f }));
			Bitmap large = bitmap(HopePosterEffect.Apply(lum, MIDDLE, HOPE, null, false, texture, new float[] { 1f, 0.5f }));
			// Counts the left-half pixels that are not the third-band colour, that is, the
			// texture's marks.
			int marks = marked(small, 0xff71969f), moreMarks = marked(large, 0xff71969f);
			assertTrue("texture " + texture, marks > 0);
			assertTrue("texture " + texture, moreMarks > marks);
			// Every seventh pixel of the right half must stay the darkest colour, so the texture
			// touches no other band.
			for (int y = 0; y < 200; y += 7) for (int x = 100; x < 200; x += 7)
				assertTrue("texture " + texture, close(large.getPixel(x, y), 0xff00324d));
		}
	}

	@Test
	public void collageTilesLandWhereTheLayoutsShowThem() {
		// Each row is { tile count, rows, columns }; six tiles, for example, go in 2 rows of 3.
		int[][] grids = { { 2, 1, 2 }, { 3, 1, 3 }, { 4, 2, 2 }, { 6, 2, 3 }, { 9, 3, 3 } };
		for (int[] grid : grids) {
			Mat[] tiles = new Mat[grid[0]];
			// Tile i is told apart by its blue channel, i x 25; Scalar takes BGR order.
			for (int i = 0; i < tiles.length; i++) tiles[i] = new Mat(new Size(40, 30), CvType.CV_8UC3, new Scalar(i * 25, 0, 0));
			Bitmap collage = bitmap(HopePosterEffect.GeneratePopster(tiles, grid[0]));
			assertEquals(40 * grid[2], collage.getWidth());
			assertEquals(30 * grid[1], collage.getHeight());
			for (int i = 0; i < tiles.length; i++)
				assertEquals("layout " + grid[0] + " tile " + i, i * 25, Color.blue(collage.getPixel(i % grid[2] * 40 + 20, i / grid[2] * 30 + 15)));
		}
		// A count with no layout, such as 5, gives null.
		assertNull(HopePosterEffect.GeneratePopster(new Mat[5], 5));
	}

	@Test
	public void captionStripsGoBelowTheImageInsideTheirBorder() {
		int[] hope = { 0xff00324d, 0xffd71a21, 0xff71969f, 0xfffde5a9 };
		// A collage caption has no border: 400x300 and a strip a quarter of its height.
		Bitmap collage = bitmap(Basics.AddTextCollage(new Mat(new Size(400, 300), CvType.CV_8UC3, new Scalar(0, 0, 0)), "HOPE", hope, null, 1, 3));
		assertEquals(400, collage.getWidth());
		// 300 + 300 / 4 = 375.
		assertEquals(375, collage.getHeight());
		assertEquals(Color.BLACK, collage.getPixel(395, 295));
		// Strip colour index 1 fills the strip's left edge.
		assertEquals(hope[1], collage.getPixel(2, 372));
		// A chosen border of 18 goes round both.
		Bitmap bordered = bitmap(Basics.AddTextBorder(new Mat(new Size(400, 300), CvType.CV_8UC3, new Scalar(0, 0, 0)), "HOPE", hope, null, 1, 3, 0xff123456));
		// 400 + 2 x 18 = 436 and 375 + 2 x 18 = 411.
		assertEquals(436, bordered.getWidth());
		assertEquals(411, bordered.getHeight());
		assertEquals(0xff123456, bordered.getPixel(2, 2));
		assertEquals(Color.BLACK, bordered.getPixel(18 + 395, 18 + 295));
		assertEquals(hope[1], bordered.getPixel(20, 18 + 372));
	}

	@Test
	public void imageHelpersReadChannelsAndColourSpaces() {
		Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// A red bitmap read back as BGR has 255 in channel 2 and 0 in channel 0.
		Mat bgr = Basics.GetMatFromBitmap(red);
		assertEquals(255, gray(Basics.GetChannel(bgr, null, 2)));
		assertEquals(0, gray(Basics.GetChannel(bgr, null, 0)));
		// Pure red gives hue 0, HLS lightness 128 (half of 255, rounded), full saturation, and Lab
		// L 136 on OpenCV's 0 to 255 scale.
		assertEquals(0, gray(Basics.Hue(bgr, null)));
		assertEquals(128, gray(Basics.HLSLightness(bgr, null)));
		assertEquals(255, gray(Basics.Saturation(bgr, null)));
		assertEquals(136, gray(Basics.LabLuminance(bgr, null)));

		Mat text = Basics.TestText();
		assertEquals(3000, text.width());
		Bitmap shown = bitmap(text);
		// The test image's background equals the darkest HOPE colour, 0xff00324d, and over 1000
		// left-half pixels differ from it.
		assertEquals(Color.rgb(0, 50, 77), shown.getPixel(10, 10));
		assertTrue(marked(shown, Color.rgb(0, 50, 77)) > 1000);
	}

	@Test
	public void rotationTurnsTheFileAndItsView() throws Exception {
		File file = File.createTempFile("turn", ".png");
		Mat image = new Mat(new Size(40, 30), CvType.CV_8UC3, new Scalar(0, 0, 0));
		// A one-value put fills only channel 0, so the 5x5 corner block is blue.
		for (int y = 0; y < 5; y++) for (int x = 0; x < 5; x++) image.put(y, x, 255);
		Highgui.imwrite(file.getPath(), image);
		// A quarter turn clockwise takes the top left corner to the top right.
		assertEquals(255, Color.blue(bitmap(Basics.rotateMat(image, 90)).getPixel(27, 2)));
		assertEquals(255, Color.blue(bitmap(Basics.rotateMat(image, -90)).getPixel(2, 37)));

		// Reads the file and returns it turned, as a bitmap 30 wide.
		Bitmap view = Basics.RotateView(file.getPath(), 90);
		assertEquals(30, view.getWidth());
		assertEquals(255, Color.blue(view.getPixel(27, 2)));
		// Turns the shown bitmap a further quarter: it is 40 wide again, with the block now at the
		// bottom right.
		Bitmap both = Basics.RotateView(view, file.getPath(), 90);
		assertEquals(40, both.getWidth());
		assertEquals(255, Color.blue(both.getPixel(37, 27)));
		// A width of 40 holds both for a file left as written and for one turned twice.
		assertEquals(40, Highgui.imread(file.getPath(), Highgui.CV_LOAD_IMAGE_COLOR).width());
	}

	@Test
	public void cropKeepsTheOpaqueArea() {
		Bitmap bmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		// A fully transparent bitmap has no opaque area and gives null.
		assertNull(Basics.CropBitmapTransparency(bmp));
		// An opaque block in columns 5 to 14 and rows 7 to 26, so the crop is 10x20.
		for (int y = 7; y < 27; y++) for (int x = 5; x < 15; x++) bmp.setPixel(x, y, Color.BLUE);
		Bitmap cropped = Basics.CropBitmapTransparency(bmp);
		assertEquals(10, cropped.getWidth());
		assertEquals(20, cropped.getHeight());
	}

	private static Bitmap bitmap(Mat mat) {
		Mat rgba = new Mat(mat.size(), CvType.CV_8UC3);
		// cvtColor allocates rgba as four channels, the layout that matToBitmap copies into an
		// ARGB_8888 bitmap.
		Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_BGR2RGBA);
		Bitmap bmp = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(rgba, bmp);
		return bmp;
	}

	private static int gray(Mat mat) {
		Bitmap bmp = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat, bmp);
		// matToBitmap copies a one-channel Mat into all three colour channels, so red gives the
		// gray value.
		return Color.red(bmp.getPixel(0, 0));
	}

	/** Pixels of the left half that are not the colour. */
	private static int marked(Bitmap bmp, int colour) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth() / 2; x++) if (bmp.getPixel(x, y) != colour) n++;
		return n;
	}

	private static boolean close(int a, int b) {
		// Compares the blue, green and red bytes and ignores alpha, allowing a difference of 1 in
		// each.
		for (int shift = 0; shift < 24; shift += 8) if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 1) return false;
		return true;
	}
}
