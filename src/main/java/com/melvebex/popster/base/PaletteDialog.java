/*
 * Builds a dialog for creating a palette from four colour swatches and a title field. Tapping a
 * swatch opens an AmbilWarna colour picker; confirming it repaints that swatch and updates the
 * matching colour field. The dialog's OK button passes the four current colours and the typed
 * title to the listener. The cancel button and cancelling by back both report onCancel. The dialog
 * is built once in the constructor and appears only when show is called.
 */
package com.melvebex.popster.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.melvebex.util.Log;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PaletteDialog { 
	private Context mContext;
	protected OnPaletteListener listener;
	private EditText mTitle;
	private View mEdit1;
	private View mEdit2;
	private View mEdit3;
	private View mEdit4;
	/**
	 * These defaults are what OK returns if no picker was confirmed.
	 */
	private int mColor1;
	private int mColor2;
	private int mColor3;
	private int mColor4;
	private AlertDialog dialog;

	public PaletteDialog(Context context, OnPaletteListener listener) {
		this.mContext=context;
		this.listener=listener;
		mColor1=Color.parseColor("#00324d");
		mColor2=Color.parseColor("#d71a21");
		mColor3=Color.parseColor("#71969f");
		mColor4=Color.parseColor("#fde5a9");
		
		final View view = LayoutInflater.from(context).inflate(R.layout.palette, null);
		mTitle = (EditText)view.findViewById(R.id.editText1);
		mEdit1 = view.findViewById(R.id.view1);
		mEdit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each swatch passes its slot index, 0 to 3, so the picker result lands in the
				// matching colour field.
				editColor(view.findViewById(R.id.view1), Color.parseColor("#00324d"),0);				
			}
		});
		mEdit2 = view.findViewById(R.id.view2);
		mEdit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editColor(view.findViewById(R.id.view2), Color.parseColor("#d71a21"),1);				
			}
		});
		mEdit3 = view.findViewById(R.id.view3);
		mEdit3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editColor(view.findViewById(R.id.view3),  Color.parseColor("#71969f"),2);				
			}
		});

		mEdit4 = view.findViewById(R.id.view4);
		mEdit4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editColor(view.findViewById(R.id.view4),  Color.parseColor("#fde5a9"),3);				
			}
		});

		dialog = new AlertDialog.Builder(context, R.style.Theme_Transparent)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The listener may be null, in which case OK just closes the dialog. Colours are
				// read at OK time, so they include every picker confirmed before it.
				if (PaletteDialog.this.listener != null) {
					PaletteDialog.this.listener.onOk(mColor1,mColor2,mColor3,mColor4,mTitle.getText().toString());
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) listener.onCancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) listener.onCancel();
			}
		})
		.create();
		// Zero spacing places the custom view flush against the dialog's edges.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setTitle(R.string.new_palette);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.setIcon(R.drawable.color);

	}

	/**
	 * Opens a picker seeded with initColor. Confirming paints the given view and stores the colour
	 * by pos; a pos outside 0 to 3 only paints. Cancelling changes nothing.
	 */
	public void editColor(final View view,int initColor, final int pos) {		
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, initColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				view.setBackgroundColor(color);
				if(pos==0) mColor1=color;
				else if(pos==1) mColor2=color;
				else if(pos==2) mColor3=color;
				else if(pos==3) mColor4=color;

				Log.d(getClass().getName(),"color  "+color+" pos "+pos);
			}
		});
		dialog.show();
	}

	/**
	 * Must be called to display the dialog, since construction alone shows nothing.
	 */
	public void show(){
		dialog.show();
	}

	public interface OnPaletteListener{
		void onOk(int color1, int color2, int color3, int color4, String title);
		void onCancel();
	}
}
