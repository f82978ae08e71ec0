package com.zaltatro.android.app.uiloader.core.view;

/**
 * The size a view shows an image at; a side of 0 or less means it is not known yet.
 */
public interface ViewSize {

    int getWidth();

    int getHeight();
}
