/*
 * Provides two things: a single cached logger that writes to android.util.Log under a tag, and
 * flattening of nested org.json objects into a key-sorted Gson JsonObject. The flattening can
 * optionally strip strings down to ASCII letters and digits. flattenJson drives the recursive
 * flattenInto, which calls keepAlphanumeric when sanitizing. forTag and getDefault share one
 * static instance and replace it whenever the requested tag differs from the cached one.
 */
package com.calveria.android.internal;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShieldLogger {

  private static ShieldLogger instance;
  private final String tag;
  private final boolean debugEnabled;

  public static JsonObject flattenJson(JSONObject json, boolean enableSanitizing)
  {
    JSONObject tempObject = new JSONObject();
    try {
      // An exception here is swallowed, so the result keeps whatever keys were written before the
      // failure.
      flattenInto(json, tempObject, ShieldLogger.decode(""), enableSanitizing);
    } catch (Exception e) {}

    Map<String,Object> mapObject = new HashMap<>();
    Iterator<?> keys = tempObject.keys();
    while( keys.hasNext() ) {
      String key = (String)keys.next();
      try{
        mapObject.put(key, tempObject.get(key));
      } catch(Exception ignored) {
      }
    }
    // TreeMap orders keys by natural string order, so "a10" sorts before "a2".
    TreeMap<String, Object> temp = new TreeMap<>(mapObject);
    JsonObject sorted = new JsonObject();
    for(Map.Entry<String, Object> entryMap : temp.entrySet())
    {
      try{
        // Each value gets a fresh Gson, and an entry whose conversion throws is dropped.
        sorted.add(entryMap.getKey(), new Gson().toJsonTree(entryMap.getValue()));
      } catch(Exception ignored) {}
    }
    return sorted;
  }

  /**
   * separator carries the accumulated key prefix. A nested object recurses with the prefix
   * extended by its key and a decoded suffix. When two paths flatten to the same key, the later
   * put overwrites the earlier one.
   */
  private static void flattenInto(JSONObject inputObject, JSONObject outputObject, String separator, boolean enableSanitizing) throws JSONException {
    Iterator<?> keys = inputObject.keys();
    while( keys.hasNext() ) {
      String key = (String)keys.next();
      Object childObject = inputObject.get(key);
      if (childObject instanceof JSONObject) {
        flattenInto((JSONObject) childObject, outputObject, separator+key+ShieldLogger.decode(""), enableSanitizing);
      } else if (childObject instanceof JSONArray) {
        for(int i=0; i<((JSONArray)childObject).length(); i++) {
          if (((JSONArray)childObject).get(i) instanceof JSONObject) {
            flattenInto((JSONObject)((JSONArray)childObject).get(i), outputObject, separator+key+i+ShieldLogger.decode(""), enableSanitizing);
          } else {
            Object tempObject = ((JSONArray)childObject).get(i);
            if (enableSanitizing) {
              try {
                if (((JSONArray)childObject).get(i) instanceof String) {
                  tempObject = ShieldLogger.keepAlphanumeric(tempObject.toString());
                }
              }catch(Throwable ignored) {}
            }
            outputObject.put(separator+key+i, tempObject);
          }
        }
      } else {
        Object tempObject = childObject;
        if (enableSanitizing) {
          try {
            if (childObject instanceof String) {
              tempObject = ShieldLogger.keepAlphanumeric(childObject.toString());
            }
          }catch(Throwable ignored) {}
        }
        outputObject.put(separator+key, tempObject);
      }
    }
  }
  /**
   * For example, "ab-c é1" becomes "abc1". The '-' and space are not letters or digits, and 'é' is
   * a letter but lies outside BASIC_LATIN.
   */
  private static String keepAlphanumeric(String input) {
    StringBuilder sb = new StringBuilder();
    for (char c : input.toCharArray()) {
      if (!Character.isLetterOrDigit(c) || Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN) continue;
      sb.append(c);
    }
    return sb.toString();
  }

  private static long[] keys = new long[6];

  static {
    keys[0] = 35523847L;
    keys[1] = 258682139L;
    keys[2] = 1841324459L;
    keys[3] = 1923789566L;
    keys[4] = 2012091465L;
    keys[5] = 1937589877L;
  }
  private ShieldLogger(String tag) {
    // When ShieldUtils.isBlank reports the tag blank, a decoded default is used instead.
    if (ShieldUtils.isBlank(tag)) {
      this.tag = decode("");
    } else {
      this.tag = tag;
    }
    debugEnabled = false;
  }

  public static ShieldLogger forTag(String tag) {
    // Only one logger is cached, so alternating between tags builds a new one on each switch. A
    // null tag never equals the cached tag.
    if (instance == null || !instance.tag.equals(tag)) {
      instance = new ShieldLogger(tag);
    }
    return instance;
  }

  public static ShieldLogger getDefault() {
    if (instance == null || !instance.tag.equals(decode(""))) {
      instance = new ShieldLogger(decode(""));
    }
    return instance;
  }
  public void logInfo(boolean debug, String format, Object... args) {
    // String.format runs before logging, so a malformed format throws IllegalFormatException and
    // nothing is logged.
    Log.i(tag, String.format(format, args));
  }

  public void logError(boolean debug, Throwable exception, String format, Object... args) {
    Log.e(tag, String.format(format, args), exception);
  }

  public void logWarning(Throwable exception, String format, Object... args) {
  }

  public void logDebug(String format, Object... args) {
  }

  public void logVerbose(String format, Object... args) {
  }

  public void logException(Throwable e) {
  }

  // XORs each character with the next value of a 16-bit LFSR keystream.
  public static String decode(String enc) {
    // This uses the same 16-bit LFSR as FileTimes.decode, but the seed comes from this class's own
    // key.
    int key = (int) keys[2] ^ 0x6dc0c4a3;
    StringBuilder dec = new StringBuilder();

    for(int i = 0; i < enc.length(); i += 1) {
      key = (char)(key >> 1 | (char)((key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1) << 15);

      dec.append((char)(enc.charAt(i) ^ key));
    }

    return dec.toString();
  }
}
