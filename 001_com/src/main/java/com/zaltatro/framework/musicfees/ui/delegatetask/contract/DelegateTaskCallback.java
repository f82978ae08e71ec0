/*
 * Declares the callbacks a delegate fee task can call: fee task items fetched by an int type, two
 * flags, quality and playlist events, completion and cancel, and a boolean tryHandle taking a
 * code, a KpiEntity and a pre-fee flag.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.contract;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.List;

public interface DelegateTaskCallback {
    List<FeeTaskItem<?>> getFeeTasks(int type);

    void setFlags(boolean a, boolean b);

    boolean onQualityChanged(AudioQuality param1, AudioQuality param2);

    void onComplete();

    void onCancel();

    void onPlaylistSelected(Playlist playlist);

    boolean tryHandle(int code, KpiEntity kpi, boolean fromPreFee);
}
