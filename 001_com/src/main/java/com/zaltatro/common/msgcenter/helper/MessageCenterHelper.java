package com.zaltatro.common.msgcenter.helper;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Shows the message centre's unread count on an entry (the slide menu's message item): the number
 * where the entry has a number view, else the red dot. It counts again on refresh() and on each
 * MsgRefreshEvent (a message setting changed), and shows nothing while red tips are off in the
 * settings. release() stops it.
 */
public class MessageCenterHelper {
    private final Activity activity;
    private final ImageView dotView;
    private final TextView numView;
    private volatile boolean released;

    public MessageCenterHelper(Activity activity, ImageView dotView, TextView numView) {
        this.activity = activity;
        this.dotView = dotView;
        this.numView = numView;
        EventBus.getDefault().register(this);
        refresh();
    }

    public void onEventMainThread(MsgRefreshEvent event) {
        refresh();
    }

    /** Counts the logged-in user's unread messages over the message centre's conversations, off the main thread. */
    public void refresh() {
        if (released) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                long uid = UserVipHelper.getUserId();
                if (uid > 0 && AudioSettingsPreferences.getInstance().isRedTipsEnabled()) {
                    List<Pair<MsgEntity, Integer>> conversations = MsgManager.getAllMsgs(uid);
                    if (conversations != null) {
                        for (Pair<MsgEntity, Integer> conversation : conversations) {
                            count += conversation.second;
                        }
                    }
                }
                final int unread = count;
                if (activity == null || released) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            show(unread);
                        }
                    }
                });
            }
        });
    }

    private void show(int unread) {
        if (numView != null) {
            numView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            numView.setText(String.valueOf(unread));
            if (dotView != null) {
                dotView.setVisibility(View.GONE);
            }
        } else if (dotView != null) {
            dotView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void release() {
        released = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
