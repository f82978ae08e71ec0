package com.zaltatro.android.app.personalfm.middlepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.widget.DonutProgress;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.lyric2.NewLyricView;

/**
 * Declares ViewProvider, the contract a personal FM middle page implements to hand out its widgets
 * and to take progress updates. Besides the progress setter, each member returns one part of the
 * page: seek bar, song and singer texts, avatars, favourite, download, play, next and garbage
 * controls, lyric view, mode group, comment count, the hosting DelegateFragment and its
 * MiddlePageHandler.
 */
public interface MiddlePageViewRegistry {

    /**
     * 控制View的获取
     * 以及必要的UI更新操作
     */
    interface ViewProvider {

        /**
         * 设置进度条进度
         */
        void setProgress(int current);

        KGSeekBar getSeekBar();

        KGMarqueeTextView3 getSongNameView();

        TextView getSingerNameView();

        ImageView getSingerAvatar();

        ScaleAnimatorImageView getFavButton();

        DonutProgress getDonutProgress();

        RadioGroup getModeGroup();

        ImageView getAlbumAvatar();

        View getDownloadView();

        ImageView getDownloadSpan();

        View getPlayView();

        View getDownloadButton();

        NewLyricView getLyricView();

        DelegateFragment getDelegateFragment();

        View getSingerNameLayout();

        View getStopTipView();

        View getGarbageButton();

        View getNextView();

        View getRecommendSettingView();

        View getCommentCountView();

        /** Returns the fragment's MiddlePageHandler. */
        MiddlePageFragment.MiddlePageHandler getUiHandler();
    }
}
