/*
 * Lets the game choose an image from the gallery or the camera, crop it, scale it to a requested
 * size and save it to a file, reporting the outcome as events. pick reads the request into static
 * fields and starts the album or camera activity. onActivityResult receives each result: for a
 * chosen or captured image it starts a crop activity, and when the crop returns it decodes,
 * rescales and rewrites the file, then dispatches the finish event. All state is static, so init
 * must run first, and a second pick started before the first finishes overwrites the shared
 * fields.
 */
package com.lormetra.djsdk.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lormetra.djsdk.common.UnityEventManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker {
	private static final String LOG_TAG = "ImagePicker";
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes tell onActivityResult which of the three started activities has returned.
	 */
	private static final int REQUEST_CODE_ALBUM = 0x0001;
	private static final int REQUEST_CODE_CAMERA = 0x0002;
	private static final int REQUEST_CODE_IMAGE_CROP = 0x0003;
	/** Any result carrying the platform's cancelled code is reported as a cancel. */
	private static final int RESULT_CODE_CANCEL = Activity.RESULT_CANCELED;
	private static Activity mActivity = null;
	private static String mSavePath;
	private static int mImageWidth = 0;
	private static int mImageHeight = 0;
	private static Bitmap.CompressFormat mImageFormat;
	private static int mCompressQuality;
	
	/**
	 * Points at the camera's capture file from camera launch to its result, then at the save path
	 * from crop launch until the cropped file is saved and it is reset to null.
	 */
	private static Uri mImageUri = null;

	public static void init(Activity activity)
	{
		mActivity = activity;
	}

	public static void pickFromAlbum()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		mActivity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	public static void pickFromCamera()
	{
		//store image to local file
		mImageUri = Uri.fromFile(new File(mSavePath + ".capture"));

		// The camera writes the full image to a capture file beside the save path instead of
		// returning it in the result Intent; the save path itself is left for the crop's output.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Expects JSON with sourceType, savePath, width and height; a missing one makes getInt or
	 * getString throw, which is caught and printed, so nothing is started and no event is sent.
	 */
	public static void pick(String args)
	{
		JSONObject json = null;
		try {
			json = new JSONObject(args);
			int sourceType = json.getInt("sourceType");
			mSavePath = json.getString("savePath");
			mImageWidth = json.getInt("width");
			mImageHeight = json.getInt("height");
			
			// Only the exact string "png" selects PNG; a missing format or any other value, such
			// as "PNG", gives JPEG.
			if("png".equals(json.optString("format", "jpg"))) {
				mImageFormat = Bitmap.CompressFormat.PNG;
			} else {
				mImageFormat = Bitmap.CompressFormat.JPEG;
			}

			mCompressQuality = json.optInt("compressQuality", 80);
			
			// The fields are already overwritten when this check rejects the request, so later
			// callbacks still see the rejected values.
			if("".equals(mSavePath) || 0 >= mImageWidth || 0 >= mImageHeight)
			{
				Log.w(LOG_TAG, String.format("ImagePicker.pick args error: savePath:%s, width:%d, height:%d", mSavePath, mImageWidth, mImageHeight));
				return;
			}

			// A sourceType other than 0 or 1 passes validation but starts nothing.
			if(0 == sourceType) {
				pickFromAlbum();
			} else if(1 == sourceType) {
				pickFromCamera();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a chosen or captured image into a crop request whose output is written straight to the
	 * save path.
	 */
	private static void onPickCallback(Uri data)
	{
		//remove any previous file at the save path before cropping
		File file = new File(mSavePath);
		if(file.exists()) {
			file.delete();
		}

		mImageUri = Uri.fromFile(new File(mSavePath));

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
        // Asks for a 1:1 selection box with output sized to the requested width and height.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", mImageWidth);
		intent.putExtra("outputY", mImageHeight);
		intent.putExtra("scale", true);
		// With return-data false the crop result is written to the EXTRA_OUTPUT file and not
		// carried back in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		mActivity.startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
	}
	
	/**
	 * Returns null when the stream cannot be opened, and BitmapFactory also yields null when the
	 * bytes are not a decodable image.
	 */
	private static Bitmap decodeUriAsBitmap(Uri uri){  
	        Bitmap bitmap = null;  
	        try {
	            InputStream in = mActivity.getContentResolver().openInputStream(uri);
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	       } catch (IOException e) {  
	            e.printStackTrace();  
	            return null ;
	        }
	        return bitmap;  
	} 

	/**
	 * Scales the whole source onto a canvas of exactly width by height, ignoring its aspect ratio;
	 * a 400x300 crop saved at 200x200 is squeezed horizontally. Returns false if writing the file
	 * fails.
	 */
	private static boolean storageToTargetPath(Bitmap source)
	{
		Bitmap newBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(source, null, new Rect(0, 0, mImageWidth, mImageHeight), null);

		File file = new File(mSavePath);
		if(file.exists()) {
			file.delete();
		}

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(mSavePath);
			// For PNG the quality value is ignored by Bitmap.compress, since PNG is lossless.
			newBitmap.compress(mImageFormat, mCompressQuality, fout);
			fout.flush();
			fout.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (fout != null) {
				try { fout.close(); } catch (IOException ignored) { }
			}
			return false;
		}
	}
	
	/**
	 * Reads the crop's output back through mImageUri, which onPickCallback set to the save path,
	 * then rewrites that same file at the exact size.
	 */
	private static void onImageCropCallback()
	{
		Bitmap bitmap = decodeUriAsBitmap(mImageUri);
		// If decoding or saving fails, neither the finish nor the cancel event is sent.
		if(null != bitmap && storageToTargetPath(bitmap))
		{
			// Clearing the URI means a crop result arriving again without a new pick decodes
			// nothing.
			mImageUri = null;
			//notify
			try {
				JSONObject json = new JSONObject();
				json.put("savePath", mSavePath);
				UnityEventManager.dispatchEvent("event_platform_pick_image_finish", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancelled results are handled before the request code is looked at, so the cancel event is
	 * sent for each of the three activities.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(RESULT_CODE_CANCEL == resultCode)
		{
			UnityEventManager.dispatchEvent("event_platform_pick_image_cancel");
			return;
		}
		
		if(REQUEST_CODE_ALBUM == requestCode)
		{
			if(null == data) {
				Log.w(LOG_TAG, "ImagePicker.onActivityResult data is null");
				return;
			}

			Uri uri = data.getData();
			if(null == uri) {
				Log.w(LOG_TAG, "ImagePicker.onActivityResult data.getData() is null");
				return;
			}

			onPickCallback(uri);
		}
		else if(REQUEST_CODE_CAMERA == requestCode)
		{
			// The camera returns no image in its Intent when EXTRA_OUTPUT is set, so the capture
			// file recorded in pickFromCamera is used instead.
			if(null == mImageUri) {
				Log.w(LOG_TAG, "ImagePicker.onActivityResult mImageUri is null");
				return;
			}

			onPickCallback(mImageUri);
		}
		else if(REQUEST_CODE_IMAGE_CROP == requestCode)
		{
			onImageCropCallback();
		}
	}
	
	/**
	 * Both permission checks report granted without querying the system.
	 */
	public static boolean checkCameraPermission() {
		return true;
	}

	public static boolean checkAlbumPermission() {
		return true;
	}

	/**
	 * Copies the file into the MediaStore images table under its file name, then asks the media
	 * scanner to index the file path; a missing file is printed and any other exception is logged.
	 */
	public static void saveToAlbum(String filePath) {
		try {
			File file = new File(filePath);
			try {
				MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
				mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e("SaveImageToGallery", e.getMessage());
		}
	}

}
