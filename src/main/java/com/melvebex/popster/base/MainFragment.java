/*
 * Loads a photo from the camera or a picker, shows a poster-style rendering of it built with
 * OpenCV, and saves or shares the result. onActivityResult settles the source path and calls
 * loadPhoto, which decodes a half-screen preview into mViewBmp. It then clears the cached
 * luminance Mat and starts PhotoFiltering, which renders the preview on a background thread.
 * Palette, threshold, texture, border and rotation callbacks change the shared fields, then either
 * re-render the preview or patch it. Saving starts PhotoProcessor, which writes the preview as
 * shown or re-renders the full photo at a chosen size, then offers a share chooser.
 */
package com.melvebex.popster.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvebex.io.FileHelper;
import com.melvebex.opencv.Basics;
import com.melvebex.opencv.HopePosterEffect;
import com.melvebex.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Holds the rendering state that both background tasks read directly from their worker threads:
 * thresholds, palette, texture, border choice and the rotation applied so far.
 */
public class MainFragment extends CanvasFragment implements OnClickListener {
    public static final String TAG = MainFragment.class.getName();
    /**
     * Keys in the "settings" preferences: KEY_PATH holds the photo being edited, KEY_CAMERA the
     * original.jpg target, and KEY_VIEW the no-border preview path.
     */
    private static final String KEY_PATH = "CurrentPhotoPath";
    private static final String KEY_CAMERA = "CameraPhotoPath";
    private static final String KEY_VIEW = "ViewPhotoPath";
	/**
	 * onActivityResult uses these request codes to tell a camera capture from a picker result.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    ImageView mImgView;
    /**
     * Null until a photo is loaded; onClick, save, rotate, onBorder, addText and PhotoFiltering
     * all check it before doing anything.
     */
    Bitmap mViewBmp=null;
    /**
     * Absolute path of noborder.jpg in Popster/.temp, set in loadPhoto and handed to the effect,
     * onBorder, rotate and TextActivity.
     */
    private String mViewNoBorderPath="";
    /**
     * Static, so every instance in the process shares one value; getOutputMediaFile(TYPE_ORIGINAL)
     * also stores it under KEY_CAMERA.
     */
    private static String mCameraPhotoPath="";
    /**
     * The full-resolution source that PhotoProcessor decodes again for every size except PREVIEW.
     */
    private String mCurrentPhotoPath="";
    /**
     * Set by getOutputMediaFile(TYPE_OUTPUT) just before a save and read by
     * PhotoProcessor.onPostExecute.
     */
    private String mOutPhotoPath="";
    /**
     * Accumulated rotation in degrees, kept in 0..359 by rotate. The preview is turned at once,
     * while PhotoProcessor and TextActivity apply this value to the full photo.
     */
    private int mRotation=0;
    /**
     * Luminance of the preview, computed once by PhotoFiltering and reused by later re-renders;
     * set to null whenever a new photo arrives so the next render recomputes it.
     */
    private Mat mLum = null;
    private int mOutSize = Constants.SIZE_MAIL;
    /**
     * Palette in the form the effect takes; onPalette rebuilds it from mIntArray.
     */
    private double [][] mColors =Constants.ColorScheme(Constants.OBAMA);

    /**
     * The four ARGB palette entries last set. onPalette compares new colors against these, and
     * addText passes them on.
     */
    private int [] mIntArray= {0xff00324d,0xffd71a21,0xff71969f,0xfffde5a9};
    /**
     * Three effect thresholds, each starting at 0.5 and reset to 0.5 when the palette changes.
     */
    private double mTh[] = {0.5,0.5,0.5};
    /**
     * Once onBorder runs this stays true, and every later render passes mBorderColor to the
     * effect.
     */
    private boolean mCustomBorder =false;
    private int mBorderColor;
    private int mTexture = Constants.TEXTURE_NONE;
    /**
     * Two texture thresholds, reset to 0.5 whenever a different texture is chosen.
     */
    private float mTextureTh[]= {0.5f,0.5f};
    /**
     * Produces the saved image. onPreExecute shows a spinner on the UI thread, doInBackground
     * writes the JPEG and adds it to the gallery, and onPostExecute reports the outcome and opens
     * a share chooser.
     */
    private class PhotoProcessor extends AsyncTask<Object, Void, Void> {

