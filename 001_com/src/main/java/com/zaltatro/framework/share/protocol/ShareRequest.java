package com.zaltatro.framework.share.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;

import java.net.URLEncoder;

/**
 * Builds the long share link of a list page (a song list, an album, a rank, a PC list) on the
 * share module's list page address (LISTEN_SHAREMODULE_URL_ZLIST), which ShareFetcher then turns
 * into a short link. The channel names where the link is shared ("qq_client", "qzone", "sina",
 * "weibo", "wechat", "message"). Without a configured address there is no link (null).
 */
public class ShareRequest {

    /** A song list: its type ("special", "myplaylist", ...), name, owner and list id. */
    public static String buildListUrl(String channel, String type, String name, Object userId, Object listId) {
        return build("channel", channel, "type", type, "name", name, "userid", userId, "listid", listId);
    }

    /** A song list with the source that it is shared from (a special's source, a list's source type). */
    public static String buildListUrl(String channel, String type, String name, Object userId, Object listId,
                                      Object source) {
        return build("channel", channel, "type", type, "name", name, "userid", userId, "listid", listId,
                "source", source);
    }

    public static String buildAlbumUrl(String channel, Object albumId, String type, String name, Object sourceType) {
        return build("channel", channel, "albumid", albumId, "type", type, "name", name, "sourcetype", sourceType);
    }

    /** A rank list; kind is the page kind the callers give ("rank"). */
    public static String buildRankUrl(String kind, Object rankId, Object rankType, String rankName, String channel) {
        return build("kind", kind, "rankid", rankId, "ranktype", rankType, "rankname", rankName, "channel", channel);
    }

    /** A list kept on the PC client. */
    public static String buildPcListUrl(Object pcId, String channel, String listId) {
        return build("pcid", pcId, "channel", channel, "listid", listId);
    }

    /** A list id given as text as the number the PC-list requests take; 0 when it is not a number. */
    public static int parseId(String id) {
        try {
            return id == null ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The result of matching the local songs: how many were matched. */
    public static String buildMatchUrl(String channel, int matchCount) {
        return build("kind", "match", "channel", channel, "count", matchCount);
    }

    /** A lyric poster: its text (which the caller has URL-encoded already), picture, song and client key. */
    public static String buildLyricUrl(String channel, String desc, String imageUri, String songId, String key) {
        String url = build("kind", "lyric", "channel", channel, "pic", imageUri, "songid", songId, "key", key);
        return url == null || desc == null ? url : url + "&desc=" + desc;
    }

    private static String build(Object... keysAndValues) {
        String base = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SHAREMODULE_URL_ZLIST);
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        StringBuilder url = new StringBuilder(base);
        char separator = base.indexOf('?') < 0 ? '?' : '&';
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value == null) {
                continue;
            }
            url.append(separator).append(keysAndValues[i]).append('=').append(encode(String.valueOf(value)));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
