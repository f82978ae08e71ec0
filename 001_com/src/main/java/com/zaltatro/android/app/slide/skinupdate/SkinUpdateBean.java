/*
 * Holds one skin update notice parsed from a JSON string and decides whether it applies to the
 * skin now in use. The JSON constructor fills the fields. needUpdate reads the current skin path
 * from SkinPrefs and compares it with the notice's check_version through SkinVerChecker. The show
 * and clicked flags are display state that callers change through the setters.
 */
package com.zaltatro.android.app.slide.skinupdate;

import android.text.TextUtils;

import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinVersion;
import com.zaltatro.common.skinpro.utils.SkinVerChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 皮肤更新信息 SkinUpdate info
 *
 */
public class SkinUpdateBean {

    private String checkVersion;
    private String updateText;
    private String updatePic;
    private long publishTime;
    /**
     * Not read from JSON, so every parsed notice starts visible until setShow(false) is called.
     */
    private boolean show = true;
    private boolean clicked = false;

    public SkinUpdateBean() {}


    /**
     * Every key is read with an opt method, so a missing key gives "" for the strings, 0 for
     * publish_time and false for clicked instead of throwing. Only malformed JSON reaches the
     * catch, and then every field keeps its default.
     */
    public SkinUpdateBean(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            checkVersion = json.optString("check_version");
            updateText = json.optString("update_text");
            updatePic = json.optString("update_pic");
            publishTime = json.optLong("publish_time");
            clicked = json.optBoolean("clicked");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要更新
     */
    public boolean needUpdate() {
        boolean res = false;
        // A notice with no target version never asks for an update.
        if (TextUtils.isEmpty(checkVersion))
            return false;
        String current = SkinPrefs.getCurrentSkinPath();
        String value = SkinVerChecker.getInstance().compareVersions(new SkinVersion(current), new SkinVersion(checkVersion));

        // Only these three comparison results return true; any other string from compareVersions
        // leaves res false.
        if ("EQUAL".equals(value)
                || "MIN_HIGHER".equals(value)
                || "MIN_LOWER".equals(value)) {
            res = true;
        }
        return res;
    }

    public String getUpdateText() {
        return updateText;
    }

    public String getUpdatePic() {
        return updatePic;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean isShow) {
        this.show = isShow;
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean hasClicked) {
        this.clicked = hasClicked;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: updateText prints as name and updatePic prints
        // as pic.
        return "SkinUpdateBean{" +
                "checkVersion='" + checkVersion + '\'' +
                ", name='" + updateText + '\'' +
                ", pic='" + updatePic + '\'' +
                ", publisTime=" + publishTime +
                ", isShow=" + show +
                ", hasClicked=" + clicked +
                '}';
    }
}
