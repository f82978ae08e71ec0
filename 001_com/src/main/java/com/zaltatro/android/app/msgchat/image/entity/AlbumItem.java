package com.zaltatro.android.app.msgchat.image.entity;

/**
 * A folder of pictures on the device (a MediaStore bucket): its name, first picture and count.
 */
public class AlbumItem {
    private final String bucketId;
    private final String name;
    private String coverPath;
    private int count;

    public AlbumItem(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }

    /** Counts one more picture; the first one becomes the cover. */
    public void add(ImageItem item) {
        if (count == 0) {
            coverPath = item.getPath();
        }
        count++;
    }
}
