/*
 * Drives the drawer's About and Rate entries, the title bar's back button, the system back button
 * and Constants.sendEmail through AppDriver's helpers. Activities started by the app are read with
 * getNextStartedActivity, which takes them off the queue in start order, so two calls in a row see
 * two separate intents.
 */
package com.melvebex.popster.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drawer's About and Rate, the back buttons, and the support mail.
 */
public class NavigationJobsTest extends AppDriver {

	@Test
	public void aboutCreditsThePickerLinksTwoStorePagesAndCloses() {
		drawer(3);
		Dialog about = lastDialog();
		CharSequence credit = ((TextView) about.findViewById(R.id.textView11)).getText();
		// The credit line carries exactly one link span.
		assertEquals(1, ((Spanned) credit).getSpans(0, credit.length(), URLSpan.class).length);
		about.findViewById(R.id.button1).performClick();
		about.findViewById(R.id.button2).performClick();
		// The two presses above leave two started intents, and each points to a Play Store page.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));
		click(about.findViewById(R.id.btOk), 0);
		// btOk dismisses the About dialog.
		assertFalse(about.isShowing());
	}

	@Test
	public void rateOpensTheStorePage() {
		drawer(4);
		// Rate's positive button opens the store page named by google_play_url.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(activity.getString(R.string.google_play_url), store.getDataString());
		drawer(4);
		AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button only dismisses; nothing is started.
		press(later, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(later.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backButtonGoesUpOneLevel() {
		View back = activity.findViewById(R.id.back);
		click(activity.findViewById(R.id.ibp), 0);
		// The back button is hidden at the tool menu and shows once a tool is open.
		assertEquals(View.VISIBLE, back.getVisibility());
		// Palette cell 0 opens the levels screen, one level below the palette grid.
		cell(0);
		assertTrue(fragmentIn(R.id.container) instanceof SettingsFragment);
		click(back, 0);
		assertTrue(fragmentIn(R.id.container) instanceof PaletteFragment);
		click(back, 0);
		assertTrue(fragmentIn(R.id.container) instanceof MenuFragment);
		// Back at the menu, the button hides again.
		assertEquals(View.GONE, back.getVisibility());

		click(activity.findViewById(R.id.ibt), 0);
		// A texture choice opens its settings, and back returns to the texture list, not the menu.
		click(activity.findViewById(R.id.container), R.id.texture_dots);
		assertTrue(fragmentIn(R.id.container) instanceof TextureSettingsFragment);
		click(back, 0);
		assertTrue(fragmentIn(R.id.container) instanceof TextureFragment);

		drawer(1);
		click(activity.findViewById(R.id.ibc), 0);
		click(back, 0);
		// From the collage layouts or the rotate tools, back returns to a screen where the collage
		// bar lc still shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lc).getVisibility());
		click(activity.findViewById(R.id.ibr), 0);
		click(back, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lc).getVisibility());

		click(back, 0);
		// A back press at the top level finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void systemBackAsksBeforeLeaving() {
		activity.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// System back opens a dialog titled with the exit string instead of leaving at once.
		assertEquals(activity.getString(R.string.exit), shadowOf(ask).getTitle().toString());
		// Negative keeps the app open; positive below finishes it.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void supportMailGoesToTheSupportAddressWithTheSubject() {
		HashMap<String, String> keys = new HashMap<String, String>();
		// sendEmail reads the subject from the "EMail-subject" key.
		keys.put("EMail-subject", "Popster question");
		Constants.sendEmail(activity, keys);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mailto target is the support address string, read from the Uri's scheme-specific
		// part.
		assertEquals(activity.getString(R.string.melvebex_support_email), mail.getData().getSchemeSpecificPart());
		assertEquals("Popster question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
