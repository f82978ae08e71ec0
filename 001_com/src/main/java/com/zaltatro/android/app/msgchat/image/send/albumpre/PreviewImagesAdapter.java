/*
 * Pager adapter that shows one photo per page, loaded by Glide as a bitmap from the photo's file
 * path into a fresh ImageView. It keeps its own copy of the list, and each page's view also serves
 * as that page's key for the pager.
 */
package com.zaltatro.android.app.msgchat.image.send.albumpre;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewImagesAdapter extends PagerAdapter {

    private List<ImageItem> photos = new ArrayList<>();

    private Context context;

    public PreviewImagesAdapter(Context context, List<ImageItem> photos) {
        this.context = context;
        if (photos != null)
        setPhotos(photos);
    }

    @Override
    public int getCount() {
        if (photos != null)
            return photos.size();
        return 0;
    }

    public void setPhotos(List<ImageItem> photos) {
        // Skips the copy when handed its own list, since clearing first would empty the source
        // before addAll copies it.
        if (this.photos == photos) return;
        this.photos.clear();
        if (photos != null)
        this.photos.addAll(photos);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageItem photo = getPhoto(position);
        // A new view is created for each page, and destroyItem removes it from the container when
        // the pager drops the page.
        ImageView photoView = new ImageView(context);

        container.addView(photoView);
        Glide.with(context).load(new File(photo.getPath())).asBitmap().into(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public ImageItem getPhoto(int position) {
        return photos.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

}