        private ProgressDialog progress=null;

        @Override
        protected Void doInBackground(Object... params) {
            // PREVIEW saves the on-screen bitmap exactly as shown. Every other size re-reads the
            // full photo and renders the effect again at the chosen resolution.
            if(mOutSize==Constants.PREVIEW){
                getOutputMediaFile(Constants.TYPE_OUTPUT);
                File file = new File(mOutPhotoPath);
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    mViewBmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    Constants.SaveToGallery(mOutPhotoPath, getActivity());
                    fOut.flush();
                    fOut.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // No file was written; the empty path makes onPostExecute report the failure.
                    mOutPhotoPath = "";
                }

            }else {
                // The source is decoded again at full resolution, because the preview bitmap is
                // only a downsampled copy.
                Mat src = Highgui.imread(mCurrentPhotoPath, Highgui.CV_LOAD_IMAGE_COLOR);
                Mat src_scaled = null;
                switch (mOutSize) {
                    case Constants.SIZE_MAIL: {
                        // The longest side is capped at 720 px, and photos are never enlarged. A
                        // 3000x2000 photo gives scale 0.24, so it becomes 720x480. A 600x400 photo
                        // gives scale 1.2, so src is used unchanged.
                        double scale = 720. / (Math.max(src.width(), src.height()));
                        if (scale < 1.0) {
                            Size size_scaled = src.size();
                            size_scaled.width *= scale;
                            size_scaled.height *= scale;
                            src_scaled = new Mat(size_scaled, src.type());
                            Imgproc.resize(src, src_scaled, src_scaled.size());
                            // The original is released only when a scaled copy replaced it. In the
                            // else branch src_scaled is the same Mat and is released at the end.
                            src.release();
                        } else src_scaled = src;
                    }
                    break;
                    case Constants.SIZE_WEB: {
                        // Same capping with 1024 px: a 4000x3000 photo scales by 0.256 to
                        // 1024x768.
                        double scale = 1024. / (Math.max(src.width(), src.height()));
                        if (scale < 1.0) {
                            Size size_scaled = src.size();
                            size_scaled.width *= scale;
                            size_scaled.height *= scale;
                            src_scaled = new Mat(size_scaled, src.type());
                            Imgproc.resize(src, src_scaled, src_scaled.size());
                            src.release();
                        } else src_scaled = src;
                    }
                    break;
                    case Constants.SIZE_HIGH: {
                        // 2048 px cap: a 4096x3072 photo scales by 0.5 to 2048x1536.
                        double scale = 2048. / (Math.max(src.width(), src.height()));
                        if (scale < 1.0) {
                            Size size_scaled = src.size();
                            size_scaled.width *= scale;
                            size_scaled.height *= scale;
                            src_scaled = new Mat(size_scaled, src.type());
                            Imgproc.resize(src, src_scaled, src_scaled.size());
                            Log.d(TAG, "HIGH " + src.width() + " " + src_scaled.width());
                            src.release();
                        } else src_scaled = src;
                    }
                    break;
                    // SIZE_FULL keeps the original resolution.
                    case Constants.SIZE_FULL:
                        src_scaled = src;
                        break;
                }
                // Applies the preview's accumulated rotation so the saved image has the
                // orientation shown on screen.
                if (mRotation != 0) src_scaled = Basics.rotateMat(src_scaled, mRotation);
                // Luminance is computed fresh at this resolution, because the cached mLum has the
                // preview's size.
                Mat lum = HopePosterEffect.PrecalculateLum(src_scaled);
                Mat dst_out;
                // Unlike PhotoFiltering, null is passed here in the places where PhotoFiltering
                // passes mViewNoBorderPath.
                if (mCustomBorder) {
                    dst_out = HopePosterEffect.Apply(lum, mTh, mColors,
                            Constants.IntToRGB(mBorderColor),null,
                            mTexture,mTextureTh);
                } else  dst_out = HopePosterEffect.Apply(lum, mTh, mColors,
                        null, true,
                        mTexture,mTextureTh);
                lum.release();
                // getOutputMediaFile(TYPE_OUTPUT) sets mOutPhotoPath to a new timestamped name
                // before anything is written.
                getOutputMediaFile(Constants.TYPE_OUTPUT);
                // imwrite chooses the encoder from the .jpg extension of the timestamped name.
                Highgui.imwrite(mOutPhotoPath, dst_out);
                Constants.SaveToGallery(mOutPhotoPath, getActivity());
                // Both Mats hold native memory, so they are released explicitly once the file is
                // written.
                dst_out.release();
                src_scaled.release();
                Log.d(TAG, "END thread");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground starts; onPostExecute dismisses it.
            progress = new ProgressDialog(getActivity());
            progress.setMessage(getResources().getString(R.string.creating_image));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // Any exception from dismissing is swallowed, so the result is still reported and
                // shared.
                progress.dismiss();
                progress = null;
            }catch(Exception e){}

