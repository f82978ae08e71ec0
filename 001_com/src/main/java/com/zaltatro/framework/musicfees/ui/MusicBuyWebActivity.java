/*
 * Builds a song-purchase web page URL from the launching intent, shows it in the base web
 * activity, and turns buy-result events and the back key into how the page closes. The title and
 * mUrl are prepared before super.onCreate runs. Events arrive through onEventMainThread: type 100
 * closes the dialog, and other positive types are kept as pendingEvent. The back key then goes to
 * initViewPager, which acts on pendingEvent. The buySucceeded flag, set by the success paths,
 * decides in onDestroy whether the failure broadcast goes out.
 */
package com.zaltatro.framework.musicfees.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.KGFelxoWebActivity;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.musicfees.dialog.BuySuccessListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import de.greenrobot.event.EventBus;

public class MusicBuyWebActivity extends KGFelxoWebActivity implements BuySuccessListener {
    /**
     * Two-button dialog. The positive button only dismisses it. The negative button marks the
     * purchase as succeeded, broadcasts buy_music_success and closes the page.
     */
    MessageDialog buyDialog;
    /** 购买成功标识 */
    private boolean buySucceeded = false;
    /**
     * Last event with a positive type other than 100. Only the back-key path in initViewPager
     * reads it.
     */
    BuyResultEvent pendingEvent;
    /**
     * Elapsed-realtime stamp taken when the URL is built; it is handed to the APM report in
     * onFragmentSwipeState as its start time.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title and the URL are assigned before super.onCreate, so they are already in place
        // when the base class's onCreate runs.
        mtitle = "单曲购买";
        initStartFragment();
        super.onCreate(savedInstanceState);

        getStartFragment().setFragmentFirstStartInvoked();
        buyDialog = new MessageDialog(this);
        buyDialog.setButtonMode(2);
        buyDialog.setNegativeText("退出");
        buyDialog.setPositiveText("返回");
        buyDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                buyDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                // Counts as success so that onDestroy skips the recharge-failure broadcast.
                buySucceeded = true;
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.buy_music_success"));
                MusicBuyWebActivity.this.finish();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        // Registers for BuyResultEvent delivery; the matching unregister is in onDestroy.
        EventBusKeys.register(getClassLoader(),MusicBuyWebActivity.class.getName(),this);

    }

    public void onEventMainThread(BuyResultEvent event){
        // A null event, or one whose type is zero or negative, is ignored. Type 100 only closes an
        // open dialog and leaves pendingEvent as it was.
        if(event != null && event.type == 100){
            //关闭对话框
            if(buyDialog != null && buyDialog.isShowing())
                buyDialog.dismiss();

        }else if(event != null && event.type > 0){
            // A later event replaces an earlier one; only the last is acted on at back-key time.
            pendingEvent = event;
            //当有弹窗需要显示的时候，屏蔽滑动返回，改变标题“×”
            getStartFragment().getTitleDelegate().setBackImageRes(com.zaltatro.viper.R.drawable.comm_titlebar_close_selector);
            setSwipeBackEnable(false);
        }
    }


    private void initStartFragment() {
        //解析购买参数
        Intent intent = getIntent();
        if (intent != null) {
            // Missing int extras become -1. A funnel source of -1 drops the source_id parameter,
            // while a missing price still ends up in the URL as -0.01.
            int good_id = intent.getIntExtra("good_id", -1);
            String file_hash = intent.getStringExtra("hash");
            int funnel_source_id = intent.getIntExtra("funnel_source_id", -1);
            String song_name = intent.getStringExtra("song_name");
            int price = intent.getIntExtra("coin_price", -1);
            String album_id = intent.getStringExtra("album_id");
            // Index 0 of the returned array is sent as singerName and index 1 as songName. Both
            // are URL-encoded, unlike hash and album_id, which are appended as they are.
            String[] hostName = BackgroundServiceUtil.getAllHosts(song_name);
            String listen_asset_buysong_index = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_STATIC_BUYSONG_INDEX);
            // Parameters start with '?', so they form the whole query only when the configured
            // index URL carries none of its own.
            StringBuilder mUrlBuilder = new StringBuilder(listen_asset_buysong_index);
            mUrlBuilder.append("?hash=");
            // StringBuilder writes a missing string extra as the text "null".
            mUrlBuilder.append(file_hash);
            mUrlBuilder.append("&id=");
            mUrlBuilder.append(good_id);
            mUrlBuilder.append("&album_id=");
            mUrlBuilder.append(album_id);
            mUrlBuilder.append("&songName=");
            mUrlBuilder.append(UrlEncodeUtils.urlEncode(hostName[1]));
            mUrlBuilder.append("&singerName=");
            mUrlBuilder.append(UrlEncodeUtils.urlEncode(hostName[0]));
            mUrlBuilder.append("&price=");
            // The price extra is in hundredths and is written as a float, for example 199 becomes
            // "1.99" and 200 becomes "2.0".
            mUrlBuilder.append(price / 100f);
            mUrlBuilder.append("&wallet=");
            mUrlBuilder.append(CommonSettingPrefs.getInstance().getWalletUserLastBalanceNum());
            if (funnel_source_id != -1) {
                mUrlBuilder.append("&source_id=");
                mUrlBuilder.append(funnel_source_id);
            }
            mUrl = mUrlBuilder.toString();

            startTime = SystemClock.elapsedRealtime();

            // The full URL, including the wallet balance, is logged only in debug builds.
            if (DebugLog.isDebug) {
                DebugLog.e("MusicBuyWebActivity", mUrl);
            }
        }
    }

    @Override
    protected boolean shouldAlterUserAgent() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    public void onBuySuccess(String hash) {
        // The hash argument is not used; any reported success simply sets the flag.
        buySucceeded = true;
    }

    /**
     * Decides how the back key closes the page. With no pending event the page just finishes. Type
     * 2 fills the dialog with the event's texts and leaves the page open; its buttonText replaces
     * the positive label for later showings. Type 3 is treated as success. Any other type finishes
     * without marking success, so onDestroy sends the failure broadcast.
     */
    private void initViewPager() {
        if(pendingEvent != null){
            if(pendingEvent.type == 2){
                buyDialog.setTitle(pendingEvent.title);
                buyDialog.setMessage(pendingEvent.message);
                buyDialog.setPositiveText(pendingEvent.buttonText);
                buyDialog.show();
            }else if( pendingEvent.type == 3){
                buySucceeded = true;
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.buy_music_success"));
                MusicBuyWebActivity.this.finish();
            }else{
                finish();
            }
            return;
        }else {
            this.finish();
        }
    }

    @Override
    protected void onFragmentSwipeState(boolean hasDismiss, int position) {
        // Opens one APM record starting at startTime. When hasDismiss is false, it adds error
        // fields from createErrorInfo(position, 0): te is the code, position is the retry count
        // and fs is the detail. It then sets the flag and closes the record.
        ApmReporter.getInstance().startData(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, startTime);
        if (!hasDismiss) {
            NetTaskInfo netTaskInfo = AccountErrorUtil.createErrorInfo(position + "", 0);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, "te", netTaskInfo.getCode());
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, "position", netTaskInfo.getRetryCount() + "");
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, "fs", netTaskInfo.getDetail());
        }
        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, hasDismiss);
        ApmReporter.getInstance().endData(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, -2L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, even when initViewPager only shows the dialog;
        // other keys go to the base class.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            initViewPager();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Sent only when no success path ran, so the hasrecharge extra is always false here.
        if(!buySucceeded){ //购买失败的话
            Intent mIntent = new Intent("action_has_recharge");
            mIntent.putExtra("hasrecharge", buySucceeded);
            BroadcastUtils.send(mIntent);
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
