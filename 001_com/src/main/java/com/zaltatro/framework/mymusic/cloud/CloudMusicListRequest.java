package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches all songs of one of a user's cloud playlists. A reply of status 1 gives a batch of
 * status 144 with the list's version and its songs in the cloud's order; a reply of another status
 * gives a batch whose status is the reply's error code; a failed request gives null.
 */
public class CloudMusicListRequest extends CloudJsonRequest {

    private final long userId;
    private final int listId;
    private final int listVersion;
    private final int type;

    /** mode is the caller's list mode; the module's reply does not depend on it, so it is not sent. */
    public CloudMusicListRequest(long userId, int listId, int listVersion, int mode, int type) {
        super(ListenConfigKeys.listenCloudlistmoduleUrlGetListAllFileV3);
        this.userId = userId;
        this.listId = listId;
        this.listVersion = listVersion;
        this.type = type;
    }

    @Override
    protected long getUserId() {
        return userId;
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", userId);
        json.put("token", UserVipHelper.getTokenOrCloud());
        json.put("listid", listId);
        json.put("list_ver", listVersion);
        json.put("type", type);
        return json;
    }

    public TrackBatch getResult() {
        return send(new TrackBatch(), new ReplyParser<TrackBatch>() {
            @Override
            public void onData(JSONObject data, TrackBatch batch) throws JSONException {
                batch.setStatus(144);
                batch.setVersion(data.optInt("list_ver"));
                batch.setCount(data.optInt("count"));
                JSONArray songs = data.optJSONArray("info");
                for (int i = 0; songs != null && i < songs.length(); i++) {
                    addTrack(batch, songs.getJSONObject(i));
                }
            }

            @Override
            public void onError(int errorCode, TrackBatch batch) {
                batch.setStatus(errorCode);
            }
        });
    }

    /** One song: its cloud file id, order, file, album and fee fields; collecttime comes in seconds or milliseconds. */
    private static void addTrack(TrackBatch batch, JSONObject song) {
        long collectTime = song.optLong("collecttime");
        if (collectTime > 0 && collectTime < 10000000000L) {
            collectTime *= 1000;
        }
        int payType = 0;
        int failProcess = 0;
        JSONArray downloads = song.optJSONArray("download");
        if (downloads != null && downloads.length() > 0 && downloads.optJSONObject(0) != null) {
            payType = downloads.optJSONObject(0).optInt("pay_type");
            failProcess = downloads.optJSONObject(0).optInt("fail_process");
        }
        batch.addTrack(song.optInt("fileid"), song.optInt("sort"), song.optString("hash"),
                song.optInt("size") / 1024, 0, 0, (short) 0, song.optString("name"), 0, song.optString("album_id"), 0,
                song.optInt("timelen"), "", collectTime, song.optInt("bitrate"), payType,
                null, failProcess, song.optInt("privilege"), 0L,
                false, MusicTransParamUtils.parseTransParam(song), song.optString("medistype"));
    }
}
