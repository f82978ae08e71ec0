/*
 * Holds resources that the feed's card adapters share. It is built once from the fragment, the
 * list adapter and a Glide RequestManager. The constructor converts the gap sizes from dp to
 * pixels and creates fixed tag drawables for the playlist, article, video, dynamic and hot tags.
 * getTagDrawable adds drawables for any other tag text to a map, and applySkin reskins the fixed
 * tags and the cached ones.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter.card;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.adapter.DiscoveryFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.widget2.FlowTagDrawable;
import com.zaltatro.android.netmusic.discovery.flow.widget2.RedFlowTagDrawable;
import com.zaltatro.android.netmusic.discovery.flow.widget2.SkinFlowTagDrawable;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.BorderedCropTransformation;

import java.util.HashMap;
import java.util.Map;

public class FlowAdapterHost implements SkinAware {
    public FlowTagDrawable playlistTag;
    public FlowTagDrawable articleTag;
    public FlowTagDrawable videoTag;
    public FlowTagDrawable dynamicTag;
    public RedFlowTagDrawable hotTag;
    public int[] gapsFour;
    public int[] gapsFive;
    public int[] gapsSmall;
    public RequestManager requestManager;
    public DiscoveryFlowAdapter adapter;
    public DelegateFragment fragment;
    /**
     * Height in pixels shared by every tag drawable, including the ones getTagDrawable creates
     * later.
     */
    private int  tagHeight;
    private HashMap<String, Drawable> tagDrawableCache;
    public BitmapTransformation cropTransform;

    public FlowAdapterHost(DelegateFragment delegateFragment,
                           DiscoveryFlowAdapter adapter,
                           RequestManager mgr) {
        this.fragment = delegateFragment;
        this.adapter = adapter;
        // Pixel sizes are computed once from the application context, so they follow the density
        // at construction time.
        int smallGap = DeviceUtils.dpToPx(KGApplication.getContext(), 3.0F);
        int middleGap = DeviceUtils.dpToPx(KGApplication.getContext(), 4.0F);
        int largeGap = DeviceUtils.dpToPx(KGApplication.getContext(), 5.0F);
        int gap1 = DisplayUtils.dip2px(KGApplication.getContext(), 6.0F);
        int gap2 = DisplayUtils.dip2px(KGApplication.getContext(), 7.0F);
        int hotTagWidth = DisplayUtils.dip2px(KGApplication.getContext(), 16.0F);
        int tagWidth = DisplayUtils.dip2px(KGApplication.getContext(), 25.0F);
        tagHeight = DisplayUtils.dip2px(KGApplication.getContext(), 14.0F);
        // The initial capacity is only a hint, and the map grows for every new tag text and never
        // removes an entry.
        tagDrawableCache = new HashMap<>(5);
        // Each array ends in 0 and has one more entry than the texts it spaces. gapsFour is {7dp,
        // 6dp, 6dp, 0} for three texts, and gapsFive adds another 6dp for four.
        gapsFour = new int[] {gap2, gap1, gap1, 0};
        gapsFive = new int[] {gap2, gap1, gap1, gap1, 0};
        gapsSmall = new int[] {smallGap, middleGap, largeGap, 0};
        requestManager = mgr;
        playlistTag = new SkinFlowTagDrawable("歌单", tagWidth, tagHeight);
        articleTag = new SkinFlowTagDrawable("文章", tagWidth, tagHeight);
        videoTag = new SkinFlowTagDrawable("视频", tagWidth, tagHeight);
        dynamicTag = new SkinFlowTagDrawable("动态", tagWidth, tagHeight);
        hotTag = new RedFlowTagDrawable("热", hotTagWidth, tagHeight);
        // Created once here so the adapters share a single transformation instance.
        cropTransform = new BorderedCropTransformation(KGApplication.getContext());
    }

    /**
     * Empty or null text gives null, so callers use their type's default tag. The text "热" gives
     * the shared red hotTag. Any other text gets one drawable per distinct string, sized
     * WRAP_CONTENT wide so its width follows the text, and a second call with the same text
     * returns the same instance.
     */
    public Drawable getTagDrawable(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        } else if ("热".equals(tag)) {
            return hotTag;
        } else {
            Drawable drawable = tagDrawableCache.get(tag);
            if (drawable != null) {
                return drawable;
            }
            drawable = new SkinFlowTagDrawable(tag, ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
            tagDrawableCache.put(tag, drawable);
            return drawable;
        }
    }

    /**
     * Updates the four fixed type tags, then every cached drawable that implements SkinAware.
     */
    @Override
    public void applySkin() {
        if (articleTag != null) {
            articleTag.applySkin();
        }
        if (playlistTag != null) {
            playlistTag.applySkin();
        }
        if (videoTag != null) {
            videoTag.applySkin();
        }
        if (dynamicTag != null) {
            dynamicTag.applySkin();
        }
        for (Map.Entry<String, Drawable> entry : tagDrawableCache.entrySet()) {
            Drawable drawable = entry.getValue();
            if (drawable instanceof SkinAware) {
                ((SkinAware) drawable).applySkin();
            }
        }
    }

}
