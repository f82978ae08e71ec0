/*
 * Loads and shows a rewarded video ad as soon as its view is created, reports ad events through
 * TraceDispatcher, and then closes its host. onViewCreated builds rewardAD for the ad unit chosen
 * by videoType and calls loadAD. From then on, adListener drives everything: onADLoad shows the ad
 * when it allows it, onADShow dismisses the host's progress dialog, onReward and onADComplete set
 * the result flags, and onADClose or a delayed onError calls finishInner. finishInner broadcasts
 * the result and finishes the host fragment, and also the activity when it is not a MediaActivity.
 * videoType is read in onViewCreated, so setParams has to run before the view is created.
 */
package com.zaltatro.android.ads.feev4.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ads.feev4.controller.AdPlayCallback;
import com.zaltatro.android.ads.feev4.controller.AdPlayController;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListener;

import java.util.Locale;

public class FeeV4GdtVideoFragment extends FeeV4CommonFragment implements AdPlayCallback {
    private final String tag = "FeeV4GdtVideoFragment";
    /**
     * Values 0, 1 and 2 pick the ad unit and the trace label. Any other value falls back to the
     * unit for 0 and an empty label.
     */
    private int videoType;
    private DelegateFragment delegateFragment;
    /**
     * Not used here except to be passed unchanged in the completion broadcast, as is isPlaying.
     */
    private String connectId;
    private boolean isPlaying;
    private TangramRewardAD rewardAD;
    private boolean adLoaded;
    private boolean adCached;
    private ViewGroup container;
    /**
     * Set in onADPlay and null until then. The traces and the broadcast read whatever value it
     * holds at the moment they run.
     */
    private String adId;
    /**
     * Milliseconds from onADShow to onADComplete. It stays 0 when the ad is closed early or fails,
     * so the broadcast's taskTime is then 0.
     */
    private long playDuration = 0;

