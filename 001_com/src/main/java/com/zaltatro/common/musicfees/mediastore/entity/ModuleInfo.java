/*
 * Names an item by id and type plus the module it belongs to, and serializes these public fields
 * to JSON.
 */
package com.zaltatro.common.musicfees.mediastore.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {
    public String type;
    public int itemId;
    public String module;//模块

    /**
     * "id" is always written, 0 included, while type and module are written only when non-null. A
     * JSONException prints its trace and yields an empty string.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", itemId);
            if (type != null) {
                object.put("type", type);
            }
            if (module != null) {
                object.put("module", module);
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
