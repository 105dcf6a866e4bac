/*
 * Converts org.json trees into plain Java collections, with dictionaryWithJSONObject and
 * fromJSONValue calling each other for every nesting level, and reads whole asset files as UTF-8
 * JSON. The lookup methods are thin wrappers over the map.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * String-keyed values, read from JSON: objects become Dictionaries and arrays ArrayLists.
 */
public class Dictionary extends HashMap<String, Object> {

    public String stringForKey(String key) {
        Object value = get(key);
        // Any value type goes through toString, so the number 3 gives "3"; a missing key and a
        // JSON null both give null.
        return value == null ? null : value.toString();
    }

    public Object objectForKey(String key) {
        return get(key);
    }

    public Set<String> allKeys() {
        return keySet();
    }

    public static Dictionary dictionaryWithJSONObject(JSONObject json) throws JSONException {
        Dictionary dictionary = new Dictionary();
        // Keys come in the JSONObject's iterator order, and the HashMap keeps no order anyway.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            dictionary.put(key, fromJSONValue(json.get(key)));
        }
        return dictionary;
    }

    private static Object fromJSONValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return dictionaryWithJSONObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSONValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so the key is present with a null value; strings, numbers
        // and booleans pass through as org.json gives them.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Reads a settings file that ships in the app's assets.
     */
    public static Dictionary dictionaryWithContentsOfAsset(String name) {
        try (InputStream in = Application.context().getAssets().open(name)) {
            return dictionaryWithJSONObject(new JSONObject(new String(DataUtils.dataWithContentsOfStream(in), "UTF-8")));
        } catch (IOException | JSONException e) {
            // Any read or parse failure throws unchecked, so callers never get a null dictionary.
            throw new IllegalStateException("Bad settings file " + name, e);
        }
    }
}
