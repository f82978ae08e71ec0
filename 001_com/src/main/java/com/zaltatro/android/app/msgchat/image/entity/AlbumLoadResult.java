package com.zaltatro.android.app.msgchat.image.entity;

import java.util.List;

/**
 * The album screen's first load: the device's pictures and the selection taken before reading them.
 */
public class AlbumLoadResult {
    public List<ImageItem> images;
    public List<ImageItem> selected;
}
