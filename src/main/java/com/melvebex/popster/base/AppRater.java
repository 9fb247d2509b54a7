package com.melvebex.popster.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app. Rating opens the app's store page; the other buttons close the
 * dialog.
 */
public class AppRater {

	public static void showRateDialog(final Context context) {
		new AlertDialog.Builder(context)
		.setTitle(R.string.rate)
		.setMessage(R.string.rate_message)
		.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(context.getString(R.string.google_play_url))));
			}
		})
		.setNeutralButton(R.string.rate_later, null)
		.setNegativeButton(R.string.rate_never, null)
		.show();
	}
}
