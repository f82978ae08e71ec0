package com.zaltatro.ringtone.download;

import android.app.Activity;

import com.zaltatro.common.module.ringtone.model.Ringtone;

/**
 * One ringtone to download. The URL defaults to the ringtone's URL and the id to its id; the
 * activity, when set, is the screen that asked for the download.
 */
public class DownloadRequest {
    private Ringtone ringtone;
    private String ringtoneId;
    private String url;
    private Activity activity;

    public Ringtone getRingtone() {
        return ringtone;
    }

    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
    }

    public String getRingtoneId() {
        if (ringtoneId == null && ringtone != null) {
            return ringtone.getId();
        }
        return ringtoneId;
    }

    public void setRingtoneId(String ringtoneId) {
        this.ringtoneId = ringtoneId;
    }

    public String getUrl() {
        if (url == null && ringtone != null) {
            return ringtone.getUrl();
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
