/*
 * Shows the signed-in user's profile page: VIP and music-package status, wallet balance, a
 * purchased-music entry, last week's listening rank and contact-match state, plus entries to
 * related screens. Slow lookups run as messages on a work-looper handler, and each sends a result
 * code to a main-looper handler that updates the views. Local broadcasts about payment, balance,
 * VIP state and logout start these lookups again. The flags viewCreated, firstStarted and hasStats
 * let results that arrive early or late meet the lifecycle without touching views that are not yet
 * set up.
 */
package com.zaltatro.android.userCenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.post.PostListPostedFragment;
import com.zaltatro.android.recentweek.RecentWeekCallback;
import com.zaltatro.android.recentweek.RecentWeekRankListFragment;
import com.zaltatro.android.recentweek.entity.RecentWeekData;
import com.zaltatro.android.recentweek.util.RecentWeekHelper;
import com.zaltatro.android.recentweek.util.RecentWeekHelper2;
import com.zaltatro.android.ugc.wusing.UgcWusingHelper;
import com.zaltatro.android.userCenter.invite.contact.InviteContactFragment;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userCenter.LogoutLayout;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.ui.WalletInfoActivity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.user.UserInfoListener;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 个人资料
 *
 */
public class UserInfoFragment extends DelegateFragment implements View.OnClickListener, UserInfoListener{
    /**
     * Runs on the looper from getWorkLooper() and forwards every message to handleWorkMessage. The
     * fragment is held only weakly, so a queued message does not keep a destroyed fragment in
     * memory.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<UserInfoFragment> fragmentRef = null;

        public WorkHandler(Looper looper, UserInfoFragment medalSettingFragment) {
            super(looper);
            fragmentRef = new WeakReference<>(medalSettingFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the fragment has been collected, and the message is then
            // dropped without effect.
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().handleWorkMessage(msg);
        }
    }

    /**
     * Uses the same weak forwarding as WorkHandler but is bound to the main looper, so
     * handleUiMessage may touch views. Work-side methods send their results here as message codes
     * 3, 4 and 5.
     */
    private static class UiHandler extends Handler {
        private WeakReference<UserInfoFragment> fragmentRef = null;

        public UiHandler(Looper looper, UserInfoFragment medalSettingFragment) {
            super(looper);
            fragmentRef = new WeakReference<>(medalSettingFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().handleUiMessage(msg);
        }
    }

