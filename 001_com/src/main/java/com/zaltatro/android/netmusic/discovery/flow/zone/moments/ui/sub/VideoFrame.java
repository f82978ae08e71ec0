/*
 * Drives a moment's inline video player. It sizes the container and GL surface from the video
 * dimensions, shows the cover, a blurred backdrop, progress, buffer and loading state, and moves
 * the video frame between its inline container and the root parent for full-screen playback.
 * Display state lives in displayMode; isPlaying() is true in either full-screen mode, and
 * showControls, updateSurfaceSize and release all branch on it. setSize must come before hide(),
 * which computes the inline size that updateSurfaceSize uses in NORMAL mode. Clicks are handled
 * here for full screen and control toggling, then forwarded to the VideoPresenter from
 * setVideoListener.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import androidx.annotation.IntDef;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.action.VideoPresenter;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.VideoContract;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.player.PlayerConstants;
import com.zaltatro.framework.service.player.PlayerController;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 *
 * 动态视频结构类
 */
public class VideoFrame implements VideoContract.VideoPlayerView {

    /**
     * Limits displayMode to the three constants below at compile time; the annotation is not kept
     * at runtime.
     */
    @IntDef({NORMAL, PORTRAIT_FULL, LANDSCAPE_FULL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODE {
    }

    private static final int NORMAL = 1;

    // 竖屏全屏模式
    private static final int PORTRAIT_FULL = 2;

    // 横屏全屏模式
    private static final int LANDSCAPE_FULL = 3;

    private SeekBar progressBar;

    private ImageButton playPauseButton;

    private TextView currentTimeText;

    private TextView fullTimeText;

    private ViewGroup parentContainer;

    private ViewGroup videoContainer;

    private GLSurfaceView surfaceView;

    private View videoFrame;

    private int videoWidth, videoHeight;

    private int screenWidth, screenHeight;

    /**
     * Starts inline and changes only through setMode.
     */
    private @MODE int displayMode = NORMAL;

    private DelegateFragment fragment;

    private Activity activity;

    private View topBar;

    private View bottomBar;

    private View playButton;

    private ImageButton scaleButton;

    private ImageView coverImage;

    private TextView fileNameText;

    /**
     * One buffer is reused by StringUtils.formatTime for both time labels.
     */
    private StringBuilder timeBuilder;

    private ImageView blurImage;

    private TextView durationText;

    /**
     * Set by setControlsVisible; setMuted shows the loading text only while this is true.
     */
    private boolean showBufferText = false;

    private View loadingView;

    private TextView bufferPercentText;

    private TextView loadingText;

    private VideoPresenter presenter;

    /**
     * Hides both control bars; showControls reposts this 5 seconds after each show, and starting a
     * drag on the seek bar cancels it.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    };

    /**
     * The seek bar's tag carries the drag flag, true from touch start to touch stop, and
     * isSeekingTouch reads it so presenter progress updates do not move the thumb under the user's
     * finger.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress set from setItemState arrives with fromUser false, so this check keeps
                // that call from re-entering here.
                setItemState(progress, true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBar.setTag(true);
            bottomBar.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.setTag(false);
            // The seek goes to the presenter only on release, using the final progress, and the
            // controls get a fresh 5-second timer.
            presenter.seekTo(seekBar.getProgress());
            showControls(true);
        }
    };

    /**
     * Device screen size; updateSurfaceSize uses index 0 as the width in portrait full screen and
     * as the height in landscape full screen.
     */
    private int[] screenSizes;

    public VideoFrame(DelegateFragment fragment, ViewGroup parent) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.parentContainer = parent;

        videoContainer = (ViewGroup) ViewUtils.findView(parent, R.id.kg_flow_moment_video_frame_parent);
        videoFrame = ViewUtils.findView(parent, R.id.kg_flow_moment_video_frame);
        progressBar = (SeekBar) ViewUtils.findView(videoFrame, R.id.kg_flow_moment_video_progress);
        playPauseButton = (ImageButton) ViewUtils.findView(videoFrame, R.id.kg_flow_moment_video_play_pause_btn);
        surfaceView = (GLSurfaceView) ViewUtils.findView(videoFrame, R.id.kg_zone_video_view);
        topBar = ViewUtils.findView(videoFrame, R.id.kg_flow_moment_video_top);
        bottomBar = ViewUtils.findView(videoFrame, R.id.kg_flow_moment_video_bottom);
        scaleButton = (ImageButton) ViewUtils.findView(videoFrame, R.id.kg_flow_moment_video_scale_btn);
        currentTimeText = (TextView) ViewUtils.findView(videoFrame, R.id.kg_flow_moment_video_time_current);
        fullTimeText = (TextView) ViewUtils.findView(videoFrame, R.id.kg_flow_moment_video_time_full);
        fileNameText = (TextView) ViewUtils.findView(videoFrame, R.id.mv_filename);

        coverImage = (ImageView) ViewUtils.findView(videoContainer, R.id.kg_discovery_flow_list_item_image);
        blurImage = (ImageView) ViewUtils.findView(videoContainer, R.id.kg_flow_moment_video_image_blur);
        durationText = (TextView) ViewUtils.findView(videoContainer, R.id.kg_discovery_flow_list_item_duration);
        loadingView = ViewUtils.findView(videoContainer, R.id.kg_flow_video_moment_video_loading);
        loadingText = (TextView) ViewUtils.findView(videoContainer, R.id.loading_text_view);
        playButton = ViewUtils.findView(videoContainer, R.id.kg_discovery_flow_list_item_play_button);
        bufferPercentText = (TextView) ViewUtils.findView(videoContainer, R.id.kg_flow_video_moment_video_buffer_percent);

        // All five views share onClick, which dispatches by id and then forwards the click to the
        // presenter.
        ViewUtils.setOnClickListener(this, new View[]{ViewUtils.findView(videoFrame, R.id.btn_exit),
                playButton, scaleButton, videoFrame, playPauseButton});
        progressBar.setOnSeekBarChangeListener(seekListener);

        timeBuilder = new StringBuilder();
        screenSizes = DisplayUtils.getScreenSize(KGApplication.getContext());
    }

    @Override
    public void seekTo(int percent) {
        bufferPercentText.setText(percent + "%");
        // Maps a buffer percentage onto the seek bar's range; for example, 40% with a max of
        // 200000 gives a secondary progress of 80000, so setVolume should set the max first.
        progressBar.setSecondaryProgress((int) (percent / 100f * progressBar.getMax()));
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        playButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMuted(boolean mute) {
        loadingView.setVisibility(mute ? View.VISIBLE : View.GONE);
        // The loading text appears only when the loading view is shown and
        // setControlsVisible(true) was called; every other combination hides it.
        loadingText.setVisibility(!mute || !showBufferText ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTextVisible(String url, final boolean loadBlur) {

        // Loads the cover into a custom target so the drawable can also be blurred, not just
        // displayed.
        Glide.with(coverImage.getContext())
                .load(url)
                .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                                                GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        coverImage.setImageDrawable(drawable);
                        // If the flag is off, or the drawable is not a GlideBitmapDrawable, only
                        // the cover is set.
                        if (!loadBlur) {
                            return;
                        }
                        if (drawable instanceof GlideBitmapDrawable) {

                            // blur
                            Bitmap orig = ((GlideBitmapDrawable) drawable).getBitmap();
                            Observable.just(orig)
                                    .subscribeOn(Schedulers.io())
                                    .map(new Func1<Bitmap, Bitmap>() {
                                        @Override
                                        public Bitmap call(Bitmap bitmap) {
                                            // Runs on the io scheduler; each side is first shrunk
                                            // to one eighth (800×600 becomes 100×75) so there is
                                            // less to blur, and 5 is passed to BitmapBlur.blur.
                                            return BitmapBlur.blur(KGApplication.getContext(),
                                                    Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, true), 5);
                                        }
                                    })
                                    .filter(new Func1<Bitmap, Boolean>() {
                                        @Override
                                        public Boolean call(Bitmap bitmap) {
                                            // Drops a null or already recycled result before it
                                            // reaches the main thread.
                                            return bitmap != null && !bitmap.isRecycled();
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<Bitmap>() {
                                        @Override
                                        public void call(Bitmap bitmap) {
                                            // The blurred copy is shown at 35% opacity.
                                            blurImage.setAlpha(0.35f);
                                            blurImage.setImageBitmap(bitmap);
                                        }
                                    }, new rx.functions.Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // Blur failures are swallowed; the stack trace is
                                            // printed only when debug logging is on.
                                            if (DebugLog.isDebug) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        // Shown by setFullScreen(true) and filled by setTitle, so both address the same duration
        // label.
        durationText.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(String title) {
        durationText.setText(title);
    }

    @Override
    public void setSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void show() {
        if (isNormalMode()) {
            // Only inline mode gets the background based on aspect: transparent for portrait video
            // and #333333 otherwise; the full-screen modes keep the black set on entry.
            videoFrame.setBackgroundColor(isVideoPortrait() ? Color.TRANSPARENT : Color.parseColor("#333333"));
        }
    }

    /**
     * A square video (equal sides) counts as landscape, here and in the other height-over-width
     * checks.
     */
    private boolean isVideoPortrait() {
        return videoHeight > videoWidth;
    }

    public void enterPortraitFullscreen() {
        // The mode is set first because showControls and updateSurfaceSize read it; here the top
        // bar becomes visible and the surface is sized to the full screen.
        setMode(PORTRAIT_FULL);
        showControls(true);
        // Turns off the delegate's sliding while in full screen; reset turns it back on.
        fragment.getDelegate().setSlidingEnabled(false);
        scaleButton.setImageResource(R.drawable.kg_mv_btn_shrink);
        videoFrame.setBackgroundColor(Color.BLACK);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        updateSurfaceSize();
        // The frame is moved to the root parent on a later main-thread pass, not inside this call.
        scaleButton.post(new Runnable() {
            @Override
            public void run() {
                attachToRoot();
            }
        });
    }

    public void enterLandscapeFullscreen() {
        // Same steps as the portrait variant, but landscape is requested and the mode makes
        // updateSurfaceSize swap the screenSizes indices.
        setMode(LANDSCAPE_FULL);
        showControls(true);
        fragment.getDelegate().setSlidingEnabled(false);
        scaleButton.setImageResource(R.drawable.kg_mv_btn_shrink);
        videoFrame.setBackgroundColor(Color.BLACK);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        updateSurfaceSize();
        scaleButton.post(new Runnable() {
            @Override
            public void run() {
                attachToRoot();
            }
        });
    }

    @Override
    public void reset() {
        // Undoes either full-screen mode: it restores sliding, the zoom icon, the inline
        // background and the non-fullscreen window, requests portrait, resizes the surface against
        // the inline size from hide(), then moves the frame back into videoContainer on a later
        // pass.
        setMode(NORMAL);
        showControls(true);
        fragment.getDelegate().setSlidingEnabled(true);
        scaleButton.setImageResource(R.drawable.kg_mv_btn_zoom);
        videoFrame.setBackgroundColor(isVideoPortrait() ?
                Color.TRANSPARENT : Color.parseColor("#333333"));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        updateSurfaceSize();
        scaleButton.post(new Runnable() {
            @Override
            public void run() {
                attachToContainer();
            }
        });
    }

    private void attachToRoot() {
        // A view can have only one parent, and addView throws if it already has one, so the frame
        // is detached from wherever it is first.
        if (videoFrame.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoFrame.getParent()).removeView(videoFrame);
        }
        parentContainer.addView(videoFrame);
    }

    private void updateSurfaceSize() {
        // Full screen uses the device size (with indices swapped for landscape); inline uses the
        // container size stored by hide().
        float parentWidth = isPlaying() ? isPortraitFullscreen() ?
                screenSizes[0] : screenSizes[1] : screenWidth;
        float parentHeight = isPlaying() ? isPortraitFullscreen() ?
                screenSizes[1] : screenSizes[0] : screenHeight;
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

        // 重新计算surface宽高
        if (videoHeight > videoWidth) {
            layoutParams.height = (int) parentHeight;
            layoutParams.width = (int) (parentHeight * videoWidth / videoHeight);
        } else {
            layoutParams.height = (int) (videoHeight * parentWidth / videoWidth);
            layoutParams.width = (int) parentWidth;
        }
        if (DebugLog.isDebug) {
            DebugLog.e("VideoFrame", "LayoutParams.width:" + layoutParams.width + " - LayoutParams.height:" + layoutParams.height);
        }
        surfaceView.setLayoutParams(layoutParams);
        // The holder's fixed buffer size is kept equal to the new layout size.
        surfaceView.getHolder().setFixedSize(layoutParams.width, layoutParams.height);
    }

    @Override
    public void play() {
        // play and pause only show or remove the video frame from layout.
        videoFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        videoFrame.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        // Puts the frame where the current mode expects it: the inline container in NORMAL and the
        // root parent in either full-screen mode.
        if (isNormalMode()) {
            attachToContainer();
        } else if (isPlaying()) {
            attachToRoot();
        }
    }

    @Override
    public void stop() {
        // Detaches the frame from any parent without re-adding it; a later attach call puts it
        // back.
        if (videoFrame.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoFrame.getParent()).removeView(videoFrame);
        }
    }

    @Override
    public void hide() {

        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();

        // Sizes the inline container to the screen width, with a 4:3 box for portrait video or
        // 16:9 otherwise; for example, a width of 1080 gives a height of 810 or 607. Both values
        // are stored for sizing the surface in NORMAL mode.
        screenWidth = params.width = DisplayUtils.getScreenWidth(KGApplication.getContext());
        screenHeight = params.height = videoHeight > videoWidth ? params.width * 3 / 4 : params.width * 9 / 16;
        videoContainer.setLayoutParams(params);

        // For portrait video the cover is fitted to the box height using the video's aspect ratio,
        // and the blurred image is made visible.
        if (videoHeight > videoWidth) {
            ViewGroup.LayoutParams imageParams = coverImage.getLayoutParams();
            imageParams.height = params.height;
            imageParams.width = imageParams.height * videoWidth / videoHeight;
            coverImage.setLayoutParams(imageParams);
            blurImage.setVisibility(View.VISIBLE);
        }

        updateSurfaceSize();
    }

    private void attachToContainer() {
        if (videoFrame.getParent() instanceof ViewGroup) {
            (((ViewGroup) videoFrame.getParent())).removeView(videoFrame);
        }
        videoContainer.addView(videoFrame);
    }

    @Override
    public void setVolume(int max) {
        // Sets the range that setItemState and seekTo's scaling work against and shows it
        // formatted as the total time.
        progressBar.setMax(max);
        fullTimeText.setText(StringUtils.formatTime(timeBuilder, max));
    }

    @Override
    public void setItemState(int progress, boolean force) {
        // Presenter updates (force false) are ignored during a drag; the seek listener passes true
        // so the labels follow the thumb.
        if (!force && isSeekingTouch()) {
            return;
        }
        progressBar.setProgress(progress);
        currentTimeText.setText(StringUtils.formatTime(timeBuilder, progress));
    }

    private boolean isSeekingTouch() {
        // A missing tag, as before the first touch, counts as not seeking.
        return progressBar.getTag() != null && (Boolean) progressBar.getTag();
    }

    @Override
    public void showError(String path) {
        fileNameText.setText(path);
    }

    @Override
    public void setLoop(boolean isLooping) {
        // true shows the pause icon and false the play icon.
        playPauseButton.setImageResource(isLooping ?
                R.drawable.kg_mv_btn_little_to_pause : R.drawable.kg_mv_btn_little_to_play);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        showBufferText = visible;
    }

    @Override
    public void setVideoListener(VideoPresenter presenter) {
        this.presenter = presenter;
    }

    private void showControls(boolean show) {
        // The top bar is shown only in full screen; the bottom bar follows the argument.
        topBar.setVisibility(show && isPlaying() ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Removing the callback before reposting leaves a single pending hide, so every show
            // restarts the 5-second countdown.
            bottomBar.removeCallbacks(hideControlsTask);
            bottomBar.postDelayed(hideControlsTask, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                reset();
                showControls(true);
                break;
            case R.id.kg_flow_moment_video_scale_btn:

                // Without a network the scale button only shows a toast and returns, so this click
                // never reaches the presenter.
                if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
                    ToastUtils.showToast(KGApplication.getContext(), R.string.no_network);
                    return;
                }

                // In full screen the button exits; inline, it picks the full-screen orientation
                // from the video's aspect.
                if (isPlaying()) {
                    reset();
                } else {
                    if (isVideoPortrait()) {
                        enterPortraitFullscreen();
                    } else {
                        enterLandscapeFullscreen();
                    }
                }
                showControls(true);
                break;
            case R.id.kg_flow_moment_video_play_pause_btn:
                showControls(true);
                break;
            case R.id.kg_flow_moment_video_frame:
                // Tapping the video toggles both bars, based on whether the bottom bar is
                // currently visible.
                showControls(bottomBar.getVisibility() != View.VISIBLE);
                break;
        }
        // Every click that gets here, whether handled above or not, is also passed to the
        // presenter.
        presenter.onClick(v);
    }

    @Override
    public void setRenderer(SurfaceHolder.Callback callback, GLSurfaceView.Renderer renderer) {
        // GLSurfaceView needs the client version before setRenderer; this requests an OpenGL ES 2
        // context.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
        addSurfaceCallback(callback);
    }

    @Override
    public void addSurfaceCallback(SurfaceHolder.Callback callback) {
        // With the soft-decode player the GLSurfaceView itself is the holder callback and the
        // given callback is removed; otherwise the given callback replaces it and the holder is
        // set to push buffers.
        final boolean softDecode = PlayerController.getPlayerType()
                == PlayerConstants.PlayerType.SoftDeCodePlayer;
        surfaceView.setBackgroundColor(Color.BLACK);
        if (softDecode) {
            surfaceView.getHolder().removeCallback(callback);
            surfaceView.getHolder().addCallback(surfaceView);
        } else {
            surfaceView.getHolder().removeCallback(surfaceView);
            surfaceView.getHolder().addCallback(callback);
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceView.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setMode(int mode) {
        displayMode = mode;
    }

    @Override
    public boolean isPlaying() {
        // True in either full-screen mode and false inline.
        return isLandscapeMode() || isPortraitFullscreen();
    }

    private boolean isNormalMode() {
        return displayMode == NORMAL;
    }

    private boolean isLandscapeMode() {
        return displayMode == LANDSCAPE_FULL;
    }

    private boolean isPortraitFullscreen() {
        return displayMode == PORTRAIT_FULL;
    }

}
