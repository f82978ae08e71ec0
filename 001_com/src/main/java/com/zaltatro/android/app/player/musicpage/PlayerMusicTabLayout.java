/*
 * Shows the single-song page through one of three interchangeable player views, picked by the
 * player style setting and inflated from a view stub only when first needed. The constructor
 * inflates the layout, finds the stubs and the middle view, shows the style stored in
 * SettingPreferences and registers a playback callback with the playback service once. The album
 * image and the playing state go only to whichever view is current. The image is also kept so it
 * can be applied again after a style switch. The nested presenter turns page-select,
 * playback-state and middle-view events into calls on this layout, and onDestroy removes the
 * callback.
 */
package com.zaltatro.android.app.player.musicpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.domain.func.view.PlayerMusicMiddleView;
import com.zaltatro.android.app.player.musicpage.event.MiddleViewEvent;
import com.zaltatro.android.app.player.musicpage.event.PageSelectEvent;
import com.zaltatro.android.app.player.musicpage.event.PlaybackStateEvent;
import com.zaltatro.android.app.player.musicpage.view.CdPlayerView;
import com.zaltatro.android.app.player.musicpage.view.ImmersePlayerView;
import com.zaltatro.android.app.player.musicpage.view.PlayerViewContract;
import com.zaltatro.android.app.player.musicpage.view.ViperPlayerView;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpPageView;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

/**
 * @Description : 播放页面Viewpager的第二页布局—单曲页面
 */
public class PlayerMusicTabLayout extends BaseMvpFrameLayout implements MusicPageView, MvpPageView {

    private ViperPlayerView viperPlayerView;
    private ViewStub viperPlayerViewStub;
    private ImmersePlayerView immersePlayerView;
    private ViewStub immersePlayerViewStub;
    private CdPlayerView cdPlayerView;
    private ViewStub cdPlayerViewStub;

    /**
     * The style view now shown; null until a style value has matched, and every album-image or
     * play-state update goes only to it.
     */
    private PlayerViewContract currentPlayerView;
    /**
     * Last bitmap given to setAlbumImage, kept even when no view is current so refreshPlayerState
     * can apply it again after a switch.
     */
    private Bitmap albumImage;

    private PlayerMusicMiddleView playerMiddleView;
    /**
     * Non-null means the callback is already registered with the playback service; onDestroy uses
     * it to unregister.
     */
    private EmptyPlayerCallback playbackCallback;

    @Override
    protected MvpPresenter createPresenter() {
        return initParams();
    }

    public PlayerMusicTabLayout(PlayerFragment fragment) {
        super(fragment.getContext());
        // The layout must be inflated into this view before initViews looks up the stubs and the
        // middle view by id.
        inflate(getContext(), R.layout.viper_player_music_tab_layout, this);
        // A clickable view consumes the touch events it receives, so touches on empty parts of
        // this page stop here.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initViews();
    }

    private void switchPlayerView(int playerStyle) {
        // Hides all three views first, then shows only the one for the given style; a value
        // matching none of the three leaves every view hidden and keeps the previous
        // currentPlayerView.
        ViewUtils.setVisible(false, new View[]{viperPlayerView, cdPlayerView, immersePlayerView});
        if (playerStyle == SettingPreferences.DEFAULT_STYLE) {
            getViperPlayerView().setVisibility(View.VISIBLE);
            currentPlayerView = getViperPlayerView();
        } else if (playerStyle == SettingPreferences.STYLE_ONE) {
            getCdPlayerView().setVisibility(View.VISIBLE);
            currentPlayerView = getCdPlayerView();
        } else if (playerStyle == SettingPreferences.STYLE_TWO) {
            getImmersePlayerView().setVisibility(View.VISIBLE);
            currentPlayerView = getImmersePlayerView();
        }
    }

    private ViperPlayerView getViperPlayerView() {
        if (viperPlayerView != null) {
            return viperPlayerView;
        }
        // Looks for an already inflated view first, because a ViewStub can be inflated only once;
        // inflate() swaps the stub out of its parent and returns the new view, which is cached in
        // the field.
        viperPlayerView = getRootView().findViewById(R.id.viper_player_view);
        if (viperPlayerView == null) {
            viperPlayerView = (ViperPlayerView) viperPlayerViewStub.inflate();
        }
        return viperPlayerView;
    }

    public CdPlayerView getCdPlayerView() {
        if (cdPlayerView != null) {
            return cdPlayerView;
        }
        // Same lookup-then-inflate order as getViperPlayerView, so repeated calls return the one
        // cached view.
        cdPlayerView = getRootView().findViewById(R.id.cd_player_view);
        if (cdPlayerView == null) {
            cdPlayerView = (CdPlayerView) cdPlayerViewStub.inflate();
        }
        return cdPlayerView;
    }

    private ImmersePlayerView getImmersePlayerView() {
        if (immersePlayerView != null) {
            return immersePlayerView;
        }
        // Same lookup-then-inflate order as the other two getters.
        immersePlayerView = getRootView().findViewById(R.id.immerse_player_view);
        if (immersePlayerView == null) {
            immersePlayerView = (ImmersePlayerView) immersePlayerViewStub.inflate();
        }
        return immersePlayerView;
    }

