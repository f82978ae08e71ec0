package com.zaltatro.android.app.eq.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.eq.widget.ViperDownloadButton;
import com.zaltatro.common.constant.CommonConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A sound effect of the effect lists: an irs ("viper") file, a vpf file or both, each with a
 * download address and a backup one. The files are kept as "<id>.irs" and "<id>.vpf" in the
 * effect folder.
 */
public class ViperItem implements Parcelable {

    public static final int TYPE_UNDOWNLOADED = -1;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VIPER = 1;
    public static final int TYPE_VPF = 2;
    public static final int TYPE_BOTH = 3;

    private static final String EFFECT_DIR = CommonConstants.APP_ROOT_PATH + ".viper" + File.separator;

    private int id;
    private String name;
    private String author;
    private String authorId;
    private int singerId;
    private String singerName;
    private String description;
    private String publishTime;
    private String effectCategory;
    private String[] tags;
    private int userCount;
    private long commentCount;
    private int vipType;
    private int markType;
    private int fileType;
    private String version;
    private String viperUrl;
    private String viperBackupUrl;
    private String viperHash;
    private long viperSize;
    private String vpfUrl;
    private String vpfBackupUrl;
    private String vpfHash;
    private long vpfSize;
    private ViperDownloadButton.ButtonState state = ViperDownloadButton.ButtonState.DOWNLOAD;

