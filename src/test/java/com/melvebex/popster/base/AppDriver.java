package com.melvebex.popster.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as a user does: MainActivity started from the manifest, taps on its views,
 * photos handed over as Android hands them over. Background work runs when settle() says so.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	protected static final int[] HOPE = { 0xff00324d, 0xffd71a21, 0xff71969f, 0xfffde5a9 };
	protected static final int[] CHE = { 0xff000000, 0xffff0000, 0xffff0000, 0xffffffff };

	protected final PausedExecutorService background = new PausedExecutorService();
	protected MainActivity activity;

	@Before
	public void startApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(background);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	/** Runs the queued background work and the main looper until both are idle. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A photo of four upright bands, dark to light, so that each band takes one palette colour. */
	protected File photo(String name, int width, int height) throws Exception {
		int[] gray = { 30, 100, 160, 230 };
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int g = gray[x * 4 / width];
				pixels[y * width + x] = 0xff000000 | g << 16 | g << 8 | g;
			}
		Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		File file = new File(activity.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	protected Fragment fragmentIn(int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	protected Dialog lastDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the view with that id under root, or root itself for id 0. */
	protected void click(View root, int id) {
		(id == 0 ? root : root.findViewById(id)).performClick();
		settle();
	}

	/** The cells of the grid on screen. */
	protected ViewGroup cells() {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gridview)).getChildAt(0);
	}

	/** Presses the title bar's back button until the tool menu shows. */
	protected void backToMenu() {
		while (!(fragmentIn(R.id.container) instanceof MenuFragment)) click(activity.findViewById(R.id.back), 0);
	}

	protected void press(android.app.AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	protected void cell(int position) {
		click(cells().getChildAt(position), 0);
	}

	protected void menu(int item) {
		shadowOf(activity).clickMenuItem(item);
		settle();
	}

	/** Answers the activity started last for a result, as the gallery answers with a picked Uri. */
	protected void answer(Intent data) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		settle();
	}

	/** Picks an entry of the navigation drawer: 0 poster, 1 collage, 2 text, 3 about, 4 rate. */
	protected void drawer(int position) {
		android.widget.ListView list = (android.widget.ListView) activity.getFragmentManager()
				.findFragmentById(R.id.navigation_drawer).getView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Does what the crop screen does when the user accepts: the centred square, at the output. */
	protected void crop() throws Exception {
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		Bitmap source = BitmapFactory.decodeFile(request.getData().getPath());
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		square.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		answer(new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output));
	}

	/** Taps the empty canvas and picks the photo from the gallery. */
	protected void loadPoster(File photo) {
		loadPoster(Uri.fromFile(photo));
	}

	protected void loadPoster(Uri photo) {
		click(fragmentIn(R.id.image).getView(), R.id.imageView);
		click(lastDialog().getWindow().getDecorView(), R.id.lgallery);
		answer(new Intent().setData(photo));
	}

	protected Bitmap poster() {
		return ((BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	protected static Set<Integer> colours(Bitmap bmp) {
		Set<Integer> set = new HashSet<Integer>();
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth(); x++) set.add(bmp.getPixel(x, y));
		return set;
	}

	protected static int count(Bitmap bmp, int colour) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++)
			for (int x = 0; x < bmp.getWidth(); x++) if (bmp.getPixel(x, y) == colour) n++;
		return n;
	}

	protected static Set<Integer> set(int... colours) {
		Set<Integer> set = new HashSet<Integer>();
		for (int c : colours) set.add(c);
		return set;
	}

	/** The poster saved last under Pictures/Popster. */
	protected Bitmap saved() {
		File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Popster")
				.listFiles((dir, name) -> name.startsWith("Popster_") && name.endsWith(".jpg"));
		assertEquals(1, files.length);
		return BitmapFactory.decodeFile(files[0].getPath());
	}

	/** Whether a pixel is near a colour, as JPEG keeps it. */
	protected static boolean near(int pixel, int colour) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((pixel >> shift & 0xff) - (colour >> shift & 0xff)) > 40) return false;
		return true;
	}
}
