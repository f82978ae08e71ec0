/*
 * Collects name/value pairs in insertion order and renders them as a query string of name=value
 * pairs joined by '&'. String values pass through encodeValue, which replaces '=', '&', CR and LF
 * with spaces so a value cannot split a pair. Int and long values are added as decimal text
 * without that step. Param objects given to addParam are stored as they are, and keys are never
 * altered. Null string values, null objects given to put or add, and null params are dropped
 * without error.
 */
package com.zaltatro.common.statistics.easytrace;

import java.util.ArrayList;
import java.util.List;

public class TraceParams {

    /**
     * The only constructor replaces this null with a new list, so params is non-null on every
     * constructed instance.
     */
    private List<TraceParam> params = null;

    public static class TraceParam {

        private String name;

        private String value;

        public TraceParam(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public TraceParams() {
        params = new ArrayList<TraceParam>();
    }

    /**
     * A null value adds nothing; the key itself is stored unencoded.
     */
    public void addStringParam(String key, String value) {
        if (value != null) {
            params.add(new TraceParam(key, encodeValue(value)));
        }
    }

    public void addParam(TraceParam param) {
        if (param != null) {
            params.add(param);
        }
    }

    public void removeParam(TraceParam param) {
        if (param != null) {
            params.remove(param);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show up in later
     * toQueryString calls.
     */
    public List<TraceParam> getParams() {
        return params;
    }

    public void addIntParam(String key, int value) {
        params.add(new TraceParam(key, String.valueOf(value)));
    }

    public void addLongParam(String key, long value) {
        params.add(new TraceParam(key, String.valueOf(value)));
    }

    /**
     * Adds the value in its text form, encoded as in addStringParam; a null value is skipped.
     */
    public void put(String key, Object value) {
        if (value != null) {
            addStringParam(key, String.valueOf(value));
        }
    }

    public void add(String key, Object value) {
        put(key, value);
    }

    /**
     * Each pair is written with a trailing '&', and the substring then drops the last character:
     * a=1 and b=x build "a=1&b=x&", which becomes "a=1&b=x". An empty list gives "".
     */
    public String toQueryString() {
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (TraceParam param : params) {
                builder.append(param.getName()).append("=").append(param.getValue()).append("&");
            }
            return builder.substring(0, builder.length() - 1);
        }
        return "";
    }

    @Override
    public String toString() {
        return toQueryString();
    }

    /**
     * Replaces each character separately, so "x=1&y" becomes "x 1 y".
     */
    private String encodeValue(String value) {
        return value.replace('=', ' ').replace('&', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    public boolean isEmpty() {
        return params == null || params.size() == 0;
    }
}