    private TextView vipStatus;
    private TextView kuMoneyNum;
    private View matchInfoArea, buyMusicLayout, kuMoneyLayout,
            dataCenterLayout, listenRankingLayout, vipLayout, accountSettingLayout;
    private TextView listenRankingStatus, matchStateHint;
    private UserInfosMainFragment mainFragment;
    private WorkHandler workHandler;
    private UiHandler uiHandler;
    /**
     * It is final with a constant initializer, so it is a constant variable and can serve as a
     * case label in handleWorkMessage. The work codes 0, 1, 2 and this 6 must stay distinct.
     */
    private final int vipCheckMessage = 6;
    /**
     * Set only at the end of onActivityCreated. onUserInfoResult checks it so that it never writes
     * VIP text before the views are looked up.
     */
    private boolean viewCreated = false;
    /**
     * Together with hasStats and listenRankValue, this lets the weekly rank arrive either before
     * or after the first start. Whichever event comes second writes the rank text.
     */
    private boolean firstStarted = false;
    private RecentWeekHelper statsLoader;
    private RecentWeekCallback statsCallback;
    private boolean hasStats = false;
    private int listenRankValue = 0;
    /**
     * Read from the arguments in onActivityCreated, with -1 as the default. Only values 1 and 3
     * enable the data-center entry.
     */
    private int authType = -1;
    /**
     * Holds the last profile with status 1 passed to onUserInfoResult. While it is null,
     * refreshVipStatus does nothing.
     */
    private PersonalInfo personalInfo;
    private ContactMatcher contactMatcher = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the rank load before any view exists. Until firstStarted is set, the callback
        // only stores the result.
        loadListenStats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_user_info_ting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((LogoutLayout) findViewById(R.id.btn_login_out_layout)).setCurFragment(this.getParentFragment());
        matchInfoArea = findViewById(R.id.ll_match_info_click_area);
        matchStateHint = (TextView) findViewById(R.id.tv_match_state_hint);
        listenRankingLayout = findViewById(R.id.kg_userinfo_ting_listen_ranking_layout);
        listenRankingStatus = (TextView) findViewById(R.id.kg_userinfo_ting_listen_ranking_status);
        kuMoneyLayout = findViewById(R.id.kg_userinfo_ting_ku_money_layout);
        buyMusicLayout = findViewById(R.id.kg_userinfo_ting_buy_music_layout);
        dataCenterLayout = findViewById(R.id.kg_userinfo_data_center_layout);
        vipLayout = findViewById(R.id.kg_userinfo_ting_vip_layout);
        accountSettingLayout = findViewById(R.id.kg_userinfo_ting_account_setting_layout);
        vipStatus = (TextView) findViewById(R.id.kg_userinfo_ting_vip_status);
        kuMoneyNum = (TextView) findViewById(R.id.kg_userinfo_ting_ku_money_num);
        matchInfoArea.setOnClickListener(this);
        listenRankingLayout.setOnClickListener(this);
        kuMoneyLayout.setOnClickListener(this);
        buyMusicLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        dataCenterLayout.setOnClickListener(this);
        accountSettingLayout.setOnClickListener(this);
        // getArguments() must be non-null here, so the fragment has to be launched with an
        // argument bundle. If the key is missing, the value is -1 and the data center stays
        // hidden.
        authType = getArguments().getInt("key_kugou_auth", -1);
        if (shouldShowDataCenter()) {
            dataCenterLayout.setVisibility(View.VISIBLE);
        }
        // Both handlers are built before the receiver is registered below, because onReceive uses
        // them without null checks.
        workHandler = new WorkHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(Looper.getMainLooper(), this);
        findViewById(R.id.kg_userinfo_ting_upload_song_history).setOnClickListener(this);
        findViewById(R.id.kg_userinfo_ting_my_posted_playlist).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.nieck_name_changed");
        filter.addAction("com.zaltatro.android.action.refresh_request");
        filter.addAction("com.zaltatro.viper.pay_finish");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
        filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_FAILED");
        filter.addAction("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
        filter.addAction("com.zaltatro.viper.action.wallet_balance_change");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.zaltatro.viper.action.buy_vip_success");
        // Paired with the unregister call in onDestroy.
        BroadcastUtils.registerLocal(actionReceiver, filter);
        viewCreated = true;
        // The wallet load, and possibly the purchase query, are queued on the work looper.
        // refreshVipStatus runs right away and has an effect only if a profile has already
        // arrived.
        requestWalletBalance();
        refreshVipStatus();
        updateBuyMusicVisibility();

        if (!UserVipHelper.hasLoginUser()) {
            DisplayUtils.showLoginDialog(getActivity());
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        firstStarted = true;
        // Covers a rank that loaded before the first start. The callback's own check covers the
        // opposite order.
        if (hasStats) {
            listenRankingStatus.setText(RecentWeekHelper2.getRankText(listenRankValue));
        }
    }

    @Override
    public void onUserInfoResult(Bundle bundle) {
        // Only a profile with status 1 replaces personalInfo. A null bundle, a missing entry or
        // any other status keeps the previous value.
        if (bundle != null) {
            PersonalInfo personalInfoLocal = (PersonalInfo) bundle.getSerializable("personalInfo");
            if (personalInfoLocal != null && personalInfoLocal.getStatus() == 1) {
                personalInfo = personalInfoLocal;
                if (viewCreated) {
                    refreshVipStatus();
                }
            }
        }
    }

    // 已有购买标记时直接显示已购音乐入口，否则去查询
    private void updateBuyMusicVisibility() {
        // queryBuyMusicState stores this tag as the user id, a colon and "true"; for example, user
        // 123 gives "123:true".
        String purchaseMusicTag = SettingPreferences.getInstance().getShowMyAssets();
        // The tag must begin with the current user id, and the text after the first colon must be
        // exactly "true". Otherwise message 1 queries purchases on the work looper, and the entry
        // shows only if that query finds any.
        if (!TextUtils.isEmpty(purchaseMusicTag) &&
                purchaseMusicTag.startsWith("" + UserVipHelper.getUserId()) &&
                purchaseMusicTag.substring(purchaseMusicTag.indexOf(":") + 1, purchaseMusicTag.length()).equals(
                        "true")) {
            buyMusicLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.kg_userinfo_ting_line_2).setVisibility(View.VISIBLE);
        } else {
            workHandler.sendEmptyMessage(1);
        }
    }