    /** Null for an object without an id. */
    public static ViperItem fromJson(JSONObject json) {
        if (json == null || json.optInt("id") <= 0) {
            return null;
        }
        ViperItem item = new ViperItem();
        item.id = json.optInt("id");
        item.name = json.optString("name");
        item.author = json.optString("author");
        item.authorId = json.optString("author_id");
        item.singerId = json.optInt("singer_id");
        item.singerName = json.optString("singer_name");
        item.description = json.optString("description");
        item.publishTime = json.optString("publish_time");
        item.effectCategory = json.optString("effect_category");
        JSONArray tagArray = json.optJSONArray("tags");
        if (tagArray != null) {
            item.tags = new String[tagArray.length()];
            for (int i = 0; i < tagArray.length(); i++) {
                item.tags[i] = tagArray.optString(i);
            }
        }
        item.userCount = json.optInt("user_count");
        item.commentCount = json.optLong("comment_count");
        item.vipType = json.optInt("vip_type");
        item.markType = json.optInt("mark_type");
        item.fileType = json.optInt("file_type");
        item.version = json.optString("version");
        item.viperUrl = json.optString("viper_url");
        item.viperBackupUrl = json.optString("viper_backup_url");
        item.viperHash = json.optString("viper_hash");
        item.viperSize = json.optLong("viper_size");
        item.vpfUrl = json.optString("vpf_url");
        item.vpfBackupUrl = json.optString("vpf_backup_url");
        item.vpfHash = json.optString("vpf_hash");
        item.vpfSize = json.optLong("vpf_size");
        return item;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("author", author);
            json.put("author_id", authorId);
            json.put("singer_id", singerId);
            json.put("singer_name", singerName);
            json.put("description", description);
            json.put("publish_time", publishTime);
            json.put("effect_category", effectCategory);
            if (tags != null) {
                JSONArray tagArray = new JSONArray();
                for (String tag : tags) {
                    tagArray.put(tag);
                }
                json.put("tags", tagArray);
            }
            json.put("user_count", userCount);
            json.put("comment_count", commentCount);
            json.put("vip_type", vipType);
            json.put("mark_type", markType);
            json.put("file_type", fileType);
            json.put("version", version);
            json.put("viper_url", viperUrl);
            json.put("viper_backup_url", viperBackupUrl);
            json.put("viper_hash", viperHash);
            json.put("viper_size", viperSize);
            json.put("vpf_url", vpfUrl);
            json.put("vpf_backup_url", vpfBackupUrl);
            json.put("vpf_hash", vpfHash);
            json.put("vpf_size", vpfSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static final Creator<ViperItem> CREATOR = new Creator<ViperItem>() {
        @Override
        public ViperItem createFromParcel(Parcel in) {
            ViperItem item;
            try {
                item = fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                item = new ViperItem();
            }
            item.state = ViperDownloadButton.ButtonState.values()[in.readInt()];
            return item;
        }

        @Override
        public ViperItem[] newArray(int size) {
            return new ViperItem[size];
        }
    };

    /** Written as its JSON and its button state. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
        dest.writeInt(state.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ViperItem copy() {
        ViperItem item = fromJson(toJson());
        item.state = state;
        return item;
    }

    /** An item is shown only with an id and a file to download for its file type. */
    public boolean isValid() {
        return id > 0 && fileType != TYPE_NONE && isDownloadable();
    }

    public boolean isDownloadable() {
        boolean viper = !TextUtils.isEmpty(viperUrl) || !TextUtils.isEmpty(viperBackupUrl);
        boolean vpf = !TextUtils.isEmpty(vpfUrl) || !TextUtils.isEmpty(vpfBackupUrl);
        switch (fileType) {
            case TYPE_VIPER:
                return viper;
            case TYPE_VPF:
                return vpf;
            case TYPE_BOTH:
                return viper && vpf;
            default:
                return false;
        }
    }

    /** The file type once the files of that type are on disk, else TYPE_UNDOWNLOADED. */
    public int getType() {
        boolean viper = new File(getViperPath()).isFile();
        boolean vpf = new File(getVpfPath()).isFile();
        switch (fileType) {
            case TYPE_VIPER:
                return viper ? TYPE_VIPER : TYPE_UNDOWNLOADED;
            case TYPE_VPF:
                return vpf ? TYPE_VPF : TYPE_UNDOWNLOADED;
            case TYPE_BOTH:
                return viper && vpf ? TYPE_BOTH : TYPE_UNDOWNLOADED;
            default:
                return TYPE_NONE;
        }
    }

    /** Whether the given irs and vpf paths are this item's files of the given type. */
    public boolean isSameViper(int type, String viperPath, String vpfPath) {
        switch (type) {
            case TYPE_VIPER:
                return getViperPath().equals(viperPath);
            case TYPE_VPF:
                return getVpfPath().equals(vpfPath);
            case TYPE_BOTH:
                return getViperPath().equals(viperPath) && getVpfPath().equals(vpfPath);
            default:
                return false;
        }
    }

    /** A newer file than the one at the given address. */
    public boolean hasUpdate(String currentUrl) {
        return !TextUtils.isEmpty(viperUrl) && !viperUrl.equals(currentUrl);
    }

    /** The download manager keys a download by its first address. */
    public String getDownloadKey() {
        return !TextUtils.isEmpty(viperUrl) ? viperUrl : vpfUrl;
    }

    public String getViperPath() {
        return EFFECT_DIR + id + ".irs";
    }

    public String getVpfPath() {
        return EFFECT_DIR + id + ".vpf";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public int getSingerId() {
        return singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getDescription() {
        return description;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getEffectCategory() {
        return effectCategory;
    }

    public String[] getTags() {
        return tags;
    }

    public int getUserCount() {
        return userCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public int getVipType() {
        return vipType;
    }

    public int getMarkType() {
        return markType;
    }

    public int getFileType() {
        return fileType;
    }

    public String getVersion() {
        return version;
    }

    public String getViperUrl() {
        return viperUrl;
    }

    public String getViperBackupUrl() {
        return viperBackupUrl;
    }

    public String getViperHash() {
        return viperHash;
    }

    public long getViperSize() {
        return viperSize;
    }

    public String getVpfUrl() {
        return vpfUrl;
    }

    public String getVpfBackupUrl() {
        return vpfBackupUrl;
    }

    public String getVpfHash() {
        return vpfHash;
    }

    public long getVpfSize() {
        return vpfSize;
    }

    public ViperDownloadButton.ButtonState getState() {
        return state;
    }

    public void setState(ViperDownloadButton.ButtonState state) {
        this.state = state;
    }
}
