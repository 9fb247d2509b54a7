/*
 * Drives the poster screen's jobs through AppDriver's helpers: start-up state, loading from
 * gallery, camera and content Uris, palettes, levels, rotation, borders, textures, saving and the
 * caption screen. Most tests begin with loadPoster on the 400x300 band photo, whose four grey
 * bands map to the four HOPE colours. Results are checked on the preview bitmap, on the saved JPEG
 * in Pictures/Popster, or on toasts, dialogs and started intents. Each helper call ends in settle,
 * so rendering has finished before the checks run.
 */
package com.melvebex.popster.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * The poster screen's jobs, run from MainActivity as a user runs them.
 */
public class PosterJobsTest extends AppDriver {

	@Test
	public void startShowsTitleCanvasMenuAdAndTracker() {
		// The title sits in the action bar's custom view, in a typeface other than the default.
		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.titleFragment1);
		assertEquals("Popster", title.getText().toString());
		assertNotEquals(Typeface.DEFAULT, title.getTypeface());
		assertNotNull(activity.findViewById(R.id.drawer_layout));
		assertTrue(fragmentIn(R.id.image) instanceof MainFragment);
		assertTrue(fragmentIn(R.id.container) instanceof MenuFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.lc).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());
		// The banner is the first child of linearAd, and the application holds an app tracker.
		assertTrue(((ViewGroup) activity.findViewById(R.id.linearAd)).getChildAt(0) instanceof AdView);
		assertNotNull(((PopsterApp) activity.getApplication()).mTrackers.get(PopsterApp.TrackerName.APP_TRACKER));
	}

	@Test
	public void galleryPhotoIsPosterizedWithBorderAndOpensLevels() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		Bitmap poster = poster();
		// The band photo gives exactly the four HOPE colours, with no others.
		assertEquals(set(HOPE), colours(poster));
		// The corner pixel is HOPE[3], a border in the palette's lightest colour.
		assertEquals(HOPE[3], poster.getPixel(0, 0));
		// Loading a poster switches the tool area to the levels screen.
		assertTrue(fragmentIn(R.id.container) instanceof SettingsFragment);
	}

	@Test
	public void cameraPhotoIsReadFromItsOutputFile() throws Exception {
		menu(R.id.camera);
		// peek leaves the request queued for answer() to take.
		Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		InputStream in = new java.io.FileInputStream(photo("shot.jpg", 400, 300));
		// The photo bytes are written to the capture request's output path.
		FileOutputStream out = new FileOutputStream(output.getPath());
		in.transferTo(out);
		out.close();
		// The camera answers with no data, so the poster must come from that output file.
		answer(null);
		assertEquals(set(HOPE), colours(poster()));
	}

	@Test
	public void contentUrisGiveTheirFileOrTheirStream() throws Exception {
		File photo = photo("band.jpg", 400, 300);
		Uri media = Uri.parse("content://gallery/photos/7");
		org.robolectric.fakes.RoboCursor cursor = new org.robolectric.fakes.RoboCursor();
		cursor.setColumnNames(java.util.Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { photo.getPath() } });
		// This Uri resolves through a cursor whose DATA column holds the file path.
		shadowOf(activity.getContentResolver()).setCursor(media, cursor);
		loadPoster(media);
		assertEquals(set(HOPE), colours(poster()));

		// A photo that is not on the device is copied from its stream.
		startApp();
		Uri remote = Uri.parse("content://com.google.android.apps.photos.content/1");
		// This Uri has only a registered stream and no cursor.
		shadowOf(activity.getContentResolver()).registerInputStream(remote, new java.io.FileInputStream(photo));
		loadPoster(remote);
		assertEquals(set(HOPE), colours(poster()));
	}

	@Test
	public void pngIsReencodedAsJpeg() throws Exception {
		loadPoster(photo("band.png", 400, 300));
		assertEquals(set(HOPE), colours(poster()));
		// A PNG input is written again as original.jpg under Pictures/Popster/.original.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Popster/.original/original.jpg").isFile());
	}

	@Test
	public void unusablePathIsReported() {
		loadPoster(new File("/no/such/photo.jpg"));
		// A missing file gives a toast, and the canvas stays empty.
		assertEquals("Problem loading image", ShadowToast.getTextOfLatestToast());
		assertNull(((android.widget.ImageView) activity.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void paletteFromDatabaseRerendersAndOpensLevels() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		backToMenu();
		click(activity.findViewById(R.id.ibp), 0);
		// Four stored palettes and an add cell make five cells.
		assertEquals(5, cells().getChildCount());
		String[] titles = { "Hope", "Che", "Lennon", "Marilyn", activity.getString(R.string.add_palette) };
		for (int i = 0; i < 5; i++)
			assertEquals(titles[i], ((TextView) cells().getChildAt(i).findViewById(R.id.textView1)).getText().toString());
		cell(1);
		// Cell 1, Che, renders the poster in CHE and opens levels.
		assertEquals(set(CHE), colours(poster()));
		assertTrue(fragmentIn(R.id.container) instanceof SettingsFragment);
	}

	@Test
	public void levelsStartAtCanvasThresholdsAndRerenderOnRelease() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		SeekBar first = (SeekBar) activity.findViewById(R.id.seekBar1);
		// The first level bar starts at 50.
		assertEquals(50, first.getProgress());
		int second = count(poster(), HOPE[1]);
		first.setProgress(10);
		// setProgress alone does not render; the release callback is called by hand.
		shadowOf(first).getOnSeekBarChangeListener().onStopTrackingTouch(first);
		settle();
		// The darkest band's upper limit drops, and the second band's colour goes with it.
		assertTrue(count(poster(), HOPE[1]) < second / 4);
		click(activity.findViewById(R.id.back), 0);
		cell(0);
		// Back then cell 0 reopens levels, and the bar keeps its value of 10.
		assertEquals(10, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void customPalettesAreGatedStoredAndDeleted() throws Exception {
		click(activity.findViewById(R.id.ibp), 0);
		// Cell 4, the add cell, shows the pro-feature dialog, whose positive button opens a view
		// intent.
		cell(4);
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.proFeature), shadowOf(pro).getMessage().toString());
		press(pro, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		// Behind the gate, through the test's own call.
		PaletteFragment palettes = (PaletteFragment) fragmentIn(R.id.container);
		for (int round = 0; round < 2; round++) {
			new PaletteDialog(activity, palettes).show();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// view2 opens a second alert; its positive button accepts it.
			dialog.findViewById(R.id.view2).performClick();
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			((TextView) dialog.findViewById(R.id.editText1)).setText("Mine");
			// Both rounds save the name "Mine"; the second is refused with error_name, so one
			// palette is added.
			press(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(activity.getString(R.string.error_name), ShadowToast.getTextOfLatestToast());
		// Six cells: the four stored, "Mine" at position 4, and the add cell.
		assertEquals(6, cells().getChildCount());
		assertEquals("Mine", ((TextView) cells().getChildAt(4).findViewById(R.id.textView1)).getText().toString());

		ShadowDialog.reset();
		cells().getChildAt(3).performLongClick();
		// A long press on a stored palette (cell 3) opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		cells().getChildAt(4).performLongClick();
		// A long press on the added palette asks; positive deletes it, leaving five cells and four
		// rows in DbAccess.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, cells().getChildCount());
		assertEquals(4, new DbAccess(activity).count());
	}

	@Test
	public void rotationTurnsPreviewAndSavedPoster() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		int width = poster().getWidth(), height = poster().getHeight();
		backToMenu();
		click(activity.findViewById(R.id.ibr), 0);
		click(activity.findViewById(R.id.container), R.id.rotate_right);
		// A right turn swaps width and height.
		assertEquals(height, poster().getWidth());
		assertEquals(width, poster().getHeight());
		// Turned clockwise, the dark left band is on top.
		assertEquals(HOPE[0], poster().getPixel(height / 2, height / 10));
		assertEquals(HOPE[3], poster().getPixel(height / 2, width - height / 10));
		save(R.id.smail);
		Bitmap saved = saved();
		// The smail size adds 30 to each side length of the 300x400 turned poster here, giving
		// 330x430.
		assertEquals(330, saved.getWidth());
		assertEquals(430, saved.getHeight());
		// (165, 40) is near the top centre, in the dark band.
		assertTrue(near(saved.getPixel(165, 40), HOPE[0]));
	}

	@Test
	public void rotationLeftThenRightKeepsTheOriginalOrientation() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		backToMenu();
		click(activity.findViewById(R.id.ibr), 0);
		click(activity.findViewById(R.id.container), R.id.rotate_left);
		click(activity.findViewById(R.id.container), R.id.rotate_right);
		save(R.id.smail);
		Bitmap saved = saved();
		// Left then right cancel: the save is 430 wide again, dark band on the left.
		assertEquals(430, saved.getWidth());
		assertTrue(near(saved.getPixel(40, 165), HOPE[0]));
	}

	@Test
	public void borderFromPaletteOrPickerIsDrawnAndSaved() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		backToMenu();
		click(activity.findViewById(R.id.ibb), 0);
		// The border grid has five cells; cell 1 gives a white border.
		assertEquals(5, cells().getChildCount());
		cell(1);
		assertEquals(0xffffffff, poster().getPixel(0, 0));
		save(R.id.sweb);
		Bitmap saved = saved();
		// The saved web-size poster keeps the white border at its corner and the dark band at (40,
		// 165).
		assertTrue(near(saved.getPixel(2, 2), 0xffffffff));
		assertTrue(near(saved.getPixel(40, 165), HOPE[0]));

		// Cell 4 opens a colour picker; its positive button sets the border, here to the value of
		// HOPE[3].
		cell(4);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0xfffde5a9, poster().getPixel(0, 0));
	}

	@Test
	public void textureRerendersMiddleBandAndItsSettingsApply() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		backToMenu();
		click(activity.findViewById(R.id.ibt), 0);
		// Dots add colours beyond the four HOPE colours.
		click(activity.findViewById(R.id.container), R.id.texture_dots);
		Bitmap dots = poster();
		assertNotEquals(set(HOPE), colours(dots));
		SeekBar size = (SeekBar) activity.findViewById(R.id.seekBar1);
		assertEquals(50, size.getProgress());
		// Moving the size bar from 50 to 100 and releasing sets the first texture value to 1 and
		// renders again.
		size.setProgress(100);
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		settle();
		assertEquals(1f, ((CanvasFragment) fragmentIn(R.id.image)).getTextureTh()[0], 0);
		assertFalse(dots.sameAs(poster()));
		click(activity.findViewById(R.id.back), 0);
		click(activity.findViewById(R.id.container), R.id.texture_none);
		// texture_none returns the poster to exactly the HOPE colours.
		assertEquals(set(HOPE), colours(poster()));
	}

	@Test
	public void saveWritesRegistersScansAndShares() throws Exception {
		menu(R.id.save);
		// With no poster, save opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		loadPoster(photo("band.jpg", 400, 300));
		save(R.id.sh);
		Bitmap saved = saved();
		// The sh size saves 430x330, 30 more each way than the 400x300 photo.
		assertEquals(430, saved.getWidth());
		assertEquals(330, saved.getHeight());
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Popster")
				.listFiles((dir, name) -> name.startsWith("Popster_"))[0];
		android.database.Cursor media = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_size" }, null, null, null);
		assertTrue(media.moveToFirst());
		// The MediaStore row's size equals the file's length, so the saved file is registered.
		assertEquals(file.length(), media.getLong(0));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		assertEquals(activity.getString(R.string.gallery_saved), ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps an ACTION_SEND whose stream is the saved file's Uri.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void previewSizeSavesThePosterAsShown() throws Exception {
		loadPoster(photo("band.jpg", 400, 300));
		save(R.id.spreview);
		// The preview size saves at the preview's own width.
		assertEquals(poster().getWidth(), saved().getWidth());
	}

	@Test
	public void captionStripIsAddedBelowThePoster() throws Exception {
		drawer(2);
		// Without a poster, the caption entry only toasts.
		assertEquals(activity.getString(R.string.image_missing), ShadowToast.getTextOfLatestToast());
		loadPoster(photo("band.jpg", 400, 300));
		drawer(2);
		// The text screen is built from the intent that drawer(2) started.
		TextActivity text = org.robolectric.Robolectric.buildActivity(TextActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		android.widget.ImageView preview = (android.widget.ImageView) text.findViewById(R.id.preview);
		Bitmap before = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
		((TextView) text.findViewById(R.id.caption)).setText("HOPE");
		((ViewGroup) text.findViewById(R.id.strip_colors)).getChildAt(1).performClick();
		// Typing the caption and picking strip colour 1 redraws the preview.
		assertFalse(before.sameAs(((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap()));
		text.findViewById(R.id.save).performClick();
		click(lastDialog().getWindow().getDecorView(), R.id.smail);
		// 400x300 poster, a strip a quarter of its height, a border of 18 around both.
		Bitmap saved = saved();
		// 436 is 400 + 2 × 18.
		assertEquals(436, saved.getWidth());
		// 411 is 300 + 75 (a quarter of 300) + 2 × 18.
		assertEquals(411, saved.getHeight());
		assertTrue(near(saved.getPixel(2, 2), HOPE[3]));
		assertTrue(near(saved.getPixel(18 + 40, 18 + 150), HOPE[0]));
		int strip = 0, letters = 0;
		for (int x = 18; x < 418; x++) {
			// Row 18 + 300 + 37 runs through the middle of the 75-pixel strip.
			int pixel = saved.getPixel(x, 18 + 300 + 37);
			if (near(pixel, HOPE[1])) strip++;
			if (near(pixel, HOPE[3])) letters++;
		}
		// More than half of the 400 pixels take the strip colour, and the letters the light one.
		assertTrue(strip > 200);
		assertTrue(letters > 10);
		assertEquals(activity.getString(R.string.gallery_saved), ShadowToast.getTextOfLatestToast());
		// Saving from the text screen toasts gallery_saved and starts a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(text).getNextStartedActivity().getAction());
	}

	/**
	 * Opens the save dialog and taps the size button with that id; with no poster, the dialog
	 * never opens.
	 */
	private void save(int size) {
		menu(R.id.save);
		click(lastDialog().getWindow().getDecorView(), size);
	}
}