    private RecentWeekCallback getStatsCallback() {
        // Built once and reused, so the loader always reports to the same callback instance.
        if (statsCallback == null) {
            statsCallback = new RecentWeekCallback() {
                @Override
                public void onLoaded(RecentWeekData data) {
                    listenRankValue = data.getRank();
                    hasStats = true;
                    if (firstStarted) {
                        listenRankingStatus.setText(RecentWeekHelper2.getRankText(data.getRank()));
                    }
                }
            };
        }
        return statsCallback;
    }

    private RecentWeekHelper getStatsLoader() {
        if (statsLoader == null) {
            statsLoader = new RecentWeekHelper(getContext(), getStatsCallback());
        }
        return statsLoader;
    }

    /**
     * 加载最近一周听歌排名信息
     */
    private void loadListenStats() {
        // The rank is requested only when RecentWeekHelper2.isAvailable returns true. Otherwise
        // listenRankingStatus keeps the text from the layout.
        if (RecentWeekHelper2.isAvailable(getContext(), false)) {
            getStatsLoader().loadRank(UserVipHelper.getUserId());
        }
    }

    /**
     * 刷新vip状态
     */
    private void refreshVipStatus() {
        // Picks a code from personalInfo and passes it to showVipStatus. Code 0 means nothing is
        // active; 1 or 2 means music package, with 2 for package types above 2; 3 means VIP; 4
        // means super VIP (type 6).
        if (personalInfo != null) {
            int vipSourceType = personalInfo.getVipType();
            int pkgType = personalInfo.getMusicPackageType();
            int resId;
            if ((!isVipActive(vipSourceType) && !isPackageActive(pkgType))) {
                resId = 0;
            } else if (isVipActive(vipSourceType) && isPackageActive(pkgType)) {
                // When both are active, the status that ends first is shown. nowTime is the day
                // count to the VIP end and vipTime the count to the super VIP end; temp takes
                // vipTime only when it is positive and smaller.
                long nowTime = CodeUtils.daysBetween(DateFormatUtils.formatDate(new Date(System.currentTimeMillis())
                        , "yyyy-MM-dd HH:mm:ss"), personalInfo.getVipEndTime());
                long vipTime = CodeUtils.daysBetween(DateFormatUtils.formatDate(new Date(System.currentTimeMillis())
                        , "yyyy-MM-dd HH:mm:ss"), personalInfo.getSuperVipEndTime());
                long temp = nowTime;
                if (vipTime > 0 && vipTime < nowTime) {
                    temp = vipTime;
                }
                long tempTime = CodeUtils.daysBetween(DateFormatUtils.formatDate(new Date(System.currentTimeMillis())
                        , "yyyy-MM-dd HH:mm:ss"), personalInfo.getMusicPackageEndTime());
                // Example: if the day counts are 30 for VIP, 10 for super VIP and 20 for the
                // package, temp is 10. Since 20 is not below 10, a VIP code is chosen: 4 for type
                // 6, otherwise 3. With a package count of 5, the result is 1 or 2 instead.
                if (tempTime < temp) {
                    resId = isHigherTier(pkgType) ? 2 : 1;
                } else {
                    resId = isSuperVip(vipSourceType) ? 4 : 3;
                }
            } else {
                // Exactly one of the two is active here, and that one decides the code.
                if (isPackageActive(pkgType)) {
                    resId = isHigherTier(pkgType) ? 2 : 1;
                } else {
                    resId = isSuperVip(vipSourceType) ? 4 : 3;
                }
            }
            showVipStatus(resId, personalInfo.getMusicPackageEndTime(),
                    personalInfo.getVipEndTime(), personalInfo.getSuperVipEndTime());
        }
    }