            Log.d(TAG, "onPostExecute");
            if (mOutPhotoPath.length() == 0) {
                Toast.makeText(getActivity(), "Problem saving image", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getActivity(), R.string.gallery_saved, Toast.LENGTH_LONG).show();
            // Asks the media scanner to index the new file; the callback only logs the path and
            // the content URI it reports.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[] { mOutPhotoPath }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("ExternalStorage", "Scanned " + path + ":");
                            Log.d("ExternalStorage", "-> uri=" + uri);
                        }
                    });
            // Shares the saved JPEG by file URI, with a subject and, as text, an HTML link built
            // from the google_play_url string.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            Uri uri=Uri.parse("file://" + mOutPhotoPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My Popster");
            String s="<a href='"+ getResources().getString(R.string.google_play_url)+"'>Popster</a>";
            shareIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(s));
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "Send your Popster"));

            super.onPostExecute(result);
        }
    }
    /**
     * Re-renders the preview with the current settings. doInBackground returns 0 on success and -1
     * when the result bitmap cannot be allocated. onPostExecute then shows either the new bitmap
     * or an out-of-memory toast.
     */
    private class PhotoFiltering extends AsyncTask<Object, Void, Integer> {

        private ProgressDialog progress=null;
        @Override
        protected Integer doInBackground(Object... params) {
                // src matters only when mLum is empty and the luminance must be built from it.
                // Otherwise the cached mLum drives the render and src is just released.
                Mat src= Utils.bitmapToMat(mViewBmp);
                // Android bitmaps are RGBA while the OpenCV effect works on BGR. The result is
                // converted back below before it is copied into the new bitmap.
                Imgproc.cvtColor(src, src, Imgproc.COLOR_RGBA2BGR);
                // mLum is null only after a new photo or onDestroy. For setting changes the cached
                // luminance is reused, so an earlier render now held in mViewBmp never feeds back
                // into the effect.
                if(mLum==null){
                    Log.d(TAG,"lum empty");
                    mLum=HopePosterEffect.PrecalculateLum(src);
                }
                Mat dst_out;
                if(mCustomBorder) dst_out= HopePosterEffect.Apply(mLum, mTh, mColors,
                        Constants.IntToRGB(mBorderColor),
                        mViewNoBorderPath,
                        mTexture,mTextureTh);
                else dst_out= HopePosterEffect.Apply(mLum, mTh, mColors, mViewNoBorderPath, true,mTexture,mTextureTh);
                try {
                    // The new bitmap is allocated before mViewBmp changes. On OutOfMemoryError the
                    // old preview stays and both Mats are freed.
                    mViewBmp = Bitmap.createBitmap(dst_out.width(), dst_out.height(), Bitmap.Config.ARGB_8888);
                }catch (OutOfMemoryError e){
                    src.release();
                    dst_out.release();
                    return -1;
                }
                // Converted back to RGBA so matToBitmap can copy it into the ARGB_8888 bitmap of
                // the same size.
                Imgproc.cvtColor(dst_out, dst_out, Imgproc.COLOR_BGR2RGBA);
                Utils.matToBitmap(dst_out, mViewBmp);
                src.release();
                dst_out.release();
            return 0;
        }
        @Override
        protected void onPreExecute() {
            // With no photo the task is cancelled, so AsyncTask skips onPostExecute and no spinner
            // is shown.
            if(mViewBmp==null) cancel(true);
            else {
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(R.string.processing));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();
                super.onPreExecute();
            }
        }
        @Override
        protected void onPostExecute(Integer result) {
            try{
                progress.dismiss();
                progress = null;
            }catch(Exception e){}
            // Result 0 means mViewBmp now holds the new render.
            if(result==0){
                mImgView.setImageBitmap(mViewBmp);
                mImgView.setBackgroundColor(0);
                // setAlpha(int) takes 0..255, so 240 leaves the image slightly translucent.
                mImgView.setAlpha(240);
            }else Toast.makeText(getActivity().getApplicationContext(), "out of memory", Toast.LENGTH_SHORT ).show();
            super.onPostExecute(result);
        }
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and add the gallery, camera and save items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_main, container, false);
        // Tapping the image opens the photo source dialog, but only while no photo is loaded.
        mImgView = (ImageView) v.findViewById(R.id.imageView);
        mImgView.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Once a photo is loaded, taps do nothing and the menu is the way to load another.
        if(mViewBmp==null) {
            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_load_photo);
            // The shared dialog layout's checkbox and extra view are hidden here, leaving only the
            // two source choices.
            dialog.findViewById(R.id.checkBox).setVisibility(View.GONE);
            dialog.findViewById(R.id.view).setVisibility(View.GONE);
            // Each choice starts its activity and closes the dialog; the result arrives in
            // onActivityResult.
            dialog.findViewById(R.id.lgallery).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFromGallery();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.lcamera).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFromCamera();
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG,"onDestroy");

        // Frees the preview bitmap and the native luminance Mat, since neither is reclaimed
        // promptly on its own.
        if(mViewBmp!=null && !mViewBmp.isRecycled()){
            mViewBmp.recycle();
            mViewBmp = null;
        }
        if(mLum!=null){
            mLum.release();
            mLum = null;
        }
        // Empties and removes Popster/.temp, where noborder.jpg lives. Popster/.original and saved
        // outputs in Popster are left in place.
        File dir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Popster/.temp");
        if(dir.exists() && dir.isDirectory()){
            String [] children=dir.list();
            for(int i=0;i<children.length;i++){
                boolean result= new File(dir,children[i]).delete();
                Log.d(TAG,"deleted "+result);
            }
        }
        // File.delete removes a directory only when it is empty, hence the loop above.
        dir.delete();
        System.gc();
    }


    /**
     * Makes mCurrentPhotoPath the photo being edited. It re-encodes PNG input as JPEG, decodes a
     * downsampled preview into mViewBmp, records the no-border path and notifies MainActivity.
     * Callers release mLum and start PhotoFiltering afterwards.
     */
    private void loadPhoto(){
        // Read the image dimensions without decoding the pixels
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no bitmap is
        // returned.
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        // PNG input is rewritten as original.jpg, and that copy becomes the current photo under
        // KEY_PATH. The bounds read above still apply because the pixel size is unchanged. The
        // suffix test is case-sensitive.
        if(mCurrentPhotoPath.endsWith("png")){
            Log.d(TAG, "PNG ");
            getOutputMediaFile(Constants.TYPE_ORIGINAL);
            Mat src=Highgui.imread(mCurrentPhotoPath,Highgui.CV_LOAD_IMAGE_COLOR);
            Highgui.imwrite(mCameraPhotoPath, src);
            mCurrentPhotoPath = mCameraPhotoPath;
            SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Activity.MODE_PRIVATE);
            settings.edit().putString(KEY_PATH, mCurrentPhotoPath).commit();
        }
        // The target is half the screen in each direction, so a 1080x1920 screen gives 540x960.
        // calculateInSampleSize derives the decode scale from that target and the photo's bounds.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int targetH = metrics.heightPixels/2;
        int targetW = metrics.widthPixels/2;
        Log.d(TAG, "loadPhoto w " + bmOptions.outWidth + " h " + bmOptions.outHeight);
        Log.d(TAG, "Screen w " + targetW + " h " + targetH);
        // Determine how much to scale down the image
        int scale = Constants.calculateInSampleSize(bmOptions,targetW,targetH);
        Log.d(TAG,"scale "+scale);
        mViewBmp = Basics.LoadBitmap(mCurrentPhotoPath, scale);

        Log.d(TAG, "view w: " + mViewBmp.getWidth() + " h: " + mViewBmp.getHeight());
        // This call only sets mViewNoBorderPath to noborder.jpg; nothing is written to that file
        // here.
        getOutputMediaFile(Constants.TYPE_VIEW_NO_BORDER);
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Activity.MODE_PRIVATE);
        settings.edit().putString(KEY_VIEW, mViewNoBorderPath).commit();
        // A new photo opens the levels screen.
        ((MainActivity) getActivity()).onImageLoaded();
    }
    /**
     * Both branches end the same way: store the path under KEY_PATH, call loadPhoto, drop the
     * cached luminance, then start a render. Results that are not RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Activity.MODE_PRIVATE);
                // The camera path is read back from preferences, where
                // getOutputMediaFile(TYPE_ORIGINAL) stored it, rather than taken from the static
                // field. A static field does not survive the process being recreated while the
                // camera app is in front.
                mCameraPhotoPath = settings.getString(KEY_CAMERA, "");

                Log.d(TAG, "onActivityResult " + mCurrentPhotoPath + " camera: " + mCameraPhotoPath);
                // The camera saved to the EXTRA_OUTPUT file, so that file becomes the current
                // photo.
                mCurrentPhotoPath = mCameraPhotoPath;

                settings.edit().putString(KEY_PATH, mCurrentPhotoPath).commit();
                Log.d(TAG, "from camera "+mCurrentPhotoPath);
                loadPhoto();
                // The old luminance belongs to the previous photo. It must be cleared before
                // PhotoFiltering starts, or the new preview would be rendered from the old photo's
                // values.
                if(mLum!=null){
                    mLum.release();
                    mLum=null;
                }
                if(mViewNoBorderPath!=null) new PhotoFiltering().execute();

            }
        } else if (requestCode == GALLERY_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if(uri!=null && uri.toString().length()!=0) {
                    // FileHelper turns the content URI into a file path, and isLocal decides
                    // whether that path can be read directly.
                    mCurrentPhotoPath=FileHelper.FilePathFromUri(getActivity(), uri);
                    Log.d(TAG, "uri " + uri+" "+mCurrentPhotoPath);

                    if(!FileHelper.isLocal(mCurrentPhotoPath)){
                        Log.d(TAG,"download image " + mCurrentPhotoPath + " uri "+uri.toString());
                        // Photos from this provider have no local file path, so the stream is
                        // copied into original.jpg. getOutputMediaFile(TYPE_ORIGINAL) has just set
                        // mCameraPhotoPath to that file. Any other non-local source falls through
                        // to the existence check below.
                        if(uri.toString().startsWith("content://com.google.android.apps.photos.content")){
                            try {
                                InputStream is = getActivity().getContentResolver().openInputStream(uri);
                                BufferedInputStream reader = new BufferedInputStream(is);
                                Uri fileUri = getOutputMediaFile(Constants.TYPE_ORIGINAL);
                                BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(fileUri.getPath()));
                                int len;
                                byte[] buf = new byte[1024];
                                // Copies in 1 KB chunks until read returns -1 at end of stream.
                                while ((len = reader.read(buf)) > 0) {
                                    outStream.write(buf, 0, len);
                                }
                                is.close();
                                outStream.close();
                                // The current photo points at original.jpg only after a complete
                                // copy. If an exception is caught, the path stays as FileHelper
                                // returned it and the existence check decides.
                                mCurrentPhotoPath=mCameraPhotoPath;

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A missing file ends handling with a toast, before preferences, the preview
                    // or mLum change.
                    try {
                        File f = new File(mCurrentPhotoPath);
                        if(!f.exists()) {
                            Toast.makeText(getActivity(), "Problem loading image", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch(Exception e){
                        Toast.makeText(getActivity(), "Problem loading image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Activity.MODE_PRIVATE);
                    settings.edit().putString(KEY_PATH, mCurrentPhotoPath).commit();
                    Log.d(TAG, "from gallery "+ mCurrentPhotoPath);
                    loadPhoto();
                    if(mLum!=null){
                        mLum.release();
                        mLum=null;
                    }
                    new PhotoFiltering().execute();
                }else{
                    Log.e(TAG,"uri NULL");
                }
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        inflater.inflate(R.menu.main_menu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each branch falls through to the superclass result, except save when no photo is loaded.
        if (item.getItemId() == R.id.gallery) {
            loadFromGallery();
        } else if (item.getItemId() == R.id.camera) {
            loadFromCamera();
        } else if (item.getItemId() == R.id.save) {
            // Returning false here means there is nothing to save yet.
            if(mViewBmp==null) return false;
            final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(R.string.select_size);
            // The dialog offers preview, mail, web and high sizes. Each button sets mOutSize
            // before starting a new PhotoProcessor, which reads it in doInBackground.
            dialog.setContentView(R.layout.dialog_save);
            dialog.findViewById(R.id.spreview).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Size codes: PREVIEW is the preview as shown, SIZE_MAIL is 720 px, SIZE_WEB
                    // is 1024 px, SIZE_HIGH is 2048 px, and SIZE_FULL is the original size.
                    mOutSize =Constants.PREVIEW;
                    new PhotoProcessor().execute();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.smail).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOutSize =Constants.SIZE_MAIL;
                    new PhotoProcessor().execute();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.sweb).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOutSize =Constants.SIZE_WEB;
                    new PhotoProcessor().execute();
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.sh).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOutSize =Constants.SIZE_HIGH;
                    new PhotoProcessor().execute();
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Besides building the URI, this stores the target path in mCameraPhotoPath and under
        // KEY_CAMERA, where onActivityResult reads it back.
        Uri fileUri = getOutputMediaFile(Constants.TYPE_ORIGINAL); // create a file to save the photo
        if (fileUri == null) { // Something went wrong
            // Close the app
            getActivity().finish();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public void loadFromGallery() {
        // The chosen image comes back in onActivityResult under
        // GALLERY_IMAGE_ACTIVITY_REQUEST_CODE.
        Intent intent = new Intent();
// Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // EXTRA_LOCAL_ONLY asks pickers to offer only data already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
// Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), GALLERY_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    /**
     * Rotates the preview and the cached luminance together so later re-renders stay aligned, and
     * adds rot to mRotation for full-size output. Adding 360 keeps the sum non-negative for
     * negative rot: 0 with rot -90 gives 270, and 270 with rot 180 gives 810, which becomes 90.
     */
    @Override
    public synchronized void rotate(int rot){
        if(mViewBmp!=null){
            mViewBmp=Basics.RotateView(mViewBmp, mViewNoBorderPath, rot);
            mLum=Basics.rotateMat(mLum, rot);
            mImgView.setImageBitmap(mViewBmp);
            mRotation+=rot+360;
            mRotation%=360;
            Log.d(TAG,"ROTATE "+mRotation);
        }
    }
    /**
     * True only when external storage is mounted read-write; read-only or absent media gives
     * false.
     */
    private boolean checkExternalStorage() {
        boolean mExternalStorageWriteable = false;
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write... for now
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return (mExternalStorageAvailable) && (mExternalStorageWriteable);
    }
    /** Create a file Uri for saving an image */
    private Uri getOutputMediaFile(int type) {
        // Returns null when storage is not writable or the directory cannot be created.
        // TYPE_ORIGINAL also sets mCameraPhotoPath and KEY_CAMERA, TYPE_VIEW_NO_BORDER sets
        // mViewNoBorderPath, and TYPE_OUTPUT sets mOutPhotoPath.
        Uri mediaFileUri = null;
        if (checkExternalStorage()) {
            File mediaStorageDir=null;
            // Get the directory for the user's public pictures directory.
            if(type == Constants.TYPE_ORIGINAL) mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Popster/.original");
            else if(type == Constants.TYPE_VIEW || type == Constants.TYPE_VIEW_NO_BORDER) mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Popster/.temp");
            else if(type == Constants.TYPE_OUTPUT) mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Popster");
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "failed to create directory");
            }else {
                // Create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                File mediaFile = null;
                if (type == Constants.TYPE_ORIGINAL) {
                    // A fixed name, so each camera shot, PNG conversion or streamed import
                    // replaces the previous original.jpg.
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "original.jpg");
                    mCameraPhotoPath = mediaFile.getAbsolutePath();
                    SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("settings", Activity.MODE_PRIVATE);
                    settings.edit().putString(KEY_CAMERA, mCameraPhotoPath).commit();
                    Log.d(TAG, "NEW path " + mCameraPhotoPath);
                }else if(type == Constants.TYPE_VIEW_NO_BORDER){
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "noborder.jpg");
                    mViewNoBorderPath=mediaFile.getAbsolutePath();
                    Log.d(TAG,"view path "+mViewNoBorderPath);
                } else  if(type == Constants.TYPE_OUTPUT) {
                    // The timestamp has one-second resolution, so two saves within the same second
                    // get the same name and the later one overwrites the earlier.
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Popster_" + timeStamp + ".jpg");
                    mOutPhotoPath = mediaFile.getAbsolutePath();
                }
                mediaFileUri = Uri.fromFile(mediaFile);
            }
        }else{
            Toast.makeText(getActivity(), "Error: No SD found",Toast.LENGTH_LONG).show();
        }
        return mediaFileUri;
    }

    @Override
    public double[] getTh() {
        // Returns the live array, so a caller that changes it changes the thresholds used by the
        // next render.
        return mTh;
    }

    @Override
    public void onBorder(int color) {
        // Only the border is redrawn, around the image at mViewNoBorderPath, without re-running
        // the effect. The color and flag are set first, so later renders keep this border even if
        // the allocation below fails.
        if(mViewBmp!=null) {
            mBorderColor = color;
            mCustomBorder=true;
            Mat dst_out = HopePosterEffect.addBorder(mViewNoBorderPath, Constants.IntToRGB(color));
            try {
                mViewBmp = Bitmap.createBitmap(dst_out.width(), dst_out.height(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                dst_out.release();
                return;
            }
            Imgproc.cvtColor(dst_out, dst_out, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(dst_out, mViewBmp);
            dst_out.release();
            mImgView.setImageBitmap(mViewBmp);
        }
    }

    @Override
    public void onTextureSelected(int opt) {
        // Choosing the current texture again does nothing. A different one resets both texture
        // thresholds to 0.5 and re-renders.
        if(mTexture!=opt){
            mTextureTh[0]=0.5f; mTextureTh[1]=0.5f;
            mTexture=opt;
            new PhotoFiltering().execute();
        }
    }

    @Override
    public void onTextureSettings(float[] th) {
        // The caller's array itself is kept, so getTextureTh returns that same array.
        mTextureTh=th;
        Log.d(TAG,"th "+th[0]+" "+th[1]);
        new PhotoFiltering().execute();
    }

    @Override
    public float[] getTextureTh() {
        return mTextureTh;
    }

    @Override
    public void onSettings(double[] th) {
        // The caller's array replaces the thresholds and a render follows; getTh then returns that
        // array.
        mTh=th;
        new PhotoFiltering().execute();
    }

    @Override
    public void onPalette(int[] colors) {
        // mColors always takes the new palette, but only a change in one of the first four entries
        // resets the thresholds and renders. Both arrays need at least four entries. For example,
        // changing only the third color sets all three thresholds to 0.5 and starts one render.
        int[] previous = mIntArray;
        mIntArray = colors;
        mColors = Constants.IntArrayToRGB(mIntArray);
        for(int i=0;i<4;i++) if(previous[i]!=colors[i]) {
            mTh[0]=0.5;mTh[1]=0.5;mTh[2]=0.5;
            new PhotoFiltering().execute();
            break;
        }
    }

    @Override
    public void addText() {
        // TextActivity receives the source and no-border paths plus every setting the renders use:
        // palette, rotation, border, texture and thresholds.
        if(mViewBmp==null) Toast.makeText(getActivity(),R.string.image_missing, Toast.LENGTH_LONG).show();
        else{
            Intent intent = new Intent(getActivity(), TextActivity.class);
            intent.putExtra(Constants.EXTRA_PATH, mViewNoBorderPath);
            intent.putExtra(Constants.CODE, mIntArray);
            intent.putExtra(Constants.FULL_PATH, mCurrentPhotoPath);
            intent.putExtra(Constants.ROTATION, mRotation);
            intent.putExtra(Constants.CUSTOM_BORDER, mCustomBorder);
            intent.putExtra(Constants.BORDER_COLOR, mBorderColor);
            intent.putExtra(Constants.TEXTURE, mTexture);
            intent.putExtra(Constants.TEXTURE_TH, mTextureTh);
            intent.putExtra(Constants.VALUES, mTh);
            startActivity(intent);
        }

    }
}
