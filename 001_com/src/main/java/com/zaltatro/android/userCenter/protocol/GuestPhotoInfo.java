package com.zaltatro.android.userCenter.protocol;

import com.zaltatro.android.userCenter.photo.base.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos a profile page shows (GuestPhotoRepo): the first photos of the user's wall, their
 * total and whether the owner lets others see them. json keeps the answer for the page's cache.
 */
public class GuestPhotoInfo {
    public String json;
    private int status;
    private int errorCode;
    private int count;
    private boolean visible = true;
    private final List<PhotoItem> photos = new ArrayList<>();

    /** 1 when the answer was read. */
    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** All the photos on the user's wall. */
    public int getCount() {
        return count;
    }

    void setCount(int count) {
        this.count = count;
    }

    public boolean isVisible() {
        return visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }
}
