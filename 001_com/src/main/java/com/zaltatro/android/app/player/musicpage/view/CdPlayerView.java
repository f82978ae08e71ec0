/*
 * Player page widget showing album art beside a black disk that slides apart and spins while music
 * plays. setPlaying starts a 500 ms slide, moving the album left and the disk right on play and
 * back again on pause. When a play slide finishes, the disk starts an endless rotation. Lifecycle
 * calls from the nested presenter and visibility changes go through setAnimResume, which pauses or
 * resumes that rotation. The fields as, lastAnimPlaying, slidPlaying, rotating and resumeAllowed
 * together decide whether a new setPlaying call animates at all.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.player.dialog.PlayerSelectDialog;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.MvpPresenter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.common.widget.percent.PercentFrameLayout;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;
import com.zaltatro.viper.config.SafeConfigHolder;

public class CdPlayerView extends BaseMvpFrameLayout implements PlayerViewContract {

    private KGCornerImageView albumImage;

    private ImageView blackDisk;

    /**
     * Slide distances in pixels, set in bindView from dp values and clamped to the room the screen
     * leaves.
     */
    private float albumOffset;
    private float diskOffset;

    /**
     * False when the screen is too narrow to slide; setPlaying then only cancels animations.
     */
    boolean fitEnabled = true;
    private ObjectAnimator diskAnimator;
    private ObjectAnimator albumAnimator;
    private ObjectAnimator rotateAnimator;
    /**
     * The running or last finished slide; it is kept after it ends, so setPlaying can tell a
     * finished slide from no slide at all.
     */
    private AnimatorSet as;

    public CdPlayerView(@NonNull Context context) {
        super(context);
    }

    public CdPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CdPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(Context context) {
        inflate(context, R.layout.viper_player_music_tab_cd_player_layout, this);
        return this;
    }

    @Override
    protected void bindView(View contentView) {
        albumImage = getRootView().findViewById(R.id.album_image);
        blackDisk = getRootView().findViewById(R.id.viper_album_black_disk);
        // Runs after both views are found, since initParams returns early on null views.
        initParams();
        float _diskOffset = 40;
        // The disk moves 40 dp and the album 25 dp, both converted to pixels before clamping.
        diskOffset = DisplayUtils.dpToPx(getContext(), _diskOffset);

        float _albumOffset = 25;
        albumOffset = DisplayUtils.dpToPx(getContext(), _albumOffset);
        int sWidth = context.getResources().getDisplayMetrics().widthPixels;
        int sHeight = context.getResources().getDisplayMetrics().heightPixels;
        int maxWidth = sWidth - 120;
        int maxAlbumWidth = (maxWidth * 560) / 720;
        int maxAlbumHeight = (maxWidth * 480) / 720;
        // Example: a 1080-pixel-wide screen gives maxWidth 960, maxAlbumWidth 746 and maxMoveWidth
        // 214, so at density 3 the 120- and 75-pixel offsets fit unchanged.
        int maxMoveWidth = sWidth - maxAlbumWidth - 120;
        if (maxMoveWidth <= 0) {
            albumOffset = 0;
            diskOffset = 0;
            fitEnabled = false;
        } else {
            // Each offset is capped at maxMoveWidth on its own.
            if (maxMoveWidth < albumOffset) {
                albumOffset = maxMoveWidth;
            }
            if (maxMoveWidth < diskOffset) {
                diskOffset = maxMoveWidth;
            }
        }

        findViewById(R.id.album_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                // No dialog opens without a current track.
                if(wrapper == null || wrapper.getMusic() == null){
                    return;
                }
                PlayerSelectDialog dialog = new PlayerSelectDialog(getContext(), wrapper.getMusic());
                dialog.show();
            }
        });
    }


    // shrinks album and disk when the screen is not tall enough
    private void initParams() {
        float layoutScaleRatio = 0.85f;
        // Runs only when the common safe config contains the "fitSmallScreen" flag.
        if (albumImage == null || blackDisk == null || SafeConfigHolder.getSafeConfig().isFlagAbsent("fitSmallScreen")) {
            return;
        }
        int sWidth = DisplayUtils.getScreenWidth(getContext());
        int sHeight = DisplayUtils.getScreenSize(getContext())[1];
        // The navigation bar height is taken out, so the ratio uses the usable height.
        sHeight -= NavigationBarCompat.getNavigationBarHeight();

        double ratio = sHeight * 1.0f / sWidth;
        // Example: a 1080 by 1920 screen gives a ratio of about 1.78, under 1.8, so the album and
        // disk shrink. Screens no more than 1920 pixels high shrink whatever their ratio.
        if (ratio < 1.8f || (DisplayUtils.getScreenHeight(getContext()) <= 1920)) {
            ViewGroup.LayoutParams params = albumImage.getLayoutParams();
            float top = 0;
            if (params instanceof PercentFrameLayout.LayoutParams) {
                PercentFrameLayout.LayoutParams p = (PercentFrameLayout.LayoutParams) params;
                float width = p.getPercentLayoutInfo().widthPercent;
                float height = p.getPercentLayoutInfo().heightPercent;
                // The album width shrinks to 85 percent while its height percent stays. The top
                // margin becomes half the spare height, which centers the album: a 0.6 height
                // gives a 0.2 top margin.
                p.getPercentLayoutInfo().widthPercent = width * layoutScaleRatio;
                p.getPercentLayoutInfo().topMarginPercent = 0.5f * (1 - height);

                top = p.getPercentLayoutInfo().topMarginPercent;
            }
            params = blackDisk.getLayoutParams();
            if (params instanceof PercentFrameLayout.LayoutParams) {
                PercentFrameLayout.LayoutParams p = (PercentFrameLayout.LayoutParams) params;
                float width = p.getPercentLayoutInfo().widthPercent;
                float fWidth = width * layoutScaleRatio;
                p.getPercentLayoutInfo().widthPercent = fWidth;
                // The disk takes the album's top margin so both stay level; if the album has no
                // percent params, top stays 0.
                p.getPercentLayoutInfo().topMarginPercent = top;
            }
        } else {
            DebugLog.log("lgh", "large screen");
        }
    }

    @Override
    protected MvpPresenter createPresenter() {
        return newPresenter();
    }

    protected CdPlayerPresenter newPresenter() {
        return new CdPlayerPresenter(this);
    }

    @Override
    public void setAlbumImage(Bitmap bitmap) {
        try {
            if (albumImage != null) {
                albumImage.setImageBitmap(bitmap);
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // An image too large for memory is logged and the previous image stays.
            outOfMemoryError.printStackTrace();
        }
    }

    /**
     * Stops every animation and drops the references; the rotation animator is rebuilt on next
     * use, so it restarts from 0 degrees.
     */
    public void cancelAnimations() {
        if (albumAnimator != null) {
            albumAnimator.cancel();
            albumAnimator = null;
        }
        if (diskAnimator != null) {
            diskAnimator.cancel();
            diskAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (as != null) {
            as.cancel();
            as = null;
        }
    }

    /**
     * Direction of the slide in flight, or null once it has ended or been cancelled.
     */
    private Boolean lastAnimPlaying = null;

    /**
     * Direction of the last slide started; unlike lastAnimPlaying it survives the slide's end.
     */
    private boolean slidPlaying;

    @Override
    public void setPlaying(boolean playing) {
        if (as != null && as.isRunning() && playing == lastAnimPlaying) {//当正在运行时，出现多次播放器状态通知
            if (DebugLog.enabled) {
                DebugLog.log("CdPlayerView", "startMusicAlbumAnim: runing isPlaying=" + playing);
            }
            return;
        }
        // A finished slide in the requested direction has already left the views in place, so
        // nothing restarts.
        if (as != null && !as.isRunning() && playing == slidPlaying) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("CdPlayerView", "startAnim===:isPlay" + playing + ",blackDiskX:" + diskOffset + ",albumImageX:" + albumOffset);
        }
        // This runs before the two returns below, so every call that gets here also stops the
        // rotation. A slide cut off here still slides back on a pause.
        boolean sliding = as != null && as.isRunning();
        cancelAnimations();
        if (!fitEnabled)
            return;

        if (!playing && !rotating && !sliding) {//如果当前没有转，不开启动画
            return;
        }
        // Each slide starts from the fixed end of the opposite state, not from the current
        // translation. With albumOffset 75, play moves the album from 0 to -75 and pause moves it
        // from -75 to 0, while the disk moves the same way to the right.
        albumAnimator = ObjectAnimator.ofFloat(albumImage, "translationX", playing ? 0 : -albumOffset, playing ? -albumOffset : 0);
        diskAnimator = ObjectAnimator.ofFloat(blackDisk, "translationX", playing ? 0 : diskOffset, playing ? diskOffset : 0);
        as = new AnimatorSet();
        as.setDuration(500);
        as.playTogether(albumAnimator, diskAnimator);
        as.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lastAnimPlaying = null;
                // Android also calls onAnimationEnd after onAnimationCancel; a cancelled slide
                // does not start the rotation.
                if (!cancelled) {
                    // A pause slide passes false, which only clears the rotating flag, since the
                    // rotation was cancelled before that slide began.
                    setRotating(playing);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
                lastAnimPlaying = null;
            }
        });
        as.start();
        // Recorded after start, so the guards in the next setPlaying call see this direction.
        lastAnimPlaying = playing;
        slidPlaying = playing;
    }


    private void createRotationAnimator(){
        // Two full turns per 12-second cycle, which is one turn every 6 seconds, at constant speed
        // with a 300 ms delay before the first start.
        rotateAnimator = ObjectAnimator.ofFloat(blackDisk,"rotation",0,720);
        rotateAnimator.setStartDelay(300);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(12000);
    }


    private boolean rotating = false;


    public void setRotating(final boolean rotating) {
        // Turning off only clears the flag; the animator is paused or cancelled by other methods.
        if (!rotating) {
            this.rotating = false;
            return;
        }
        if (rotateAnimator == null) {
            createRotationAnimator();
        }
        // The animator is created on first use, and updateRotation starts it only if resumeAllowed
        // is set.
        updateRotation(true);
    }

    private void updateRotation(boolean isPlaying){
        // Resumes a paused animator or starts a fresh one; isStarted is already true during the
        // start delay, so a pending start is not started twice.
        if (resumeAllowed && isPlaying) {
            if (rotateAnimator != null && rotateAnimator.isPaused()) {
                rotateAnimator.resume();
                rotating = true;
            } else if (rotateAnimator != null && !rotateAnimator.isStarted()) {
                rotateAnimator.start();
                rotating = true;
            }
        } else {
            // Pausing keeps the current angle, so a later resume continues from it.
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.pause();
                rotating = false;
            }
        }
    }

    private boolean resumeAllowed = false;
    private void setAnimResume(boolean resumeAllowed) {
        if (this.resumeAllowed != resumeAllowed) {
            this.resumeAllowed = resumeAllowed;
        }
        boolean isPlaying = PlaybackServiceUtil.isRadioPlaying();
        // The disk turns only when resuming is allowed and playback is on but radio is not
        // playing; otherwise a running rotation is paused.
        updateRotation(resumeAllowed && PlaybackServiceUtil.isPlaying() && !isPlaying);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown is false when this view or any ancestor is not visible, which pauses the
        // rotation.
        setAnimResume(isShown());
    }

    /**
     * Maps the lifecycle onto the view: start and resume allow rotation, pause and recycle pause
     * it, and destroy cancels every animation.
     */
    static class CdPlayerPresenter extends MvpPresenter<CdPlayerView> {

        public CdPlayerPresenter(CdPlayerView containerView) {
            super(containerView);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            getView().cancelAnimations();
        }

        @Override
        public void onResume() {
            super.onResume();
            getView().setAnimResume(true);
        }

        @Override
        public void onStart() {
            super.onStart();
            getView().setAnimResume(true);
        }

        @Override
        public void onPause() {
            super.onPause();
            getView().setAnimResume(false);
        }

        @Override
        public void onRecycle() {
            super.onRecycle();
            getView().setAnimResume(false);
        }
    }
}
