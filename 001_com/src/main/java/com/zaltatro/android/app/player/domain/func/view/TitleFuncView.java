/*
 * Builds the player's title bar: back, share and map buttons, song and singer marquees, and detail
 * entries, inflated from a layout and pushed below the status bar. One click listener from
 * setTitleClickListener serves the back, share and detail views, while map clicks post a player
 * event directly. The song-name marquee drives the singer-name marquee through marqueeListener.
 * Visibility setters gate the map button on the outside-run setting and the share button on the
 * current track's source.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.domain.func.event.PlayerFunctionEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.rx.ViewClickObservable;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class TitleFuncView extends RelativeLayout {

    private View backButton;
    private ImageButton mapButton;
    private ImageView shareButton;
    private View immersiveContainer;
    private RelativeLayout titleLayout;
    private KGMarqueeTextView3 songNameView;
    private KGMarqueeTextView3 singerNameView;
    private View singerLeftLine;
    private View singerRightLine;
    private View singerDetailView;
    private View songDetailView;

    public TitleFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleFuncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.player_title_func_layout, this, true);

        // Views are looked up before setImmersive runs, because it needs immersiveContainer and
        // titleLayout.
        initViews();
        setImmersive(context);
    }

    private void setImmersive(Context context) {
        DisplayUtils.fitStatusBar(immersiveContainer, context);

        //标题栏的位置调整
        if (DisplayUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, titleLayout's top margin is set to the status bar height so the
            // title sits below the bar; titleLayout's layout params must be margin params for this
            // cast to succeed.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
            layoutParams.setMargins(0, DisplayUtils.getStatusBarHeight(context), 0, 0);
            titleLayout.setLayoutParams(layoutParams);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.player_btn_back);
        shareButton = (ImageView) findViewById(R.id.player_btn_share);
        mapButton = (ImageButton) findViewById(R.id.player_btn_map);
        singerNameView = (KGMarqueeTextView3) findViewById(R.id.player_singer_name);
        songNameView = (KGMarqueeTextView3) findViewById(R.id.player_song_name);
        immersiveContainer = findViewById(R.id.player_title_immersive_container);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_player_title);

        singerLeftLine = findViewById(R.id.player_singer_left_line);
        singerRightLine = findViewById(R.id.player_singer_right_line);
        singerDetailView = findViewById(R.id.player_singer_detail);
        // marqueeListener is assigned by a field initializer, so it already holds its listener
        // when the constructor reaches this line.
        songNameView.setOnMarqueeListener(marqueeListener);
        songDetailView = findViewById(R.id.player_song_detail);
    }


    public void setTitleClickListener(OnClickListener titleClickListener) {
        backButton.setOnClickListener(titleClickListener);
        shareButton.setOnClickListener(titleClickListener);

        // Map clicks bypass the shared listener: throttleFirst lets through only the first click
        // in each one-second window, and each click that passes posts PlayerFunctionEvent code 20.
        ViewClickObservable.clicks(mapButton)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                EventPoster.postPlayerEvent(new PlayerFunctionEvent((short) 20));
            }
        });
        singerDetailView.setOnClickListener(titleClickListener);
        songDetailView.setOnClickListener(titleClickListener);

    }

    /**
     * Keeps the singer marquee in step with the song marquee: when the song marquee stops or
     * resets, the singer marquee is reset too.
     */
    private KGMarqueeTextView3.OnMarqueeListener marqueeListener = new KGMarqueeTextView3.OnMarqueeListener() {
        @Override
        public void onMarqueeStateChanged(boolean isRunning) {
            if (!isRunning) {
                singerNameView.resetMarquee();
            }
        }

        @Override
        public void onMarqueeReset() {
            singerNameView.resetMarquee();
        }
    };


    private void setSingerAndSongNameVisibility(boolean isVisible) {
        // Toggles the parents of the two name views, so any sibling views in those containers show
        // or hide along with the names.
        ViewGroup singerNameLayout = (ViewGroup) singerNameView.getParent();
        ViewGroup songNameLayout = (ViewGroup) songNameView.getParent();
        PlayerUtils.setViewsVisible(isVisible, singerNameLayout, songNameLayout);
    }

    public void setMapVisible(int visibility) {
        // In outside-run mode the map button is shown only for VISIBLE, and INVISIBLE or GONE both
        // become GONE; outside that mode the button is always GONE.
        if (AudioSettingsPreferences.getInstance().isOutsideRunMode()) {
            mapButton.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        } else {
            mapButton.setVisibility(View.GONE);
        }

    }

    public void setButtonShareVisible(int visibility) {
        if (shareButton != null) {
            KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
            // A track whose source is exactly "NAS" always hides the share button, whatever
            // visibility was requested; with no current track the request is applied as given.
            if (currentWrapper != null && "NAS".equals(currentWrapper.getSource())) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(visibility);
            }
        }
    }

    public View getImmersiveView() {
        return immersiveContainer;
    }

    public void setBackBtnVisiable(boolean isVisiable) {
        // The back button and the song detail view are opposites: showing the back button hides
        // the song detail, and hiding it shows the detail. The singer detail view is made
        // clickable on every call.
        PlayerUtils.setViewsVisible(isVisiable, backButton);
        singerDetailView.setClickable(true);
        songDetailView.setVisibility(isVisiable ? View.GONE : View.VISIBLE);
    }
}
