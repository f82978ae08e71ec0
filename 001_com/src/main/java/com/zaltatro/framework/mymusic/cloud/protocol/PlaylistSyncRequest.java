package com.zaltatro.framework.mymusic.cloud.protocol;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.mymusic.cloud.CloudJsonRequest;
import com.zaltatro.framework.mymusic.cloud.ListSyncResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first step of a cloud sync: asks for the versions of the logged-in user's playlists, sending
 * the total version this device holds. A reply of status 1 gives a result of status 144 with the
 * total version and each list's id and version; a reply of another status gives a result whose
 * status is the reply's error code; a failed request gives null.
 */
public class PlaylistSyncRequest {

    private final VersionRequest request = new VersionRequest();

    public ListSyncResult getResult() {
        return request.fetch();
    }

    /** The signature the request went out with. */
    public String getUserSign() {
        return request.getSignature();
    }

    public NetTaskInfo getNetTaskInfo() {
        return request.getNetTaskInfo();
    }

    private static class VersionRequest extends CloudJsonRequest {

        VersionRequest() {
            super(ListenConfigKeys.listenCloudlistmoduleUrlGetVersionV3);
        }

        @Override
        protected JSONObject buildBody() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("userid", UserVipHelper.getLoginUserId());
            json.put("token", UserVipHelper.getTokenOrCloud());
            json.put("total_ver", CommonSettingPrefs.getInstance().getLovePlaylistVer());
            return json;
        }

        ListSyncResult fetch() {
            return send(new ListSyncResult(), new ReplyParser<ListSyncResult>() {
                @Override
                public void onData(JSONObject data, ListSyncResult result) throws JSONException {
                    result.setStatus((short) 144);
                    result.setUserId(data.optLong("userid"));
                    result.setTotalVer(data.optInt("total_ver"));
                    result.setPreTotalVer(data.optInt("pre_total_ver"));
                    result.setListCount(data.optInt("list_count"));
                    JSONArray lists = data.optJSONArray("info");
                    for (int i = 0; lists != null && i < lists.length(); i++) {
                        JSONObject list = lists.getJSONObject(i);
                        result.addItem(list.optInt("listid"), list.optInt("list_ver"));
                    }
                }

                @Override
                public void onError(int errorCode, ListSyncResult result) {
                    result.setStatus((short) errorCode);
                }
            });
        }
    }
}
