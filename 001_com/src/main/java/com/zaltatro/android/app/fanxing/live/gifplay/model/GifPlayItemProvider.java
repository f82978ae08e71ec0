/*
 * Supplies the current list of GIF play items to whatever plays them.
 */
package com.zaltatro.android.app.fanxing.live.gifplay.model;

import java.util.List;

public interface GifPlayItemProvider {
    List<GifPlayItem> getItems();
}
