/*
 * Converts Java arrays, collections and maps into org.json values, recursing into nested
 * containers. toJsonValue decides how each element is represented and calls back into the three
 * converters, so a map of lists of arrays becomes nested JSONObject and JSONArray instances.
 * Elements that cannot be represented become null rather than failing the whole conversion.
 */
package com.ishumei.dfp.device;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.common.log.Log2;

public class JsonConverter {
    public static JSONArray arrayToJsonArray(Object array) throws JSONException {
        // Handles primitive and object arrays alike through reflection, so int[]{1,2} gives [1,2];
        // anything that is not an array raises JSONException.
        if (array.getClass().isArray()) {
            int length = Array.getLength(array);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < length; i++) {
                jsonArray.put(toJsonValue(Array.get(array, i)));
            }
            return jsonArray;
        }
        throw new JSONException("Not a primitive data: " + array.getClass());
    }

    public static JSONArray collectionToJsonArray(Collection collection) {
        JSONArray jsonArray = new JSONArray();
        // A null collection yields an empty array, not an exception.
        if (collection != null) {
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                jsonArray.put(toJsonValue(item));
            }
        }
        return jsonArray;
    }

    public static JSONObject mapToJsonObject(Map<?, ?> map) {
        JSONObject jsonObject = new JSONObject();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            // Keys must be Strings: a non-String key throws ClassCastException and a null key
            // throws NullPointerException, and both reach the caller. A put that fails, such as
            // for a NaN double, is logged and that entry is left out.
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            try {
                jsonObject.put(key, toJsonValue(entry.getValue()));
            } catch (JSONException ex) {
                Log2.printThrowable(ex);
            }
        }
        return jsonObject;
    }

    private static Object toJsonValue(Object value) {
        try {
            if (value == null) {
                value = null;
            } else {
                // Existing JSON containers pass through unchanged. Containers are converted before
                // the scalar test, so a list is never mistaken for an unsupported type.
                if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
                    if (value instanceof Collection) {
                        return collectionToJsonArray((Collection) value);
                    }

                    if (value.getClass().isArray()) {
                        return arrayToJsonArray(value);
                    }

                    if (value instanceof Map) {
                        return mapToJsonObject((Map) value);
                    }

                    // Boxed primitives and String are kept as they are. Other classes from java.*
                    // packages become their toString text; a java.math.BigDecimal, for example,
                    // becomes its decimal string. Every other type, and any failure during
                    // conversion, becomes null.
                    if (!(value instanceof Boolean) && !(value instanceof Byte) && !(value instanceof Character) && !(value instanceof Double) && !(value instanceof Float) && !(value instanceof Integer) && !(value instanceof Long) && !(value instanceof Short) && !(value instanceof String)) {
                        if (value.getClass().getPackage().getName().startsWith("java.")) {
                            return value.toString();
                        }

                        value = null;
                    }
                }
            }
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }
}
