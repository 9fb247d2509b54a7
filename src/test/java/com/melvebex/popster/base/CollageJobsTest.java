/*
 * Drives the collage jobs through AppDriver's helpers: drawer entry 1 opens the collage screen, a
 * layout cell gives four slots, and photos reach the slots through the gallery answer and the crop
 * step. The palette, rotate, border, save and caption jobs then run on the tiles. fourSlots and
 * fullCollage build the starting state the tests share. Each test checks slot backgrounds, toasts
 * or the saved JPEG, the JPEG with near's tolerance of 40 per channel. Every helper call ends in
 * settle, so background work is done before each assertion.
 */
package com.melvebex.popster.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The collage jobs, run from MainActivity's drawer.
 */
public class CollageJobsTest extends AppDriver {

	/**
	 * The four slot ids of the four-slot layout; fourSlots asserts that iv4 exists and iv5 does
	 * not, so this array matches the layout.
	 */
	private static final int[] SLOTS = { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4 };

	@Test
	public void firstPhotoFillsEverySlotThenOnlyTheSelectedOne() throws Exception {
		fourSlots();
		File bands = photo("band.jpg", 400, 300);
		// Tapping an empty slot opens the load dialog; its checkbox starts checked, and on this
		// first load the photo goes to every slot.
		click(activity.findViewById(R.id.iv1), 0);
		View load = lastDialog().getWindow().getDecorView();
		assertTrue(((CheckBox) load.findViewById(R.id.checkBox)).isChecked());
		click(load, R.id.lgallery);
		answer(new Intent().setData(Uri.fromFile(bands)));
		// crop writes the centred square of the 400x300 photo, so 300x300 from x = 50, to the
		// output Uri and answers; the slot gets that square.
		crop();
		// containsAll only asks that every pixel be a HOPE colour, not that all four colours
		// survive the crop.
		assertTrue(set(HOPE).containsAll(colours(slot(R.id.iv1))));
		// sameAs compares pixels, so after the first load all four slots hold the same tile.
		for (int slot : SLOTS) assertTrue(slot(R.id.iv1).sameAs(slot(slot)));

		// The slot now in use takes the next photo alone, and the palette acts on it alone.
		click(activity.findViewById(R.id.iv2), 0);
		// The tapped slot becomes selected, and the menu's gallery entry below loads into that
		// slot.
		assertTrue(activity.findViewById(R.id.iv2).isSelected());
		menu(R.id.gallery);
		answer(new Intent().setData(Uri.fromFile(photo("other.png", 300, 300))));
		crop();
		backToMenu();
		// ibp opens the palette grid; cell 1 is the second stored palette, whose colours are CHE.
		click(activity.findViewById(R.id.ibp), 0);
		cell(1);
		assertEquals(set(CHE), colours(slot(R.id.iv2)));
		// Only the selected slot takes the new palette; iv1 keeps HOPE and iv3 still matches iv1.
		assertTrue(set(HOPE).containsAll(colours(slot(R.id.iv1))));
		assertTrue(slot(R.id.iv1).sameAs(slot(R.id.iv3)));
	}

	@Test
	public void savedCollageCombinesTilesAsShown() throws Exception {
		fullCollage();
		menu(R.id.save);
		click(lastDialog().getWindow().getDecorView(), R.id.smail);
		Bitmap saved = saved();
		// 760 is two 380-pixel tiles per side with no border between them.
		assertEquals(760, saved.getWidth());
		assertEquals(760, saved.getHeight());
		// Slot 2, top right, was rotated a half turn: its light band is on its left.
		assertTrue(near(saved.getPixel(20, 190), HOPE[0]));
		// x = 400 is 20 pixels into the top-right tile, which was turned by fullCollage, so the
		// light band shows there.
		assertTrue(near(saved.getPixel(380 + 20, 190), HOPE[3]));
		assertTrue(near(saved.getPixel(20, 380 + 190), HOPE[0]));
		assertTrue(near(saved.getPixel(380 + 20, 380 + 190), HOPE[0]));
	}

