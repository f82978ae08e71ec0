/*
 * Static helpers for the picker's selection rules and labels. They check a selection cap against
 * the shared ImageSelectionManager count, a byte limit for sending originals, and a file-path
 * suffix. They also build size text for the original-size toggle and show a toast for each
 * refusal.
 */
package com.zaltatro.android.app.msgchat.image.send;

import android.content.Context;

import com.zaltatro.android.app.msgchat.image.manager.ImageSelectionManager;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.ToastUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ImageSizeUtil {

    /**
     * True only while the shared count lies in [0, max). With max 9, eight selected allows one
     * more and nine refuses; a max of 0 refuses every selection.
     */
    public static boolean canSelectMore(int maxSelectedCount) {
        int selectedCount = ImageSelectionManager.getInstance().getSelectedCount();
        return selectedCount < maxSelectedCount && selectedCount >= 0;
    }

    public static void showCannotSelectMoreToast(Context context, int maxSelectedCount) {
        ToastUtils.showToast(context.getApplicationContext(), context.getString(ResourceIds.StringRes2.kg_multi_image_cannt_slected_more, Integer.valueOf(maxSelectedCount)));
    }

    // upper size limit (in bytes) for sending an image as original
    public static boolean isWithinSizeLimit(Long size) {
        // The comparison is inclusive, so a size exactly equal to the limit still counts as within
        // it.
        return size <= 5242856;
    }

    public static void showSizeExceedToast(Context context) {
        ToastUtils.showToast(context.getApplicationContext(), ResourceIds.StringRes2.kg_multi_image_size_exceed);
    }

    public static boolean isSupportedFormat(String path) {
        if (path != null) {
            // Case and surrounding spaces are ignored, so " A.JPG " matches. Only the suffix is
            // checked, not the file content, and a null path counts as unsupported.
            String normalizedPath = path.toLowerCase().trim();
            if (normalizedPath.endsWith(".gif") || normalizedPath.endsWith(".jpg") ||
                    normalizedPath.endsWith(".png") || normalizedPath.endsWith(".jpeg") ||
                    normalizedPath.endsWith(".bmp")) {
                return true;
            }
        }
        return false;
    }

    public static void showUnsupportedToast(Context context) {
        ToastUtils.showToast(context.getApplicationContext(), ResourceIds.StringRes2.kg_multi_image_no_support);
    }

    public static String formatOriginalSize(long sizeBytes) {
        String sizeStr;
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        
        // Every size under 1024 bytes, including 0, is shown as "1K".
        if (sizeBytes < 1024) {
            sizeStr = "1K";
        } else if (sizeBytes < 1024000) {
            // For example, 500000 bytes gives 500000/1024 = 488.28, rounded half up to one decimal
            // as "488.3K".
            sizeStr = df.format(sizeBytes * 1.0f / 1024) + "K";
        } else if (sizeBytes <= 5242856) {
            // For example, 2000000 bytes gives 2000000/1048576 = 1.907, shown as "1.9M". Above the
            // same limit as isWithinSizeLimit, a fixed over-limit text replaces the number.
            sizeStr = df.format(sizeBytes * 1.0f / (1024 * 1024)) + "M";
        } else {
            sizeStr = "大于5M";
        }
        
        return "原图(" + sizeStr + ")";
    }

    /**
     * Uses the same tiers as formatOriginalSize without the surrounding label, but above the limit
     * it shows a flat "5M".
     */
    public static String formatSizeLabel(long sizeBytes) {
        String sizeStr;
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        
        if (sizeBytes < 1024) {
            sizeStr = "1K";
        } else if (sizeBytes < 1024000) {
            sizeStr = df.format(sizeBytes * 1.0f / 1024) + "K";
        } else if (sizeBytes <= 5242856) {
            sizeStr = df.format(sizeBytes * 1.0f / (1024 * 1024)) + "M";
        } else {
            sizeStr = "5M";
        }
        
        return sizeStr;
    }

    public static String originalLabel() {
        return "原图";
    }
}
