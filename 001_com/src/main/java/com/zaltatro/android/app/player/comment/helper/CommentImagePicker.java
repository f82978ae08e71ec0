package com.zaltatro.android.app.player.comment.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.gallery.GalleryUtil;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Gets a picture for a page: from the camera or from the gallery, the result coming back to the
 * fragment under the request code it gives.
 */
public class CommentImagePicker {

    /** Where a picture comes from and, for the gallery, the picture types it offers. */
    public static final class Options {
        final boolean fromCamera;
        final List<GalleryUtil> types;

        private Options(boolean fromCamera, List<GalleryUtil> types) {
            this.fromCamera = fromCamera;
            this.types = types;
        }

        /** The gallery, offering the given picture types. */
        public static Options gallery(GalleryUtil... types) {
            return new Options(false, Collections.unmodifiableList(new ArrayList<GalleryUtil>(Arrays.asList(types))));
        }
    }

    /** A photo taken with the camera (a JPEG picture). */
    public static final Options CAMERA_OPTIONS = new Options(true, Collections.singletonList(GalleryUtil.JPEG));

    public static void pick(Fragment fragment, int requestCode, Options options) {
        if (fragment == null || options == null || fragment.getActivity() == null) {
            return;
        }
        if (options.fromCamera) {
            try {
                fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
            } catch (ActivityNotFoundException e) {
                DebugLog.printException(e);
            }
        } else {
            GalleryBuilder.with(fragment)
                    .mediaTypes(options.types)
                    .maxCount(1)
                    .singleSelect()
                    .startForResult(requestCode);
        }
    }

    /** Lets the user choose between the camera and the gallery, then picks from the one chosen. */
    public static void pickWithChooser(String title, final Fragment fragment, final int galleryRequestCode,
            final Options galleryOptions, final int cameraRequestCode, final Options cameraOptions) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(title)
                .setItems(new CharSequence[] {"\u62cd\u7167", "\u4ece\u76f8\u518c\u9009\u62e9"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            pick(fragment, cameraRequestCode, cameraOptions);
                        } else {
                            pick(fragment, galleryRequestCode, galleryOptions);
                        }
                    }
                })
                .show();
    }
}
