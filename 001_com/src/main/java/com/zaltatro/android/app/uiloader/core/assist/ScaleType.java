package com.zaltatro.android.app.uiloader.core.assist;

/**
 * How a decoded image is fitted to its view: FIT_INSIDE keeps the whole image inside the view,
 * CROP fills the view and cuts what sticks out.
 */
public enum ScaleType {
    FIT_INSIDE,
    CROP
}
