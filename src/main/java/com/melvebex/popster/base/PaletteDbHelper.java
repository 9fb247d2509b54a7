package com.melvebex.popster.base;

import static com.melvebex.popster.base.Constants.COLOR_1;
import static com.melvebex.popster.base.Constants.COLOR_2;
import static com.melvebex.popster.base.Constants.COLOR_3;
import static com.melvebex.popster.base.Constants.COLOR_4;
import static com.melvebex.popster.base.Constants.COLUMN_ID;
import static com.melvebex.popster.base.Constants.PALETTE_TITLE;
import static com.melvebex.popster.base.Constants.TABLE_NAME;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the palette table. DbAccess reads column 0 as the title and columns 1 to 4 as the
 * colours, and a repeated title fails as a constraint.
 */
public class PaletteDbHelper extends SQLiteOpenHelper {

	public PaletteDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + PALETTE_TITLE + " TEXT NOT NULL UNIQUE, "
				+ COLOR_1 + " INTEGER, " + COLOR_2 + " INTEGER, " + COLOR_3 + " INTEGER, "
				+ COLOR_4 + " INTEGER, " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is only the first version.
	}
}
