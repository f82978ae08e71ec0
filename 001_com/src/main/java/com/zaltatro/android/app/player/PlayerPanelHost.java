package com.zaltatro.android.app.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerViewPager;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric2.NewLyricView;

import java.util.List;

/**
 * The old player page's lyric and recommend panel, as the page uses it: its pager and item
 * layout, the lyric views and their look, the lyric-fail layout, the overlay and the recommend
 * list with its loading, error and content views.
 */
public interface PlayerPanelHost {

    // recommend panel

    View getLoadingView();

    View getErrorView();

    View getContentView();

    View getRecView();

    RecyclerView getRecListView();

    View getRightMenu();

    // pager and item layout

    PlayerViewPager getViewPager();

    PlayerViewPager getContentPager();

    PlayerViewPager getLyricView();

    ViewPagerItemLayout getViewPagerItemLayout();

    ViewPagerItemLayout getItemLayout();

    ViewPagerItemLayout getLyricContainer();

    ViewPagerItemLayout getAlbumView();

    ViewPagerItemLayout getLyricLayout();

    ViewPagerItemLayout getCoverLayout();

    View getBottomView();

    View getLyricAreaView();

    // lyric

    LyricData getLyricData();

    List<LyricVersion> getLyricLanguages();

    void setLanguage(LyricVersion language);

    int getLyricMode();

    boolean isLyricShowing();

    boolean isLyricPageShowing();

    boolean isFrontLyricShown();

    boolean isLyricSynced();

    void startLyricSync();

    void setLyricButtonShown(boolean shown);

    void setLyricColor(int color);

    /** Shows a message (a lyric ad's text) over the lyric. */
    void showLyricMessage(Object message);

    void hideLyricMessage();

    void setLineSpace(float lineSpace);

    void setTextSize(float textSize);

    void setLyricBitmap(Bitmap bitmap);

    void setOffset(float offset, boolean animate);

    void setOnLyricDataLoadListener(NewLyricView.OnLyricDataLoadListener listener);

    void onLyricMakerStart();

    void onLyricMakerFinish();

    // lyric fail layout

    void setOnLyricFailActionClickListener(LyricFailLayout.OnLyricFailActionClickListener listener);

    void showLyricFailLayout();

    void setLyricFailShown(boolean shown);

    void resetLyricFailLayout();

    // layout and look

    void setKuqunMode(boolean kuqunMode);

    void setCoverColor(int color);

    void setBlurBackground(Bitmap bitmap);

    void translate(float progress, float offset);

    void setTopMargin(float topMargin);

    void setPanelVisibility(int slideVisibility, int miniVisibility, boolean xMode);

    void refresh();

    void resetLayout();

    void showOverlay();

    void hideOverlay();

    void onEnterXFull(Activity activity);

    void startXFullAnimation();
}
