package com.zaltatro.glide;

import android.content.Context;

import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.request.b.l;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.CommonConstants;

import java.io.InputStream;

/**
 * Sets the cache location and size and a view tag id, then routes InputStream loading through the
 * Volley integration.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(Context context, j builder) {
        // 250 * 1024 * 1024 is 262,144,000 bytes, the size passed with GLIDE_CACHE_DIR.
        builder.a(new com.bumptech.glide.load.engine.b.d_2(CommonConstants.GLIDE_CACHE_DIR, 250 * 1024 * 1024));
        l.a(R.id.glide_tag_id);
    }

    @Override
    public void a(Context context, i glide) {
        // InputStream loading goes through the Volley integration, built from the given context.
        glide.a(com.bumptech.glide.load.b.d_2.class, InputStream.class,
                new com.bumptech.glide.integration.volley.d_2.a_2(context));
    }
}