    /**
     * The SDK calls these methods, and they drive the whole lifecycle of this fragment.
     */
    private TangramRewardADListener adListener = new TangramRewardADListener() {
        // Both are wall-clock milliseconds, used only to compute playDuration.
        private long showTime;
        private long completeTime;

        @Override
        public void onADLoad() {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.d(tag, "eCPM = " + rewardAD.getECPM() + " , eCPMLevel = " + rewardAD.getECPMLevel()
                        + " , ExpireTimestamp = "
                        + rewardAD.getExpireTimestamp());
            }

            adLoaded = true;
            // Example for the check below: with currentTime 10,000 and expireTime 12,500, 10,000 <
            // 9,500 is false. The ad is then only logged, and nothing in this class ends the
            // fragment on that path.
            if (adLoaded && rewardAD != null) {
                if (!rewardAD.hasShown()) {
                    long currentTime = SystemClock.elapsedRealtime();
                    long expireTime = rewardAD.getExpireTimestamp();
                    if (currentTime < expireTime - 1000 * 3) { // 距离过期还有3秒以上时才展示
                        // A failure while setting the tip texts is caught and logged, so showAD
                        // still runs.
                        try {
                            rewardAD.setCloseDialogTips("\u89c2\u770b\u89c6\u9891%d\u79d2\u540e\uff0c\u53ef\u83b7\u5f97\u5956\u52b1", "\u7ee7\u7eed\u89c2\u770b", "\u5173\u95ed\u5e7f\u544a");
                            rewardAD.setLeftTopTips("\u89c2\u770b\u89c6\u9891%d\u79d2\u540e\uff0c\u53ef\u83b7\u5f97\u5956\u52b1", "\u89c2\u770b\u89c6\u9891%d\u79d2\u540e\uff0c\u53ef\u83b7\u5f97\u5956\u52b1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        rewardAD.showAD();
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.i(tag, "\u672a\u8fc7\u671f.SystemClock.elapsedRealtime():" + currentTime + "  rewardVideoAD.getExpireTimestamp():" + expireTime);
                        }
                    } else {
                        // 这个广告已经过期了
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.i(tag, "\u8fc7\u671f.SystemClock.elapsedRealtime():" + currentTime + "  rewardVideoAD.getExpireTimestamp():" + expireTime);
                        }
                    }
                } else {
                    // 此条广告已经展示过，请再次请求广告后进行广告展示
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.i(tag, "\u6b64\u6761\u5e7f\u544a\u5df2\u7ecf\u5c55\u793a\u8fc7\uff0c\u8bf7\u518d\u6b21\u8bf7\u6c42\u5e7f\u544a\u540e\u8fdb\u884c\u5e7f\u544a\u5c55\u793a\uff01");
                    }
                }
            } else {
                // 成功加载广告后在进行广告展示
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.i("alexlee", "\u6210\u529f\u52a0\u8f7d\u5e7f\u544a\u540e\u518d\u8fdb\u884c\u5e7f\u544a\u5c55\u793a\uff01");
                }
            }
        }

        @Override
        public void onADPlay(TangramRewardADData data) {
            adId = data.getAdId();
            if (DebugLog.isDebugEnabled())
                DebugLog.d(tag, "onADPlay: adId:" + data.getAdId() + " " + data.getECPM());
        }

        @Override
        public void onADCached() {
            adCached = true;
            DebugLog.e(tag, "onVideoCached");
        }

        @Override
        public void onADShow() {
            // Start point for playDuration.
            showTime = System.currentTimeMillis();
            if (delegateFragment != null) {
                // Dismisses the progress dialog that FeeV4PlayVideoFragment showed in its
                // onViewCreated.
                delegateFragment.dismissProgressDialog();
            }
            DebugLog.e(tag, "onADShow");
        }

        @Override
        public void onADExpose() {
            DebugLog.e(tag, "onADExpose");

            // Exposure trace, carrying the current adId and the label for videoType.
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20198)
                    .setSvar2(adId).setAbsSvar3(getVideoTypeLabel()));
        }

        @Override
        public void onReward() {
            DebugLog.e(tag, "onReward old");
            // Only this overload sets taskFinished. The RewardResult overload below only logs, so
            // the broadcast's taskFinish depends on this one.
            taskFinished = true;
        }

        @Override
        public void onADClick() {
            DebugLog.e(tag, "onADClick");

            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20194)
                    .setSvar2(adId).setAbsSvar3(getVideoTypeLabel()));
        }

        @Override
        public void onADComplete() {
            DebugLog.e(tag, "onVideoComplete");
            // Stops onADClose from reporting the play as incomplete.
            adCompleted = true;
            completeTime = System.currentTimeMillis();
            // For example, a show at 1,000 and a completion at 31,500 give 30,500 ms.
            playDuration = completeTime - showTime;
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20195)
                    .setSvar1("\u5b8c\u6574\u64ad\u653e").setSvar2(adId).setAbsSvar3(getVideoTypeLabel()));
        }

        @Override
        public void onADClose() {
            DebugLog.e(tag, "onADClose");
            // Sends the same event as onADComplete, but with a different svar1 text, when the ad
            // closes before completing.
            if (!adCompleted) {
                TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20195)
                        .setSvar1("\u672a\u5b8c\u6574\u64ad\u653e").setSvar2(adId).setAbsSvar3(getVideoTypeLabel()));
            }
            finishInner();
        }

        @Override
        public void onError(AdError adError) {
            DebugLog.i(tag, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg()));

            // The toast and the dialog dismissal happen at once. The trace and finishInner wait
            // 1000 ms on a Handler bound to the current thread's looper.
            ToastUtils.show(getContext(), "\u6ca1\u6709\u53ef\u5c55\u793a\u7684\u5e7f\u544a");
            dismissProgressDialog();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20195)
                            .setSvar1("\u64ad\u653e\u51fa\u9519").setSvar2(adId).setAbsSvar3(getVideoTypeLabel()));
                    finishInner();
                }
            }, 1000);
        }

        @Override
        public void onReward(RewardResult result) {
            DebugLog.e(tag, "onReward new");
            if (DebugLog.DEBUG) {
                DebugLog.d(tag, "onReward" + result);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_fee_v4_gdt_fragment, container, false);
        this.container = (ViewGroup) view.findViewById(R.id.container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad unit depends on videoType, so setParams must already have been called.
        rewardAD = new TangramRewardAD(getContext(), "YOUR_GDT_APP_ID", getAdUnitId(videoType), adListener);    // 新建广告组件对象
        adLoaded = false;
        adCached = false;
        rewardAD.setLoadAdParams(SplashUtils.buildLoadAdParams());
        rewardAD.setGainRewardTime(30);
        rewardAD.setVideoVolumeOn(true);// 视频类广告开启声音
        rewardAD.loadAD();
        // Creates the controller lazily, capturing delegateFragment and this fragment as its
        // callback.
        getController();
    }

    private String getAdUnitId(int adType) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d(tag, "adType:" + adType);
        }

        // Unknown types map to the same unit as 0.
        switch (adType) {
            case 0:
                return "YOUR_GDT_POS_ID_0";
            case 1:
                return "YOUR_GDT_POS_ID_1";
            case 2:
                return "YOUR_GDT_POS_ID_2";
            default:
                return "YOUR_GDT_POS_ID_0";
        }
    }

    private AdPlayController controller = null;

    private AdPlayController getController() {
        if (controller == null) controller = new AdPlayController(delegateFragment, this);
        return controller;
    }

    /**
     * Called by FeeV4PlayVideoFragment right after it commits this fragment. Because commit is
     * asynchronous, this runs before onViewCreated reads the values.
     */
    public void setParams(DelegateFragment delegateFragment, String connectId, int videoType, boolean isPlaying) {
        this.delegateFragment = delegateFragment;
        this.connectId = connectId;
        this.videoType = videoType;
        this.isPlaying = isPlaying;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both flags are set only by the listener, and both start false for each new instance.
     */
    private boolean taskFinished = false;
    private boolean adCompleted = false;

    /**
     * Sends the result broadcast first, then closes the UI.
     */
    private void finishInner() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d(tag, "finishInner taskFinish:" + taskFinished + " connectId:" + connectId + " isPlaying:" + isPlaying);
        }
        Intent intent = new Intent("com.zaltatro.viper.video_play_complete");
        intent.putExtra("taskTime", playDuration);
        intent.putExtra("taskFinish", taskFinished);
        intent.putExtra("connectId", connectId);
        intent.putExtra("adId", adId);
        intent.putExtra("isPlaying", isPlaying);
        BroadcastUtils.send(intent);

        // The activity is captured before any finishing, so the check below uses the activity this
        // fragment was attached to.
        Activity activity = getActivity();
        // When a host fragment was given, it is finished without animation. Otherwise this
        // fragment finishes itself.
        if (delegateFragment != null) {
            delegateFragment.finishWithoutAnimation();
        } else {
            finish();
        }
        // Inside MediaActivity only the fragment closes. In any other activity, such as
        // FeeV4VideoActivity, the activity is finished as well.
        if (activity != null && !(activity instanceof MediaActivity)) {
            activity.finish();
        }
    }

    private String getVideoTypeLabel() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.d(tag, "getSvar3 videoType:" + videoType);
        }

        String svar3 = "";
        // Unknown types leave the label as the empty string.
        switch (videoType) {
            case 0:
                svar3 = "\u4efb\u52a1\u4e2d\u5fc3";
                break;
            case 1:
                svar3 = "\u7b7e\u5230\u5f39\u7a97";
                break;
            case 2:
                svar3 = "\u62bd\u5956\u5f39\u6846";
                break;
        }

        return svar3;
    }
}
