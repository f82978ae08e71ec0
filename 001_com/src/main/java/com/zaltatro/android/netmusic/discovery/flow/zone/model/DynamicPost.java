/*
 * Text post with optional images and one attached song, stored locally as a DynamicEntry. The
 * static toJson and fromJson use the same key names, so a post can be saved as a string and
 * rebuilt later. toFlowZone turns the post into a FlowZoneBean for display, taking the author's
 * name and avatar from the logged-in user.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子，动态 一条动态就是轻动态，一条评论，然后配一个歌。
 */
public class DynamicPost extends DynamicEntry {
    private List<ImageItem> pics;//动态图片
    private String content;//动态内容
    private long songId;//歌曲id
    private long songMixId;
    private String songDisplayName;//歌曲名
    private String songArtistName;//歌手名
    private String songHash;//歌曲hash
    private long songAlbumId;

    public List<ImageItem> getPics() {
        return pics;
    }

    public void setPics(List<ImageItem> pics) {
        this.pics = pics;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getSongDisplayName() {
        return songDisplayName;
    }

    public void setSongDisplayName(String songDisplayName) {
        this.songDisplayName = songDisplayName;
    }

    public String getSongArtistName() {
        return songArtistName;
    }

    public void setSongArtistName(String songArtistName) {
        this.songArtistName = songArtistName;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public long getSongAlbumId() {
        return songAlbumId;
    }

    public void setSongAlbumId(long songAlbumId) {
        this.songAlbumId = songAlbumId;
    }

    public long getSongMixId() {
        return songMixId;
    }

    public void setSongMixId(long songMixId) {
        this.songMixId = songMixId;
    }

    /**
     * DynamicEntry 的序列化
     */
    public static String toJson(DynamicPost dynamicEntry) {
        // Writes only the key, the user id, the content, the song fields and the images. Status,
        // progress, item id, sub-status and label are not written, so they come back as defaults
        // after a round trip through fromJson. Returns null if a JSONException occurs.
        try {
            JSONObject json = new JSONObject();
            json.put("key", dynamicEntry.getKey());

            json.put("user_id", dynamicEntry.getUserId());
            json.put("content", dynamicEntry.getContent());
            json.put("song_id", dynamicEntry.getSongId());
            json.put("song_mix_id", dynamicEntry.getSongMixId());
            json.put("song_display_name", dynamicEntry.getSongDisplayName());
            json.put("song_artist_name", dynamicEntry.getSongArtistName());

            json.put("song_hash", dynamicEntry.getSongHash());
            json.put("song_album_id", dynamicEntry.getSongAlbumId());

            JSONArray picsJsonArrays = new JSONArray();
            if (dynamicEntry.getPics() != null && dynamicEntry.getPics().size() > 0) {
                for (ImageItem pic : dynamicEntry.getPics()) {
                    JSONObject pJson = new JSONObject();
                    pJson.put("path", pic.getPath());
                    // Each image always gets "path". "url", "width" and "height" are added only
                    // when url is non-empty, so an image with only a local path reads back with
                    // width and height 0.
                    if (!StringUtils.isEmpty(pic.url)) {
                        pJson.put("url", pic.url);
                        pJson.put("width", pic.width);
                        pJson.put("height", pic.height);
                    }
                    picsJsonArrays.put(pJson);
                }
            }
            // "pics" is always present, as an empty array when there are no images.
            json.put("pics", picsJsonArrays);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DynamicEntry json 的反序列化
     */
    public static DynamicPost fromJson(String json) {
        DynamicPost dynamicEntry = new DynamicPost();
        List<ImageItem> dynamicEntryPics = new ArrayList<>();
        // The list is attached before parsing, so a post returned from here has a non-null pics
        // list even when "pics" is missing.
        dynamicEntry.setPics(dynamicEntryPics);
        try {
            // Malformed JSON text throws here, and the method then returns null instead of a
            // partly filled post.
            JSONObject object = new JSONObject(json);
            dynamicEntry.setKey(object.optLong("key"));

            dynamicEntry.setUserId(object.optLong("user_id"));
            // optString returns an empty string and optLong returns 0 for missing keys, so absent
            // fields never become null.
            dynamicEntry.setContent(object.optString("content"));
            dynamicEntry.setSongId(object.optLong("song_id"));
            dynamicEntry.setSongMixId(object.optLong("song_mix_id"));
            dynamicEntry.setSongDisplayName(object.optString("song_display_name"));
            dynamicEntry.setSongArtistName(object.optString("song_artist_name"));

            dynamicEntry.setSongHash(object.optString("song_hash"));
            dynamicEntry.setSongAlbumId(object.optLong("song_album_id"));

            JSONArray picsJson = object.optJSONArray("pics");
            if (picsJson != null && picsJson.length() > 0) {
                for (int i = 0; i < picsJson.length(); i++) {
                    ImageItem dynamicEntryPic = new ImageItem();
                    // getJSONObject throws if an element is not an object, which abandons the
                    // whole parse and returns null, not just that image.
                    JSONObject pJson = picsJson.getJSONObject(i);
                    dynamicEntryPic.setPath(pJson.optString("path"));
                    // Reads back "" when toJson left out the url, which matches the empty check
                    // used when writing.
                    dynamicEntryPic.url = pJson.optString("url");
                    dynamicEntryPic.width = pJson.optInt("width");
                    dynamicEntryPic.height = pJson.optInt("height");
                    dynamicEntryPics.add(dynamicEntryPic);
                }
            }
            return dynamicEntry;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public FlowZoneBean toFlowZone() {
        FlowZoneBean flowZone = new FlowZoneBean();
        // Author id, nickname and avatar come from the currently logged-in user, not from
        // getUserId().
        flowZone.userId = UserVipHelper.getLoginUserId();
        flowZone.nickname = UserVipHelper.getNickname();
        flowZone.userAvatar = UserVipHelper.getUserImage();
        flowZone.content = content;
        if (!CollectionUtils.isEmpty(pics)) {
            // Images are appended to the bean's own list, so FlowZoneBean must create images and
            // song on construction.
            flowZone.images.addAll(pics);
        }
        flowZone.song.setHash(songHash);
        flowZone.song.setDisplayName(songDisplayName);
        flowZone.song.setArtistName(songArtistName);
        // The album id is narrowed to int, so values outside the int range lose their high bits.
        flowZone.song.setAlbumId((int) songAlbumId);
        flowZone.song.setMixId(songMixId);
        // Converts the raw status through mapStatus, for example status 2 becomes publishState 1.
        flowZone.publishState = mapStatus(getStatus());
        flowZone.type = 7;
        flowZone.contentType = 7;
        flowZone.key = getKey();
        // The same key fills both key and localId.
        flowZone.localId = getKey();
        return flowZone;
    }
}
