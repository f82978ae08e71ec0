package com.zaltatro.common.msgcenter.api;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.msgcenter.util.SignUtil;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brings the message deletions the user made elsewhere to a device whose message store is empty:
 * the message service lists the deleted messages (tag and id), and each is kept as a deleted row,
 * so that pulled pages leave it out (MsgDao.getDeletedMsgIds).
 */
public class SyncDeleteProtocol {

    /** The message service's list of the user's deleted messages. */
    static final ConfigKey SYNC_DELETE_URL = new ConfigKey("listen.mcenter.url.sync_del");

    /** Runs on the calling thread; the number of deletions kept, 0 when none or on failure. */
    public static int syncDelete() {
        long uid = UserVipHelper.getLoginUserId();
        if (uid <= 0) {
            return 0;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
        params.put("userid", uid);
        SyncDeleteRequest request = new SyncDeleteRequest();
        request.setSignedParams(SignUtil.sign(params,
                ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid),
                ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey),
                System.currentTimeMillis() / 1000, null, true));
        SyncDeleteParser parser = new SyncDeleteParser(uid);
        List<MsgEntity> deleted = new ArrayList<MsgEntity>();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) parser);
            parser.getResponseData(deleted);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        for (MsgEntity msg : deleted) {
            MsgDao.saveMsg(msg);
        }
        return deleted.size();
    }

    private static class SyncDeleteRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return SYNC_DELETE_URL;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "MsgSyncDelete";
        }
    }

    /** Reads status 1 and data.list[] of {tag, msgid} into deleted rows of the user. */
    private static class SyncDeleteParser extends AbsResponseCallback<List<MsgEntity>> {
        private final long uid;

        SyncDeleteParser(long uid) {
            this.uid = uid;
        }

        @Override
        public void getResponseData(List<MsgEntity> result) {
            if (result == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                if (json.optInt("status") != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null || TextUtils.isEmpty(item.optString("tag")) || item.optLong("msgid") <= 0) {
                        continue;
                    }
                    MsgEntity msg = MsgEntity.buildEmptyMsg(item.optString("tag"), uid, 0, 0, 0, "");
                    msg.msgid = item.optLong("msgid");
                    msg.isDelete = true;
                    msg.isLast = false;
                    result.add(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
