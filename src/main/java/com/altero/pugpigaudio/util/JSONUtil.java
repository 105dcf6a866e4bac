/*
 * Wrap JSONArray and JSONObject puts so a JSONException is printed and swallowed, letting callers
 * build JSON without try blocks.
 */
package com.altero.pugpigaudio.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static void put(JSONArray jsonArray, int index, Object object) {
        try {
            jsonArray.put(index, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject jsonObject, String name, Object object) {
        try {
            jsonObject.put(name, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
