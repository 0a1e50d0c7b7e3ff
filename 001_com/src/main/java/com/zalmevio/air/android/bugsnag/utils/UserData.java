/*
 * Holds a user's id, name and context strings, plus the top-level entries of a JSON object text
 * copied into an insertion-ordered map.
 */
package com.zalmevio.air.android.bugsnag.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User id, name and context with a data map parsed from JSON text.
 */
public class UserData {

	public String userId;
	public String userName;
	public String userContext;
	public Map data;

	public UserData(String userId, String userName, String userContext, String rawUserData) throws JSONException {
		this.userId = userId;
		this.userName = userName;
		this.userContext = userContext;

		// Throws JSONException when rawUserData is not a JSON object, so no UserData is made.
		// Nested values stay as JSONObject or JSONArray and are not turned into maps.
		JSONObject json = new JSONObject(rawUserData);
		// LinkedHashMap keeps the order in which keys() yields the keys.
		data = new LinkedHashMap<String, Object>();

		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			data.put(key, json.get(key));
		}
	}
}
