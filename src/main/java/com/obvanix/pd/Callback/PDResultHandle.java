/*
 * Turns SDK outcomes into JSON strings: each method puts "state_code" and "message" first, then
 * adds login fields or a generic "data" value. Errors are logged through PDLog, and the partly
 * built object is still returned.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDResultHandle {
  public static String getLoginResult(int statecode, String msg, Bundle data) {
    JSONObject jsonobject = null;
    try {
      jsonobject = new JSONObject();
      jsonobject.put("state_code", statecode);
      jsonobject.put("message", msg);
      JSONObject result = new JSONObject();
      if (data != null) {
        // A key missing from the Bundle gives null, and put with a null value leaves that key out
        // of the JSON.
        jsonobject.put("token", data.getString("token"));
        jsonobject.put("userid", data.getString("userid"));
        jsonobject.put("nickname", data.getString("nickname"));
      } 
    } catch (Exception e) {
      PDLog.e(e);
    } 
    return jsonobject.toString();
  }
  
  public static String getPayResult(int statecode, String msg) {
    JSONObject jsonobject = null;
    try {
      jsonobject = new JSONObject();
      jsonobject.put("state_code", statecode);
      jsonobject.put("message", msg);
    } catch (Exception e) {
      PDLog.e(e);
    } 
    return jsonobject.toString();
  }
  
  public static String getCommonResult(int statecode, String msg, String data) {
    JSONObject jsonobject = null;
    try {
      jsonobject = new JSONObject();
      jsonobject.put("state_code", statecode);
      jsonobject.put("message", msg);
      // A leading brace or bracket picks parsing as a JSON object or array, so "{\"a\":1}" nests
      // as an object, not a quoted string. Malformed or null data throws, leaving no "data" key.
      if (data.startsWith("{")) {
        JSONObject jsonobj = new JSONObject(data);
        jsonobject.put("data", jsonobj);
      } else if (data.startsWith("[")) {
        JSONArray jsonarray = new JSONArray(data);
        jsonobject.put("data", jsonarray);
      } else {
        jsonobject.put("data", data);
      } 
    } catch (Exception e) {
      PDLog.e(e);
    } 
    return jsonobject.toString();
  }
}
