package com.zaltatro.android.app.player;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.func.view.TopFuncView;
import com.zaltatro.android.app.player.domain.func.view.ViperArrowTextView;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerStarLivePopLayout;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioPanel;
import com.zaltatro.android.app.player.runmode.PlayerRunReadyView;

/**
 * What the player page hands to its {@link PlayerController}: the page's function views, and
 * whether the page is resumed and its switch card is showing.
 */
public interface PlayerCallback {

    TitleFuncView getTitleFuncView();

    TopFuncView getTopFuncView();

    BottomFuncView getBottomFuncView();

    CtrlFuncView getCtrlFuncView();

    PlayerFrontLyric getFrontLyric();

    PlayerRadioPanel getPlayerRadioPanel();

    PlayerRunReadyView getRunReadyView();

    /**
     * Null when the Viper tips are switched off.
     */
    @Nullable
    ViperArrowTextView getViperTipsView();

    ViewGroup getUsbAudioOutGroup();

    PlayerStarLivePopLayout getStarLivePopLayout();

    boolean isPageResumed();

    boolean isCardShowing();
}
