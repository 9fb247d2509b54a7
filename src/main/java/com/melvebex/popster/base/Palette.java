/*
 * Plain holder for a named four-colour palette; getIntColors returns the colours in slot order as
 * a new array on each call.
 */
package com.melvebex.popster.base;

public class Palette {
	public int mColor1;
	public int mColor2;
	public int mColor3;
	public int mColor4;
	public String mTitle;
	
	public Palette(int color1, int color2, int color3, int color4, String title){
		this.mColor1=color1;
		this.mColor2=color2;
		this.mColor3=color3;
		this.mColor4=color4;
		this.mTitle=title;
	}

	public int[] getIntColors() {
		int[] colors = new int[]{
				mColor1,
				mColor2,
				mColor3,
				mColor4
		};
		return colors;
	}
}
