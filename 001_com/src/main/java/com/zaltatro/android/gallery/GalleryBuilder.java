package com.zaltatro.android.gallery;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.android.gallery.callback.GalleryLimitCallback;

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
    private int minCount;
    private final List<String> paths = new ArrayList<String>();
    private boolean showCamera;
    private boolean countMode;
    private boolean selectNoneVisible;
    private boolean cancelOnBack;
    private String sendText = GalleryConfig.DEFAULT_SEND_TEXT;
    private GridLayoutConfig gridConfig;
    private CustomAlbumViewHolder customViewHolder;
    private GalleryLimitCallback limitCallback;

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

    /** The fewest pictures that may be confirmed. */
    public GalleryBuilder minCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    /** Pictures that start out picked. */
    public GalleryBuilder selectedPaths(List<String> paths) {
        this.paths.clear();
        if (paths != null) {
            this.paths.addAll(paths);
        }
        return this;
    }

    /** Starts the grid with a cell that takes a new photo. */
    public GalleryBuilder showCamera() {
        this.showCamera = true;
        return this;
    }

    /** The confirm button shows "text (picked/max)" and is disabled while nothing is picked. */
    public GalleryBuilder countMode() {
        this.countMode = true;
        return this;
    }

    /** Offers "select none" in place of "preview" in the bottom bar. */
    public GalleryBuilder selectNoneVisible() {
        this.selectNoneVisible = true;
        return this;
    }

    /** Back on the preview screen drops the picks made there. */
    public GalleryBuilder cancelOnBack() {
        this.cancelOnBack = true;
        return this;
    }

    /** The label of the confirm button. */
    public GalleryBuilder sendText(String sendText) {
        this.sendText = sendText;
        return this;
    }

    public GalleryBuilder gridConfig(GridLayoutConfig gridConfig) {
        this.gridConfig = gridConfig;
        return this;
    }

    public GalleryBuilder customViewHolder(CustomAlbumViewHolder customViewHolder) {
        this.customViewHolder = customViewHolder;
        return this;
    }

    public GalleryBuilder limitCallback(GalleryLimitCallback limitCallback) {
        this.limitCallback = limitCallback;
        return this;
    }

    public void startForResult(int requestCode) {
        GalleryConfig.getInstance().set(singleSelect, singleSelect ? 1 : maxCount, mimeTypes);
        GalleryConfig.getInstance().setOptions(minCount, paths, showCamera, countMode, selectNoneVisible,
                cancelOnBack, sendText, gridConfig, customViewHolder, limitCallback);
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), KGImagePickerAlbumActivity.class),
                    requestCode);
        } else {
            activity.startActivityForResult(new Intent(activity, KGImagePickerAlbumActivity.class), requestCode);
        }
    }
}
