package com.zaltatro.android.app.eq.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.constant.CommonConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * An effect file (.irs or .vpf) attached to a comment of the sound effect community. The comment's
 * extra JSON describes it; once downloaded it lies in the community folder under its file name,
 * which is its key, and EqManager keeps its record under that key.
 *
 * State: 0 not downloaded, 1 downloading, 2 ready to use, 3 in use.
 */
public class CommunityAttachment implements Parcelable {

    private static final String COMMUNITY_DIR = CommonConstants.APP_ROOT_PATH + ".community" + File.separator;

    private long commentId;
    private String userId;
    private String url;
    private String fileName;
    private long size;
    private String soundId;
    private String singerName;
    private String songName;
    private String brand;
    private String model;
    private String description;
    private String downloadUrl;
    private boolean authorized;
    private int state;

    public CommunityAttachment() {
    }

    protected CommunityAttachment(Parcel in) {
        commentId = in.readLong();
        userId = in.readString();
        url = in.readString();
        fileName = in.readString();
        size = in.readLong();
        soundId = in.readString();
        singerName = in.readString();
        songName = in.readString();
        brand = in.readString();
        model = in.readString();
        description = in.readString();
        downloadUrl = in.readString();
        authorized = in.readInt() == 1;
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(commentId);
        dest.writeString(userId);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeString(soundId);
        dest.writeString(singerName);
        dest.writeString(songName);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(description);
        dest.writeString(downloadUrl);
        dest.writeInt(authorized ? 1 : 0);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommunityAttachment> CREATOR = new Creator<CommunityAttachment>() {
        @Override
        public CommunityAttachment createFromParcel(Parcel in) {
            return new CommunityAttachment(in);
        }

        @Override
        public CommunityAttachment[] newArray(int size) {
            return new CommunityAttachment[size];
        }
    };

    public static CommunityAttachment fromJson(JSONObject json) {
        CommunityAttachment attachment = new CommunityAttachment();
        attachment.parse(json);
        return attachment;
    }

    /**
     * Reads a saved attachment (toJson) or a comment's extra, where the uploader writes the store
     * key as "bssfilename" and the name as "filename".
     */
    public void parse(JSONObject json) {
        commentId = json.optLong("comment_id", commentId);
        userId = json.optString("user_id", userId);
        url = json.optString("url", json.optString("bssfilename"));
        fileName = baseName(json.optString("file_name", json.optString("filename")));
        size = json.optLong("size");
        soundId = json.optString("sound_id");
        singerName = json.optString("singer_name");
        songName = json.optString("song_name");
        brand = json.optString("brand");
        model = json.optString("model");
        description = json.optString("description");
    }

    /** The last segment of a name, so the file stays in the community folder. */
    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("comment_id", commentId);
        json.put("user_id", userId);
        json.put("url", url);
        json.put("file_name", fileName);
        json.put("size", size);
        json.put("sound_id", soundId);
        json.put("singer_name", singerName);
        json.put("song_name", songName);
        json.put("brand", brand);
        json.put("model", model);
        json.put("description", description);
        return json;
    }

    /** The file name, under which the downloaded file and its record are kept. */
    public String getKey() {
        return fileName;
    }

    public String getFilePath() {
        return COMMUNITY_DIR + fileName;
    }

    /** Downloaded before, or cleared for download by a reply to its comment. */
    public boolean isDownloaded() {
        return authorized || new File(getFilePath()).isFile();
    }

    /** A .vpf file; any other is an irs file. */
    public boolean isVpf() {
        return fileName != null && fileName.endsWith(".vpf");
    }

    /** The effect's name: the file name without its extension. */
    public String getStyleName() {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** The device the attachment is downloaded for names its brand and model. */
    public void setDeviceModel(ViperDevice.Model device) {
        brand = device.getBrand() != null ? device.getBrand().getName() : null;
        model = device.getName();
    }

    public long getId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public String getSoundId() {
        return soundId;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSongName() {
        return songName;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
