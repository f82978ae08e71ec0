/*
 * Share item that also carries an image path, which RedPacketShareAdapter loads in place of the
 * item's icon resource, keeping that resource as the error fallback.
 */
package com.zaltatro.android.netmusic.album.hbshare.redpacket;

import com.zaltatro.common.share.adapter.ShareItem;

public class ShareImageItem extends ShareItem {

    private String imagePath;

    public ShareImageItem(int res, String name, int type) {
        super(res, name, type);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
