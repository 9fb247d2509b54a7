/*
 * Stores and reads four-color palettes, keyed by title, in an SQLite table opened through
 * PaletteDbHelper. Insert failures are reported to the user with a short toast instead of being
 * thrown, so callers see no error.
 */
package com.melvebex.popster.base;

import static com.melvebex.popster.base.Constants.COLOR_1;
import static com.melvebex.popster.base.Constants.COLOR_2;
import static com.melvebex.popster.base.Constants.COLOR_3;
import static com.melvebex.popster.base.Constants.COLOR_4;
import static com.melvebex.popster.base.Constants.DB_VERSION;
import static com.melvebex.popster.base.Constants.PALETTE_TITLE;
import static com.melvebex.popster.base.Constants.TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.melvebex.util.Log;

/**
 * addPalette, deletePalette, count and getPalette each open the database and close it before
 * returning, so callers need not call open() first.
 */
public class DbAccess
{
	private PaletteDbHelper	mHelper;
	private SQLiteDatabase	mDb;
	private Context	mContext;

	public DbAccess(Context ctx)
	{
		mContext = ctx;
		mHelper = new PaletteDbHelper(ctx, TABLE_NAME, null, DB_VERSION);
	}

	/**
	 * This only sets mDb; every other method gets and sets mDb again itself.
	 */
	public void open() throws SQLException
	{
		mDb = mHelper.getWritableDatabase();
	}

	public void close()
	{
		mHelper.close();
	}

	/**
	 * The colors are stored as packed ints. If the insert fails, the row is not added, a toast
	 * shows, and the database is still closed.
	 */
	public void addPalette(String name, int c1, int c2, int c3, int c4)
	{
		mDb = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLOR_1, c1);
		values.put(COLOR_2, c2);
		values.put(COLOR_3, c3);
		values.put(COLOR_4, c4);
		values.put(PALETTE_TITLE, name);

		try
		{
			mDb.insertOrThrow(TABLE_NAME, null, values);
		}
		catch (Exception e)
		{
			Log.d("db", "cause " + e.getMessage());
			// A constraint violation means the title already exists
			if (e instanceof SQLiteConstraintException)
			{
				Toast.makeText(mContext, mContext.getString(R.string.error_name), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(mContext, mContext.getString(R.string.error_db), Toast.LENGTH_SHORT).show();
			}
		}
		mDb.close();
	}

	public void deletePalette(String name)
	{
		mDb = mHelper.getWritableDatabase();

		mDb.delete(TABLE_NAME, PALETTE_TITLE + " = ?", new String[] { name });

		mDb.close();
	}

	/**
	 * The count is taken by loading every row with a plain SELECT, not with COUNT(*).
	 */
	public int count()
	{
		String query = "SELECT  * FROM " + TABLE_NAME;
		mDb = mHelper.getWritableDatabase();
		Cursor cursor = mDb.rawQuery(query, null);
		int count = cursor.getCount();
		mDb.close();
		cursor.close();
		return count;
	}

	/**
	 * Rows come back in plain SELECT order, so position is an index into that order. A position at
	 * or beyond the row count returns null. Column 0 is read as the title and columns 1–4 as the
	 * colors, which Palette takes colors first.
	 */
	public Palette getPalette(int position)
	{
		Palette result = null;

		mDb = mHelper.getWritableDatabase();

		String query = "SELECT  * FROM " + TABLE_NAME;
		Cursor cursor = mDb.rawQuery(query, null);
		if (cursor.getCount() > position)
		{
			cursor.moveToPosition(position);
			String ptitle = cursor.getString(0);
			result = new Palette(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), ptitle);
		}
		cursor.close();
		mDb.close();

		return result;
	}
}