    /**
     * 请求酷币余额
     */
    private void requestWalletBalance() {
        // Message 0 makes the work looper call loadWalletBalance, which then sends UI message 4.
        workHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(actionReceiver);
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A refresh request and a finished payment both reload the wallet balance. Removing a
            // pending message 2 first merges a burst of broadcasts into one load.
            if ("com.zaltatro.android.action.refresh_request".equals(action)) {
                workHandler.removeMessages(2);
                workHandler.sendEmptyMessage(2);
            } else if ("com.zaltatro.viper.pay_finish".equals(action)) {
                workHandler.removeMessages(2);
                workHandler.sendEmptyMessage(2);
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // On logout the page closes after 500 ms, posted through the main-looper handler.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);

            } else if ("com.zaltatro.viper.action.wallet_balance_change".equals(action)) {
                // A balance change only redraws from the stored balance through UI message 4, with
                // no new fetch.
                uiHandler.obtainMessage(4).sendToTarget();
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(action)) {
                // A VIP change reruns queryVipState, which reads UserVipHelper and
                // CommonSettingPrefs rather than personalInfo. Removing the pending message first
                // merges repeated broadcasts.
                workHandler.removeMessages(vipCheckMessage);
                workHandler.sendEmptyMessage(vipCheckMessage);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kg_userinfo_ting_listen_ranking_layout:
                // Opens the current user's own weekly rank list, passing their id and nickname,
                // and logs the entry click.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isMySelf", true);
                bundle.putLong("targetId", UserVipHelper.getUserId());
                bundle.putString("targetName", UserVipHelper.getNickname());
                FragmentLauncher.startFragment(RecentWeekRankListFragment.class, bundle);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LISTEN_RECENT_WEEK_ENTER_CLICK));
                break;
            case R.id.kg_userinfo_ting_ku_money_layout:
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1009);
                    return;
                }
                startActivity(new Intent(getContext(), WalletInfoActivity.class));
                break;
            case R.id.kg_userinfo_ting_buy_music_layout:
                NavigationUtils.startMyAsset(this);
                break;
            case R.id.kg_userinfo_ting_vip_layout:
                NavigationUtils.startHiFiVipInfoDefault(getContext());
                break;
            case R.id.kg_userinfo_data_center_layout:
                // The data-center page opens only when the network is available. It gets the
                // configured URL and a localized title.
                if (DisplayUtils.checkNetworkAvailable(getActivity())) {
                    String title = getContext().getResources().getString(R.string.kg_user_info_data_center_vip);
                    Bundle bd = new Bundle();
                    bd.putString("web_url", getDataCenterUrl());
                    bd.putString("web_title", title);
                    startFragment(KGFelxoWebFragment.class, bd);
                }
                break;
            case R.id.kg_userinfo_ting_account_setting_layout:
                // Account settings require a logged-in user; without one, the login dialog is
                // shown and nothing opens.
                if (!UserVipHelper.hasLoginUser()) {
                    DisplayUtils.showLoginDialog(getContext());
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), UserAccountSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.kg_userinfo_ting_my_posted_playlist: {
                startFragment(PostListPostedFragment.class, null);
                break;
            }
            case R.id.ll_match_info_click_area:
                openInviteContacts();
                break;
            case R.id.kg_userinfo_ting_upload_song_history: {
                // The upload entry checks the network first, then login. It then opens the UGC
                // tool if UgcWusingHelper reports it available, and the upload history otherwise.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!UserVipHelper.hasLoginUser()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                if (UgcWusingHelper.isAvailable()) {
                    UgcWusingHelper.openWusing(this);
                } else {
                    openSongUpload();
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Runs on every resume, so returning from InviteContactFragment shows the current match
        // state.
        loadContactMatchState();
    }

    private void loadContactMatchState() {
        if (contactMatcher == null) {
            contactMatcher = new ContactMatcher();
        }
        contactMatcher.queryMatchState(new LoginCallback<Boolean, Void>() {
            @Override
            public void onResult(Boolean result) {
                // A null or false result shows the not-yet-matched text.
                matchStateHint.setText(
                        result != null && result.booleanValue() ? R.string.setting_matched_contacts
                                : R.string.setting_not_matching_contacts_yet);
            }
        });
    }

    /**
     * 打开导入通讯录
     */
    private void openInviteContacts() {
        FragmentLauncher.startFragment(InviteContactFragment.class, null);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.SETTING_MATCHING_CONTACTS_ENTER_CLICK));
    }

    /**
     * 打开歌曲上传页面
     */
    private void openSongUpload() {
        NavigationUtils.startUgcUploadHistory(this, new Bundle());
    }

    public void setMainFragment(UserInfosMainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * Code 0 shows fixed promotion text. Codes 1 and 2 format the package end time, 3 the VIP end
     * time and 4 the super VIP end time. If formatting yields "", the text is left as it was; any
     * other code changes nothing.
     */
    private void showVipStatus(int resuId, String audioBandTime,
                               String vipTime, String superVipTime) {
        switch (resuId) {
            case 0:
                //没有开通vip
                vipStatus.setText("开通豪华VIP，立赠音乐包");
                break;
            case 1:
            case 2: {
                String time = formatExpireDate(audioBandTime);
                if (!TextUtils.isEmpty(time)) {
                    vipStatus.setText("音乐包 " + time + "到期");
                }
            }
            break;
            case 3: {
                String time = formatExpireDate(vipTime);
                if (!TextUtils.isEmpty(time)) {
                    vipStatus.setText("VIP " + time + "到期");
                }
            }
            break;
            case 4: {
                String time = formatExpireDate(superVipTime);
                if (!TextUtils.isEmpty(time)) {
                    vipStatus.setText("豪华VIP " + time + "到期");
                }
            }
            break;
        }
    }

    /**
     * Cuts a "yyyy-MM-dd HH:mm:ss" value down to its "yyyy-MM-dd" day part. Null or empty input,
     * or text that fails to parse, returns "". Fresh formatter objects are made on each call
     * because SimpleDateFormat is not thread-safe.
     */
    private String formatExpireDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"
            );
            Date date = simpleDateFormat.parse(time);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
            return newFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 查询是否购买过单曲，有则显示已购音乐入口
     */
    private void queryBuyMusicState() {
        // Called only from handleWorkMessage, so the purchase query runs off the main thread.
        ListUtils listUtils = new ListUtils();
        MusicFeesResponse musicFeesResponse = listUtils.queryPurchasedMusic(1, 1);
        // Only a positive total does anything: it stores the per-user tag, so later visits skip
        // the query, and sends UI message 3 with the total in arg1. A null response or a zero
        // total leaves the entry as it is.
        if (musicFeesResponse != null
                && musicFeesResponse.getData() != null
                && musicFeesResponse.getData().getTotal() > 0) {
            SettingPreferences.getInstance().setShowMyAssets("" + UserVipHelper.getUserId() + ":true");
            uiHandler.obtainMessage(3, musicFeesResponse.getData().getTotal(), 0)
                    .sendToTarget();
        }
    }

    /**
     * 查询vip状态
     */
    private void queryVipState() {
        // Makes the same code choice as refreshVipStatus, but its inputs come from UserVipHelper
        // and CommonSettingPrefs. Here a package type of 3 or more counts as the higher tier, and
        // isVip6 marks super VIP.
        int resuId;
        if ((!UserVipHelper.isVipValid() && !UserVipHelper.isMusicPackageUser())) {
            resuId = 0;
        } else if (UserVipHelper.isVipValid() && UserVipHelper.isMusicPackageUser()) {
            long nowTime = CodeUtils.daysBetween(DateFormatUtils.formatDate(new Date(System.currentTimeMillis())
                    , "yyyy-MM-dd HH:mm:ss"), UserVipHelper.getVipEndTime());
            long vipTime = CodeUtils.daysBetween(DateFormatUtils.formatDate(new Date(System.currentTimeMillis())
                    , "yyyy-MM-dd HH:mm:ss"), UserVipHelper.getSuperVipEndTime());
            long temp = nowTime;
            if (vipTime > 0 && vipTime < nowTime) {
                temp = vipTime;
            }
            long tempTime = CodeUtils.daysBetween(DateFormatUtils.formatDate(new Date(System.currentTimeMillis())
                    , "yyyy-MM-dd HH:mm:ss"), CommonSettingPrefs.getInstance().getUserMusicEndTime());
            if (tempTime < temp) {
                resuId = CommonSettingPrefs.getInstance().getUserMusicType() >= 3 ? 2 : 1;
            } else {
                resuId = UserVipHelper.isVip6() ? 4 : 3;
            }
        } else {
            if (UserVipHelper.isMusicPackageUser()) {
                resuId = CommonSettingPrefs.getInstance().getUserMusicType() >= 3 ? 2 : 1;
            } else {
                resuId = UserVipHelper.isVip6() ? 4 : 3;
            }
        }
        // The code goes to the main looper as arg1 of UI message 5, because this runs on the work
        // looper.
        uiHandler.obtainMessage(5, resuId, 0).sendToTarget();
    }

    private void loadWalletBalance() {
        ListUtils listUtils = new ListUtils();
        listUtils.fetchWalletBalance(getContext());
        // Sent after fetchWalletBalance returns. The UI side then reads the balance from
        // UserVipHelper rather than from this call.
        uiHandler.obtainMessage(4).sendToTarget();
    }

    /**
     * Codes 0 and 2 both load the wallet, 1 checks purchases and 6 checks VIP state. Any other
     * code is ignored.
     */
    private void handleWorkMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loadWalletBalance();
                break;
            case 1:
                queryBuyMusicState();
                break;
            case 2:
                loadWalletBalance();
                break;
            case vipCheckMessage:
                queryVipState();
                break;
        }
    }

    /**
     * Runs on the main thread. Code 3 sets the purchased-music row from the total in arg1, 4
     * redraws the wallet row, and 5 shows the VIP code in arg1.
     */
    private void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 3:
                if (msg.arg1 > 0) {
                    buyMusicLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.kg_userinfo_ting_line_2).setVisibility(View.VISIBLE);
                } else {
                    buyMusicLayout.setVisibility(View.GONE);
                    findViewById(R.id.kg_userinfo_ting_line_2).setVisibility(View.GONE);
                }
                break;
            case 4:
                String moneyBalance = UserVipHelper.getWalletBalance();
                // The wallet row and its divider hide only when FeeChecker reports the wallet
                // disabled and the balance parses to exactly zero. Otherwise both are shown.
                if (!FeeChecker.isWalletEnabled() && Double.valueOf(moneyBalance) == 0) {
                    kuMoneyLayout.setVisibility(View.GONE);
                    findViewById(R.id.kg_userinfo_ting_line_1).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.kg_userinfo_ting_line_1).setVisibility(View.VISIBLE);
                    kuMoneyLayout.setVisibility(View.VISIBLE);
                }
                // Whether the amount appears is decided apart from the row's visibility: the row
                // can be visible with an empty amount.
                if (DeviceUtils.isBalanceVisible((Context) getContext())) {
                    kuMoneyNum.setText(moneyBalance);
                } else {
                    kuMoneyNum.setText("");
                }
                break;
            case 5:
                // The end times come from the same stores that queryVipState read, so the dates
                // match the chosen code.
                showVipStatus(msg.arg1, CommonSettingPrefs.getInstance().getUserMusicEndTime(), UserVipHelper.getVipEndTime(),
                        UserVipHelper.getSuperVipEndTime());
                break;
        }
    }

    private boolean hasKugouAuth() {
        return authType == 1 || authType == 3;
    }

    private boolean shouldShowDataCenter() {
        // All three must hold: auth type 1 or 3, the config switch turned on, and a non-empty
        // configured URL.
        return hasKugouAuth() && isDataCenterEnabled() && !TextUtils.isEmpty(getDataCenterUrl());
    }

    private boolean isDataCenterEnabled() {
        return ConfigManager2.getInstance().getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_KUHAO_USER_DATA_SERVICE);
    }

    private String getDataCenterUrl() {
        return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_STATIC_KUHAO_USER_DATA_SERVICE);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Flags 1 to 4 and 6 count as active VIP; 0, 5, negative values and values above 6 do not.
     */
    private boolean isVipActive(int vipFlags) {
        return (vipFlags > 0 && vipFlags < 5 || vipFlags == 6);
    }

    private boolean isSuperVip(int vipFlags) {
        return vipFlags == 6;
    }

    /**
     * Package types 1 to 4 count as active. Among these, isHigherTier marks 3 and 4, which map to
     * status code 2.
     */
    private boolean isPackageActive(int pkgFlag) {
        return pkgFlag > 0 && pkgFlag < 5;
    }

    private boolean isHigherTier(int pkgType) {
        return pkgType > 2;
    }
}
