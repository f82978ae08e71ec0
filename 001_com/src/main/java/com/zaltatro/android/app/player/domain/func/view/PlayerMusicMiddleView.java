/*
 * Shows the player's middle section: a song-name marquee, a singer-name row and a one-line lyric
 * view. createContentView inflates the layout into this view and bindView then finds and
 * configures the child views. The nested presenter receives player events and pushes singer and
 * song names into setSongAndSinger. Tapping the singer row or a lyric cell posts a command to the
 * player through EventPoster. initParams hands the lyric view to LyricManager and onDestroy, which
 * the presenter's onDetach calls, takes it back, so the two should be paired.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.PlayerPresenter.PlayerEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerFunctionEvent;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.common.base.mvp.CreatableByNew;
import com.zaltatro.common.base.mvp.BaseMvpLinearLayout;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.viper.R;

public class PlayerMusicMiddleView extends BaseMvpLinearLayout implements View.OnClickListener, CreatableByNew {
    private FixLineLyricView lyricView;

    private KGMarqueeTextView3 songNameView;

    private View singerNameLayout;
    private TextView singerNameView;

    @Override
    protected MvpPresenter createPresenter() {
        // Goes through newPresenter so a subclass can override that method to supply a different
        // MiddleViewPresenter.
        return newPresenter();
    }

    public PlayerMusicMiddleView(@NonNull Context context) {
        super(context);
        // Only this constructor, the one used when the view is created in code, calls reload();
        // the attribute-taking constructors do not.
        reload();
    }

    public PlayerMusicMiddleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerMusicMiddleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(Context context) {
        // Inflates with this view as root and attaches the children, so the layout's children sit
        // directly in this LinearLayout and the returned view is this layout itself.
        return LayoutInflater.from(context).inflate(R.layout.player_music_middle_layout, this);
    }

    @Override
    protected void bindView(View contentView) {
        initViews();
    }

    private void initViews() {
        songNameView = (KGMarqueeTextView3) findViewById(R.id.player_song_name);
        singerNameLayout = findViewById(R.id.singer_name_layout);
        singerNameView = (TextView) findViewById(R.id.player_singer_name);
        // Caps the singer name at 235dp, converted to pixels for the current screen density.
        singerNameView.setMaxWidth(DisplayUtils.dpToPx(context, 235f));
        lyricView = findViewById(R.id.fix_line_lyric_view);
        // Configures the lyric view as a single line without stroke, with white for the
        // highlighted line and the white_50_alpha colour for other text; the text size comes from
        // a dimension resource in pixels, truncated to int.
        lyricView.setDefaultMessageStyle(-1);
        lyricView.setSingleLine(true);
        lyricView.setStroke(false);
        lyricView.setPressColor(0);
        lyricView.setTextSize((int) getResources().getDimension(R.dimen.vp_h_text_30px));
        lyricView.setTextHighLightColor(getResources().getColor(R.color.white));
        lyricView.setTextColor(getResources().getColor(R.color.white_50_alpha));
        lyricView.setCellAlignMode(0);
        // shouldInterceptClick returns false in every case, so this callback never reports a click
        // as intercepted.
        lyricView.setOnClickInterceptListener(() -> shouldInterceptClick());
        lyricView.setOnCellClickListener(new BaseLyricView.OnCellClickListener() {
            @Override
            public void onCellClick(com.zaltatro.framework.lyric4.cell.LyricCell cell, int index) {
                // Any lyric cell, whatever its index, posts the same command code 35 to the
                // player.
                EventPoster.postPlayerEvent(new CommandEvent((short) 35));
            }
        });
        // consume clicks so they don't reach the views below
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Arguments are singer first, then song. The null checks cover calls made before bindView has
     * found the views. A singer name that TextUtil reports as empty hides the whole singer row;
     * otherwise the row is shown, the text set and this view becomes the row's click listener.
     */
    public void setSongAndSinger(String singerName, String songName) {
        if (songNameView != null) {
            songNameView.setText(songName);
        }
        if (singerNameView != null) {
            if (TextUtil.isEmpty(singerName)) {
                singerNameLayout.setVisibility(GONE);
            } else {
                singerNameLayout.setVisibility(VISIBLE);
                singerNameView.setText(singerName);
                singerNameLayout.setOnClickListener(this);
            }
        }
    }

    protected MiddleViewPresenter newPresenter() {
        return new MiddleViewPresenter(this);
    }

    public static class MiddleViewPresenter extends MvpPresenter<PlayerMusicMiddleView> {
        public MiddleViewPresenter(PlayerMusicMiddleView view) {
            super(view);
        }

        /**
         * Does nothing once the view is gone, and acts only on events of type 15, reading argument
         * 0 as the singer name and argument 1 as the song name.
         */
        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            if (event.getType() == 15) {
                getView().setSongAndSinger((String) event.getArg(0), (String) event.getArg(1));
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Releases the view's lyric registration with LyricManager when the presenter
            // detaches.
            getView().onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the singer row is registered with this listener, through setSongAndSinger; a tap
        // there posts PlayerFunctionEvent code 2.
        if (v.getId() == R.id.singer_name_layout) {
            EventPoster.postPlayerEvent(new PlayerFunctionEvent((short) 2));
        }
    }

    public BaseLyricView getFixLineLyricView() {
        return lyricView;
    }

    public void initParams() {
        // Registers the lyric view with the shared LyricManager; onDestroy removes it again.
        LyricManager.getInstance().addView(lyricView);
    }

    @Override
    public void onDestroy() {
        LyricManager.getInstance().removeView(lyricView);
    }

    private static boolean shouldInterceptClick() {
        return false;
    }
}
