/*
 * Player view that shows an album record turntable, built on BaseMvpFrameLayout with a presenter
 * that adds nothing to MvpPresenter. It returns itself as the content view and inflates its layout
 * into itself in bindView. There it also looks up the AlbumRecordPlayerLayout that the
 * PlayerViewContract methods forward to, so album art and play state both reach that layout.
 * Tapping the disk area opens a PlayerSelectDialog for the current track.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.dialog.PlayerSelectDialog;
import com.zaltatro.android.app.player.domain.func.view.AlbumRecordPlayerLayout;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class ViperPlayerView extends BaseMvpFrameLayout implements PlayerViewContract {
    /**
     * This is assigned only in bindView, and both contract methods dereference it, so they rely on
     * bindView having already run.
     */
    private AlbumRecordPlayerLayout albumRecordLayout;

    @Override
    protected MvpPresenter createPresenter() {
        // Going through the protected createViperPresenter lets a subclass return its own
        // ViperPresenter.
        return createViperPresenter();
    }

    public ViperPlayerView(@NonNull Context context) {
        super(context);
    }

    public ViperPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViperPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindView(View contentView) {
        LayoutInflater.from(getContext()).inflate(R.layout.viper_player_music_tab_viper_player_layout, this);
        // getRootView starts the id search from the top of the hierarchy this view belongs to;
        // before the view is attached, that top is this view itself.
        albumRecordLayout = (AlbumRecordPlayerLayout) getRootView().findViewById(R.id.album_layout);
        findViewById(R.id.player_disk_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current track is looked up at click time; with no wrapper or music the tap
                // is ignored.
                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                if (wrapper == null || wrapper.getMusic() == null) {
                    return;
                }
                PlayerSelectDialog dialog = new PlayerSelectDialog(getContext(), wrapper.getMusic());
                dialog.show();
            }
        });

    }

    @Override
    protected View createContentView(Context context) {
        // The view serves as its own content view, and the layout is inflated into it during
        // bindView.
        View view = this;
        return view;
    }

    protected ViperPresenter createViperPresenter() {
        return new ViperPresenter(this);
    }

    static class ViperPresenter extends MvpPresenter<ViperPlayerView> {

        public ViperPresenter(ViperPlayerView mvpView) {
            super(mvpView);
        }
    }

    @Override
    public void setAlbumImage(Bitmap bitmap) {
        // An OutOfMemoryError raised while handing over the bitmap is printed and swallowed, so a
        // large cover does not crash the page.
        try {
            albumRecordLayout.setAlbumImage(bitmap);
        } catch (OutOfMemoryError ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void setPlaying(boolean b) {
        // The play state drives the stylus animation on the record layout.
        albumRecordLayout.updateStylusAnim(b);
    }
}
