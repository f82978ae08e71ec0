package com.zaltatro.android.netmusic.discovery.flow.zone.data;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the zone entries of the zone feed responses (the zone list and a zone's detail).
 */
public class FlowZoneFeedLoader {

    /**
     * One zone entry. uniq_key, type and commentid are read with getInt, so an entry missing any of
     * them gives null. The opt reads below default to 0 or "".
     */
    public static FlowZoneBean parseFlowZone(JSONObject zoneObject) {
        try {
            FlowZoneBean zone = new FlowZoneBean();
            zone.video = new VideoBean();
            zone.uniqKey = zoneObject.getInt("uniq_key");
            zone.type = zoneObject.getInt("type");
            zone.contentType = zone.type;
            zone.commentId = zoneObject.getInt("commentid");
            // The response key is "userId" in camel case, unlike "userid" in the request.
            zone.userId = zoneObject.optLong("userId");
            zone.nickname = zoneObject.optString("nickname");
            zone.pic = zoneObject.optString("pic");
            zone.video.title = zoneObject.optString("title");
            zone.video.fileName = zoneObject.optString("filename");
            zone.video.mvHash = zoneObject.optString("video_hash");
            zone.video.duration = zoneObject.optInt("duration");
            zone.video.cover = zoneObject.optString("cover");
            zone.video.playCount = zoneObject.optInt("play_count");
            return zone;
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
