package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.adapter.card.DiscoveryRecAdapter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.util.ViperUtils;

/**
 * Base of the discovery page's item holders: the inflated row (tagged with its holder, so a
 * recycled view gives it back), the statistics path handed to the callback with each click, and
 * cover loading at the holder's image size with its default image. Subclasses add their own
 * binding in {@link #bindData}.
 */
public class DiscoveryItemViewHolder<Bean> {
    protected String path;
    protected final DiscoveryRecAdapter.ItemCallback callback;
    protected View itemView;
    private int defaultImage;
    private int imageSize;

    public DiscoveryItemViewHolder(String path, DiscoveryRecAdapter.ItemCallback callback) {
        this(path, callback, 0);
    }

    public DiscoveryItemViewHolder(String path, DiscoveryRecAdapter.ItemCallback callback, int defaultImage) {
        this.path = path;
        this.callback = callback;
        this.defaultImage = defaultImage;
    }

    protected void inflate(LayoutInflater inflater, int layoutId) {
        itemView = inflater.inflate(layoutId, null);
        itemView.setTag(this);
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public ViewGroup getView() {
        return (ViewGroup) itemView;
    }

    /** The size that "{size}" in cover urls is replaced with; 0 asks for the usual cover size. */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    protected void loadImage(Context context, RequestManager glide, ImageView view, String url) {
        if (url == null) {
            url = "";
        }
        String sizedUrl = imageSize > 0 ? ViperUtils.applySizeToUrl(url, imageSize)
                : DisplayUtils.getSizedImageUrl(context, url, 2, false);
        DrawableRequestBuilder<String> request = glide.load(sizedUrl);
        if (defaultImage != 0) {
            request = request.placeholder(defaultImage).error(defaultImage);
        }
        request.into(view);
    }

    protected void setText(TextView view, CharSequence text) {
        view.setText(text == null ? "" : text);
    }

    /** Binds what a subclass shows beyond the common row; called last when a bean is bound. */
    protected void bindData(Context context, RequestManager glide, Bean data) {
    }
}
