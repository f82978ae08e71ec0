/*
 * Shows the lyrics of a radio entry's current song in a full-screen dialog, switching between
 * loading, retry, lyric and no-song panels. Construction binds the views and, when the song has a
 * non-empty hash, starts loadLyric on a TaskExecutor worker. The worker reads a cached .krc or
 * .lrc file or downloads one, then parses it and flattens it to plain text. The worker never
 * touches views: it leaves the text in lyricText and posts 513, 514 or 515 to handler, whose
 * handleMessage picks the panel. show and dismiss keep PlayItemFragment's dialog flag in step with
 * visibility, and dismiss also broadcasts an action for the play page.
 */
package com.zaltatro.fm.play;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.StringUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.dialog8.SafeDialog;
import com.zaltatro.fm.play.adapter.PlayItemFragment;
import com.zaltatro.fm.play.lyric.LyricDownloader;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.parser.KrcParser;
import com.zaltatro.framework.lyric.parser.LrcParser;
import com.zaltatro.modulefm.R;

import java.util.Locale;

public class LyricDialog extends SafeDialog implements View.OnClickListener {

    private View refreshLayout;
    private View lrcBackground;
    private TextView lrcText;
    private View loadingLayout;
    private View noSongLayout;
    private KGSong song;
    private String songHash;
    private View lrcLayout;
    private Activity activity;
    private RadioEntry radioEntry;
    private View contentView;
    private TextView titleText;
    private ImageButton backButton;

    /**
     * Field initializers, including handler, run before this body. radioEntry is assigned before
     * initView because bindViews reads the current song from it and may start loading at once.
     */
    public LyricDialog(Activity activity, RadioEntry radioEntry) {
        super(activity, R.style.fm_program_dialog_style);
        this.activity = activity;
        this.radioEntry = radioEntry;
        initView(activity);
        // Pins the window to the top-left corner at full width and height, so the lyric page
        // covers the whole screen rather than floating as a centred dialog.
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.x = 0;
        mParams.y = 0;
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        mParams.width = LayoutParams.MATCH_PARENT;
        mParams.height = LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(mParams);

        // The translucent status and navigation flags exist only from KitKat, so older releases
        // keep opaque bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        
        setCanceledOnTouchOutside(true);

    }

    private void initView(Context context) {
        // Inflated with no parent, so the RelativeLayout parameters passed to addContentView
        // decide its size.
        contentView = LayoutInflater.from(context).inflate(R.layout.fm_fragment_song_lrc, null);
        bindViews(contentView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addContentView(contentView, lp);

    }

    private void bindViews(View contentView) {
        lrcBackground = contentView.findViewById(R.id.fm_song_lrc_bg);
        lrcText = (TextView)contentView.findViewById(R.id.fm_song_lrc_text);
        loadingLayout = contentView.findViewById(R.id.fm_lrc_loading_layout);
        refreshLayout = contentView.findViewById(R.id.fm_lrc_refresh_layout);
        noSongLayout = contentView.findViewById(R.id.fm_lrc_no_song);
        backButton = (ImageButton)contentView.findViewById(R.id.fm_play_title_back_image);
        backButton.setImageResource(R.drawable.ic_common_title_bar_close);
        titleText = (TextView)contentView.findViewById(R.id.fm_common_title_txt);
        // The title falls back to a fixed placeholder text when the entry has no current song.
        song = radioEntry.getCurrentSong();
        if(song != null){
            titleText.setText(song.getSongName());            
        }else{
            titleText.setText("查看歌词");            
        }
        lrcLayout = contentView.findViewById(R.id.fm_lrc_layout);

        // Returning true consumes every touch on the background, so touches on the lyric page do
        // not reach the views behind it. The data collector call is wrapped so that any failure
        // there cannot stop the touch from being consumed.
        lrcBackground.setOnTouchListener(new View.OnTouchListener() {
            

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                try{
                    DataCollector.getForeCollector().onTouch(arg0, arg1);
                }catch(Throwable e){
                }
                return consumeTouch(arg0, arg1);
            }

            private boolean consumeTouch(View v, MotionEvent event) {
                return true;
            }
        });

        refreshLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // A missing song or an empty hash goes straight to the no-song panel without any loading,
        // since the downloader is built from the hash.
        if (song == null) {

            showNoSong();
        } else {
            songHash = song.getHash();
            if (StringUtils.isEmpty(songHash)) {
                showNoSong();
            } else {
                showLoading();
                loadLyric();
                // titleBar is assigned here, on the branch that starts a load; show passes it to
                // DisplayUtils.fitStatusBar.
                titleBar = contentView.findViewById(R.id.fm_song_lrc_common_title_bar);
            }
        }

    }

    /**
     * The retry panel reloads the lyric from scratch, going through the cache check again before
     * any download. The back button closes the dialog through the overridden dismiss.
     */
    public void handleClick(View view) {
        int id = view.getId();

        if (id == R.id.fm_lrc_refresh_layout) {
            showLoading();
            loadLyric();
        }else if(id==R.id.fm_play_title_back_image){
            dismiss();
        }
    }

    /**
     * lyricDownloader is set on the worker thread only when no cached file is found. lyricText is
     * written by the worker before it posts 513 and is read by handler when that message arrives.
     */
    private LyricDownloader lyricDownloader;
    private String lyricText;

