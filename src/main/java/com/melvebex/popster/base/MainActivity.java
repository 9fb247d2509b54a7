/*
 * Hosts the editor screen: a navigation drawer, a canvas fragment in the image container, and tool
 * panels swapped into the lower container. Child fragments call back through the listener
 * interfaces it implements. It forwards their edits (rotation, palette, thresholds, border,
 * texture) to the canvas fragment and chooses the next panel. Every panel switch goes through
 * loadFragment, which tags each fragment with its section name, so navigateBack and
 * onImageSelected can find the current panel by tag. The canvas fragment must register through
 * onCanvasFragmentLoaded before any forwarding call reaches it.
 */
package com.melvebex.popster.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melvebex.util.Log;

public class MainActivity extends FragmentActivity implements MenuFragment.OnMenuFragmentListener
, NavigationDrawerFragment.NavigationDrawerCallbacks,  PaletteFragment.OnPaletteSelectedListener
, RotateFragment.OnRotateListener , SettingsFragment.OnSettingsListener, CollageLayoutFragment.OnCollageSelectedListener
,BorderFragment.OnBorderSelectedListener,TextureFragment.OnMenuTextureListener, TextureSettingsFragment.OnTextureSettingsListener{
	private static final String TAG = "MainActivity";
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Set by onCanvasFragmentLoaded and dereferenced directly by every forwarding method, so the
	 * canvas fragment has to report in before panels or drawer actions use it.
	 */
	private CanvasFragment mCanvasFragment;
	/**
	 * Kept so the canvas threshold can be pushed into the settings panel when that panel reports
	 * it has loaded.
	 */
	private SettingsFragment mSettingsFragment;
	/**
	 * Custom back arrow: hidden while the menu panel is showing, and made visible for every other
	 * panel loaded without the back stack.
	 */
	private ImageButton mBackBtn;



	public void onCanvasFragmentLoaded(CanvasFragment fragment){
		mCanvasFragment=fragment;
	}

	/**
	 * Seeds the new settings panel's slider from the canvas fragment's current threshold, so this
	 * relies on mCanvasFragment already being set.
	 */
	public void onSettingsFragmentLoaded(SettingsFragment settingsFragment){
		mSettingsFragment=settingsFragment;
		mSettingsFragment.setProgress(mCanvasFragment.getTh());
	}

	/**
	 * Same seeding as for the settings panel, using the canvas fragment's texture thresholds.
	 */
	public void onTextureSettingsFragmentLoaded(TextureSettingsFragment fragment){
		fragment.setProgress(mCanvasFragment.getTextureTh());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The action bar shows a custom title view with a bundled font instead of its default
		// title text.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.custom_title, null);
		Typeface tf = Typeface.createFromAsset(getAssets(), "nevis.ttf");
		((TextView) v.findViewById(R.id.titleFragment1)).setText(R.string.app_name);
		((TextView) v.findViewById(R.id.titleFragment1)).setTypeface(tf);
		getActionBar().setCustomView(v);

		// The drawer fragment comes from the platform fragment manager, while every tool panel
		// goes through the support fragment manager.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout)); 

		// The arrow walks the panel hierarchy through navigateBack rather than the activity's back
		// handling. It starts hidden because the first panel is the menu.
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateBack();
			}
		});
		mBackBtn.setVisibility(View.GONE);
		// The banner is built in code and added to the ad container only when the application
		// reports ads enabled. Otherwise the container is collapsed so it takes no space.
		if(((PopsterApp)getApplication()).hasAds()){
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");

			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("YOUR_TEST_DEVICE_ID")
			.build();

			LinearLayout layout1 = (LinearLayout)findViewById(R.id.linearAd);
			layout1.addView(adView);
			adView.loadAd(adRequest);
		}else{
			findViewById(R.id.linearAd).setVisibility(View.GONE);
		}

		((PopsterApp) getApplication()).getTracker(PopsterApp.TrackerName.APP_TRACKER);


		// Opens with the menu and no arguments, so MenuFragment reads COLLAGE as false and hides
		// its collage button.
		loadFragment(FragmentSection.MENU, null,R.id.container);
	}

	/**
	 * Back-arrow navigation keyed on which tagged panel is in the container. From the menu it uses
	 * the activity's plain back handling, which skips the exit prompt in onBackPressed. From
	 * settings it returns to the palette list, from texture settings to the texture list, and from
	 * the collage layout picker to the menu in collage mode. From any other panel it returns to
	 * the plain menu.
	 */
	private void navigateBack() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentByTag(FragmentSection.MENU.name(this)) != null){
			super.onBackPressed();
		} else if (fragmentManager.findFragmentByTag(FragmentSection.SETTINGS.name(this)) != null){
			loadFragment(FragmentSection.PALETTE, null,R.id.container);
		} else if (fragmentManager.findFragmentByTag(FragmentSection.TEXTURE_SETTINGS.name(this)) != null){
			loadFragment(FragmentSection.TEXTURE, null,R.id.container);
		} else if (fragmentManager.findFragmentByTag(FragmentSection.COLLAGE_LAYOUT.name(this)) != null){
			Bundle bundle = new Bundle();
			bundle.putBoolean("COLLAGE", true);
			// COLLAGE stays true because the layout picker is reachable only from the menu's
			// collage button, which appears only in collage mode.
			loadFragment(FragmentSection.MENU, bundle,R.id.container);
		}else{
			loadFragment(FragmentSection.MENU, null,R.id.container);
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back asks for confirmation. Only OK runs the default back behaviour; cancel
		// just closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this,android.R.style.Theme_Dialog);
		alert.setTitle(R.string.exit);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MainActivity.super.onBackPressed();
			}
		});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alert.show();
	}

	/**
	 * Loads a fragment into the given container, animated unless it is the menu or added to the back stack.
	 */
	public void loadFragment(FragmentSection section, Bundle extras, boolean popToRoot, boolean addToBackStack,int res) {
		// A missing bundle becomes an empty one, so section.build is never handed null.
		if (extras == null) {
			extras = new Bundle();
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// Clear the full back stack.
		while (popToRoot && fragmentManager.popBackStackImmediate()) {}

		// Back-stack entries are named after the section. This path leaves the back arrow's
		// visibility unchanged.
		if(addToBackStack){
			fragmentManager.beginTransaction()
			.addToBackStack(section.name(this))
			.replace(res, section.build(extras),section.name(this))
			.commit();

		} else {
			// The menu is the root panel: it swaps in without animation and hides the arrow, while
			// every other panel slides in and shows it.
			if(section== FragmentSection.MENU){
				fragmentManager.beginTransaction()
				.replace(res,section.build(extras),section.name(this))
				.commit();
				if (mBackBtn != null) mBackBtn.setVisibility(View.GONE);
			}else{
				fragmentManager.beginTransaction()
				.setCustomAnimations(android.R.anim.slide_in_left,  android.R.anim.slide_out_right)
				.replace(res,section.build(extras),section.name(this))
				.commit();
				if (mBackBtn != null) mBackBtn.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Loads a fragment after clearing the back stack, without adding it to the back stack.
	 */
	public void loadFragment(FragmentSection section, Bundle extras,int res) {
		loadFragment(section, extras, /* popToRoot */ true, /* addToBackStack */ false,res);
	}

	/**
	 * Section selected in navigation menu.
	 */
	@Override
	public void onNavigationDrawerSectionSelected(FragmentSection section) {
		// RATE, ABOUT and TEXT run an action without changing panels. MAIN and COLLAGE replace the
		// image area, then reset the tool panel to the menu with the matching COLLAGE flag. Any
		// other section replaces only the image area.
		if(section==FragmentSection.RATE){
			AppRater.showRateDialog(this);
		}else if(section==FragmentSection.ABOUT){
			showInfo();
		}else if(section==FragmentSection.TEXT){
			mCanvasFragment.addText();
		}else if(section==FragmentSection.MAIN){
			// Two separate loads, one per container, each clearing the back stack and committing
			// its own transaction.
			loadFragment(section, null,R.id.image);
			Bundle bundle = new Bundle();
			bundle.putBoolean("COLLAGE", false);
			loadFragment(FragmentSection.MENU, bundle,R.id.container);
		}else if(section==FragmentSection.COLLAGE){
			loadFragment(section, null,R.id.image);
			Bundle bundle = new Bundle();
			bundle.putBoolean("COLLAGE", true);
			loadFragment(FragmentSection.MENU, bundle,R.id.container);
		}else{
			loadFragment(section, null,R.id.image);
		}
	}


	@Override
	public void onPaletteSelected(int[] colors) {
		// Colours reach the canvas first. The settings panel then opens and is seeded from the
		// canvas threshold in onSettingsFragmentLoaded.
		mCanvasFragment.onPalette(colors);
		loadFragment(FragmentSection.SETTINGS, null,R.id.container);
	}

	/**
	 * About dialog with a linked credit line, two buttons that open store pages of other apps, and
	 * an OK button that dismisses it.
	 */
	public void showInfo() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
		dialog.setContentView(R.layout.about_layout);
		dialog.setTitle(R.string.about);
		dialog.setCanceledOnTouchOutside(true);

		TextView yukuku = (TextView)dialog.findViewById(R.id.textView11);
		yukuku.setText(Html.fromHtml("<a href='http://code.google.com/p/android-color-picker'>Yukuku</a>"));
		// LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the
		// link renders but does nothing.
		yukuku.setMovementMethod(LinkMovementMethod.getInstance());

		Button dialogButton = (Button) dialog.findViewById(R.id.button1);
		// open the store page of another app
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvebex.iou"));
				startActivity(intent);
			}
		});

		Button dialogButton2 = (Button) dialog.findViewById(R.id.button2);
		// open the store page of another app
		dialogButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvebex.videomatic"));
				startActivity(intent);
			}
		});

		Button ibok = (Button)dialog.findViewById(R.id.btOk);
		ibok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});



		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Log.d(TAG,"screen "+displaymetrics.widthPixels);
		// Narrow screens (480 px wide or less) get a fixed size of the screen minus margins, e.g.
		// 480x800 gives 430x700. Wider screens let the dialog wrap its content.
		if(displaymetrics.widthPixels <= 480 ) {
			dialog.getWindow().setLayout(displaymetrics.widthPixels-50, displaymetrics.heightPixels-100);
		} else {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();

	}

	@Override
	public void onRotate(int rotate) {
		mCanvasFragment.rotate(rotate);
	}

	@Override
	public void onSettings(double[] th) {
		mCanvasFragment.onSettings(th);
	}

	@Override
	public void onMenuFragment(int button) {
		// Indices come from MenuFragment: 0 rotate, 1 palette, 2 collage layout, 3 border, 4
		// texture. Any other value is ignored.
		if(button==0){
			loadFragment(FragmentSection.ROTATE, null,R.id.container);
		}else if(button==1){
			loadFragment(FragmentSection.PALETTE, null,R.id.container);
		}else if(button==2){
			loadFragment(FragmentSection.COLLAGE_LAYOUT, null,R.id.container);
		}else if(button==3){
			loadFragment(FragmentSection.BORDER, null,R.id.container);
		}else if(button==4){
			loadFragment(FragmentSection.TEXTURE, null,R.id.container);
		}
	}

	/**
	 * When an image is chosen, reloads whichever threshold panel is open so it is rebuilt and
	 * re-seeded from the canvas. If texture settings is open but the canvas has no texture
	 * thresholds, it falls back to the texture list. With any other panel nothing changes.
	 */
	public void onImageSelected(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentByTag(FragmentSection.SETTINGS.name(this)) != null){
			loadFragment(FragmentSection.SETTINGS, null,R.id.container);
		}else if(fragmentManager.findFragmentByTag(FragmentSection.TEXTURE_SETTINGS.name(this)) != null){

			if(mCanvasFragment.getTextureTh()!=null)
				loadFragment(FragmentSection.TEXTURE_SETTINGS, null,R.id.container);
			else
				loadFragment(FragmentSection.TEXTURE, null,R.id.container);

		}
	}

	@Override
	public void OnCollageSelected(int size) {
		Bundle bundle = new Bundle();
		bundle.putInt("SIZE", size);
		loadFragment(FragmentSection.COLLAGE, bundle,R.id.image);
	}

	@Override
	public void OnBorderSelected(int color) {
		mCanvasFragment.onBorder(color);
	}

	/**
	 * After an image loads, the settings panel is shown and seeded from the canvas threshold.
	 */
	public void onImageLoaded(){
		loadFragment(FragmentSection.SETTINGS, null,R.id.container);
	}

	@Override
	public void onMenuTexture(int opt) {
		// The canvas receives every option, including the none option, before the panel is chosen.
		mCanvasFragment.onTextureSelected(opt);
		// TEXTURE_NONE opens no settings screen.
		if(opt!=Constants.TEXTURE_NONE) loadFragment(FragmentSection.TEXTURE_SETTINGS, null,R.id.container);
	}

	@Override
	public void onTextureSettings(float[] th) {
		mCanvasFragment.onTextureSettings(th);
	}

}
