/*
 * Full-screen MV share page for landscape playback. It hands every channel to an MvShareActions
 * built on this handler's dispatcher, data and activity, and shows the share layout only while the
 * device is in landscape. attachActivity prepares the actions once the activity is attached, and
 * back closes the page with RESULT_CANCELED and no transition animation.
 */
package com.zaltatro.framework.share.handler;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class MvLandscapeShareHandler<T extends MV> extends SimpleShareHandler<MV> {

    /**
     * Created on the first getMvActions call and kept afterwards, together with the dispatcher and
     * activity captured then.
     */
    private MvShareActions mvActions;


    public MvLandscapeShareHandler(MV data, HashMap<String, Object> params) {
        super(data, params);
    }

    @Override
    public void attachActivity(KGShareMainActivity context) {
        super.attachActivity(context);
        // Runs after super.attachActivity, so the actions are built with the activity as it stands
        // after attachment.
        initShareActions();
    }


    MvShareActions getMvActions() {
        if (mvActions == null) {
            mvActions = new MvShareActions(getBackgroundDrawable(), shareData, activity);
        }
        return mvActions;
    }

    private void initShareActions() {
        getMvActions().prepare();
    }

    @Override
    public boolean interceptShare(ShareItem item) {
        // Resets the share stats before the parent decides; onFinish always returns false, and its
        // result is ignored.
        getMvActions().onFinish(item);
        return super.interceptShare(item);
    }

    @Override
    protected boolean handleShare(boolean friendOrTimeline) {
        // true is a friend share, false the timeline; MvShareActions inverts the flag.
        return getMvActions().shareToWeChat(friendOrTimeline);
    }


    @Override
    public boolean shareToWeibo(ShareItem item) {
        return getMvActions().shareToWeibo(item);
    }


    @Override
    public boolean shareToQQ(ShareItem item) {
        return getMvActions().shareToQq(item);
    }

    @Override
    public boolean shareToQZone(ShareItem item) {
        return getMvActions().shareToQzone(item);
    }

    @Override
    public boolean shareToOther(ShareItem item) {
        return getMvActions().shareToOther(item);
    }


    /**
     * 横屏时显示分享布局，竖屏时隐藏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation is read from the activity's current resources, not from newConfig.
        int orientation = this.activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            if (shareLayout != null) {
                shareLayout.setVisibility(View.VISIBLE);
            }
            if (DebugLog.enabled) {
                DebugLog.logError("onConfigurationChanged-KGPlatformSharePageMVLand", "横屏，可见");
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            if (shareLayout != null) {
                shareLayout.setVisibility(View.GONE);
            }
            if (DebugLog.enabled) {
                DebugLog.logError("onConfigurationChanged-KGPlatformSharePageMVLand", "竖屏，不可见");
            }
        }

        if (DebugLog.enabled) {
            DebugLog.logError("onConfigurationChanged-KGPlatformSharePageMVLand", "执行onConfigurationChanged方法");
        }

        // The parent runs only after the layout's visibility is set.
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        activity.setResult(Activity.RESULT_CANCELED);
        // Finishing without animation and then calling overridePendingTransition(0, 0) leaves both
        // enter and exit without animation.
        activity.finishWithoutAnimation();
        activity.overridePendingTransition(0, 0);
        // true marks back as handled, whatever the parent returned.
        return true;
    }
}
