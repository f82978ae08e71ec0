package com.zaltatro.framework.mymusic.cloud.protocol;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.mymusic.cloud.CloudJsonRequest;
import com.zaltatro.framework.mymusic.cloud.PlaylistDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads songs added to a cloud playlist (the add_song request): the list's id, version, media
 * type and sort number, and for each song its cloud file id (0 for a new one), hash, file name,
 * size, length and order. A reply of status 1 gives a detail of version 144; another status gives
 * one whose version is the reply's error code; a failed request gives null.
 */
public class PlaylistTrackSync extends CloudJsonRequest {

    private final long userId;
    private final int listId;
    private final int listVersion;
    private final int type;
    private int sortValue;
    private final JSONArray tracks = new JSONArray();

    public PlaylistTrackSync(long userId, int listId, int listVersion, int type) {
        super(ListenConfigKeys.listenCloudlistmoduleUrlAddSongV4);
        this.userId = userId;
        this.listId = listId;
        this.listVersion = listVersion;
        this.type = type;
    }

    @Override
    protected long getUserId() {
        return userId;
    }

    /** The list's sort number as the database keeps it. */
    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    /**
     * Adds one song. Only the file's identity and order go into the request; the operation,
     * quality, fee, privilege, source and extra values that callers pass along are not sent.
     */
    public void addTrack(int operation, int fileId, String hash, int size, int timeLength, int sort,
                         short quality, String name, int count, int feeType, int privilege, int payType,
                         int sourceType, int extra, boolean hidden) {
        try {
            tracks.put(new JSONObject().put("fileid", fileId).put("hash", hash == null ? "" : hash)
                    .put("name", name).put("size", size).put("timelen", timeLength).put("sort", sort));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", userId);
        json.put("token", UserVipHelper.getTokenOrCloud());
        json.put("listid", listId);
        json.put("list_ver", listVersion);
        json.put("type", type);
        json.put("sort", sortValue);
        json.put("data", tracks);
        return json;
    }

    public PlaylistDetail execute() {
        return send(new PlaylistDetail(), new ReplyParser<PlaylistDetail>() {
            @Override
            public void onData(JSONObject data, PlaylistDetail detail) {
                detail.setVersion((short) 144);
            }

            @Override
            public void onError(int errorCode, PlaylistDetail detail) {
                detail.setVersion((short) errorCode);
            }
        });
    }
}
