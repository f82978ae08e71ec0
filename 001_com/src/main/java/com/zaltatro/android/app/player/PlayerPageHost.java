/*
 * Lets parts of the player page reach the player fragment, the top and bottom function views, the
 * front lyric view, a Context and toast display.
 */
package com.zaltatro.android.app.player;

import android.content.Context;

import com.zaltatro.android.app.player.domain.func.view.ViperBottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.ViperTopFuncView;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;

/**
 * 【前后景播放页】中的一些方法
 */
public interface PlayerPageHost {

    PlayerFragment getPlayerFragment();

    ViperTopFuncView getTopFuncView();

    ViperBottomFuncView getBottomFuncView();

    PlayerFrontLyric getFrontLyric();


    Context getContext();

    void showToast(int resId);
}
