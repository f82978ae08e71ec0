/*
 * Plain holder of share request data that meets ShareContent by returning its two URL fields,
 * which stay null until a caller assigns them.
 */
package com.zaltatro.framework.share.entity;

import com.zaltatro.common.share.ShareContent;

public class ShareParams implements ShareContent {

    public int type;
    public int[] ids;
    public String name;
    public String imagePath;
    public String desc;
    public long songId;
    public boolean enabled;
    public String shareUrl = null;
    public String shareImageUrl = null;

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getShareImageUrl() {
        return shareImageUrl;
    }
}