    private void loadLyric() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The cache key joins singer, song name and song id with hyphens. For example,
                // singer "A", song "B" and id 7 give cacheDir/lyric/A-B-7, to which .krc or .lrc
                // is appended.
                String lyricName = new StringBuilder().append(song.getSingerName()).append("-")
                        .append(song.getSongName()).append("-").append(song.getSongId()).toString();
                String lyricParentDir = activity.getCacheDir().getAbsolutePath() + "/lyric/";
                String lyricFullPath = lyricParentDir + lyricName;
                boolean hasExists = false;
                // A cached .krc is preferred over a cached .lrc; only when neither exists is the
                // directory created and the file downloaded.
                if (FileUtils.isExist(lyricFullPath + ".krc")) {
                    lyricFullPath = lyricFullPath + ".krc";
                    hasExists = true;
                } else if (FileUtils.isExist(lyricFullPath + ".lrc")) {
                    lyricFullPath = lyricFullPath + ".lrc";
                    hasExists = true;
                }
                if (!hasExists) {
                    FileUtils.mkdirs(lyricParentDir);
                    lyricDownloader = new LyricDownloader(songHash, lyricName, lyricParentDir);
                    try {
                        lyricFullPath = lyricDownloader.download();
                    } catch (Exception e) {
                        // A download exception shows the retry panel (515) rather than the no-song
                        // panel, so the user can try again. Removing pending copies first keeps at
                        // most one such message queued.
                        handler.removeMessages(515);
                        handler.sendEmptyMessage(515);//REFRESH_LYRIC
                        e.printStackTrace();
                        return;
                    }
                }
                // The download can yield an empty path, which is treated as no lyric for this
                // song.
                if (StringUtils.isEmpty(lyricFullPath)) {
                    handler.removeMessages(514);
                    handler.sendEmptyMessage(514);//NO_LYRIC
                } else {
                    LyricInfo lyricData = null;
                    // The extension test lower-cases with a fixed locale, so ".KRC" also matches
                    // and the result does not depend on the device language. Any other extension
                    // deletes the file and reports no lyric.
                    String transPath = lyricFullPath.toLowerCase(Locale.US);
                    if (transPath.endsWith(".krc")) {
                        lyricData = new KrcParser().parse(lyricFullPath);
                    } else if (transPath.endsWith(".lrc")) {
                        lyricData = new LrcParser().parse(lyricFullPath);
                    } else {
                        FileUtils.delete(lyricFullPath);
                        handler.removeMessages(514);
                        handler.sendEmptyMessage(514);//NO_LYRIC
                        return;
                    }
                    // A failed parse, and later blank text, delete the cached file, so the next
                    // attempt downloads again instead of reusing the same file.
                    if (lyricData == null || lyricData.lyricContent == null) {
                        FileUtils.delete(lyricFullPath);
                        handler.removeMessages(514);
                        handler.sendEmptyMessage(514);//NO_LYRIC
                        return;
                    }

                    // getWords gives one row of word fragments per lyric line. The fragments are
                    // joined without separators and each row ends with a newline, so
                    // {{"He","llo"},{"World"}} becomes "Hello\nWorld\n".
                    String[][] texts = lyricData.lyricContent.getWords();
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < texts.length; i++) {
                        for (int j = 0; j < texts[i].length; j++) {
                            builder.append(texts[i][j]);
                        }
                        builder.append("\n");
                    }
                    lyricText = builder.toString();
                    if (!StringUtils.isEmpty(lyricText)) {
                        handler.removeMessages(513);
                        handler.sendEmptyMessage(513);//SHOW_LYRIC
                    } else {
                        FileUtils.delete(lyricFullPath);
                        handler.removeMessages(514);
                        handler.sendEmptyMessage(514);//NO_LYRIC
                    }
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the dialog. The worker posts here so that only that thread updates views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 513://SHOW_LYRIC
                    lrcText.setText(lyricText);
                    showLyric();
                    break;
                case 514://NO_LYRIC
                    showNoSong();
                    break;
                case 515://REFRESH_LYRIC
                    showRefresh();
                    break;
            }
        }
    };

    /**
     * Each show* method makes exactly one of the four panels visible; the loading panel is shown
     * before each load starts.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        lrcLayout.setVisibility(View.GONE);
        noSongLayout.setVisibility(View.GONE);
    }

    private View titleBar;

    private void showRefresh() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        lrcLayout.setVisibility(View.GONE);
        noSongLayout.setVisibility(View.GONE);
    }

    private void showLyric() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        lrcLayout.setVisibility(View.VISIBLE);
        noSongLayout.setVisibility(View.GONE);
    }

    private void showNoSong() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        lrcLayout.setVisibility(View.GONE);
        noSongLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the fragment's dialog flag before the window closes and tells the play page through a
     * broadcast.
     */
    @Override
    public void dismiss() {
        PlayItemFragment.setIsShowLrcDialogTag(false);
        if (activity != null) {
          BroadcastUtils.send(new Intent("fm_play_page_start_animition_action"));
        }
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the window is showing when the title bar is fitted to the
        // status bar. The fragment flag is set only once the dialog is showing.
        DisplayUtils.fitStatusBar(titleBar, activity);
        PlayItemFragment.setIsShowLrcDialogTag(true);
    }


    /**
     * Every click is reported to the data collector first, with any failure swallowed, and is then
     * routed by view id in handleClick.
     */
    @Override
    public void onClick(View arg0) {
        
        try{
            DataCollector.getForeCollector().onClick(arg0);
        }catch(Throwable e){}
        
        handleClick(arg0);
    }

}
