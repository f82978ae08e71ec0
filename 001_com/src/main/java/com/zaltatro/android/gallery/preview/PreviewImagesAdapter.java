/*
 * Pager adapter that turns its own copy of the preview items into one inflated page per item,
 * loading the file with Glide and offering a play button for videos. Each page's root view is also
 * its key object, which isViewFromObject and destroyItem rely on.
 */
package com.zaltatro.android.gallery.preview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewImagesAdapter extends PagerAdapter {

    /**
     * Owned list; setItems copies the caller's items into it instead of keeping the caller's list.
     */
    private List<MediaItem> items = new ArrayList<MediaItem>();
    private Context context;

    public PreviewImagesAdapter(Context context, List<MediaItem> items) {
        super();
        this.context = context;
        if (items != null) {
            setItems(items);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<MediaItem> items) {
        // Passing this same list back in must be ignored, or clear() would empty it before addAll
        // copied from it.
        if (this.items == items) {
            return;
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {

       final MediaItem item = getItem(position);
        // Inflated without attaching, then added to the container and returned, so the returned
        // key is the page view itself.
        View view = LayoutInflater.from(container.getContext()).inflate(ResourceIds.Layout2.album_squaure_preview_item, container, false);
        ImageView cover = (ImageView) view.findViewById(ResourceIds.Id.album_square_preview_cover);
        // GIFs load through GlideDrawableImageViewTarget so the animated drawable can play; other
        // items load straight into the image view.
        if (item.isGif()) {
            Glide.with(context).load(new File(item.getPath())).into(new GlideDrawableImageViewTarget(cover));
        } else {
            Glide.with(context).load(new File(item.getPath())).into(cover);
        }
        ImageView playButton = (ImageView) view.findViewById(ResourceIds.Id.album_square_preview_play);
        // The listener is set on every page, but the button is only visible, and so clickable, for
        // videos.
        playButton.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is exposed through KGPermission.getFileUri with read access granted to
                // the viewer; if no app handles video, a toast is shown instead.
                intent.setDataAndType(KGPermission.getFileUri(context, new File(item.getPath())), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    ToastUtils.showToast(context, "无法打开");
                }
            }
        });
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Throws for positions outside 0..getCount()-1, as List.get does.
     */
    public MediaItem getItem(int position) {
        return items.get(position);
    }
}
