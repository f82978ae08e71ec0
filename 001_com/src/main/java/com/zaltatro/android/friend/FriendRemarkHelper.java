package com.zaltatro.android.friend;

import android.text.TextUtils;
import android.widget.EditText;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.InputDialog;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.userCenter.FollowUtils;
import com.zaltatro.common.userCenter.NickNameEvent;
import com.zaltatro.common.userCenter.protocol.AbstractUserPostRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;

import de.greenrobot.event.EventBus;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The remark name the user gives a friend: edited in an input dialog, sent to the relation
 * service's set-remarks address, then kept in the friend table and announced with NickNameEvent
 * so the lists show it at once.
 */
public class FriendRemarkHelper {

    /** Remark names are cut to this length, as the add-friend page cuts a remark it shows. */
    private static final int MAX_LENGTH = 10;

    /**
     * Lets the user give uid a remark name: an input dialog holding the current remark, with the
     * nickname as its hint. A confirmed name is saved as the three-argument form does.
     */
    public static void openRemark(final DelegateFragment fragment, final long uid, String remark, String nickname) {
        if (fragment == null || fragment.getContext() == null || uid <= 0) {
            return;
        }
        final InputDialog dialog = new InputDialog(fragment.getContext());
        dialog.setTitle("设置备注名");
        dialog.showSingleInput(nickname == null ? "" : nickname);
        final EditText edit = dialog.releaseBlur();
        edit.setText(remark == null ? "" : remark);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onPositiveClick() {
                openRemark(fragment, uid, edit.getText().toString().trim());
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
    }

    /**
     * Saves uid's remark name in the background; no page is opened, so fragment may be null. Once
     * the service accepts it (status 1), the friend table's name and the lists take it. An empty
     * name removes the remark.
     */
    public static void openRemark(DelegateFragment fragment, final long uid, String remark) {
        if (uid <= 0) {
            return;
        }
        final String name = remark == null ? ""
                : (remark.length() > MAX_LENGTH ? remark.substring(0, MAX_LENGTH) : remark);
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                if (sendRemark(uid, name)) {
                    FollowUtils.updateNickName(uid, name);
                    EventBus.getDefault().post(new NickNameEvent(uid, name));
                }
            }
        });
    }

    private static boolean sendRemark(long uid, String name) {
        SetRemarkRequest request = new SetRemarkRequest(uid, name);
        StatusParser parser = new StatusParser();
        int[] status = new int[1];
        try {
            RequestExecutor2.create().execute(request, parser);
            parser.getResponseData(status);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return status[0] == 1;
    }

    static class SetRemarkRequest extends AbstractUserPostRequest {
        SetRemarkRequest(long userId, String remark) {
            super(0, userId);
            Hashtable<String, Object> values = new Hashtable<>();
            values.put("remark", remark);
            setParams(values);
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlSetRemarks;
        }
    }

    /** The service's "status" (1 = done); 0 when the answer is empty or not JSON. */
    static class StatusParser extends AbsResponseCallback<int[]> {
        @Override
        public void getResponseData(int[] out) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                out[0] = new JSONObject(responseString).optInt("status");
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }
}
