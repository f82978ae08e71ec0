package com.zaltatro.android.gallery;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A picture type that the gallery can show, by its MIME type and file extensions.
 */
public class GalleryUtil {

    public static final GalleryUtil JPEG = new GalleryUtil("image/jpeg", "jpg", "jpeg");
    public static final GalleryUtil PNG = new GalleryUtil("image/png", "png");
    public static final GalleryUtil GIF = new GalleryUtil("image/gif", "gif");
    public static final GalleryUtil WEBP = new GalleryUtil("image/webp", "webp");
    public static final GalleryUtil BMP = new GalleryUtil("image/bmp", "bmp");

    private static final GalleryUtil[] ALL = {JPEG, PNG, GIF, WEBP, BMP};

    private final String mimeType;
    private final String[] extensions;

    private GalleryUtil(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** What a page's picture picker offers from the gallery: JPEG and PNG pictures. */
    public static com.zaltatro.android.app.player.comment.helper.CommentImagePicker.Options getPickerOptions() {
        return com.zaltatro.android.app.player.comment.helper.CommentImagePicker.Options.gallery(JPEG, PNG);
    }

    /**
     * The picture types that a file input's accept list names: "image/*" gives all, "image/png"
     * or ".png" gives PNG. An empty list, or one of other types only, gives none.
     */
    public static List<GalleryUtil> fromMimeTypes(List<String> acceptTypes) {
        List<GalleryUtil> types = new ArrayList<GalleryUtil>();
        if (acceptTypes == null) {
            return types;
        }
        for (String accept : acceptTypes) {
            if (TextUtils.isEmpty(accept)) {
                continue;
            }
            String value = accept.trim().toLowerCase(Locale.US);
            for (GalleryUtil type : ALL) {
                if ((value.equals("image/*") || type.matches(value)) && !types.contains(type)) {
                    types.add(type);
                }
            }
        }
        return types;
    }

    private boolean matches(String accept) {
        if (accept.equals(mimeType)) {
            return true;
        }
        for (String extension : extensions) {
            if (accept.equals("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
