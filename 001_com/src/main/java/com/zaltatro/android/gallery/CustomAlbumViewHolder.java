package com.zaltatro.android.gallery;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A caller's own bottom part for the album screen. When one is set, the album screen puts it in
 * place of its "select none" and "preview" controls.
 */
public interface CustomAlbumViewHolder {

    /** Adds the custom views to container, once the album screen has its views. */
    void attach(Context context, ViewGroup container);
}
