/*
 * Starts an image pick from AIR. The call parses a JSON array of request objects, sorts them by
 * their size field from largest to smallest, stores them in AndroidImagePickerExtension.requests,
 * and opens an image chooser on the UI thread. AndroidImagePickerExtensionContext.onActivityResult
 * later reads those stored requests, so a new call replaces the requests of any pick still open.
 * Failures are reported as an IMAGE_PICKER event with action OPEN and success false, and call
 * always returns null.
 */
package com.zalmevio.air.android.imagepicker.functions;

import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.imagepicker.AndroidImagePickerExtension;
import com.zalmevio.air.android.imagepicker.actions.ImagePickerActions;
import com.zalmevio.air.android.imagepicker.events.ImagePickerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickFunction implements FREFunction {
	
	private static final String TAG = "AndroidImagePicker";
	
  	public FREObject call(FREContext context, FREObject[] args) {
  		Log.v(TAG, "call");
	  
  		AndroidImagePickerExtension.updateContext(context);
	  
  		try {
  			String requests = args[0].getAsString();	  
  			open(sort(new JSONArray(requests)));	  
  		} catch (Exception e) {
  			Log.e(TAG, "error: "+e.getMessage(), e);	  
  			AndroidImagePickerExtension.dispatch(ImagePickerEvent.IMAGE_PICKER, "{\"action\":\""+ImagePickerActions.OPEN+"\",\"success\":false,\"error\":"+JSONObject.quote(String.valueOf(e.getMessage()))+"}");	  
  		}
	  
  		return null;
  	}
  
  	private JSONArray sort(JSONArray jsonArray) throws JSONException {
  		JSONArray sortedJsonArray = new JSONArray();

  		List<JSONObject> jsonValues = new ArrayList<JSONObject>();
  		for (int i = 0; i < jsonArray.length(); i++) {
  			jsonValues.add(jsonArray.getJSONObject(i));
  		}
	  
  		// Negating Integer.compare gives descending order, so sizes 100, 400, 200 become 400, 200,
  		// 100. Collections.sort is stable, so equal sizes keep their input order.
  		Collections.sort(jsonValues, new Comparator<JSONObject>(){

  			private static final String KEY_NAME = "size";

  			@Override
  			public int compare(JSONObject a, JSONObject b) {
  				int valA = 0;
  				int valB = 0;

  				// A missing size key leaves both values at 0 and dispatches a failure event while
  				// sorting carries on. A size that is not an Integer throws ClassCastException,
  				// which reaches the catch in call.
  				try {
  					valA = (int)a.get(KEY_NAME);
  					valB = (int)b.get(KEY_NAME);
  				}catch(JSONException e) {
  					Log.e(TAG, "error: "+e.getMessage(), e);	  
  					AndroidImagePickerExtension.dispatch(ImagePickerEvent.IMAGE_PICKER, "{\"action\":\""+ImagePickerActions.OPEN+"\",\"success\":false,\"error\":"+JSONObject.quote(String.valueOf(e.getMessage()))+"}");	 
  				} 
	        	
  				return -Integer.compare(valA, valB);
  			}
  		});
	    
  		for (int i = 0; i < jsonArray.length(); i++) {
  			sortedJsonArray.put(jsonValues.get(i));
  		}
  		return sortedJsonArray;
  	}  
	
  	private void open(JSONArray requests) throws JSONException {
  		Log.v(TAG, "open");              
        
  		// The requests are stored before the chooser opens so the activity-result handler can read
  		// them.
  		AndroidImagePickerExtension.requests = requests;	  	  

  		Runnable r = new Runnable() {				
  			@Override
  			public void run() {	  				
  				try {
  					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
  					intent.setType("image/*");

  					Intent pickIntent = new Intent(Intent.ACTION_PICK);
  					pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

  					// The chooser's main choice is ACTION_GET_CONTENT for any image type, with
  					// ACTION_PICK on external MediaStore images offered as an extra entry. The
  					// title is empty.
  					Intent chooserIntent = Intent.createChooser(intent, "");
  					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });

  					AndroidImagePickerExtension.extensionContext.getActivity().startActivityForResult(chooserIntent, AndroidImagePickerExtension.PICK_IMAGE_RESULT);	    
  				} catch (Exception e) {
  					Log.e(TAG, e.getMessage(), e);
  					AndroidImagePickerExtension.dispatch(ImagePickerEvent.IMAGE_PICKER, "{\"action\":\""+ImagePickerActions.OPEN+"\",\"success\":false,\"error\":"+JSONObject.quote(String.valueOf(e.getMessage()))+"}");
  				}
  			}
  		};
  		AndroidImagePickerExtension.extensionContext.getActivity().runOnUiThread(r);
  	}	    
}
