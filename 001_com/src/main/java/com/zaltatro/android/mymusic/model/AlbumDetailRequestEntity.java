/*
 * Builds an album-detail request body holding one or more album ids plus signed client parameters.
 * Both constructors call initRequestParam first, so every request carries an app id, client
 * version, device mid and time in seconds, together with a key computed from them. setBuy sets the
 * isBuy flag, which stays 0 until it is called.
 */
package com.zaltatro.android.mymusic.model;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class AlbumDetailRequestEntity {
    public long appid;
    public long clienttime;
    public int clientver;
    /**
     * Each entry wraps one album id.
     */
    public ArrayList<AlbumId> data = new ArrayList();
    public int isBuy;
    public String key;
    public String mid;

    public static class AlbumId {
        int album_id;

        public AlbumId(int id) {
            this.album_id = id;
        }
    }

    public void setBuy(boolean isbuy) {
        this.isBuy = isbuy ? 1 : 0;
    }

    /**
     * Ids of 0 or less are skipped; for example [12, 0, -3, 45] gives data [12, 45]. A null array
     * throws NullPointerException.
     */
    public AlbumDetailRequestEntity(int data_array[]) {
        initRequestParam();
        for (int i = 0; i < data_array.length; i++) {
            if (data_array[i] > 0) {
                this.data.add(new AlbumId(data_array[i]));
            }
        }
    }

    /**
     * Unlike the array constructor, this one adds the id without checking that it is positive.
     */
    public AlbumDetailRequestEntity(int data) {
        initRequestParam();
        this.data.add(new AlbumId(data));
    }

    private void initRequestParam() {
        // Long.valueOf throws NumberFormatException when the configured app id is not numeric.
        this.appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid)).longValue();
        this.clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        this.mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        // Seconds, not milliseconds, and part of the signed string below.
        this.clienttime = System.currentTimeMillis() / 1000;
        String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        // The strings are joined with no separators and then hashed. For example, appid 12, appkey
        // "k", clientver 34 and time 56 sign "12k3456". appid and clientver must already be set
        // before this line.
        this.key = new Md5Helper().getMd5((String.valueOf(this.appid) + appkey + String.valueOf(this.clientver)) + String.valueOf(this.clienttime));
    }
}
