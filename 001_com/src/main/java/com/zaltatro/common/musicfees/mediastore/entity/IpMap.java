package com.zaltatro.common.musicfees.mediastore.entity;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ipmap of a song's trans_param: the IP (brand) entries the song is mapped to, by key. A song
 * with any entry shows the IP goods mark in lists.
 */
public class IpMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> entries = new HashMap<String, String>();

    /** Null when the answer has no ipmap object. */
    public static IpMap parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IpMap map = new IpMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.entries.put(key, json.optString(key));
        }
        return map;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Whether a song's trans param maps it to any IP entry. */
    public static boolean isMapped(MusicTransParamEnenty param) {
        return param != null && param.getIpMap() != null && !param.getIpMap().isEmpty();
    }
}
