/*
 * Delegate for a download fee prompt backed by a PlayFeeTask host. After a purchase finishes, it
 * stops the host and resolves the host's selected wrapper again into a KGMusic, which it stores
 * back on the host. onDownload passes that KGMusic to the hosting activity's download selector. If
 * the context is not an AbsBaseActivity or no music is set, it shows a cannot-download toast
 * instead. Both branches of onDownload end the task.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.android.app.player.cover.KGMusicResolver;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.PlayFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.viper.R;

public class DownloadFeeTask extends DelegateTaskBase {
    /**
     * Same object as the one passed to super, kept with the PlayFeeTask type for its
     * selected-wrapper, KGMusic and quality accessors.
     */
    PlayFeeTask feeHost;

    public DownloadFeeTask(PlayFeeTask feeHost) {
        super(feeHost);
        this.feeHost = feeHost;
    }


    @Override
    public void onBuyFinished() {
        feeHost.onStop();

        if (feeHost.getSelectedWrapper() != null) {
            KGMusic music = KGMusicResolver.resolveMusicWithFallback(feeHost.getSelectedWrapper(), false);
            feeHost.setKgMusic(music);
        }
    }


    @Override
    protected void onDownload() {
        super.onDownload();
        if (context instanceof AbsBaseActivity && feeHost.getKgMusic() != null) {
            ((AbsBaseActivity) context).downloadMusicWithSelector(feeHost.getKgMusic(), SDcardManager.resolvePath("/viper/down_c/default/"));
            // Only the success path dismisses messageDialog before the task finishes.
            messageDialog.dismiss();
            if (DebugLog.isDebug) {
                DebugLog.debug("zhpu_listen_insert", "download now");
            }
            finishTask();
        } else {
            ToastUtils.showToast(getContext(), R.string.player_cur_song_cannot_download);
            finishTask();
        }
    }

    @Override
    public String getQualityText() {
        return AudioQuality.getQualityName(feeHost.getQualityValue());
    }


}
