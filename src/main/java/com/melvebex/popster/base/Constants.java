/*
 * Shared keys, ids and static helpers for the app. The palette table and column names are used by
 * DbAccess. IntToRGB and IntArrayToRGB turn packed color ints into per-channel 0–255 doubles, and
 * ColorScheme gives the same 4×3 shape for built-in presets. The rest registers a saved JPEG with
 * the media provider, picks a bitmap downsampling factor, and opens an email draft to support.
 */
package com.melvebex.popster.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public final class Constants
{
	// Palette names
	public static final int	OBAMA			= 0;
	public static final int	CHE				= 1;
	public static final int	LENNON			= 2;
	public static final int	MARILYN			= 3;
	/**
	 * ColorScheme has no case for this value, so it yields an all-zero scheme.
	 */
	public static final int PREVIEW			= 4;

	// Menu menu
	public static final int	ID_GALLERY		= 0;
	public static final int ID_CAMERA		= 1;
	public static final int ID_SAVE			= 3;
	public static final int ID_SHARE		= 4;
	public static final int ID_ROTATE		= 5;
	public static final int ID_PALETTE		= 6;
	public static final int ID_ABOUT		= 7;
	public static final int ID_RATE			= 8;

	public static final int SIZE_MAIL		= 0;
	public static final int SIZE_WEB		= 1;
	public static final int SIZE_HIGH		= 2;
	public static final int SIZE_FULL		= 3;

	public static final int TEXTURE_NONE    = 0;
	public static final int TEXTURE_DOTS    = 1;
	public static final int TEXTURE_LINES    = 2;
	public static final int TEXTURE_STARS    = 3;
	public static final int TEXTURE_SPIRALS = 4;

	// Parameters keys
	public static final String	TABLE_NAME			= "Palette";
	public static final String	COLUMN_ID			= "_id";
	public static final String	PALETTE_TITLE		= "_title";
	public static final String	COLOR_1				= "_color1";
	public static final String	COLOR_2				= "_color2";
	public static final String	COLOR_3				= "_color3";
	public static final String	COLOR_4				= "_color4";

	public static final String	BORDER_COLOR		= "border_color";
	public static final String	CUSTOM_BORDER		= "custom_border";
	public static final String	FULL_PATH			= "full_path";
	public static final String	TEXTURE_TH			= "texture_th";
	public static final String	COLORS				= "colors";
	public static final String	COLLAGE_SIZE		= "collage_size";

	public static final String	CODE				= "code";
	public static final String	LEVELS				= "levels";

	public static final String	TEXTURE				= "texture";

	public static final String	ROTATION			= "rotation";

	public static final String	VALUES				= "values";

	// Custom codes
	public static final int		TYPE_ORIGINAL		= 0;
	public static final int		TYPE_VIEW			= 1;
	public static final int		TYPE_OUTPUT			= 2;
	public static final int		TYPE_VIEW_NO_BORDER	= 3;

	public static final int		DB_VERSION			= 1;

	public static final String	EXTRA_PATH			= "no_border";

	public static final boolean	WITH_LOG			= false;

	/**
	 * Only indices 0–3 of colors are read. Extra entries are ignored; fewer than four throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static double[][] IntArrayToRGB(int[] colors)
	{
		double[][] rgb = new double[4][3];

		double[] r1 = IntToRGB(colors[0]);
		double[] r2 = IntToRGB(colors[1]);
		double[] r3 = IntToRGB(colors[2]);
		double[] r4 = IntToRGB(colors[3]);

		rgb[0] = r1;
		rgb[1] = r2;
		rgb[2] = r3;
		rgb[3] = r4;

		return rgb;
	}
	
	/**
	 * Alpha in the top byte is dropped. For example, 0xFF00324D gives {0, 50, 77}.
	 */
	public static double[] IntToRGB(int col)
	{
		double[] result = new double[3];

		result[0] = (col >> 16) & 0x000000FF; // R
		result[1] = (col >> 8) & 0x000000FF; // G
		result[2] = (col >> 0) & 0x000000FF; // B

		return result;
	}

	/**
	 * The rows match, in order, the four colors BorderFragment seeds for each preset; for example,
	 * row 0 of case 0 is #00324d. Any index without a case, such as PREVIEW, returns the 4×3 array
	 * still all zero.
	 */
	public static double[][] ColorScheme(int selectedPalette)
	{
		double[][] out = new double[4][3];
		switch (selectedPalette)
		{
		case OBAMA:
			out[0][0] = 0.0;
			out[0][1] = 50.0;
			out[0][2] = 77.0;
			out[1][0] = 215.0;
			out[1][1] = 26.0;
			out[1][2] = 33.0;
			out[2][0] = 113.0;
			out[2][1] = 150.0;
			out[2][2] = 159.0;
			out[3][0] = 253.0;
			out[3][1] = 229.0;
			out[3][2] = 169.0;
			break;
		case CHE:
			out[0][0] = 0.0;
			out[0][1] = 0.0;
			out[0][2] = 0.0;
			out[1][0] = 255.0;
			out[1][1] = 0.0;
			out[1][2] = 0.0;
			out[2][0] = 255.0;
			out[2][1] = 0.0;
			out[2][2] = 0.0;
			out[3][0] = 255.0;
			out[3][1] = 255.0;
			out[3][2] = 255.0;
			break;
		case LENNON:
			out[0][0] = 140.0;
			out[0][1] = 7.0;
			out[0][2] = 81.0;
			out[1][0] = 255.0;
			out[1][1] = 26.0;
			out[1][2] = 22.0;
			out[2][0] = 247.0;
			out[2][1] = 213.0;
			out[2][2] = 63.0;
			out[3][0] = 217.0;
			out[3][1] = 205.0;
			out[3][2] = 217.0;
			break;
		case MARILYN:
			out[0][0] = 0.0;
			out[0][1] = 0.0;
			out[0][2] = 0.0;
			out[1][0] = 215.0;
			out[1][1] = 78.0;
			out[1][2] = 104.0;
			out[2][0] = 255.0;
			out[2][1] = 205.0;
			out[2][2] = 85.0;
			out[3][0] = 254.0;
			out[3][1] = 207.0;
			out[3][2] = 161.0;
			break;

		default:
			break;
		}

		return out;
	}

	/**
	 * Registers an already written file with the external images provider; the file itself is not
	 * written here. BUCKET_ID is the hash of the lowercased parent path, so images in one folder
	 * share a bucket. pathname must have a parent directory, or parent is null. The provider takes
	 * no file path (_data) from the app: the media scan that follows every save ties the file to
	 * the gallery.
	 */
	public static void SaveToGallery(String pathname, Context context)
	{
		ContentValues values = new ContentValues();

		values.put(Images.Media.TITLE, "Popster");
		values.put(Images.Media.DISPLAY_NAME, "Popster.jpg");
		values.put(Images.Media.DESCRIPTION, "Melvebex");
		values.put(Images.Media.MIME_TYPE, "image/jpeg");

		values.put(Images.Media.ORIENTATION, 0);

		File f = new File(pathname);
		File parent = f.getParentFile();
		String path = parent.toString().toLowerCase(Locale.getDefault());
		String name = parent.getName().toLowerCase(Locale.getDefault());
		values.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
		values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
		// File.length() returns 0 when the file does not exist, so a wrong path records a zero
		// size rather than failing.
		values.put("_size", f.length());

		ContentResolver c = context.getContentResolver();
		c.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * This needs options.outWidth and outHeight filled, normally by a bounds-only decode. Example:
	 * 4000×3000 against 1000×1000 gives width ratio 4 and height ratio 3, so 4 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// When the image already fits in both dimensions, the factor stays 1 and no downsampling
		// happens.
		if (height > reqHeight || width > reqWidth)
		{
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the larger ratio as inSampleSize value
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Only the "EMail-subject" key is read; if it is missing, the subject extra is null.
	 * ACTION_SENDTO with a mailto URI opens a mail app, and startActivity throws
	 * ActivityNotFoundException if none is installed.
	 */
	public static void sendEmail(final Context ctx, HashMap<String, String> keys)
	{
		String email = ctx.getResources().getString(R.string.melvebex_support_email);
		String caption = keys.get("EMail-subject");
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, caption);
		ctx.startActivity(emailIntent);
	}
}
