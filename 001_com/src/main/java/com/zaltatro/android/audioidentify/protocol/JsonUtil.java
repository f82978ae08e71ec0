/*
 * Shared Gson helper: toJson serializes any object with the default public Gson instance, which
 * escapes HTML characters.
 */
package com.zaltatro.android.audioidentify.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
   public static Gson gson = new Gson();
    private static Gson gsonNoHtmlEscape = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    public static String toJson(Object t){
        return gson.toJson(t);
    }
}
