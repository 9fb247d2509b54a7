package com.melvebex.popster.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvebex.opencv.Basics;
import com.melvebex.opencv.HopePosterEffect;
import com.melvebex.util.Log;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class CollageFragment extends CanvasFragment implements OnClickListener
{
	private final static String TAG = "CollageFragment";
	
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 300;
    private final static int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 400;  
    /**
     * Preference key holding the latest TYPE_ORIGINAL path, written before the camera starts so
     * onActivityResult can recover it even if the fields were lost meanwhile.
     */
    private final static String KEY_CAMERA_C = "CameraPhotoPathC";  
    /**
     * Preference key for the selected slot's current photo path; there is one key for all slots,
     * so each write replaces the value stored for whichever slot was selected before.
     */
    private final static String KEY_PATH_1 = "CurrentPhotoPath1";
    
    /**
     * Number of slots, read from the SIZE argument in onCreateView; every per-slot array below is
     * allocated with this length.
     */
    private int mSize;
	/**
	 * Each view's tag is its slot index, which onClick uses to find the tapped slot.
	 */
	ImageView mImgView[];
	private LinearLayout mPreview;
	/**
	 * Display-size, filtered bitmap per slot; null means the slot has no photo yet, which makes
	 * onClick open the load dialog and makes addText and PhotoProcessor refuse to run.
	 */
	private Bitmap mViewBmp[];
	/**
	 * Slot index that every callback, loadPhoto and PhotoFiltering act on; it starts at 0 to match
	 * the view selected in onCreateView.
	 */
	private int mSelected = 0;
	/**
	 * Full-size, cropped source file per slot; PhotoProcessor reads it again to render each slot
	 * at the output size.
	 */
	private String mCurrentPhotoPath[];
	/**
	 * Per-slot path in .temp reserved by getOutputMediaFile(TYPE_VIEW_NO_BORDER) and handed to
	 * HopePosterEffect and Basics calls as the borderless view image.
	 */
	private String mViewNoBorderPath[];	
	/**
	 * Accumulated rotation per slot in degrees, kept in 0..359 by rotate() and applied to the
	 * full-size render on save.
	 */
	private int[] mRotation;
	/**
	 * Cached result of HopePosterEffect.PrecalculateLum per slot; null forces PhotoFiltering to
	 * compute it again from the current view bitmap.
	 */
	private Mat[] mLum;
	/**
	 * Three filter thresholds per slot, each starting at 0.5 and reset to 0.5 whenever the slot's
	 * palette changes.
	 */
	private double[][] mTh;
	private float[][] mTextureTh;
	/**
	 * Palette per slot in the form HopePosterEffect.Apply takes; onPalette recomputes it from
	 * mIntArray.
	 */
	private double[][][] mColors;
	private int[] mBorderColor;
	private int[] mTexture;
	/**
	 * Four ARGB palette colours per slot; onPalette compares a new palette against it entry by
	 * entry and addText sends it on.
	 */
	private int[][] mIntArray;
	
    /**
     * Set by getOutputMediaFile(TYPE_OUTPUT); PhotoProcessor.onPostExecute treats an empty value
     * as a failed save.
     */
    private String mOutPhotoPath = "";  
    private int mOutSize = Constants.SIZE_MAIL;
    /**
     * Becomes true on the first onBorder call and makes every later filter or render use the
     * border colour for all slots; nothing in this class sets it back to false.
     */
    private boolean mCustomBorder = false;
    /**
     * When true, the next successful PhotoFiltering copies the selected slot's result into every
     * other slot and then clears the flag; the checkbox in the load dialog can set it again.
     */
    private boolean mSameForAll = true;
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "onActivityCreated()");
		
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView()");

		View rootView;
		// getArguments() must be non-null here; the SIZE value chooses one of the collage layouts
		// below.
		mSize = this.getArguments().getInt("SIZE", 2);
		mImgView = new ImageView[mSize];		
		if(mSize==2)
		{
			rootView = inflater.inflate(R.layout.fragment_collage2, container, false);
			mImgView[0] = (ImageView) rootView.findViewById(R.id.iv1);
			mImgView[1] = (ImageView) rootView.findViewById(R.id.iv2);			
		}
		if(mSize==3)
		{
			rootView = inflater.inflate(R.layout.fragment_collage3, container, false);
			mImgView[0] = (ImageView) rootView.findViewById(R.id.iv1);
			mImgView[1] = (ImageView) rootView.findViewById(R.id.iv2);
			mImgView[2] = (ImageView) rootView.findViewById(R.id.iv3);
		}
		else if(mSize==4)
		{
			rootView = inflater.inflate(R.layout.fragment_collage4, container, false);
			mImgView[0] = (ImageView) rootView.findViewById(R.id.iv1);
			mImgView[1] = (ImageView) rootView.findViewById(R.id.iv2);
			mImgView[2] = (ImageView) rootView.findViewById(R.id.iv3);
			mImgView[3] = (ImageView) rootView.findViewById(R.id.iv4);
		}		
		else if(mSize==6)
		{
			rootView = inflater.inflate(R.layout.fragment_collage6, container, false);
			mImgView[0] = (ImageView) rootView.findViewById(R.id.iv1);
			mImgView[1] = (ImageView) rootView.findViewById(R.id.iv2);
			mImgView[2] = (ImageView) rootView.findViewById(R.id.iv3);
			mImgView[3] = (ImageView) rootView.findViewById(R.id.iv4);
			mImgView[4] = (ImageView) rootView.findViewById(R.id.iv5);
			mImgView[5] = (ImageView) rootView.findViewById(R.id.iv6);
		}
		else if(mSize==9)
		{
			rootView = inflater.inflate(R.layout.fragment_collage9, container, false);
			mImgView[0] = (ImageView) rootView.findViewById(R.id.iv1);
			mImgView[1] = (ImageView) rootView.findViewById(R.id.iv2);
			mImgView[2] = (ImageView) rootView.findViewById(R.id.iv3);
			mImgView[3] = (ImageView) rootView.findViewById(R.id.iv4);
			mImgView[4] = (ImageView) rootView.findViewById(R.id.iv5);
			mImgView[5] = (ImageView) rootView.findViewById(R.id.iv6);
			mImgView[6] = (ImageView) rootView.findViewById(R.id.iv7);
			mImgView[7] = (ImageView) rootView.findViewById(R.id.iv8);
			mImgView[8] = (ImageView) rootView.findViewById(R.id.iv9);
		}
		else
		{
			rootView = inflater.inflate(R.layout.fragment_collage2, container, false);
			mImgView[0] = (ImageView) rootView.findViewById(R.id.iv1);
			mImgView[1] = (ImageView) rootView.findViewById(R.id.iv2);
		}
		// Container of all slot views; its drawing cache is captured for the preview save and for
		// addText.
		mPreview = (LinearLayout) rootView.findViewById(R.id.preview);

		// The tag ties each view to its index so one listener serves every slot.
		for (int i=0; i < mSize; i++)
		{
			mImgView[i].setTag(i);
			mImgView[i].setOnClickListener(this);
		}
		// Every per-slot array shares index order with mImgView, so index i in any of them always
		// means the same slot.
		mViewNoBorderPath = new String[mSize];		
		mCurrentPhotoPath = new String[mSize];	
		mViewBmp = new Bitmap[mSize];
		mRotation = new int[mSize];
		mLum = new Mat[mSize];
		mTh = new double[mSize][3];
		mColors = new double[mSize][][];
		mIntArray = new int[mSize][4];
		mBorderColor = new int[mSize];
		mTexture = new int[mSize];
		mTextureTh= new float[mSize][2];
		
		for (int i=0; i < mSize; i++)
		{
			// Each slot starts with no texture and with both texture thresholds at 0.5.
			mTexture[i]=Constants.TEXTURE_NONE;
		}
		for (int i=0; i < mSize; i++)
		{
			mTextureTh[i][0]=0.5f;
			mTextureTh[i][1]=0.5f;
		}
		for (int i=0; i < mSize; i++)
		{
			mIntArray[i][0] = 0xff00324d;
			mIntArray[i][1] = 0xffd71a21;
			mIntArray[i][2] = 0xff71969f;
			mIntArray[i][3] = 0xfffde5a9;
		}
		for (int i=0; i < mSize; i++)
		{
			// The default border colour is the same value as the fourth default palette entry.
			mBorderColor[i] = 0xfffde5a9;
		}
		
		for (int i=0; i < mSize; i++)
		{
			// mColors starts from a preset scheme; onPalette replaces it with the RGB form of the
			// chosen palette.
			mColors[i] = Constants.ColorScheme(Constants.OBAMA);
		}
		for (int i=0; i<mSize; i++)
		{
			for (int j=0; j<3; j++)
				mTh[i][j]=0.5;
		}
		for (int i=0; i < mSize; i++)
		{
			for (int j=0; j<3; j++)
			{
				Log.d(TAG, "th i,j "+i+","+j+" "+mTh[i][j]);
			}				
		}		
		
		// Highlights slot 0 to match the initial mSelected.
		mImgView[0].setSelected(true);

		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	private void loadPhoto()
	{		
        BitmapFactory.Options options = new BitmapFactory.Options();
	    // Only the image dimensions are read here, so no pixels are decoded before the sample size
	    // is chosen.
	    options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath[mSelected], options);
		
		// PNG sources are read with imread in colour mode, which yields three channels, and
		// written again as a JPEG under a fresh .original name; the slot then points to that JPEG.
		if(mCurrentPhotoPath[mSelected].endsWith("png"))
		{
			Log.d(TAG, "PNG ");
			getOutputMediaFile(Constants.TYPE_ORIGINAL);
			Mat src = Highgui.imread(mCurrentPhotoPath[mSelected], Highgui.CV_LOAD_IMAGE_COLOR);
			Highgui.imwrite(mCameraPhotoPath, src);								
		
			mCurrentPhotoPath[mSelected] = mCameraPhotoPath;
			SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
			settings.edit().putString(KEY_PATH_1, mCurrentPhotoPath[mSelected]).commit();
		}
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Target size is half the screen divided by 1.2, so a 1080x1920 screen gives scr_w 540 and
		// scr_h 960, and the sample size is chosen against 450x800.
		int scr_h = metrics.heightPixels/2;
		int scr_w = metrics.widthPixels/2;
	    Log.d(TAG, "loadPhoto w "+options.outWidth+" h "+options.outHeight);
	    Log.d(TAG, "Screen w "+scr_w+" h "+scr_h);
		int scale = Constants.calculateInSampleSize(options, (int)(scr_w/1.2), (int)(scr_h/1.2));		
		Log.d(TAG, "scale "+scale);
		
		// The bitmap is decoded at the chosen sample size, so the view image stays small while the
		// full-size file is kept for saving.
		mViewBmp[mSelected] = Basics.LoadBitmap(mCurrentPhotoPath[mSelected], scale);
								
		Log.d(TAG, "view w: "+mViewBmp[mSelected].getWidth()+" h: "+mViewBmp[mSelected].getHeight());
		
		// Only reserves a new .temp path for this slot's borderless view; nothing is written to it
		// here.
		getOutputMediaFile(Constants.TYPE_VIEW_NO_BORDER);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        
		Log.d(TAG, "onActivityResult");	
		
		// Camera and gallery results end by starting Crop on the same file, so a successful crop
		// arrives here and continues the load for the selected slot.
		if (requestCode == Crop.REQUEST_CROP)
		{
			Log.d(TAG, "onActivityResult crop");
			if (resultCode == Activity.RESULT_OK)
			{							
				Log.d(TAG, "onActivityResult crop 1");
				loadPhoto();

				// The cached luminance belongs to the slot's previous photo, so it is released and
				// cleared to make PhotoFiltering compute it from the new bitmap.
				if(mLum[mSelected]!=null)
				{
					mLum[mSelected].release();
					mLum[mSelected]=null;		
				}
				new PhotoFiltering().execute();
			}
			else
			{
				Log.d(TAG, "error!!!");	
				Toast.makeText(getActivity(), "Problem loading image", Toast.LENGTH_SHORT).show();		
			}
		}
			
	    if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) 
	    {
	        if (resultCode == Activity.RESULT_OK)
	        {          	        
	        	SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	  		  	// The path is read back from preferences, where getOutputMediaFile(TYPE_ORIGINAL) stored it
	  		  	// before the camera started. That way it survives if the process was restarted
	  		  	// while the camera app ran.
	  		  	mCameraPhotoPath = settings.getString(KEY_CAMERA_C, "");	        	
	        	Log.d(TAG, "onActivityResult "+mCurrentPhotoPath+" camera: "+mCameraPhotoPath);
				// The camera wrote to the EXTRA_OUTPUT path given in loadFromCamera, so that file
				// becomes the slot's source.
				mCurrentPhotoPath[mSelected] = mCameraPhotoPath;
				settings.edit().putString(KEY_PATH_1, mCurrentPhotoPath[mSelected]).commit();
				
				Log.d(TAG, "from camera "+mCurrentPhotoPath);
		        Uri outPic = Uri.fromFile(new File(mCurrentPhotoPath[mSelected]));
		        // Input and output are the same Uri, so the square crop overwrites the camera file
		        // in place.
		        Crop.of(outPic, outPic).asSquare().start(getActivity(), this);		
	        }
	    }
	    else if (requestCode == GALLERY_IMAGE_ACTIVITY_REQUEST_CODE)
	    {
	        if (resultCode == Activity.RESULT_OK)
	        {
	            // A RESULT_OK from the picker is expected to carry data with the chosen content
	            // Uri.
	            Uri uri = data.getData();
	            
	            if (uri != null && uri.toString().length() != 0)
	            {
					// This is only a placeholder; it is replaced by the copied file's path once
					// the copy succeeds, and the slot's earlier path comes back if it fails.
					String previous = mCurrentPhotoPath[mSelected];
					mCurrentPhotoPath[mSelected] = uri.toString();

					try {
						// The picked content is copied into a file under .original so Crop, OpenCV
						// and later saves can all use a plain file path.
						InputStream is = getActivity().getContentResolver().openInputStream(uri);
						BufferedInputStream reader = new BufferedInputStream(is);
						
			    		Uri outputFileUri = getOutputMediaFile(Constants.TYPE_ORIGINAL);				
						BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outputFileUri.getPath()));

						// Bytes are copied 1 KB at a time until read returns -1 at the end of the
						// stream.
						byte[] buf = new byte[1024];
						int len;
						while((len = reader.read(buf)) > 0)
						{
						    outStream.write(buf, 0, len);
						}
						// Closing the buffered output stream flushes its remaining bytes, which
						// must happen before the file is checked and cropped.
						is.close();
						outStream.close();	
						
						// mCameraPhotoPath was set by getOutputMediaFile(TYPE_ORIGINAL) above, so this is
						// the file just written.
						mCurrentPhotoPath[mSelected] = mCameraPhotoPath;
						
						File file = new File(mCurrentPhotoPath[mSelected]);
						if (!file.exists())
						{
							Toast.makeText(getActivity(), "Problem loading image", Toast.LENGTH_SHORT).show();	    				
		    				return;
						}
					}
						catch (FileNotFoundException e)
					{		    			
						mCurrentPhotoPath[mSelected] = previous;
						Toast.makeText(getActivity(), "Problem loading image", Toast.LENGTH_SHORT).show();
						return;
					}
						
					catch (IOException e)
					{
						mCurrentPhotoPath[mSelected] = previous;
						Toast.makeText(getActivity(), "Problem loading image", Toast.LENGTH_SHORT).show();
						return;
					}					
					
					SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
					// Stored only after the copy succeeded, so a failed copy leaves the saved path
					// untouched.
					settings.edit().putString(KEY_PATH_1, mCurrentPhotoPath[mSelected]).commit();
					
					Log.d(TAG, "from gallery "+mCurrentPhotoPath[mSelected]);
					Uri outPic = Uri.fromFile(new File(mCurrentPhotoPath[mSelected]));
					Crop.of(outPic, outPic).asSquare().start(getActivity(), this);							            		            	
	            }
	            else
	            {
	            	Log.e(TAG, "uri NULL");
	            }
	        }
	    }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();		
	    Log.d(TAG, "onDestroy");	    
	    // Bitmaps are recycled and Mats released per slot because their pixel memory is not
	    // reclaimed by the Java heap alone.
	    for (int i=0; i < mSize; i++)
		{
	    	if(mViewBmp[i]!=null && !mViewBmp[i].isRecycled())
	    	{
	    		mViewBmp[i].recycle();
	    		mViewBmp[i]=null;	
	    	}
		    if(mLum[i]!=null)
		    {
		    	mLum[i].release();
				mLum[i]=null;
		    }		    
		}
	    
	    // Files in .original are copies, camera output and snapshots made by this fragment; each
	    // is deleted first because File.delete removes a directory only when it is empty.
	    File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Popster/.original");
	    if (mediaStorage.exists() && mediaStorage.isDirectory()) {
	      String[] children = mediaStorage.list();
	      for (int i = 0; i < children.length; i++)
	      {
	        boolean ret = new File(mediaStorage, children[i]).delete();
	        Log.d(TAG, "deleted "+ret);
	      }
	    }
	    mediaStorage.delete();
	    
	    // Same clean-up for .temp, which holds the borderless view files.
	    File mediaStorage1 = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Popster/.temp");
	    if (mediaStorage1.exists() && mediaStorage1.isDirectory()) {
	      String[] children = mediaStorage1.list();
	      for (int i = 0; i < children.length; i++)
	      {
	        boolean ret = new File(mediaStorage1, children[i]).delete();
	        Log.d(TAG, "deleted "+ret);
	      }
	    }
	    mediaStorage1.delete();

	    // Ask the VM to reclaim the freed memory on exit.
	    System.gc();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.v(TAG, "onResume");
		// Restores the selection highlight, which addText clears before capturing the preview.
		mImgView[mSelected].setSelected(true);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.v(TAG, "onStop");
	} 
	
	private void loadFromCamera()
	{
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	
		// The path is reserved and saved in preferences before the camera starts; a null Uri means
		// external storage is not writable or the folder could not be made, and then the activity
		// is closed.
		Uri fileUri = getOutputMediaFile(Constants.TYPE_ORIGINAL);	
		if (fileUri == null)
		{
			getActivity().finish();
			return;
		}
		
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);                               

        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	private void loadFromGallery()
	{
	    Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Limits the chooser to content already on the device.
        photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.main_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.gallery)
		{
			loadFromGallery();
		}
		else if (item.getItemId() == R.id.camera)
		{
			loadFromCamera();			
		}
		else if (item.getItemId() == R.id.save)
		{
			// The array exists once the view is created; per-slot emptiness is checked later by
			// PhotoProcessor.onPreExecute.
			if(mViewBmp==null)
			{
				return false;
			}
			// custom dialog
			final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_save);
			dialog.setTitle(R.string.select_size);

			// one button per output size
			View h = dialog.findViewById(R.id.spreview);
			// Output sizes: PREVIEW saves the on-screen preview, while SIZE_MAIL, SIZE_WEB and
			// SIZE_HIGH re-render each slot at 380, 720 and 1024 pixels.
			h.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
				mOutSize = Constants.PREVIEW;
			    new PhotoProcessor().execute();  
		    	dialog.dismiss();
			} });
			h = dialog.findViewById(R.id.smail);
			h.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
				mOutSize = Constants.SIZE_MAIL;
			    new PhotoProcessor().execute();
		    	dialog.dismiss();
			} });
			h = dialog.findViewById(R.id.sweb);
			h.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
				mOutSize = Constants.SIZE_WEB;
			    new PhotoProcessor().execute();
		    	dialog.dismiss();
			} });
			h = dialog.findViewById(R.id.sh);
			h.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
				mOutSize = Constants.SIZE_HIGH;
			    new PhotoProcessor().execute();
			    dialog.dismiss();
			} });
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
		}

		// Every item, handled or not, returns whatever the superclass reports.
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount counts as unavailable because every
     * caller writes files.
     */
    private boolean checkExternalStorage()
    { 	
    	String state = Environment.getExternalStorageState(); 
    	boolean mExternalStorageAvailable = false;
    	boolean mExternalStorageWriteable = false;
    	if (Environment.MEDIA_MOUNTED.equals(state)) 
    	{
    	    // We can read and write the media
    	    mExternalStorageAvailable = mExternalStorageWriteable = true;
    	} 
    	else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
    	{
    	    // We can only read the media
    	    mExternalStorageAvailable = true;
    	    mExternalStorageWriteable = false;
    	} 
    	else
    	{
    	    // Something else is wrong. It may be one of many other states, but all we need
    	    //  to know is we can neither read nor write
    	    mExternalStorageAvailable = mExternalStorageWriteable = false;
    	}
		return (mExternalStorageAvailable && mExternalStorageWriteable);
    }
    
    /**
     * Static, so it is shared by every instance; it always holds the path from the latest
     * TYPE_ORIGINAL call, and callers read it right after that call instead of using the returned
     * Uri.
     */
    private static String mCameraPhotoPath = "";
    /**
     * TYPE_ORIGINAL creates an original_ path in .original and also stores it in mCameraPhotoPath
     * and KEY_CAMERA_C. TYPE_VIEW_NO_BORDER sets a noborder_ path for the selected slot in .temp.
     * TYPE_OUTPUT sets a
     * Popster_ output path in the public Popster folder. Names come from a timestamp down to
     * milliseconds, so they differ only when calls are at least a millisecond apart. Returns null
     * when external storage is not writable or the folder cannot be created.
     */
    private Uri getOutputMediaFile(int type)
    {
    	if (checkExternalStorage())
    	{    	
    		File mediaStorageDir = null;
    		if (type == Constants.TYPE_ORIGINAL)
    		{
    			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
    		    		Environment.DIRECTORY_PICTURES), "Popster/.original");    		    
    		}
    		else if (type == Constants.TYPE_VIEW || type == Constants.TYPE_VIEW_NO_BORDER)
    		{
    			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
    		    		Environment.DIRECTORY_PICTURES), "Popster/.temp");
    		}    		
    		else if (type == Constants.TYPE_OUTPUT)
    		{
    			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
    		    		Environment.DIRECTORY_PICTURES), "Popster");
    		}

    		// Create the storage directory if it does not exist
    		if (! mediaStorageDir.exists())
    		{
    			if (! mediaStorageDir.mkdirs())
    			{
    				Log.d(TAG, "failed to create directory");
    				return null;
    			}
    		}

    		// Create a media file name
    		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS",
    		    Locale.getDefault()).format(new Date());
    		File mediaFile = null;
    		if (type == Constants.TYPE_ORIGINAL)
    		{
    			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
    		        "original_"+ timeStamp + ".jpg");
    			mCameraPhotoPath = mediaFile.getAbsolutePath();
    			SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    			// commit writes synchronously, so the path is stored before the camera app is
    			// started.
    			settings.edit().putString(KEY_CAMERA_C, mCameraPhotoPath).commit();
    			Log.d(TAG, "NEW path "+mCameraPhotoPath);
    		}    		
    		else if (type == Constants.TYPE_VIEW_NO_BORDER)
    		{
    			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
    					"noborder_"+ timeStamp + ".jpg");
    			mViewNoBorderPath[mSelected] = mediaFile.getAbsolutePath();
    		}
    		else if (type == Constants.TYPE_OUTPUT)
    		{
    			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
        		        "Popster_"+ timeStamp + ".jpg");
    			mOutPhotoPath = mediaFile.getAbsolutePath();            			
    		}

    		return Uri.fromFile(mediaFile);
    	}
    	else
    		return null;
    }

	@Override
    public void rotate(int rot)
	{
    	// Rotation only applies to a slot that already has a photo.
    	if(mViewBmp[mSelected]!=null)
    	{
    		// Both the view bitmap and the cached luminance are rotated, so later filtering runs
    		// on data with the same orientation as the view.
    		mViewBmp[mSelected] = Basics.RotateView(mViewBmp[mSelected], mViewNoBorderPath[mSelected], rot);
    		mLum[mSelected] = Basics.rotateMat(mLum[mSelected], rot);
    		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
    		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
    		    mImgView[mSelected].setBackgroundDrawable(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
    		else
    			mImgView[mSelected].setBackground(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
    		// Adding 360 keeps the sum non-negative before the modulo for any rot down to -360;
    		// from 0, rot -90 gives 270, and from 270, rot 90 gives 720 % 360 = 0.
    		mRotation[mSelected] += rot + 360; 
    		mRotation[mSelected] = mRotation[mSelected]%360;
    		Log.d(TAG, "ROTATE "+mRotation[mSelected]);
    	}
    }
	
	@Override
	public void onPalette(int[] color)
	{	
		// The old palette is kept to detect a change; the caller's array is stored as given and
		// must hold at least four entries.
		int[] previous = mIntArray[mSelected];
		mIntArray[mSelected] = color;
		mColors[mSelected] = Constants.IntArrayToRGB(color);
		for (int i=0; i<4; i++)
		{
			// Any differing entry resets the three thresholds and starts one filtering run; break
			// stops further runs for the same call.
			if(previous[i]!=color[i])
			{
				mTh[mSelected][0]=0.5;
				mTh[mSelected][1]=0.5;
				mTh[mSelected][2]=0.5;
				new PhotoFiltering().execute();
				break;
			}	
		}
	}
	
	@Override
	public double[] getTh()
	{		
		// Returns the live array for the selected slot, so changes made through it alter the
		// stored thresholds.
		return mTh[mSelected];
	}
	
	@Override
	public float[] getTextureTh()
	{		
		// TEXTURE_NONE means no texture, so callers get null instead of thresholds.
		if (mTexture[mSelected]==Constants.TEXTURE_NONE)
			return null;
		return mTextureTh[mSelected];
	}

	@Override
	public void onBorder(int color)
	{	
		if(mViewBmp[mSelected]!=null)
		{
			// The colour is recorded before the bitmap is built, so it stays set even if the
			// allocation below fails.
			mBorderColor[mSelected] = color;
			mCustomBorder = true;
			
			// The border is drawn around the borderless view file rather than the current bitmap,
			// so a new colour replaces the old border instead of adding to it.
			Mat src = HopePosterEffect.addBorder(mViewNoBorderPath[mSelected], Constants.IntToRGB(color));	
			
			try
			{
				mViewBmp[mSelected] = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError e)
			{
				src.release();
				return;
			}
			// OpenCV images are BGR while matToBitmap fills an ARGB_8888 bitmap from RGBA, hence
			// the conversion.
			Imgproc.cvtColor(src, src, Imgproc.COLOR_BGR2RGBA);
			Utils.matToBitmap(src, mViewBmp[mSelected]);	
			src.release();
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
			    mImgView[mSelected].setBackgroundDrawable(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
			else
				mImgView[mSelected].setBackground(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
		}
	}
	@Override
	public void onTextureSelected(int opt)
	{
		// Choosing the option already in use does nothing; a new option resets both texture
		// thresholds to 0.5 and refilters.
		if(mTexture[mSelected]!=opt)
		{
			mTextureTh[mSelected][0]=0.5f;
			mTextureTh[mSelected][1]=0.5f;
			mTexture[mSelected]=opt;
			new PhotoFiltering().execute();
		}
	}
	
	@Override
	public void onTextureSettings(float[] adj)
	{
		// The array is stored as given and the selected slot is filtered again right away.
		mTextureTh[mSelected] = adj;
		new PhotoFiltering().execute();
	}
	
	@Override
	public void onSettings(double[] adj)
	{
		mTh[mSelected] = adj;
		new PhotoFiltering().execute();
	}
	
	@Override
	public void onClick(View v)
	{	
		for (int i=0; i<mSize; i++)
		{
			// Comparison is by reference; setTag's autoboxing and Integer.valueOf both return the
			// cached Integer for small values, so the slot's own tag matches.
			if(v.getTag() == Integer.valueOf(i))
			{
				mImgView[i].setSelected(true);
				mSelected = i;
			}
			else
			{
				mImgView[i].setSelected(false);
			}
		}
			
		// Tapping an empty slot opens the load dialog; a loaded slot is only selected.
		if(mViewBmp[mSelected]==null)
		{
			// custom dialog
			final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_load_photo);

			CheckBox cb = (CheckBox) dialog.findViewById(R.id.checkBox);
			cb.setTypeface(((PopsterApp)getActivity().getApplicationContext()).getTypeface());
			// Shows an unchecked box when mSameForAll has been cleared by a finished same-for-all
			// filtering run.
			if(mSameForAll==false)
				cb.setChecked(false);
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if(isChecked) {
	                    // cb is checked
	                	mSameForAll = true;
	                }
	                else {
	                    // cb is unchecked
	                	mSameForAll = false;
	                }
	            }
	        });
			View h = dialog.findViewById(R.id.lgallery);
			h.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
				loadFromGallery();
		    	dialog.dismiss();
			} });			
			h = dialog.findViewById(R.id.lcamera);
			h.setOnClickListener(new OnClickListener() {   public void onClick(View v) {
				loadFromCamera();
		    	dialog.dismiss();
			} });
			dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dialog.show();
		}
		
		((MainActivity)getActivity()).onImageSelected();
	}
	
	@Override
	public void addText()
	{
		// The text screen needs every slot loaded, so one empty slot stops the whole step.
		for (int i=0; i<mSize; i++)
		{
			if(mViewBmp[i]==null)
			{
				Toast.makeText(getActivity(), R.string.image_missing, Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		Intent intent = new Intent(getActivity(), TextCollageActivity.class);
		intent.putExtra(Constants.CUSTOM_BORDER, mCustomBorder);
		intent.putExtra(Constants.BORDER_COLOR, mBorderColor);
		intent.putExtra(Constants.FULL_PATH, mCurrentPhotoPath);
		intent.putExtra(Constants.ROTATION, mRotation);
		intent.putExtra(Constants.COLLAGE_SIZE, mSize);	
		intent.putExtra(Constants.TEXTURE, mTexture);
		// Per-slot settings are packed into nested ArrayLists, which Intent takes as Serializable
		// extras.
		ArrayList<ArrayList<Integer>> colors = new ArrayList<ArrayList<Integer>>();    				
		for (int i=0; i<mSize; i++)
		{
			ArrayList<Integer> ll = new ArrayList<Integer>();
			for (int j=0; j<4; j++)
			{
				ll.add(mIntArray[i][j]);
			}
			colors.add(ll);
		}					
		intent.putExtra(Constants.COLORS, colors);
		ArrayList<ArrayList<Double>> levels = new ArrayList<ArrayList<Double>>();    					
		for (int i=0; i<mSize; i++)
		{
			ArrayList<Double> ll = new ArrayList<Double>();
			for (int j=0; j<3; j++)
			{
				ll.add(mTh[i][j]);
			}
			levels.add(ll);
		}	
		intent.putExtra(Constants.LEVELS, levels);
		ArrayList<ArrayList<Float>> textureTh = new ArrayList<ArrayList<Float>>();	
		for (int i=0; i<mSize; i++)
		{
			ArrayList<Float> ll = new ArrayList<Float>();
			for (int j=0; j<2; j++)
			{
				ll.add(mTextureTh[i][j]);
			}
			textureTh.add(ll);
		}	
		intent.putExtra(Constants.TEXTURE_TH, textureTh);
		
		// The selection highlight is cleared so it does not appear in the captured preview.
		mImgView[mSelected].setSelected(false);
		mPreview.setDrawingCacheEnabled(true);
		Bitmap bitmap = mPreview.getDrawingCache();				
		// The preview snapshot is cropped by Basics.CropBitmapTransparency before being written.
		bitmap = Basics.CropBitmapTransparency(bitmap);
		try
		{
			// Reserves a .original name and writes the snapshot there as a JPEG at quality 90; if
			// writing fails, EXTRA_PATH is left out and the activity still starts.
			getOutputMediaFile(Constants.TYPE_ORIGINAL);			
			FileOutputStream fos = new FileOutputStream(mCameraPhotoPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();		
			intent.putExtra(Constants.EXTRA_PATH, mCameraPhotoPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mPreview.setDrawingCacheEnabled(false);
		
		startActivity(intent);
	}	
	
	/**
	 * Recolours the selected slot's view bitmap in the background, showing a spinner while it
	 * runs.
	 */
	private class PhotoFiltering extends AsyncTask<Object, Void, Integer>
	{        
        private ProgressDialog progress = null;
        @Override
        protected void onPreExecute()
        {     
        	if(mViewBmp[mSelected]==null)
        	{
        		// Cancelling before doInBackground starts means it is never run and onPostExecute
        		// is not called.
        		cancel(true);        		
        		return;
        	}
        	else
        	{
        		progress = new ProgressDialog(getActivity());
		        progress.setMessage(getResources().getString(R.string.processing));
		        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progress.show();          
	        	super.onPreExecute();
        	}
        }
        
        @Override
        protected Integer doInBackground(Object... params)
        {        	
        	// The current view bitmap is only used when no luminance is cached, which happens
        	// right after a new photo, so repeated runs start from the cached luminance rather
        	// than an already filtered image.
        	Mat src = Utils.bitmapToMat(mViewBmp[mSelected]);
        	Imgproc.cvtColor(src, src, Imgproc.COLOR_RGBA2RGB);
        	if(mLum[mSelected]==null)
		    {
        		Log.d(TAG, "lum empty");
		    	mLum[mSelected] = HopePosterEffect.PrecalculateLum(src);	
		    }
        	Mat dst;
		    // With a custom border the slot's border colour is passed; otherwise the other Apply
		    // overload is used.
		    if (mCustomBorder)    			
		    	dst = HopePosterEffect.Apply(mLum[mSelected], mTh[mSelected], mColors[mSelected], Constants.IntToRGB(mBorderColor[mSelected]), mViewNoBorderPath[mSelected], mTexture[mSelected], mTextureTh[mSelected]);
		    else
		    	dst = HopePosterEffect.Apply(mLum[mSelected], mTh[mSelected], mColors[mSelected], mViewNoBorderPath[mSelected], false, mTexture[mSelected], mTextureTh[mSelected]);		    
		    // On OutOfMemoryError the slot keeps its previous bitmap and -1 makes onPostExecute
		    // show an error.
		    try
			{
				mViewBmp[mSelected] = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError e)
			{
				src.release();
				dst.release();
				return -1;
			}			    
			Imgproc.cvtColor(dst, dst, Imgproc.COLOR_BGR2RGBA);
			Utils.matToBitmap(dst, mViewBmp[mSelected]);	
			
			src.release();
			dst.release();		
			// Each other slot gets a copy of the bitmap, a clone of the luminance, its own new
			// .original file holding the borderless view image, and the same source path and
			// palette; thresholds, texture and border stay per slot.
			if (mSameForAll)
			{
				for (int i=0; i<mSize; i++)
				{
					if(i==mSelected)
						continue;
					mViewBmp[i] = Bitmap.createBitmap(mViewBmp[mSelected]);
					// A clone lets each slot release its own Mat independently in onDestroy.
					mLum[i] = mLum[mSelected].clone();
					getOutputMediaFile(Constants.TYPE_ORIGINAL);
					mViewNoBorderPath[i] = mCameraPhotoPath;
					Highgui.imwrite(mViewNoBorderPath[i], Highgui.imread(mViewNoBorderPath[mSelected], Highgui.CV_LOAD_IMAGE_COLOR));					
					mCurrentPhotoPath[i] = mCurrentPhotoPath[mSelected];
					mIntArray[i] = mIntArray[mSelected];
					mColors[i] = mColors[mSelected];					
				}
			}
			
            return 0;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
        	// Errors while dismissing the spinner are ignored.
        	try {progress.dismiss();progress = null;} catch (Exception e) {};            

        	if(result==0)
        	{
        		// After a same-for-all run every view shows the shared result, then the flag is
        		// cleared so later runs affect only the selected slot.
        		if (mSameForAll)
    			{
        			for (int i=0; i<mSize; i++)
    				{        		
        				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        					mImgView[i].setBackgroundDrawable(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
        				else
        					mImgView[i].setBackground(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
        				// Views are drawn slightly translucent, at 240 of 255.
        				mImgView[i].setAlpha(240);    				
    				}
        			
        			mSameForAll  = false;
    			}
    			else
    			{
    				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
    				    mImgView[mSelected].setBackgroundDrawable(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
    				else
    					mImgView[mSelected].setBackground(new BitmapDrawable(getResources(), mViewBmp[mSelected]));
    				mImgView[mSelected].setAlpha(240);    			
    			}
        	}
        	else
        		Toast.makeText(getActivity().getApplicationContext(), "out of memory", Toast.LENGTH_SHORT).show();        	

            super.onPostExecute(result);
        }
	}	

/**
 * Saves the collage at the chosen size on a background thread, then adds it to the gallery and
 * opens a share chooser.
 */
private class PhotoProcessor extends AsyncTask<Object, String, Void>
{
	
    private ProgressDialog progress = null;
    private Bitmap bitmapPreview;
    
    @Override
    protected void onPreExecute()
    {  
    	// Every slot must hold a photo; cancelling here skips doInBackground and onPostExecute.
    	for (int i=0; i<mSize; i++) {
			if(mViewBmp[i]==null)
			{
				cancel(true);
				Toast.makeText(getActivity(), R.string.image_missing, Toast.LENGTH_LONG).show();
				return;
			}
		}
    	
    	if (mOutSize == Constants.PREVIEW)
    	{
    		// The preview is captured on the UI thread before the task starts, with the selection
    		// highlight cleared first.
    		mImgView[mSelected].setSelected(false);
    		mPreview.setDrawingCacheEnabled(true);
			bitmapPreview = mPreview.getDrawingCache();
    	}

		progress = new ProgressDialog(getActivity());		
        progress.setMessage(getResources().getString(R.string.creating_image));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        super.onPreExecute();

    }
    
    @Override
    protected Void doInBackground(Object... params)
    {    	
    	if(mOutSize == Constants.PREVIEW)
    	{
    		// The snapshot is cropped and written as a JPEG at quality 90 into the public Popster
    		// folder.
    		bitmapPreview = Basics.CropBitmapTransparency(bitmapPreview);
    		
    		try
    		{
    			getOutputMediaFile(Constants.TYPE_OUTPUT);
    			FileOutputStream fos = new FileOutputStream(mOutPhotoPath);
    			bitmapPreview.compress(Bitmap.CompressFormat.JPEG, 90, fos);
    			fos.flush();
    			fos.close();
    			Constants.SaveToGallery(mOutPhotoPath, getActivity());
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    			// No file was written; the empty path makes onPostExecute report the failure.
    			mOutPhotoPath = "";
    		}    		
    	}
    	else
    	{
    		Mat[] tiles = new Mat[mSize];
    		Mat[] posters = new Mat[mSize];
        	for (int i=0; i<mSize; i++)
    		{
    			publishProgress(getResources().getString(R.string.processing) + " #" + (i+1));
    			
    			Log.d(TAG, "photo path i "+i+" "+mCurrentPhotoPath[i]);
    			// Each slot is rendered from its full-size source file, not from the display
    			// bitmap.
    			Mat src = Highgui.imread(mCurrentPhotoPath[i], Highgui.CV_LOAD_IMAGE_COLOR);
    			
    			// SIZE_MAIL, SIZE_WEB and SIZE_HIGH render each slot as a square of 380, 720 or
    			// 1024 pixels from the full-size source; PREVIEW never reaches this branch. Any other
    			// value leaves tiles[i] null.
    			switch (mOutSize)
    			{
    			case Constants.SIZE_MAIL:
    				tiles[i] = new Mat(new Size(380,380), src.type());
    				Imgproc.resize(src, tiles[i], tiles[i].size());
    				src.release();
    				break;
    			case Constants.SIZE_WEB:
    				tiles[i] = new Mat(new Size(720,720), src.type());
    				Imgproc.resize(src, tiles[i], tiles[i].size());
    				src.release();
    				break;
    			case Constants.SIZE_HIGH:
    				tiles[i] = new Mat(new Size(1024,1024), src.type());
    				Imgproc.resize(src, tiles[i], tiles[i].size());
    				src.release();
    				break;
    			}
    			
    			// Logs the slot's tile size before rotation and filtering.
    			Log.d(TAG, "index "+i+" w "+tiles[i].width()+" h "+tiles[i].height());
    			
    			// rotate() never touches the source file, so the stored angle is applied to the
    			// freshly resized tile here.
    			if(mRotation[i]!=0)
    				tiles[i] = Basics.rotateMat(tiles[i], mRotation[i]);  			    
    			// Luminance is computed at output resolution for each tile and released right
    			// after its poster is made.
    			Mat lum = HopePosterEffect.PrecalculateLum(tiles[i]);    			
    			if (mCustomBorder)
    			{
    				// No borderless view path is passed here, unlike in PhotoFiltering.
    				posters[i] = HopePosterEffect.Apply(lum, mTh[i], mColors[i], Constants.IntToRGB(mBorderColor[i]), null, mTexture[i], mTextureTh[i]);
    			}
    			else
    			{
    				posters[i] = HopePosterEffect.Apply(lum, mTh[i], mColors[i], null, false, mTexture[i], mTextureTh[i]);
    			}
    			lum.release();    			
    		}
    		publishProgress(getResources().getString(R.string.combining));    		
    		// The per-slot posters are combined into the final collage image by GeneratePopster.
    		Mat dst = HopePosterEffect.GeneratePopster(posters, mSize);
    		
    		getOutputMediaFile(Constants.TYPE_OUTPUT);	                       	    						
			Highgui.imwrite(mOutPhotoPath, dst);
			Constants.SaveToGallery(mOutPhotoPath, getActivity());
	        
	        // Posters and tiles hold native memory, so each is released once the collage is
	        // written.
	        for (int i=0; i<mSize; i++)
	    	{
	        	posters[i].release();
	        	posters[i]=null;
	        	tiles[i].release();
	        	tiles[i]=null;
	    	}
	        Log.d(TAG, "END thread");
    	}
    	return null;
    }
    @Override
    protected void onProgressUpdate(String... msg)
    {
        // Runs on the UI thread and shows messages such as the processing text followed by #1,
        // then the combining text.
        progress.setMessage(msg[0]);
    }
    
    @Override
    protected void onPostExecute(Void result) {    	
    	try {progress.dismiss();progress = null;} catch (Exception e) {};    
    	if (mOutSize == Constants.PREVIEW)
    	{    		
    		// The drawing cache enabled in onPreExecute for the preview is turned off again.
    		mPreview.setDrawingCacheEnabled(false);
    	}    	
    	Log.d(TAG, "onPostExecute");    	
    	// An empty path is the failure signal set when the preview write throws.
    	if (mOutPhotoPath.length() == 0)
    	{
    		Toast.makeText(getActivity(), "Problem saving image", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	Toast.makeText(getActivity(), R.string.gallery_saved, Toast.LENGTH_LONG).show(); 
    	
    	// Scanning makes the new file show up in the device's media store.
    	MediaScannerConnection.scanFile(getActivity(), new String[] { mOutPhotoPath }, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				Log.d("ExternalStorage", "Scanned " + path + ":");
				Log.d("ExternalStorage", "-> uri=" + uri);
			}			
		});
    	
    	Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
	    // The saved file is shared through a file Uri together with a subject line and an HTML
	    // link as text.
	    Uri uri = Uri.parse("file://" + mOutPhotoPath);
	    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My Popster");
		String html = "<a href='"+getResources().getString(R.string.google_play_url)+"'>Popster</a>";
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		shareIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(shareIntent, "Send your Popster"));

        super.onPostExecute(result);
    }
}

}
