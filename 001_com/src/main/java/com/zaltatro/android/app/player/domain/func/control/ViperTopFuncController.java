/*
 * Drives the player page's top function bar. The constructor registers the controller as the bar's
 * click listener, and onClick turns each accepted press into a player event posted through
 * EventPoster, a toast, or the play-options dialog. A click is dropped if it comes within one
 * second of the last accepted one, or while clickLocked is set. updateEqIcon picks the EQ button
 * drawable from the current effect name, then the float32 hi-res setting, then the DLNA state, and
 * a later check overrides an earlier one. The options dialog is built on first use and reused
 * after that.
 */
package com.zaltatro.android.app.player.domain.func.control;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.player.domain.BaseDomainController;
import com.zaltatro.android.app.player.domain.func.dialog.PlayOptionsDialog;
import com.zaltatro.android.app.player.domain.func.event.DataEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerCommandEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerFunctionEvent;
import com.zaltatro.android.app.player.domain.func.view.ViperArrowTextView;
import com.zaltatro.android.app.player.domain.func.view.ViperTopFuncView;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class ViperTopFuncController extends BaseDomainController implements View.OnClickListener, ViperArrowTextView.ViperTipListener {

    /**
     * Created on first need by showPlayOptionsDialog and kept, so later clicks rebind the same
     * dialog instead of building a new one.
     */
    private PlayOptionsDialog playOptionsDialog;
    private Context context;

    /**
     * elapsedRealtime value of the last accepted click; starting at 0 lets the first click
     * through.
     */
    private long             lastClickTime = 0;
    /**
     * While true, onClick ignores every click regardless of timing.
     */
    private boolean          clickLocked   = false;

    private ViperArrowTextView  arrowTextView;
    private ViperTopFuncView    topFuncView;

    public ViperTopFuncController(ViperTopFuncView topFuncView) {
        this.topFuncView = topFuncView;
        context = topFuncView.getContext();
        bindClickListeners();
    }

    private void bindClickListeners() {
        topFuncView.setTopFunClickListener(this);
        if (arrowTextView != null){
            arrowTextView.setOnViperClickListener(this);
        }
    }

    @Override
    protected String getTag() {
        return null;
    }

    public void setArrowText(String str){

    }

    /**
     * A non-empty effect name reaches the default branch and gives the "on" drawable; an empty
     * name gives the plain one. The hi-res check and the DLNA check can each force the plain
     * drawable afterwards, so either one overrides an active effect.
     */
    public void updateEqIcon(){
        String effectName = EQFunctionUtil.getCurrentEffectName();
        int drawable;

        if (!TextUtils.isEmpty(effectName)){
            switch (effectName){

                default:
                    drawable = R.drawable.viper_playerpage_eq_icon_on;
                    break;
            }
        }else{
            drawable = R.drawable.viper_playerpage_eq_icon;
        }

        // True only when float32 playback is allowed and the current track is hi-res quality; the
        // EQ icon then shows as off.
        boolean showHiRes = AudioSettingsPreferences.getInstance().isAllowFloat32Play() && PlaybackServiceUtil.isHiResQuality(PlaybackServiceUtil.getCurrentWrapper());

        if (showHiRes){
            drawable = R.drawable.viper_playerpage_eq_icon;
        }

        if (PlaybackServiceUtil.isDlnaConnected()){
            drawable = R.drawable.viper_playerpage_eq_icon;
        }

        topFuncView.setEQDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        // Example: a click at 5000 ms after one accepted at 4500 ms gives 500 < 1000 and returns;
        // a click at 5600 ms passes and becomes the new lastClickTime. Rejected clicks do not move
        // the timestamp.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000 || clickLocked) {//点击保护
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if(id == R.id.player_back_btn) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.PLAYER_CLICK_BACK));
            EventPoster.postPlayerEvent(new PlayerFunctionEvent((short) 1));
        }
        else if (id == R.id.player_share_btn) {
            // With an empty queue there is nothing to share, so a CommandEvent is posted instead
            // of the share DataEvent.
            if (PlaybackServiceUtil.getQueueSize() > 0){
                // 分享
                if (SpecialSongHelper.isCueTrackPlaying()) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "百度云盘歌曲暂不支持此操作");
                } else {
                    EventPoster.postPlayerEvent(new DataEvent((short) 2));
                }
            } else {
                EventPoster.postPlayerEvent(new CommandEvent((short) 6));
            }
        }
        else if (id == R.id.player_tone_quality_layout) {
            // When this check is not passed, the forbidden tip is shown and the click ends with no
            // toast or event.
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }

            // Checked in order: ISO, cue track, then any other special format. The first match
            // shows its toast, and only a normal song posts the PlayerCommandEvent.
            if (SpecialSongHelper.isIsoPlaying()) {
                ToastUtils.showToast(KGCommonApplication.getContext(),"NAS歌曲暂不支持此操作");
            } else if (SpecialSongHelper.isCueTrackPlaying()) {
                ToastUtils.showToast(KGCommonApplication.getContext(),"百度云盘歌曲暂不支持此操作");
            } else if (SpecialSongHelper.isSpecialPlaying()) {
                ToastUtils.showToast(KGCommonApplication.getContext(),R.string.viper_special_format_operation_not_support);
            } else {
                EventPoster.postPlayerEvent(new PlayerCommandEvent((short) 1));
            }
        }
        else if (id == R.id.song_info_layout) {
            //显示播放参数对话框
            PlayOptions playOptions = PlaybackServiceUtil.getPlayOptions();
            // Falls back to a default PlayOptions so the dialog always has something to bind.
            if (playOptions == null) {
                playOptions = new PlayOptions();
            }
            if (DebugLog.isDebug) {
                DebugLog.log("ViperTopFuncController", playOptions.toString());
            }
            showPlayOptionsDialog(playOptions);
        }
        else if (id == R.id.player_eq_layout) {
            EventPoster.postPlayerEvent(new DataEvent((short) 6));
        }
    }

    /**
     * 显示播放参数对话框
     */
    private void showPlayOptionsDialog(PlayOptions options) {
        if (playOptionsDialog == null) {
            playOptionsDialog = new PlayOptionsDialog(context);
        }
        // Skips the call while the dialog is already showing, so repeated taps don't rebind its
        // text while it is open.
        if (playOptionsDialog != null && ! playOptionsDialog.isShowing()) {
            playOptionsDialog.bindOptions(options);
            playOptionsDialog.show();
        }
    }

    @Override
    public void onTryAction(String url) {

    }

    @Override
    public void onTipAction(String url) {

    }

    @Override
    public void release() {
        super.release();
    }

    public boolean isVisible(){
        // Reads the top bar's visibility; INVISIBLE and GONE both count as not visible.
        return topFuncView.getVisibility() == View.VISIBLE;
    }

}
