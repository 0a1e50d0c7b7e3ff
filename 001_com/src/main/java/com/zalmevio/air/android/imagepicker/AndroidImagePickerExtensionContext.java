/*
 * Receives the result of the image chooser started by PickFunction and turns the picked image into
 * one square, base64-encoded image per stored request. The constructor registers with the AIR
 * activity wrapper for results and state changes, and dispose unregisters it. On request code
 * PICK_IMAGE_RESULT with RESULT_OK, the image is decoded downsampled to suit the largest request,
 * rotated by its MediaStore orientation, then center-cropped, scaled and compressed per request.
 * All results go out together in one IMAGE_PICKER event with action OPEN.
 */
package com.zalmevio.air.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.ImagePickerActivityResultCallback;
import com.adobe.air.ImagePickerStateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalmevio.air.android.imagepicker.actions.ImagePickerActions;
import com.zalmevio.air.android.imagepicker.events.ImagePickerEvent;
import com.zalmevio.air.android.imagepicker.functions.PickFunction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndroidImagePickerExtensionContext extends FREContext implements ImagePickerActivityResultCallback,
															   			ImagePickerStateChangeCallback{
	private static final String TAG = "AndroidImagePicker";
	
	private AndroidActivityWrapper activityWrapper;	
	
	public AndroidImagePickerExtensionContext() {	
		activityWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();
		activityWrapper.addActivityResultListener(this);
		activityWrapper.addActivityStateChangeListner(this);							
	}

	@Override
	public void dispose() 
	{
	  	Log.d(TAG, "Context disposed.");      	
	  	
	  	if(activityWrapper != null) {
	  		activityWrapper.removeActivityResultListener(this); 
	  		activityWrapper.removeActivityStateChangeListner(this);
	  		
	  		activityWrapper = null;
	  	}
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        
        functions.put("pick", new PickFunction());

        return functions;
	}
	
	/**
	 * Rounds a sampling ratio down to a power of two for inSampleSize. For example, 3.7 floors to
	 * 3 and becomes 2. A ratio below 1 floors to 0 and becomes 1, meaning no downsampling.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio){
		int k = Integer.highestOneBit((int)Math.floor(ratio));
		if(k==0) return 1;
		else return k;
	}	
	
	/**
	 * Reads the orientation in degrees from MediaStore for the picked URI. Any exception while
	 * querying or reading the cursor leaves the result at 0, so no rotation is applied.
	 */
	private int getRotateValueToFix(Uri uri){
		int rotate = 0;
		try {
			String []orientationColumn = {MediaStore.Images.Media.ORIENTATION};
			Cursor cur = AndroidImagePickerExtension.appContext.getContentResolver().query(uri, orientationColumn, null, null, null);
			cur.moveToFirst();
			rotate = cur.getInt(cur.getColumnIndex(orientationColumn[0]));   	    	
			Log.i(TAG, "getRotateValueToFix - orientation: " + rotate);
		}catch(Exception e){
			e.printStackTrace();
		}
		return rotate;	
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		// All decoding and dispatching is posted to the UI thread of the current extension
		// activity. The final parameters let the runnable read the result values.
		AndroidImagePickerExtension.extensionContext.getActivity().runOnUiThread(new Runnable() {				
			@Override
			public void run() {	
				// The wrapper forwards every activity result to this listener, so only the request
				// code used by PickFunction is handled.
				if(requestCode == AndroidImagePickerExtension.PICK_IMAGE_RESULT){		    	
					// A cancelled pick dispatches no event.
					if(resultCode == Activity.RESULT_OK) { //success								
						Log.d(TAG, "onActivityResult success!");
						
						Uri path = intent.getData();								
						// A result without a data URI only logs an error, and no event reaches the
						// AIR side.
						if(path == null){
							Log.e(TAG, "pick image error");
							
						}else{
							try {								    
								
								InputStream inputStream = AndroidImagePickerExtension.appContext.getContentResolver().openInputStream(path);

								Log.v(TAG, "success! - inputStream: "+inputStream.available());
								
								//Get image size without load into memory
								BitmapFactory.Options options = new BitmapFactory.Options();	    	
								// The first pass reads only the dimensions. It consumes the
								// stream, so a second stream is opened for the real decode.
								options.inJustDecodeBounds = true;	    	
								BitmapFactory.decodeStream(inputStream, null, options);	    	

								inputStream.close();

								Log.v(TAG, "original bitmap size: "+options.outWidth+"x"+options.outHeight);
								
								//Check proportional scaled size	    	
								int size = AndroidImagePickerExtension.requests.getJSONObject(0).getInt("size");

								int maxSize = Math.max(options.outHeight, options.outWidth);

								// This is the ratio of the longest side to twice the largest
								// requested size, which sits at index 0 because PickFunction
								// sorted the requests by size in descending order. For example, a
								// 4000x3000 image with size 500 gives 4000/1000 = 4.0, an
								// inSampleSize of 4 and a 1000x750 decode. Images no larger than
								// twice the size keep ratio 1.
								double scaledSize = maxSize > size*2 ? (float)maxSize/(size*2) : 1;	

								//Set inSampleSize and disable JustDecodeBounds	    	
								options.inJustDecodeBounds = false;
								options.inSampleSize = getPowerOfTwoForSampleRatio(scaledSize);

								// Decode the bitmap in lesser resolution 
								inputStream = AndroidImagePickerExtension.appContext.getContentResolver().openInputStream(path);
								Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

								inputStream.close();

								int height = bitmap.getHeight();
								int width = bitmap.getWidth();

								Log.v(TAG, "max bitmap size: "+width+"x"+height);

								JSONArray results = new JSONArray();
								Matrix m = new Matrix();
								// One rotation matrix is shared by every request and applied
								// inside createBitmap during the crop.
								m.setRotate(getRotateValueToFix(path));

								for (int i=0; i < AndroidImagePickerExtension.requests.length(); i++) {
									JSONObject request = AndroidImagePickerExtension.requests.getJSONObject(i);
									Log.v(TAG, "request: "+request.toString());
									
									//Crop	    	
									int x = 0;
									int y = 0;

									int w = width;
									int h = height;
									int t = 0;

									// Crops to a centered square on the shorter side. For a
									// 1000x750 bitmap, t = 125, x = 125 and w = 750. An odd
									// difference, such as 1001x750, leaves a 751-pixel width,
									// which the later scale to size x size absorbs.
									if(h > w){
										t = Math.abs(w - h) >> 1;
										y =  t;
										h -= t*2;
									}else{
										t = Math.abs(w - h) >> 1;
										x =  t;
										w -= t*2;
									}    	    			

									// The crop rectangle is given in the unrotated decoded
									// bitmap's coordinates, and the matrix rotates the cropped
									// region.
									Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, x, y, w, h, m, true);    	    		    	    		
									//Resize
									size = request.getInt("size");
									Bitmap finalBitmap = Bitmap.createScaledBitmap(cropedBitmap, size, size, true);
									
									cropedBitmap.recycle();	 

									Log.v(TAG, "final bitmap size: "+finalBitmap.getWidth()+"x"+finalBitmap.getHeight());

									//Encode image to base64
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// Any format other than "png" is encoded as JPEG, using the
									// request's quality value.
									finalBitmap.compress(request.getString("format").equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, request.getInt("quality"), baos);
									String encodeImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);	  

									finalBitmap.recycle();

									// Each result is a one-key object mapping the request id to
									// its base64 data, in the same order as the sorted requests.
									JSONObject json = new JSONObject().put(request.getString("id"), encodeImage);
									results.put(json);
								}
								
								
								JSONObject jsonObject = new JSONObject();
							    jsonObject.put("action", ImagePickerActions.OPEN);
							    jsonObject.put("success", true);			    
							    jsonObject.put("data", results);
								
								AndroidImagePickerExtension.dispatch(ImagePickerEvent.IMAGE_PICKER, jsonObject.toString());

								bitmap.recycle();

							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								
								// JSONObject.quote escapes the message, and String.valueOf turns a
								// null message into the text null.
								AndroidImagePickerExtension.dispatch(ImagePickerEvent.IMAGE_PICKER, "{\"action\":\""+ImagePickerActions.OPEN+"\",\"success\":false,\"error\":"+JSONObject.quote(String.valueOf(e.getMessage()))+"}");
							}	    		    		
						}				
					}	    	    			
				}
			}
		});	
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {

	}

	@Override
	public void onConfigurationChanged(Configuration config) {

	}	
}
