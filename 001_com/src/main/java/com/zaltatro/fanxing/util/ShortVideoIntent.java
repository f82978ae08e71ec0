/*
 * Starts the app's short-video screen with a VIEW intent whose data URI carries optional song
 * fields. The intent is limited to one package and carries fixed boolean extras.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class ShortVideoIntent {

    public static void openShortVideo(Context context) {
        // With all song values null, the URI carries only the action parameter.
        openShortVideoWithSong(context, null, null, null);
    }

    /**
     * 打开短视频页面，并带歌曲信息
     */
    public static void openShortVideoWithSong(Context context,
                                              String songName, String songId, String songHash) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String dataUri = "http://live.example?action=toShortVideo";
        // Each non-empty value is appended URI-encoded, and a null or empty value adds no parameter.
        if (!TextUtils.isEmpty(songName)) {
            dataUri += "&songName=";
            dataUri += Uri.encode(songName);
        }
        if (!TextUtils.isEmpty(songId)) {
            dataUri += "&songId=";
            dataUri += Uri.encode(songId);
        }
        if (!TextUtils.isEmpty(songHash)) {
            dataUri += "&songHash=";
            dataUri += Uri.encode(songHash);
        }

        intent.setData(Uri.parse(dataUri));
        // Limits resolution to this package; if nothing there matches, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage("com.zaltatro.fanxing");
        intent.putExtra("extra_homepage", true);
        intent.putExtra("extra_splash", false);
        intent.putExtra("extra_from_kg", true);
        context.startActivity(intent);
    }
}
