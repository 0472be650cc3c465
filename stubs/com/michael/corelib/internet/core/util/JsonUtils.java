// Small working replacement of the corelib library: JSON text to an object whose fields name their
// keys with @JsonProperty; handed on to Gson.
package com.michael.corelib.internet.core.util;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.michael.corelib.internet.core.json.JsonProperty;

import java.lang.reflect.Field;

public class JsonUtils {
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            JsonProperty property = f.getAnnotation(JsonProperty.class);
            return property != null ? property.value() : f.getName();
        }
    }).create();

    /**
     * Returns null when the text does not map onto the class.
     */
    public static <T> T parse(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
