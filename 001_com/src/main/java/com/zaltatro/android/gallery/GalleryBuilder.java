package com.zaltatro.android.gallery;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the album screen for a result. The picked pictures come back to the caller's
 * onActivityResult under the request code: a single pick as the intent's data, every pick in the
 * "key_send_multi_images" list.
 */
public class GalleryBuilder {

    private final Activity activity;
    private final Fragment fragment;
    private final List<String> mimeTypes = new ArrayList<String>();
    private boolean singleSelect;
    private int maxCount = Integer.MAX_VALUE;

    private GalleryBuilder(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static GalleryBuilder with(Fragment fragment) {
        return new GalleryBuilder(null, fragment);
    }

    public static GalleryBuilder with(Activity activity) {
        return new GalleryBuilder(activity, null);
    }

    /** Lists only pictures of these types. */
    public GalleryBuilder mediaTypes(List<GalleryUtil> types) {
        for (GalleryUtil type : types) {
            mimeTypes.add(type.getMimeType());
        }
        return this;
    }

    public GalleryBuilder mediaTypes(GalleryUtil... types) {
        return mediaTypes(Arrays.asList(types));
    }

    /** One picture, picked with a tap. */
    public GalleryBuilder singleSelect() {
        this.singleSelect = true;
        return this;
    }

    public GalleryBuilder maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public void startForResult(int requestCode) {
        GalleryConfig.getInstance().set(singleSelect, singleSelect ? 1 : maxCount, mimeTypes);
        GalleryConfig.getInstance().setOptions(0, null, false, false, false, false, null, null, null, null);
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), KGImagePickerAlbumActivity.class),
                    requestCode);
        } else {
            activity.startActivityForResult(new Intent(activity, KGImagePickerAlbumActivity.class), requestCode);
        }
    }
}
