/*
 * Base for share screens: it builds the list of share targets and, when one is picked, runs the
 * pick on the activity's work looper instead of the UI thread. onShareItemClick sends each item by
 * its share type to an overridable per-target method, then runs the after-share hooks and may
 * close the screen. Intents from onCreate, onNewIntent and onActivityResult are handed to the
 * subclass's share model whenever getShareModel returns one.
 */
package com.zaltatro.common.sharev2.tools;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.share.adapter.ShareGridAdapter;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ActivityShareModel;
import com.zaltatro.common.sharev2.ui.theme.KGShareListEnum;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareBaseFragment extends ShareExecutor {

    private static final String logTag = "d";
    protected
    @KGShareListEnum
    int listType = KGShareListEnum.NORMAL;
    /**
     * Time of the previous isFastClick call in epoch milliseconds. Starting at 0 makes the first
     * interval very large, so the first call is never fast.
     */
    private long lastClickTime = 0;
    /**
     * shareItemAt reads its item by position from this adapter, so a subclass must set it before
     * any pick reaches shareItemAt.
     */
    protected ShareGridAdapter gridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's intent is passed to the model only when the fragment is restored from
        // saved state; a first creation skips it.
        if (getShareModel() != null && savedInstanceState != null)
        {
            getShareModel().handleIntent(activity.getIntent(), activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (getShareModel() != null)
        {
            getShareModel().handleIntent(intent, activity);
        }
        // A Weibo reply is recognised by its errcode extra. It is reported only after the model
        // has seen the same intent, and no callback object is passed with it.
        if (intent != null && intent.hasExtra("_weibo_resp_errcode")) {
            onShareSinaCallBack(intent, null);
        }
    }

    /**
     * A Weibo share's result, which comes back as a new intent carrying "_weibo_resp_errcode"
     * (0 done, 1 cancelled, 2 failed).
     */
    protected void onShareSinaCallBack(Intent data, WbShareCallback listener) {
    }

    /**
     * 当前主题下的分享列表
     */
    protected List<ShareItem> getCurrentTheme() {
        return createShareItems();
    }

    /**
     * The targets a screen builds for itself; by default the plain list.
     */
    protected List<ShareItem> createShareItems() {
        // getShareItems calls getCurrentTheme, which calls createShareItems, which calls
        // buildShareItems(false). Overriding any one of these replaces every step after it.
        return buildShareItems(false);
    }

    /**
     * The targets that the screen offers: the current theme's list unless a screen adds its own.
     */
    protected List<ShareItem> getShareItems() {
        return getCurrentTheme();
    }

    /*
     构建分享列表
     */
    protected List<ShareItem> buildShareItems(boolean addTeclo) {
        // A capacity of 6 fits the longest list: five fixed targets plus the optional type 11
        // entry.
        List<ShareItem> mShareItems = new ArrayList<>(6);

        // The third argument is the share type that onShareItemClick switches on. The list order
        // is types 1, 0, then 11 when asked for, then 5, 3 and 4.
        mShareItems.add(new ShareItem(ResourceIds.DrawableRes2.viper_comm_share_logo_weixin, "微信好友", 1));
        mShareItems.add(new ShareItem(ResourceIds.DrawableRes2.viper_comm_share_logo_friend, "微信朋友圈", 0));

        if (addTeclo) {
            mShareItems.add(new ShareItem(ResourceIds.DrawableRes2.viper_comm_share_logo_shequ, "烧er社区", 11));
        }

        mShareItems.add(new ShareItem(ResourceIds.DrawableRes2.viper_comm_share_logo_weibo, "新浪微博", 5));
        mShareItems.add(new ShareItem(ResourceIds.DrawableRes2.viper_comm_share_logo_qq, "QQ好友", 3));
        mShareItems.add(new ShareItem(ResourceIds.DrawableRes2.viper_comm_share_logo_qzone, "QQ空间", 4));

        return mShareItems;
    }

    protected void shareItemAt(int which) {

        // The item is read on the calling thread, before the hop to the work looper.
        final ShareItem item = gridAdapter.getItemAt(which);
        activity.showProgressDialog();
        // A one-off Handler on the work looper runs the share off the UI thread; the empty message
        // only triggers handleMessage. The progress dialog is dismissed here only when
        // onShareItemClick returns true, which happens unless interceptShare claimed the item.
        new Handler(activity.getWorkLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (onShareItemClick(item)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                }
            }
        }.sendEmptyMessage(0);
    }

    protected void shareItem(final ShareItem item) {
        // Makes the same hop as shareItemAt for an item already in hand. It opens no progress
        // dialog itself and only dismisses one afterwards.
        new Handler(activity.getWorkLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (onShareItemClick(item)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });

                }
            }
        }.sendEmptyMessage(0);
    }

    /**
     * 两次点击的时间间隔不超过1000毫秒视为快速点击
     *
     */
    public boolean isFastClick() {
        // Example: calls at 5000 ms, 5500 ms and 6200 ms give intervals of 500 and 700, so both
        // later calls are fast. The time is stored even on fast calls, so steady clicking under a
        // second apart stays fast. An interval of exactly 1000 also counts as fast.
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        lastClickTime = time;
        if (interval <= 1000) {
            return true;
        }
        return false;
    }

    protected boolean onShareItemClick(final ShareItem item) {
        // Order of hooks for every item: onShareItemStart, the interception check, dispatch,
        // afterShare, an optional finish, then onShareItemFinished.
        onShareItemStart(item);
        if (DebugLog.isDebug) {
            DebugLog.e(logTag, this.getClass().getSimpleName() + "onShareItemClick start->" + item.getShareType());
        }
        // An intercepted item returns at once, skipping afterShare, finishing and
        // onShareItemFinished. The false result keeps shareItemAt and shareItem from dismissing
        // the dialog.
        if (interceptShare(item))
        {
            return false;
        }

        // Each target method's result says whether the screen should close. Types without a case,
        // such as 2 or 9, leave it false.
        boolean shouldFinish = false;
        switch (item.getShareType()) {

            case 0:
                shouldFinish = shareToWeixinTimeline(item);
                break;
            case 1:
                shouldFinish = shareToWeixin(item);
                break;
            case 3:
                shouldFinish = shareToQQ(item);
                break;
            case 4:
                shouldFinish = shareToQZone(item);
                break;
            case 5:
                // Types 5 and 6 are debounced, each with its own clock. A fast click skips the
                // share but still runs afterShare and onShareItemFinished, with shouldFinish left
                // false.
                if (!activity.isFastClickAfterDialogDismiss()) {
                    shouldFinish = shareToWeibo(item);
                }
                break;
            case 6:
                if (!isFastClick()) {
                    shouldFinish = shareToOther(item);
                }
                break;
            case 7:
                shouldFinish = shareViaType7(item);
                break;
            case 8:
                shouldFinish = shareViaType8(item);
                break;
            case 10:

                shouldFinish = shareViaType10(item);
                break;
            case 11:
                // Type 11 needs a signed-in user. Without one, the login screen opens and the
                // share screen closes without sharing.
                if (!UserVipHelper.hasLoginUser()) {
                    this.startActivity(new Intent(getActivity(), KgUserFirstLoginActivity.class));
                    shouldFinish = true;

                } else {
                    shouldFinish = shareToShequ(item);
                }

                break;
            default:
                break;
        }
        // The boolean that afterShare returns is ignored here.
        afterShare(item);
        if (shouldFinish) {
            // Closing is handed to the UI thread because this method runs on the work looper.
            finishOnUiThread();
        }
        if (DebugLog.isDebug) {
            DebugLog.e(logTag, this.getClass().getSimpleName() + "onShareItemClick end->" + item.getShareType());
        }
        onShareItemFinished(item);
        return true;
    }

    /**
     * Each screen supplies its model. When it is null, every intent handler in this class skips
     * it.
     */
    protected abstract ActivityShareModel getShareModel();

    @Override
    public void onEnter() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result intent goes to the model as is, including when the result carries no data.
        if (getShareModel() != null) getShareModel().handleIntent(data, activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Default results: shareToQQ, shareToQZone, shareToWeibo, shareViaType10 and shareToFriendList
     * return false, so the screen stays open. shareToWeixin, shareToWeixinTimeline, shareToOther,
     * shareViaType7 and shareToCommunity return true, so the screen closes.
     */
    public boolean shareToQQ(ShareItem item) {
        return false;
    }

    public boolean shareViaType10(ShareItem item) {
        return false;
    }

    public boolean shareToOther(ShareItem item) {
        return true;
    }

    public boolean shareToWeibo(ShareItem item) {
        return false;
    }

    public boolean shareToQZone(ShareItem item) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {

    }

    /**
     * 拦截指定分享类型（true 拦截，false 不拦截）
     */
    public boolean interceptShare(ShareItem item) {return false;}

    @Override
    public void onPause() {

    }

    /**
     * Its return value is not read by onShareItemClick.
     */
    public boolean afterShare(ShareItem item) {
        return true;
    }

    public void onShareItemFinished(ShareItem item) {

    }

    public void onShareItemStart(ShareItem item) {

    }

    @Override
    public void onDestroy() {

    }

    public boolean shareToWeixin(ShareItem item) {
        return true;
    }

    @Override
    public void onStart() {

    }

    public boolean shareToShequ(ShareItem item) {
        // Because this only delegates, a subclass can override shareToCommunity alone.
        return shareToCommunity(item);
    }

    /** Type 11, the community, as the screens that share to it name it. */
    public boolean shareToCommunity(ShareItem item) {
        return true;
    }

    @Override
    public void onStop() {

    }

    public boolean shareToWeixinTimeline(ShareItem item) {
        return true;
    }

    public boolean shareViaType7(ShareItem item) {
        return true;
    }

    public boolean shareViaType8(ShareItem item) {
        // Because this only delegates, a subclass can override shareToFriendList alone.
        return shareToFriendList(item);
    }

    /** Type 8, a friend in the app, as the screens that share to it name it. */
    public boolean shareToFriendList(ShareItem item) {
        return false;
    }
}
