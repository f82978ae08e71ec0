package com.zaltatro.common.share;

import android.net.Uri;

/**
 * The URI of the shared-library table ("sharelibrary", the local files offered to other devices)
 * served by the viper provider; observers of the table are notified under it.
 */
public class ShareLibraryContract {
    public static final Uri contentUri = Uri.parse("content://com.zaltatro.viper.provider/sharelibrary");
}
