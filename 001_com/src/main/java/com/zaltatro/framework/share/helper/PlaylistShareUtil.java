package com.zaltatro.framework.share.helper;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.framework.share.entity.ShareList;

/**
 * Builds the share data of a playlist page that has no loaded playlist object, through
 * ShareHelper.buildSpecialShareList: the intro is the share's subtitle, the list user id and list
 * type are the list's owner and kind, and payload travels with the share.
 */
public class PlaylistShareUtil {

    public static ShareList buildSpecialShareInfo(Context context, int specialId, String name, String intro,
                                                  String imageUrl, long listUserId, int listType,
                                                  String sourcePath, String creatorName, String payload) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        return ShareHelper.buildSpecialShareList(activity, specialId, "", name, imageUrl, intro, listUserId,
                listType, sourcePath, creatorName, payload);
    }
}
