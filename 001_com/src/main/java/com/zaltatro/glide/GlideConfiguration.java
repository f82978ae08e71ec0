/*
 * A Glide module that sets app-wide Glide options. It caches to disk in a fixed directory capped
 * at 250 MB and keeps Glide's view tags under a dedicated id. Network URL loads are sent through
 * Volley.
 */
package com.zaltatro.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.target.ViewTarget;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.CommonConstants;

import java.io.InputStream;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes is the largest size the disk cache may reach.
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(CommonConstants.GLIDE_CACHE_DIR, 250 * 1024 * 1024));
        // Glide then stores its request under R.id.glide_tag_id, leaving View.setTag free for
        // other uses, such as view holders.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.volley.VolleyUrlLoader.Factory(context));
    }
}
