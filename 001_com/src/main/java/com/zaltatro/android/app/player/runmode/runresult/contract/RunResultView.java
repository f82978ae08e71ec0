package com.zaltatro.android.app.player.runmode.runresult.contract;

import android.graphics.Bitmap;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;

/** The run result screen as its controller drives it. */
public interface RunResultView {
    AbsBaseActivity getBaseActivity();

    /** Whether a song of the run's list is playing now. */
    void setSongPlaying(boolean playing);

    void onSongsChanged(KGMusic[] songs, String source);

    /** show: the route map; otherwise the picture in place of the map. */
    void showRoutePicture(Bitmap bitmap, boolean show);
}
