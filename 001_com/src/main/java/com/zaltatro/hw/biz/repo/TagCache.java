/*
 * Stores tag JSON text in one of three files chosen by type and rebuilds Tag lists from those
 * files. saveTags writes only when the text differs from the stored bytes, and it deletes the file
 * if any step throws. loadTags reads the same file and, for the two collection types, puts a Tag
 * with id "0" first. It then parses an array of arrays of tag objects, each with optional sub
 * tags, into the list in file order.
 */
package com.zaltatro.hw.biz.repo;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.hw.biz.repo.entity.Tag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagCache {

    public static void saveTags(String content, String type) {
        // Empty content returns early and leaves the current file as it is.
        if (TextUtils.isEmpty(content)) return;
        // Unknown types, including null, fall back to the default file, and loadTags uses the same
        // mapping.
        String fileName = CommonConstants.DEFAULT_FILE;
        //hiFi收藏页面 hifi_collection
        //收藏页面 collection
        if ("hifi_collection".equals(type)) {
            fileName = CommonConstants.HIFI_COLLECTION_FILE;
        } else if ("collection".equals(type)) {
            fileName = CommonConstants.COLLECTION_FILE;
        }
        try {
            FileUtils.ensureFile(fileName, 0);
            byte[] bytes = FileUtils.readBytes(fileName);
            String oldTag = new String(bytes, "UTF-8");
            // Comparing with the stored text avoids rewriting a file whose content has not
            // changed.
            if (!content.equals(oldTag)) {
                FileUtils.writeBytes(fileName, content.getBytes());
            }
        } catch (Exception e) {
            // Any exception while ensuring, reading, comparing or writing deletes the file.
            FileUtils.delete(fileName);
        }
    }


    public static List<Tag> loadTags(String type) {
        List<Tag> list = new ArrayList<Tag>();
        byte[] bytes;
        if ("hifi_collection".equals(type)) {
            bytes = FileUtils.readBytes(CommonConstants.HIFI_COLLECTION_FILE);
            // The collection types always get this Tag first, even when the file is empty or fails
            // to parse.
            list.add(new Tag("0", ""));
        } else if ("collection".equals(type)) {
            list.add(new Tag("0", ""));
            bytes = FileUtils.readBytes(CommonConstants.COLLECTION_FILE);
        } else {
            bytes = FileUtils.readBytes(CommonConstants.DEFAULT_FILE);
        }
        if (bytes != null && bytes.length > 0) {
            try {
                String oldTag = new String(bytes, "utf-8").trim();
                // A JSONException partway through keeps the tags already added, because
                // parseTagList fills the list in place.
                parseTagList(oldTag, list);
            } catch (UnsupportedEncodingException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // 外层数组的每个元素是一组标签对象的数组
    private static void parseTagList(String oldTag, List<Tag> list) throws JSONException {
        // Example: [[{"tag_id":"1","tag_name":"a"}],[{"tag_id":"2","tag_name":"b"}]] adds tags 1
        // and 2 in that order. Each inner element is read back as text and reparsed, and a missing
        // tag_id or tag_name throws.
        JSONArray jsonArray = new JSONArray(oldTag);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String levelJson = jsonArray.getString(i);
                JSONArray levelArray = new JSONArray(levelJson);
                for (int l = 0; l < levelArray.length(); l++) {
                    String objectJson = levelArray.getString(l);
                    JSONObject levelObject = new JSONObject(objectJson);
                    String tagId = levelObject.getString("tag_id");
                    String tagName = levelObject.getString("tag_name");
                    Tag mTag = new Tag(tagId, tagName);
                    if (levelObject.has(""))
                        parseSubTags(mTag, levelObject.getString(""));
                    list.add(mTag);
                }
            }
        }
    }

    /**
     * Adds each element of the sub array to rootTag by its id and name, in array order.
     */
    private static void parseSubTags(Tag rootTag, String rootJson) throws JSONException {
        JSONArray subJsonArray = new JSONArray(rootJson);
        if (subJsonArray.length() > 0) {
            for (int s = 0; s < subJsonArray.length(); s++) {
                String tagJson = subJsonArray.getString(s);
                JSONObject tagObject = new JSONObject(tagJson);
                rootTag.putSonTag(tagObject.getString("tag_id"), tagObject.getString("tag_name"));
            }
        }
    }
}
