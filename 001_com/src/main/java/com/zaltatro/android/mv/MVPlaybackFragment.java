package com.zaltatro.android.mv;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.mv.request.MvUrlFetcher;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Plays MVs full width on a black page: the list in "mv_quick_play_array" from "mv_play_pos" on,
 * or the single MV that "mv_hash_key", "mv_filename_key" and "mv_singer_key" name. Each MV plays
 * from its downloaded or cached file when there is one, else from the address that MvUrlFetcher
 * gets for its hash (the best quality offered). When one MV ends the next one starts; music that
 * is playing is paused while an MV plays.
 */
public class MVPlaybackFragment extends DelegateFragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String KEY_MV_LIST = "mv_quick_play_array";
    public static final String KEY_PLAY_POS = "mv_play_pos";
    public static final String KEY_MV_HASH = "mv_hash_key";
    public static final String KEY_MV_FILENAME = "mv_filename_key";
    public static final String KEY_MV_SINGER = "mv_singer_key";
    public static final String KEY_MV_SOURCE = "mv_source_key";

    private final ArrayList<MV> mvList = new ArrayList<MV>();
    private int position;

    private VideoView videoView;
    private ProgressBar loadingView;
    private TextView titleView;
    private TextView messageView;

    private Subscription loadTask;
    /** Where the current MV stood when the page went to the background. */
    private int pausedAt = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        // Taps must not fall through to the page below.
        root.setClickable(true);

        videoView = new VideoView(inflater.getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadingView = new ProgressBar(inflater.getContext());
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        messageView = new TextView(inflater.getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                inflater.getContext().getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MediaController controller = new MediaController(getActivity());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        readArguments(getArguments());
        if (mvList.isEmpty()) {
            showMessage("没有可播放的MV");
            return;
        }
        play(position);
    }

    private void readArguments(Bundle args) {
        mvList.clear();
        position = 0;
        if (args == null) {
            return;
        }
        ArrayList<MV> list = args.getParcelableArrayList(KEY_MV_LIST);
        if (list != null) {
            for (MV mv : list) {
                if (mv != null) {
                    mvList.add(mv);
                }
            }
            position = args.getInt(KEY_PLAY_POS, 0);
        } else if (!TextUtils.isEmpty(args.getString(KEY_MV_HASH))) {
            MV mv = new MV(args.getString(KEY_MV_SOURCE));
            mv.setMvHash(args.getString(KEY_MV_HASH));
            mv.setMvFileName(args.getString(KEY_MV_FILENAME));
            mv.setMvSingerName(args.getString(KEY_MV_SINGER));
            mvList.add(mv);
        }
        if (position < 0 || position >= mvList.size()) {
            position = 0;
        }
    }

    /** Starts the MV at index: finds where to play it from, off the main thread, then plays it. */
    private void play(int index) {
        position = index;
        final MV mv = mvList.get(index);
        titleView.setText(titleOf(mv));
        messageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        pausedAt = -1;
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
        }
        if (loadTask != null) {
            loadTask.unsubscribe();
        }
        loadTask = Observable.just(mv)
                .subscribeOn(Schedulers.io())
                .map(new Func1<MV, String>() {
                    @Override
                    public String call(MV m) {
                        return findSource(m);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String source) {
                        if (!isAlive()) {
                            return;
                        }
                        if (TextUtils.isEmpty(source)) {
                            showMessage("该MV暂时无法播放");
                            return;
                        }
                        videoView.setVideoPath(source);
                        videoView.start();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (isAlive()) {
                            showMessage("该MV暂时无法播放");
                        }
                    }
                });
    }

    /** A local file of the MV, else its best address online; null when there is neither. */
    private String findSource(MV mv) {
        KGFile file = MvCacheUtils.findPlayableFile(MvCacheUtils.getMvFiles(mv), true, null, false);
        if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
            return file.getFilePath();
        }
        String url = bestUrl(mv);
        // Pages that open this one fill the MV's hash under either of its two names.
        if (TextUtils.isEmpty(mv.getHash()) && !TextUtils.isEmpty(mv.getMvHash())) {
            mv.setHash(mv.getMvHash());
        }
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(mv.getHash())) {
            MvUrlFetcher.UrlResult result = new MvUrlFetcher().fetchUrls(getApplicationContextSafe(), mv);
            if (result != null) {
                url = bestUrl(result.mv);
            }
        }
        return url;
    }

    private static String bestUrl(MV mv) {
        if (mv == null) {
            return null;
        }
        if (!TextUtils.isEmpty(mv.getHdUrl())) {
            return mv.getHdUrl();
        }
        if (!TextUtils.isEmpty(mv.getSdUrl())) {
            return mv.getSdUrl();
        }
        if (!TextUtils.isEmpty(mv.getLeUrl())) {
            return mv.getLeUrl();
        }
        return mv.getPlayUrl();
    }

    private android.content.Context getApplicationContextSafe() {
        android.app.Activity activity = getActivity();
        return activity == null ? com.zaltatro.common.app.KGCommonApplication.getContext()
                : activity.getApplicationContext();
    }

    private static String titleOf(MV mv) {
        if (!TextUtils.isEmpty(mv.getMvName())) {
            return mv.getMvName();
        }
        if (!TextUtils.isEmpty(mv.getFileName())) {
            return mv.getFileName();
        }
        if (!TextUtils.isEmpty(mv.getMvFileName())) {
            return mv.getMvFileName();
        }
        return mv.getName() == null ? "" : mv.getName();
    }

    private void showMessage(String message) {
        loadingView.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (position + 1 < mvList.size()) {
            play(position + 1);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showMessage("MV播放出错");
        // Handled here, so VideoView shows no dialog of its own.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            pausedAt = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && pausedAt >= 0) {
            videoView.seekTo(pausedAt);
            videoView.start();
            pausedAt = -1;
        }
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.unsubscribe();
            loadTask = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroyView();
    }
}
