/*
 * Dialog-style MV share handler built on BaseShareHandler. Like the landscape page, it hands every
 * channel to a lazily created MvShareActions, here built on getShareHelper's dispatcher and
 * prepared in attachActivity. Dismissing the dialog posts "mv_share_dilaog_finish" on the default
 * EventBus, and back closes the page with RESULT_CANCELED and a push-bottom-out exit animation.
 */
package com.zaltatro.framework.share.handler;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MvShareHandler<T extends MV> extends BaseShareHandler<MV> {

    private MvShareActions mvActions;

    public MvShareHandler(MV shareEnt) {
        this(shareEnt, null);
    }

    public MvShareHandler(MV data, HashMap<String, Object> params) {
        super(data, params);
    }

    @Override
    public void attachActivity(KGShareMainActivity context) {
        super.attachActivity(context);
        initShareActions();
    }


    MvShareActions getShareActions() {
        if (mvActions == null) {
            // The first use comes from attachActivity after super.attachActivity, so the actions
            // capture the activity as it stands then.
            mvActions = new MvShareActions(getShareHelper(), shareData, activity);
        }
        return mvActions;
    }

    private void initShareActions() {
        getShareActions().prepare();
    }

    @Override
    public boolean interceptShare(ShareItem item) {
        getShareActions().onFinish(item);
        return super.interceptShare(item);
    }

    @Override
    protected boolean handleShare(boolean friendOrTimeline) {
        // Overrides the base hook that both WeChat entries call; true is a friend share.
        return getShareActions().shareToWeChat(friendOrTimeline);
    }


    @Override
    public boolean shareToWeibo(ShareItem item) {
        return getShareActions().shareToWeibo(item);
    }


    @Override
    public boolean shareToQQ(ShareItem item) {
        return getShareActions().shareToQq(item);
    }

    @Override
    public boolean shareToQZone(ShareItem item) {
        return getShareActions().shareToQzone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        return getShareActions().shareToOther(item);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The event is posted before the parent's dismiss handling.
        EventBus.getDefault().post("mv_share_dilaog_finish");
        super.onDismiss(dialog);
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finishWithoutAnimation();
        // Only an exit animation is set; the enter animation is 0.
        activity.overridePendingTransition(0, R.anim.comm_widget_push_bottom_out);
        return true;
    }


}
