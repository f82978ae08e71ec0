package com.zaltatro.android.app.msgchat.image.entity;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One picture: a local file chosen or taken to send (path, size, selection state), or a picture of a
 * post (url and its width and height).
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public int width;
    public int height;

    private String path;
    /** bytes */
    private long size;
    private boolean selected;
    private boolean selectable = true;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** A picture whose file is gone can't be chosen. */
    public boolean isDisabled() {
        return TextUtils.isEmpty(path) || !new File(path).isFile();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && TextUtils.equals(path, ((ImageItem) o).path) && TextUtils.equals(url, ((ImageItem) o).url);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : (url != null ? url.hashCode() : 0);
    }
}
