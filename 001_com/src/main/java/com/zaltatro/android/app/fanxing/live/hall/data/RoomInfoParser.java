/*
 * Maps JSON objects from room listings into model objects, reading each field with an opt getter.
 * parseRoomInfo fills a RoomInfo with room, streamer, location and tag fields, and parseClassify
 * fills a FanxingRoomInfo with classification fields. The parser holds no state, so one instance
 * can be reused.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import com.zaltatro.android.app.fanxing.entity.FanxingRoomInfo;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfoParser {

    /**
     * A missing or mistyped key falls back to a default instead of throwing: 0 for numbers, an
     * empty string for text, NaN for distance, or the default given in the call.
     */
    public RoomInfo parseRoomInfo(JSONObject object) throws JSONException{
        RoomInfo info = new RoomInfo();
        info.userId = object.optLong("userId");
        info.imgPath = object.optString("imgPath");
        info.liveTitle = object.optString("title");
        info.kugouId = object.optLong("kugouId");
        info.viewerNum = object.optInt("viewerNum");
        // isMobileLive, liveStatus and status default to -1 rather than 0, so a missing key can be
        // told apart from an explicit 0.
        info.isMobileLive = object.optInt("isMobileLive",-1);
        info.roomId =  object.optInt("roomId");
        info.activityPic =  object.optString("activityPic");
        info.nickName =  object.optString("nickName");
        info.songName =  object.optString("songName");
        info.liveTopic =  object.optString("liveTopic");
        info.liveStatus = object.optInt("liveStatus", -1);
        info.status = object.optInt("status", -1);
        info.cityId =  object.optInt("cityId");
        info.cityName =  object.optString("cityName");
        info.photoPath =  object.optString("photoPath");
        info.distance = object.optDouble("distance");
        info.isSinger = object.optInt("isSinger", 0);
        info.isPk = object.optInt("isPk", 0);
        info.source = object.optInt("source");
        // The stored position is one less than the JSON value, so 3 becomes 2, and a missing key
        // gives 0 - 1 = -1.
        info.position=object.optInt("position",0)-1;
        info.tagsName= object.optString("tagsName");
        info.tagsColor= object.optString("tagsColor");
        return info;
    }
    
    public FanxingRoomInfo parseClassify(JSONObject object) throws JSONException {
        FanxingRoomInfo classify = new FanxingRoomInfo();
        classify.name = object.optString("name");
        // Fields and keys do not match by name: title reads "key", key reads "classifyImg", and
        // link reads "cKey".
        classify.title = object.optString("key");
        classify.key = object.optString("classifyImg");
        classify.typeId = object.optInt("cId");
        classify.link = object.optString("cKey");
        return classify;
    }

}
