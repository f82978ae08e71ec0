package com.zaltatro.android.dlna.k.a;

/**
 * One icon of a device's iconList, filled field by field while the description is parsed.
 */
public class DeviceIcon {
    private final DlnaDevice owner;
    private String mimeType;
    private int width;
    private int height;
    private String depth;
    private String url;

    public DeviceIcon(DlnaDevice owner) {
        this.owner = owner;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
