package com.zaltatro.android.app.uiloader.core.assist;

/**
 * Width and height of an image or of the area it is decoded for, in pixels.
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
