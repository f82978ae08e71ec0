/*
 * Drives the music-identify screen: a start button, an animated image, and a timer with rotating
 * tips. Outside callers move the screen through its states with startIdentify, onIdentifyStarted,
 * showStartPrompt and openResultFragment, which post messages to IdentifyHandler so most view
 * updates go through the handler. The handler ticks the elapsed time every second and restores the
 * start prompt when the time limit passes or a result arrives. In radio mode each stage is also
 * broadcast, and user taps become EventBus events instead of starting recognition here.
 */
package com.zaltatro.android.audioidentify;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.audioidentify.event.FavoriteFlag;
import com.zaltatro.android.audioidentify.event.ResultState;
import com.zaltatro.android.audioidentify.util.HeadsetUtil;
import com.zaltatro.android.audioidentify.util.MicPermissionHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChildSubFragmentBase extends DelegateFragment implements View.OnClickListener {

    private ImageButton startButton;
    private ImageView identifyImage;
    private TextView timeText;
    private AnimationDrawable animation;
    /**
     * Created in onViewCreated. Calls made before then skip their messages because each one checks
     * for null.
     */
    private IdentifyHandler handler;
    /**
     * Caller-supplied millis. Elapsed seconds are measured against System.currentTimeMillis, so
     * the caller must use the same clock.
     */
    private long startTime;
    /**
     * A value of 1 makes requestIdentify post FavoriteFlag instead of asking for microphone
     * permission.
     */
    private int source;
    private TextView tipText1;
    private TextView tipText2;
    private TextView tipText3;
    private ViewFlipper tipsFlipper;
    private int type;
    /**
     * Last computed elapsed seconds, reset to 0 when the start prompt returns.
     */
    private int ele;
    private static final String TAG = "com.zaltatro.android.audioidentify.ChildSubFragmentBase";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_identify_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new IdentifyHandler(this);
        startButton = (ImageButton) findViewById(R.id.btn_start_identify);
        startButton.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.tv_identify_time);
        identifyImage = (ImageView) findViewById(R.id.identify_image);
        identifyImage.setOnClickListener(this);

        initTipViews();
    }

    /**
     * The second argument is a color int, not a resource id.
     */
    private void setTimeText(String s, int id) {
        timeText.setText(s);
        timeText.setTextColor(id);
    }

    private void initTipViews() {
        tipText1 = (TextView) findViewById(R.id.tv_music_identifying_tips_1);
        tipText2 = (TextView) findViewById(R.id.tv_music_identifying_tips_2);
        tipText3 = (TextView) findViewById(R.id.tv_music_identifying_tips_3);
        tipsFlipper = (ViewFlipper) findViewById(R.id.ly_identify_tips_flipper);
        updateTips();
    }

    /**
     * Any type other than 1 gets the radio tips. Called at view creation and again on STARTED, so
     * a type set after the view exists still shows once identifying begins.
     */
    private void updateTips() {
        if (type == 1) {
            tipText1.setText(getText(R.string.audio_identify_human_tip1));
            tipText2.setText(getText(R.string.audio_identify_human_tip2) + "“听歌识曲”");
            tipText3.setText(getText(R.string.audio_identify_human_tip3));
        } else {
            tipText1.setText(getText(R.string.audio_identify_radio_tip1));
            tipText2.setText(getText(R.string.audio_identify_radio_tip2) + "“哼唱识曲”");
            tipText3.setText(getText(R.string.audio_identify_radio_tip3));
        }
    }


    /**
     * Time limit before the start prompt returns: 25000 ms for type 0 and 20000 ms otherwise.
     */
    private long getIdentifyDuration() {
        return type == 0 ? 25 * 1000 :20 * 1000;
    }

    //识曲类型： 0：电台  1：人声
    public void setType(int type) {
        this.type = type;
    }

    public void setSource(int type) {
        this.source = type;
    }

    /**
     * Clears pending ticks and timeouts first so a restart doesn't run two tick chains, then ticks
     * at once and schedules the reset after the type's duration. Before onViewCreated this only
     * records startTime.
     */
    public void startIdentify(long startTime) {
        this.startTime = startTime;
        if (handler != null) {
            handler.removeMessages(IdentifyHandler.IDENTIFING);
            handler.removeMessages(IdentifyHandler.START_IDENTIFY);
            handler.sendEmptyMessage(IdentifyHandler.IDENTIFING);
            handler.sendEmptyMessageDelayed(IdentifyHandler.START_IDENTIFY, getIdentifyDuration());
        }
    }


    /**
     * The headset tip and the start broadcast apply only to non-humming recognition, and the
     * broadcast also requires type 0.
     */
    public void onIdentifyStarted(boolean isHum) {
        if (handler != null) {
            handler.sendEmptyMessage(IdentifyHandler.STARTED);
        }
        if (!isHum && HeadsetUtil.isHeadsetAvailable(getContext())) {
            ToastUtils.show(getContext(), R.string.audio_identify_head_set_tips);
        }
        if (!isHum && type == 0) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.action.music_identify_start_identify"));
        }
    }

    /**
     * Stops the per-second tick and resets the screen at once. A START_IDENTIFY already scheduled
     * by startIdentify stays queued and repeats the same reset when it fires.
     */
    public void showStartPrompt() {
        if (handler != null) {
            handler.removeMessages(IdentifyHandler.IDENTIFING);
            handler.sendEmptyMessage(IdentifyHandler.START_IDENTIFY);
        }
    }

    public void sendStopIntent() {
        if (type == 0) {
            BroadcastUtils.send(new KGIntent("com.zaltatro.viper.action.music_identify_stop_identify"));
        }
    }

    /**
     * Resets the screen first, then opens the result page with the songs, the save path and the
     * success time. In radio mode it also broadcasts the first song, or sends the failure
     * broadcast when the list is null or empty.
     */
    public void openResultFragment(ArrayList<KGSong> audioList, String path, int currentTab, int tabType, double duration, long saveTimeStamp) {
        showStartPrompt();
        if (DebugLog.enabled) DebugLog.d(TAG, "jumpAudioIdentifyResultFragment");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_song_list", audioList);
        bundle.putInt("key_tab_type", tabType);
        bundle.putDouble("key_identify_success_time", duration);
        bundle.putString("key_save_pcm_file_path", path);
        startFragment(AudioIdentifyResultFragment.class, bundle, true);
        if (type == 0) {
            if (audioList != null && audioList.size() > 0) {
                Intent intent = new KGIntent("com.zaltatro.viper.action.music_identify_show_result");
                intent.putExtra("kgsong", (Parcelable) audioList.get(0));
                intent.putExtra("saveTimeStamp", saveTimeStamp);
                intent.putExtra("identifySuccessTime", duration);
                intent.putExtra("savePath", path);
                BroadcastUtils.send(intent);
            } else {
                BroadcastUtils.send(new KGIntent("com.zaltatro.viper.action.music_identify_show_fail"));
            }
        }
    }

    public boolean isSourceMode() {
        return source == 1;
    }

    /**
     * IDENTIFING is a self-rescheduling one-second tick, STARTED shows the sound-collecting state,
     * and START_IDENTIFY restores the start prompt.
     */
    protected static class IdentifyHandler extends WeakHandlers.WeakFragmentHandler<ChildSubFragmentBase> {
        private static final int STARTED = 2;
        private static final int START_IDENTIFY = 3;
        private static final int IDENTIFING = 1;


        public IdentifyHandler(ChildSubFragmentBase fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(ChildSubFragmentBase fragment, Message msg) {
            switch (msg.what) {
                case STARTED:       //开始识曲
                    fragment.setTimeText(fragment.getContext().getResources().getString(R.string.audio_identifying_sound_collect), Color.WHITE);
                    fragment.timeText.setVisibility(View.VISIBLE);
                    if (fragment.tipsFlipper != null) {
                        fragment.tipsFlipper.setVisibility(View.VISIBLE);
                        fragment.tipsFlipper.startFlipping();
                        // Setting both flip animations to start 4000 ms from now delays the first
                        // tip transition by about four seconds.
                        fragment.tipsFlipper.getInAnimation().setStartTime(AnimationUtils.currentAnimationTimeMillis() + 4000);
                        fragment.tipsFlipper.getOutAnimation().setStartTime(AnimationUtils.currentAnimationTimeMillis() + 4000);
                    }
                    fragment.updateTips();
                    fragment.setAnimating(true);
                    break;
                case IDENTIFING :   //识曲中
                    // Whole seconds since startTime, truncated: 3700 ms elapsed gives 3. At 0 the
                    // text is left unchanged, so the first tick after a start keeps the previous
                    // text.
                    fragment.ele = (int) ((System.currentTimeMillis() - fragment.startTime) / 1000);
                    if(fragment.ele>0){
                        fragment.setTimeText("识曲中 " + StringUtils.formatTime(fragment.ele), Color.parseColor("#FACE96"));
                    }
                    // Reschedules itself. Only the removeMessages calls in startIdentify and
                    // showStartPrompt end the chain.
                    fragment.handler.sendEmptyMessageDelayed(IDENTIFING, 1000);
                    if (fragment.type == 0) {
                        Intent intent = new KGIntent("com.zaltatro.viper.action.music_identify_identifying");
                        // In radio mode, listeners receive the elapsed seconds on every tick.
                        intent.putExtra("identifytime", fragment.ele);
                        BroadcastUtils.send(intent);
                    }
                    break;
                case START_IDENTIFY :   //结束识曲，恢复开始提示
                    fragment.ele = 0;
                    fragment.setTimeText("点击开始识曲", Color.WHITE);
                    if (fragment.tipsFlipper != null) {
                        fragment.tipsFlipper.stopFlipping();
                        fragment.tipsFlipper.setVisibility(View.INVISIBLE);
                    }
                    fragment.setAnimating(false);
                    break;
                default:

            }
        }
    }

    /**
     * outside is passed unchanged into the ResultState event posted after permission is granted.
     */
    public void requestIdentify(final boolean outside) {
        if (source == 1) {
            // While identifying (state 1) the request stops it: the float ball sends the same
            // broadcast to start and to stop. Otherwise the event is posted only after permission
            // is granted, and a refusal does nothing.
            EventBus.getDefault().post(new FavoriteFlag(true));
        } else
            MicPermissionHelper.requestMicPermission(getActivity(), new MicPermissionHelper.PermissionCallback() {
                @Override
                public void onAllowed() {
                    EventBus.getDefault().post(new ResultState(type, outside));
                }

                @Override
                public void onRefused() {

                }
            });
    }

    /**
     * Reads the image's background as the animation on each call. If there is none, neither the
     * animation nor the visibility of the button and image changes. Turning on swaps the start
     * button for the image and starts the animation if it is idle. Turning off stops it and swaps
     * them back.
     */
    public void setAnimating(boolean on) {
        if (identifyImage != null)
            animation = (AnimationDrawable) identifyImage.getBackground();
        if (animation == null) return;
        if (on) {
            startButton.setVisibility(View.GONE);
            identifyImage.setVisibility(View.VISIBLE);
            if (identifyImage != null && identifyImage.getVisibility() == View.VISIBLE && (animation != null && !animation.isRunning())) {
                if (DebugLog.enabled)
                    DebugLog.d(TAG, "setIdentifyAnimState 动画启动");
                animation.start();
            }
        } else {
            if (animation.isRunning()) {
                if (DebugLog.enabled)
                    DebugLog.d(TAG, "setIdentifyAnimState 动画停止");
                animation.stop();
            }
            startButton.setVisibility(View.VISIBLE);
            identifyImage.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_identify:
                requestIdentify(false);
                break;
            // Tapping the animating image stops the animation locally and posts
            // FavoriteFlag(true), the same event requestIdentify posts in source mode.
            case R.id.identify_image:
                setAnimating(false);
                EventBus.getDefault().post(new FavoriteFlag(true));
                break;
        }

    }

    @Override
    public void onDestroyView() {
        // Stops the flipper and the animation before the views are released, so neither keeps
        // running on detached views.
        if (tipsFlipper != null && tipsFlipper.isFlipping()) {
            tipsFlipper.stopFlipping();
        }
        setAnimating(false);
        super.onDestroyView();
    }
}
