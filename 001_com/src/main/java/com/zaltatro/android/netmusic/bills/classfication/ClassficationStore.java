package com.zaltatro.android.netmusic.bills.classfication;

import com.zaltatro.android.netmusic.bills.classfication.entity.ClassficationItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the category list's answer ({"status":1,"data":{"info":[{"id","name","imgurl"}]}}, the
 * form of the library's other list answers) into items.
 */
public class ClassficationStore {

    /**
     * Adds the answer's categories to items, after emptying it when clear is true. An answer that
     * is missing or can't be read adds nothing.
     */
    public static void save(ArrayList<ClassficationItem> items, byte[] data, boolean clear) {
        if (items == null) {
            return;
        }
        if (clear) {
            items.clear();
        }
        if (data == null) {
            return;
        }
        try {
            JSONObject data0 = new JSONObject(new String(data, "UTF-8")).optJSONObject("data");
            JSONArray info = data0 == null ? null : data0.optJSONArray("info");
            if (info == null) {
                return;
            }
            for (int i = 0; i < info.length(); i++) {
                JSONObject object = info.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                ClassficationItem item = new ClassficationItem();
                item.setId(object.optInt("id"));
                item.setName(object.optString("name"));
                item.setImgUrl(object.optString("imgurl"));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
