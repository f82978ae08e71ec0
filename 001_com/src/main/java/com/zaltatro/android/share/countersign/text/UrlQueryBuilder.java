/*
 * Builds a query string starting with a question mark from a Bundle or a HashMap, joining
 * key=value pairs with an ampersand in the key set's iteration order. Both overloads return null
 * for null or empty input and skip entries whose key or value is null.
 */
package com.zaltatro.android.share.countersign.text;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 为url创建query
 */
public class UrlQueryBuilder {

    public static String buildQuery(Bundle bundle){
        // For example, a bundle holding a=1 and b=2 gives ?a=1&b=2 or ?b=2&a=1, depending on
        // key-set order; keys are appended as they are, and values through toString.
        if ( bundle == null || bundle.size() <= 0) {
            return null;
        }

        Iterator<String> iterator = bundle.keySet().iterator();
        StringBuffer buffer = new StringBuffer();
        buffer.append("?");

        int index = 0;
        while ( iterator.hasNext() ){
            String key = iterator.next();
            if ( key != null ){
                Object value = bundle.get(key);
                if ( value != null) {
                    if (index != 0) {
                        buffer.append("&");
                    }

                    buffer.append(key);
                    buffer.append("=");
                    buffer.append(value.toString());
                }
            }
            ++index;
        }

        return buffer.toString();
    }

    /**
     * Follows the same steps as the Bundle overload, reading each value with map.get.
     */
    public static String buildQuery(HashMap<String, Object> map){
        if ( map == null || map.size() <= 0 ){
            return null;
        }

        List<String> list = new ArrayList<>();

        Iterator<String> iterator = map.keySet().iterator();
        StringBuffer buffer = new StringBuffer();
        buffer.append("?");

        int index = 0;
        while ( iterator.hasNext() ){
            String key = iterator.next();
            if ( key != null ){
                Object value = map.get(key);
                if ( value != null) {
                    if (index != 0) {
                        buffer.append("&");
                    }

                    buffer.append(key);
                    buffer.append("=");
                    buffer.append(value.toString());
                }
            }
            ++index;
        }

        return  buffer.toString();
    }
}
