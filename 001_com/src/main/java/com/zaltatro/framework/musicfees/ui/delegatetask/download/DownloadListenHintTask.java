/*
 * Delegate task whose only change is its tips text. The text is the
 * download_fobiddon_songs_can_listen_tips string resource, formatted with the fixed action text
 * given as the argument.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.viper.R;

public class DownloadListenHintTask extends DelegateTaskBase {
    public DownloadListenHintTask(FeeTask task) {
        super(task);
    }

    @Override
    protected String getTipsText() {
        return KGCommonApplication.getContext().getResources().getString(R.string.download_fobiddon_songs_can_listen_tips, "购买专辑");
    }
}
