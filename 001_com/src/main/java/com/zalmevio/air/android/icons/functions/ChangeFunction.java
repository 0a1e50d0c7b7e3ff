/*
 * Handles the AIR call that asks for an app icon change. It refreshes the shared extension
 * context, hands the icon name to PendingIconChange, and reports back through an ICONS status
 * event whose action is CHANGE. The call itself always returns null. The outcome is seen only
 * through that event: success true with the icon name under data, or success false with an error
 * message.
 */
package com.zalmevio.air.android.icons.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.icons.AndroidIconsExtension;
import com.zalmevio.air.android.icons.PendingIconChange;
import com.zalmevio.air.android.icons.actions.AndroidIconsActions;
import com.zalmevio.air.android.icons.events.AndroidIconsEvent;

import org.json.JSONObject;

public class ChangeFunction implements FREFunction {
	
  private static final String TAG = "ChangeFunction";
  
  public FREObject call(FREContext context, FREObject[] args) {
	  Log.v(TAG, "call");
	  
	  AndroidIconsExtension.updateContext(context);
	  
	  // Declared outside the try so the failure log can show the name. It stays null when reading
	  // the argument itself fails, for example when no argument is passed.
	  String iconName = null;
	  
	  try {
		  iconName = args[0].getAsString();
		  change(iconName);
	  }catch (Exception e){
		  Log.e(TAG, "change failed - iconName:"+iconName, e);
		  // This JSON is built by hand, so the message passes through safeMsg to keep its double
		  // quotes from breaking the string literal.
		  AndroidIconsExtension.dispatch(AndroidIconsEvent.ICONS, "{\"action\":\""+AndroidIconsActions.CHANGE+"\",\"success\":false,\"error\":\""+safeMsg(e)+"\"}");
	  }
	  
	  return null;
  }
  
  private void change(String iconName) throws Exception {	  
	  Log.v(TAG, "change - iconName:"+iconName);

	  // The icon switch is deferred until the app next goes to the background.
	  PendingIconChange.schedule(AndroidIconsExtension.extensionContext.getActivity(), iconName);

	  // Confirm the scheduling to the AIR side; the change itself applies on background.
	  JSONObject jsonObject = new JSONObject();
	  // The success payload is built with JSONObject, which escapes the icon name, unlike the
	  // hand-built failure string.
	  jsonObject.put("action", AndroidIconsActions.CHANGE);
	  jsonObject.put("success", true);
	  JSONObject data = new JSONObject();
	  data.put("icon", iconName);
	  jsonObject.put("data", data);
	  AndroidIconsExtension.dispatch(AndroidIconsEvent.ICONS, jsonObject.toString());

	  Log.d(TAG, "icon change scheduled for next background transition");
  }

  /**  Exception-message string that is safe inside a JSON string literal (no unescaped quotes). */
  private static String safeMsg(Throwable t) {
	  if (t == null) return "unknown";
	  String m = t.getMessage();
	  if (m == null || m.isEmpty()) return t.getClass().getSimpleName();
	  return m.replace("\"", "'");
  }
}
