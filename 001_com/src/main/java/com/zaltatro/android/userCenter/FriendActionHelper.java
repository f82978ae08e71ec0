package com.zaltatro.android.userCenter;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.base.error.FanxingErrorException;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.api.ApplyFriendProtocol;
import com.zaltatro.common.msgcenter.entity.FriendFansEntity;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.common.utils.LoginCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The friend applications of the add-friend page: the "friend" messages of type 501 (one per
 * application), accepting one (the relation service's verify-friend request) and marking its
 * message read. Work runs in the background; callbacks come on the main thread.
 */
public class FriendActionHelper {

    private static final String TAG = "friend";
    private static final int MSG_TYPE_APPLY_FRIEND = 501;
    private static final int PAGE_SIZE = 50;

    /** True while a load runs; a second load is dropped until resetState. */
    private boolean loading;

    /** Loads the stored and pulled friend applications, newest first. */
    public void loadFriendFans(final LoginCallback<ArrayList<FriendFansEntity>, Void> callback) {
        if (loading) {
            return;
        }
        loading = true;
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FriendFansEntity> entities = new ArrayList<>();
                MsgListEntity list = MsgStatistics.getMsgList(TAG, -1, PAGE_SIZE);
                if (list != null && list.messages != null) {
                    for (MsgEntity msg : list.messages) {
                        FriendFansEntity entity = toEntity(msg);
                        if (entity != null) {
                            entities.add(entity);
                        }
                    }
                }
                ThreadUtil2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(entities);
                        }
                    }
                });
            }
        });
    }

    /** Ends the load state, so the next loadFriendFans runs. */
    public void resetState() {
        loading = false;
    }

    /**
     * Accepts friend's application. The friend comes back on success (status 1); otherwise
     * onError gets the service's error code and text.
     */
    public void addFriend(final FriendFansEntity friend, final LoginCallback<FriendFansEntity, FanxingErrorException> callback) {
        if (friend == null) {
            return;
        }
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                final ApplyFriendProtocol.ApplyFriendResult result =
                        ApplyFriendProtocol.applyFriend(String.valueOf(friend.uid), friend.source);
                ThreadUtil2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result.status == 1) {
                            callback.onResult(friend);
                        } else {
                            callback.onError(new FanxingErrorException(result.errorCode, result.data));
                        }
                    }
                });
            }
        });
    }

    /** Marks the friend messages read up to msgid, locally and on the service; onResult once done. */
    public void markMsgRead(final long msgid, final LoginCallback<Void, Void> callback) {
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                boolean done = MsgManager.getInstance().markRead(UserVipHelper.getLoginUserId(), TAG, msgid, false, true);
                if (!done) {
                    return;
                }
                ThreadUtil2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
            }
        });
    }

    /** One application from its message: sender uid, name and picture, note, source and group. */
    private static FriendFansEntity toEntity(MsgEntity msg) {
        if (msg == null || msg.msgtype != MSG_TYPE_APPLY_FRIEND || TextUtils.isEmpty(msg.message)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(msg.message);
            FriendFansEntity entity = new FriendFansEntity();
            entity.msgid = msg.msgid;
            entity.uid = json.optLong("uid");
            entity.nickname = json.optString("user_name");
            entity.displayName = entity.nickname;
            entity.friendOrFansName = entity.nickname;
            entity.pic = json.optString("pic");
            entity.friendOrFansAvater = entity.pic;
            entity.msg = json.optString("content");
            entity.source = json.optInt("source");
            entity.groupName = json.optString("group_name");
            return entity.uid > 0 ? entity : null;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
