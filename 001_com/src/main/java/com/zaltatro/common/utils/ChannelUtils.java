package com.zaltatro.common.utils;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

/**
 * The install channel and its extra values, as the packaging step writes them into the APK's
 * signing block (read through Walle's channel reader).
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    /** The APK's channel; defaultChannel when the APK carries none. */
    public static String readChannel(Context context, String defaultChannel) {
        return WalleChannelReader.getChannel(context.getApplicationContext(), defaultChannel);
    }

    /** An extra value written beside the channel (such as "rc"); null when there is none. */
    public static String getValue(Context context, String key) {
        return WalleChannelReader.get(context.getApplicationContext(), key);
    }
}