    private void initViews() {
        playerMiddleView = getRootView().findViewById(R.id.player_middle_view);
        viperPlayerViewStub = getRootView().findViewById(R.id.viper_player_view_sub);
        cdPlayerViewStub = getRootView().findViewById(R.id.cd_player_view_sub);
        immersePlayerViewStub = getRootView().findViewById(R.id.immerse_player_view_sub);

        // Must follow the stub lookups above, since the getters that switchPlayerView calls
        // inflate through those stub fields.
        switchPlayerView(SettingPreferences.getInstance().getPlayerStyle());

        registerPlaybackCallback();
    }

    private void registerPlaybackCallback() {
        if (playbackCallback != null) {
            return;
        }
        // Only play, pause and completion change the views, and each posts the new state to the
        // next animation frame instead of setting it at once; the other overrides only call
        // through.
        playbackCallback = new EmptyPlayerCallback() {
            @Override
            public void onPrepared() throws RemoteException {
                super.onPrepared();
            }

            @Override
            public void onPlay() throws RemoteException {
                super.onPlay();
                postPlayingState(true);
            }

            @Override
            public void onPause2() throws RemoteException {
                super.onPause2();
                postPlayingState(false);
            }

            @Override
            public void onCompletion() throws RemoteException {
                super.onCompletion();
                postPlayingState(false);
            }

            @Override
            public void onBuffering() throws RemoteException {
                super.onBuffering();
            }

            @Override
            public void onResume2() throws RemoteException {
                super.onResume2();
            }

            @Override
            public void onStop2() throws RemoteException {
                super.onStop2();
            }
        };

        // Registered here and removed only in onDestroy, so the callback stays active for the
        // lifetime of this page.
        PlaybackServiceUtil.addFxCallback(playbackCallback);
    }

    public View getPlayerMiddleView() {
        return playerMiddleView;
    }

    public BaseLyricView getMiniLyricView() {
        return playerMiddleView.getFixLineLyricView();
    }

    /**
     * 设置专辑页封面
     */
    public void setAlbumImage(Bitmap bitmap) {
        try {
            // The bitmap is stored before the view is touched, so it is kept even if setting it on
            // the view throws OutOfMemoryError, which is caught and only printed.
            albumImage = bitmap;
            if (currentPlayerView != null) {
                currentPlayerView.setAlbumImage(albumImage);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 在下一动画帧设置播放状态
     */
    public void postPlayingState(final boolean playing) {
        // The playing value is captured now but applied to whichever view is current when the
        // frame runs, so a style switch in between still reaches the new view.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (currentPlayerView != null) {
                    currentPlayerView.setPlaying(playing);
                }
            }
        });
    }

    /**
     * 设置播放状态
     */
    public void setPlayingState(boolean playing) {
        // Applies the state at once, unlike postPlayingState; does nothing while no style view is
        // current.
        if (currentPlayerView != null) {
            currentPlayerView.setPlaying(playing);
        }
    }

    /**
     * 复原单曲页布局
     */
    public void refreshMiddleView() {
        playerMiddleView.initParams();
    }

    public void setPlayerMode(int playerMode) {
        switchPlayerView(playerMode);
    }

    public void refreshPlayerState() {
        if (currentPlayerView != null) {
            // Called after a style switch so the newly shown view gets the stored image and the
            // service's live playing state instead of whatever it held before.
            currentPlayerView.setAlbumImage(albumImage);
            currentPlayerView.setPlaying(PlaybackServiceUtil.isPlaying());
        }
    }

    /**
     * Supplies the presenter returned by createPresenter, bound to this layout.
     */
    protected MusicTabPresenter initParams() {
        return new MusicTabPresenter(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters the callback added in registerPlaybackCallback.
        PlaybackServiceUtil.removeFxCallback(playbackCallback);
    }

    public static class MusicTabPresenter extends MvpPresenter<PlayerMusicTabLayout> {

        public MusicTabPresenter(PlayerMusicTabLayout p) {
            super(p);
        }

        public void onEventMainThread(PageSelectEvent event) {
            // The event's offset is used as a player style, so it must carry one of the
            // SettingPreferences style values; refreshPlayerState then loads the stored image and
            // the live state into the view now shown.
            getView().setPlayerMode(event.getOffset());
            getView().refreshPlayerState();
        }

        public void onEventMainThread(PlaybackStateEvent event) {
            if (getView() == null) {
                return;
            }
            // Applied directly, not posted, since this handler runs on the main thread.
            getView().setPlayingState(event.getFlag());
        }

        public void onEventMainThread(MiddleViewEvent event) {
            if (getView() == null) {
                return;
            }
            // Only a true flag has an effect, showing the paused state; false leaves the view
            // unchanged.
            if (event.flag) {
                getView().setPlayingState(false);
            }
        }
    }


    @Override
    protected View createContentView(Context context) {
        return this;
    }

    @Override
    protected void bindView(View mContentView) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean z) {

    }
}
