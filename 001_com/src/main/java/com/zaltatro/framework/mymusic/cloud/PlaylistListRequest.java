package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches all of a user's cloud playlists of one list type with their versions. A reply of
 * status 1 gives a group of status and type 144 that holds the lists in version order; a reply of
 * another status gives a group whose status is the reply's error code; a failed request gives null.
 */
public class PlaylistListRequest extends CloudJsonRequest {

    private final long userId;
    private final int type;

    public PlaylistListRequest(long userId, int type) {
        super(ListenConfigKeys.listenCloudlistmoduleUrlGetAllListV7);
        this.userId = userId;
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
        json.put("type", type);
        return json;
    }

    public SortedPlaylistGroup getResult() {
        return send(new SortedPlaylistGroup(), new ReplyParser<SortedPlaylistGroup>() {
            @Override
            public void onData(JSONObject data, SortedPlaylistGroup group) throws JSONException {
                group.setStatus(144);
                group.setType((short) 144);
                group.setVersion(data.optInt("total_ver"));
                group.setCount(data.optInt("list_count"));
                JSONArray lists = data.optJSONArray("info");
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    group.addSorted(toPlaylistInfo(lists.getJSONObject(i)));
                }
            }

            @Override
            public void onError(int errorCode, SortedPlaylistGroup group) {
                group.setStatus(errorCode);
            }
        });
    }

    private static CloudPlaylistInfo toPlaylistInfo(JSONObject list) {
        CloudPlaylistInfo info = new CloudPlaylistInfo();
        info.setPlaylistId(list.optLong("listid"));
        info.setName(list.optString("name"));
        info.setType(list.optInt("type"));
        info.setSource(list.optInt("source"));
        info.setCoverUrl(list.optString("pic"));
        info.setCount(list.optInt("count"));
        info.setTrackTotal(list.optInt("count"));
        info.setListVersion(list.optInt("list_ver"));
        info.setVersion(list.optInt("list_ver"));
        info.setSortOrder(list.optInt("sort"));
        info.setDescription(list.optString("intro"));
        info.setTagline(list.optString("tags"));
        info.setPublicFlag(list.optInt("is_publish"));
        info.setOwnerName(list.optString("list_create_username"));
        info.setAvatarUrl(list.optString("create_user_pic"));
        return info;
    }
}
