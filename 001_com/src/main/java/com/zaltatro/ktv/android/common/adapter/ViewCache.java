/*
 * Maps child view ids to their views for one row. get casts to the type the caller assigns it to,
 * so a wrong type fails at that assignment.
 */
package com.zaltatro.ktv.android.common.adapter;

import android.view.View;

import java.util.HashMap;

public class ViewCache {

    HashMap<Integer, View> views;
    HashMap<String, Object> tags;

    public ViewCache() {
        views = new HashMap<Integer, View>();
        tags = new HashMap<String, Object>();
    }

    public void put(int id, View att) {
        views.put(id, att);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int id) {
        return (T) views.get(id);
    }

}
