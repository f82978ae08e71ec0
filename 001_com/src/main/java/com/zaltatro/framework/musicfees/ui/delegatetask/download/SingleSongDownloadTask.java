/*
 * Delegate task for a SingleSongFeeTask. It uses the task's dialog text as the title and a
 * formatted listen-only tip as the tips text. finish re-initialises the task, resolves a KGMusic
 * from the first item's KGMusicWrapper value and sets it as the song. The confirm click later
 * reads that song to start a download.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.android.app.player.cover.KGMusicResolver;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.SingleSongFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.viper.R;

public class SingleSongDownloadTask extends DelegateTaskBase {
    SingleSongFeeTask songTask;

    public SingleSongDownloadTask(SingleSongFeeTask task) {
        super(task);
        this.songTask = task;
    }

    @Override
    protected String getTipsText() {
        return buildTip("购买专辑");
    }

    private String buildTip(String action) {
        return KGCommonApplication.getContext().getString(R.string.listen_fobiddon_songs_can_download_tips, action);
    }

    /**
     * Does not call super.finish. The first item's value must be a KGMusicWrapper, and with an
     * empty item list setSong is never called.
     */
    @Override
    public void finish() {
        this.songTask.init();
        if (this.songTask.getItems() != null && this.songTask.getItems().size() > 0) {
            KGMusic music = KGMusicResolver.resolveMusicWithFallback(
                    (KGMusicWrapper) ((FeeTaskItem) this.songTask.getItems().get(0)).getValue(), false);
            this.songTask.setSong(music);
        }
    }

    @Override
    protected String getTitleText() {
        return this.songTask.getDialogText();
    }

    /**
     * Starts the download only from an AbsBaseActivity with a resolved song; otherwise it shows a
     * toast. The task finishes on both paths.
     */
    @Override
    protected void onConfirmClick() {
        super.onConfirmClick();
        // The download goes to the path that SDcardManager resolves for "/viper/down_c/default/";
        // only this branch dismisses messageDialog here.
        if (context instanceof AbsBaseActivity && songTask.getSong() != null) {
            ((AbsBaseActivity) context).downloadMusicWithSelector(songTask.getSong(),
                    SDcardManager.resolveFile("/viper/down_c/default/"));
            messageDialog.dismiss();
            if (DebugLog.isDebug) {
                DebugLog.log("dev_listen_insert", "download now");
            }
            finishTask();
        } else {
            ToastUtils.show(getContext(), R.string.player_cur_song_cannot_download);
            finishTask();
        }
    }
}
