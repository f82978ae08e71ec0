/*
 * Full-screen immersive player view that inflates its layout into itself and passes album art to a
 * PlayerImmerseModeHelper bound to this view. Album bitmaps arriving through PlayerViewContract
 * are wrapped in a density-corrected BitmapDrawable before the helper receives them. A tap
 * anywhere on the view opens a PlayerSelectDialog for whatever track is current at that moment.
 * Play and pause changes are accepted but have no effect here.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.dialog.PlayerSelectDialog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

/**
 * 沉浸模式
 */
public class ImmersePlayerView extends FrameLayout implements PlayerViewContract {
    /**
     * This is created by a field initializer, which runs before each constructor body, so it
     * already exists when initView binds it.
     */
    private final PlayerImmerseModeHelper immerseHelper = new PlayerImmerseModeHelper();

    public ImmersePlayerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ImmersePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImmersePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ImmersePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly under this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.viper_player_music_tab_immerse_player_layout, this);
        immerseHelper.bindView(this);
        immerseHelper.setScreenSize(0, 0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current track is read at click time rather than cached, so the dialog
                // matches the song playing when tapped. If there is no wrapper or no music, the
                // tap does nothing.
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
    public void setAlbumImage(Bitmap bitmap) {
        // This constructor takes no Resources, so the drawable starts at the default density.
        // Setting the target density to the display's dpi makes its intrinsic size scale to the
        // screen.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTargetDensity(getContext().getResources().getDisplayMetrics().densityDpi);
        immerseHelper.setImage(drawable);
    }

    @Override
    public void setPlaying(boolean b) {

    }
}