	@Test
	public void emptySlotStopsSaveAndText() throws Exception {
		fourSlots();
		menu(R.id.save);
		click(lastDialog().getWindow().getDecorView(), R.id.smail);
		// With all slots empty, saving only toasts image_missing.
		assertEquals(activity.getString(R.string.image_missing), ShadowToast.getTextOfLatestToast());
		// Cleared so the next check sees only the toast from the caption entry.
		ShadowToast.reset();
		drawer(2);
		assertEquals(activity.getString(R.string.image_missing), ShadowToast.getTextOfLatestToast());
		// The caption job starts no activity while a slot is empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void borderOfTheSelectedSlotAndCaptionGoBelowTheCombinedCollage() throws Exception {
		fullCollage();
		backToMenu();
		click(activity.findViewById(R.id.ibb), 0);
		// Cell 1 of the border grid gives a white border, and only the selected slot iv2 takes it.
		cell(1);
		assertEquals(0xffffffff, slot(R.id.iv2).getPixel(0, 0));
		// iv1 keeps no border: its corner is still the dark left band.
		assertEquals(HOPE[0], slot(R.id.iv1).getPixel(0, 0));
		drawer(2);
		// The text screen is built from the intent that drawer(2) started.
		TextCollageActivity text = Robolectric.buildActivity(TextCollageActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		((EditText) text.findViewById(R.id.caption)).setText("HOPE");
		((ViewGroup) text.findViewById(R.id.strip_colors)).getChildAt(1).performClick();
		text.findViewById(R.id.save).performClick();
		click(lastDialog().getWindow().getDecorView(), R.id.smail);
		// Tiles of 380 with borders of 19, a strip a quarter of the collage, a border of 27.
		Bitmap saved = saved();
		// 836 is 2 × (380 + 2 × 19); 54 adds two outer borders of 27.
		assertEquals(836 + 54, saved.getWidth());
		// 209 is 836 / 4, the strip under the combined tiles.
		assertEquals(836 + 209 + 54, saved.getHeight());
		assertTrue(near(saved.getPixel(2, 2), HOPE[3]));
		// x = 27 + 418 + 5 falls inside the 19-pixel white border of the top-right tile.
		assertTrue(near(saved.getPixel(27 + 418 + 5, 27 + 200), 0xffffffff));
		// x = 27 + 19 + 20 is past the top-left tile's border, in its dark band, which has no
		// white border.
		assertTrue(near(saved.getPixel(27 + 19 + 20, 27 + 200), HOPE[0]));
		int strip = 0, letters = 0;
		for (int x = 27; x < 27 + 836; x++) {
			// Row 27 + 836 + 104 runs through the middle of the 209-pixel strip.
			int pixel = saved.getPixel(x, 27 + 836 + 104);
			if (near(pixel, HOPE[1])) strip++;
			if (near(pixel, HOPE[3])) letters++;
		}
		// More than half of the 836 pixels take the strip colour, and the letters add the light
		// colour.
		assertTrue(strip > 418);
		assertTrue(letters > 20);
		// Saving from the text screen starts a further activity.
		assertNotNull(shadowOf(text).getNextStartedActivity());
	}

	/** The drawer's collage, then the four-slot layout from the collage layouts. */
	private void fourSlots() {
		// Drawer entry 1 puts CollageFragment in the image container and shows the collage bar lc.
		drawer(1);
		assertTrue(fragmentIn(R.id.image) instanceof CollageFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lc).getVisibility());
		click(activity.findViewById(R.id.ibc), 0);
		// The layout grid holds five cells, and cell 2 is the four-slot layout.
		assertEquals(5, cells().getChildCount());
		cell(2);
		assertNotNull(activity.findViewById(R.id.iv4));
		assertNull(activity.findViewById(R.id.iv5));
	}

	/** Four slots of the band photo, the second turned a half turn. */
	private void fullCollage() throws Exception {
		fourSlots();
		// The first load fills all four slots, as the checked box in the first test shows.
		click(activity.findViewById(R.id.iv1), 0);
		click(lastDialog().getWindow().getDecorView(), R.id.lgallery);
		answer(new Intent().setData(Uri.fromFile(photo("band.jpg", 400, 300))));
		crop();
		// Selecting iv2 makes it the only slot the rotation below turns.
		click(activity.findViewById(R.id.iv2), 0);
		backToMenu();
		click(activity.findViewById(R.id.ibr), 0);
		click(activity.findViewById(R.id.container), R.id.rotate_right);
		// Two right turns give the half turn that savedCollageCombinesTilesAsShown checks.
		click(activity.findViewById(R.id.container), R.id.rotate_right);
	}

	private Bitmap slot(int id) {
		// Tiles are read from each ImageView's background, not its drawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getBackground()).getBitmap();
	}
}
