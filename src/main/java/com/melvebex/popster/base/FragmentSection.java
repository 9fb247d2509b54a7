/*
 * Lists the app's sections, each with a title string and two icons. valueOf(int) maps a list
 * position to a section, and build creates that section's fragment and attaches the given
 * arguments.
 */
package com.melvebex.popster.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public enum FragmentSection
{	
	MAIN(R.string.app_name, R.drawable.ic_launcher, R.drawable.ic_launcher),
	COLLAGE(R.string.collage, R.drawable.collage, R.drawable.collage),
	COLLAGE_LAYOUT(R.string.collage, R.drawable.collage, R.drawable.collage),
	BORDER(R.string.open_border, R.drawable.border, R.drawable.border),
	MENU(R.string.menu_title, R.drawable.rotate, R.drawable.rotate),
	TEXTURE(R.string.texture, R.drawable.texture, R.drawable.texture),
	TEXTURE_SETTINGS(R.string.dots, R.drawable.texture, R.drawable.texture),
	ROTATE(R.string.rotate, R.drawable.rotate, R.drawable.rotate),
	PALETTE(R.string.open_palette, R.drawable.color, R.drawable.color),
	SETTINGS(R.string.edit, R.drawable.color, R.drawable.color),
	TEXT(R.string.text, R.drawable.edit, R.drawable.edit),
	ABOUT(R.string.about, R.drawable.info, R.drawable.info),
	RATE(R.string.rate, R.drawable.star, R.drawable.star),
	/**
	 * Integer.MIN_VALUE is not a resource id, so name(ctx) on this constant would throw
	 * Resources.NotFoundException.
	 */
	UNKNOWN(Integer.MIN_VALUE, Integer.MIN_VALUE, R.drawable.ic_launcher);
	
	/**
	 * Cached because Enum.values() returns a new copy on each call.
	 */
	private static FragmentSection[] values = FragmentSection.values();
	/**
	 * For every constant except UNKNOWN, this equals iconId.
	 */
	public final int gridIconId;
	public final int iconId;
	private final int nameId;
	
	FragmentSection(int nameId, int gridIconId, int iconId)
	{
		this.gridIconId = gridIconId;
		this.iconId = iconId;
		this.nameId = nameId;
	}
	
	public String name(Context ctx) {
        return ctx.getString(nameId);
    }
	
	/**
	 * Position 0 is excluded as well as out-of-range values. For example, valueOf(3) gives BORDER,
	 * while valueOf(0) and valueOf(14) both give UNKNOWN.
	 */
	public static FragmentSection valueOf(int position) {
        return (position > 0 && position < values.length) ? values[position]
            : UNKNOWN;
    }
	
    public Fragment build(Bundle args) {
        Fragment fragment;
        
        // TEXT, ABOUT, RATE and UNKNOWN have no case, so they fall to the default and build a
        // MainFragment.
        switch (this) {
        case MAIN:
        	fragment = new MainFragment();
            break;
        case COLLAGE: 
        	fragment = new CollageFragment();
            break;
        case COLLAGE_LAYOUT: 
        	fragment = new CollageLayoutFragment();
            break;
        case TEXTURE: 
        	fragment = new TextureFragment();
            break;
        case TEXTURE_SETTINGS: 
        	fragment = new TextureSettingsFragment();
            break;
        case MENU: 
        	fragment = new MenuFragment();
            break;
        case ROTATE: 
        	fragment = new RotateFragment();
            break;
        case SETTINGS: 
        	fragment = new SettingsFragment();
            break;
        case PALETTE: 
        	fragment = new PaletteFragment();
            break;
        case BORDER: 
        	fragment = new BorderFragment();
            break;
        default: 
        	fragment = new MainFragment();
        }
        fragment.setArguments(args);
        
        return fragment;
    }
    
}
