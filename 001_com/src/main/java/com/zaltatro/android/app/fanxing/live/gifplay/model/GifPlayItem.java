/*
 * Holds one GIF play slot: an id, a URL, a list position, and the player and image views attached
 * to it. Equality and hashing use only id, position and url, so items with different attached
 * views still compare equal.
 */
package com.zaltatro.android.app.fanxing.live.gifplay.model;

import com.zaltatro.android.app.fanxing.live.gifplay.view.FxGifImageView;
import com.zaltatro.android.app.fanxing.live.gifplay.view.GifPlayer;

public class GifPlayItem {
    public int id;
    public GifPlayer gifView;
    public FxGifImageView gifImage;
    public String url;
    public int position;

    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GifPlayItem gifPlayItem = (GifPlayItem) o;
        if (this.id != gifPlayItem.id) {
            return false;
        }
        if (this.position != gifPlayItem.position) {
            return false;
        }
        // Two null urls count as equal, and a null url never equals a non-null one.
        if (this.url != null) {
            z = this.url.equals(gifPlayItem.url);
        } else if (gifPlayItem.url != null) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        return (31 * ((31 * this.id) + (this.url != null ? this.url.hashCode() : 0))) + this.position;
    }
}
