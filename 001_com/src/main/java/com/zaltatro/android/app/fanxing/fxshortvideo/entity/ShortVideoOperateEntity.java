package com.zaltatro.android.app.fanxing.fxshortvideo.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * An operation slot among the short videos (read with Gson): what a tap on it does (action_type),
 * its place in the list, its texts and the videos its banner turns through.
 */
public class ShortVideoOperateEntity implements PtcBaseEntity {
    private static final long serialVersionUID = 1L;

    private int action_type;
    private int index;
    private List<VideoItem> videos;
    public String title1;
    public String title2;
    public String cover_text;

    public int getAction_type() {
        return action_type;
    }

    public int getIndex() {
        return index;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    /** A video of the slot's banner: its animated cover. */
    public static class VideoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public String gif;
    }
}
