/*
 * Lays out one page of the player's pager: a cover image (photoSwitcher), two background layers, a
 * large slide lyric, a mini lyric, a lyric-failure panel and a share-lyric guide that is inflated
 * only when first needed. Cover updates go through applyBitmap, which compares
 * PlayerConfig.getCoverStyle() with the last applied viewMode and then either replaces the image
 * in place or fades it out through swapBitmap, where a BitmapAnimatorListener re-lays the cover
 * out once the fade ends. Layout changes rewrite the percent layout info (margins, aspect ratio,
 * height) with fraction resources chosen by PlayerConfig.defaultCoverMode and
 * PlayerConfig.playerMode. Child views are looked up in onFinishInflate, so every public method
 * that touches them assumes inflation has finished.
 */
package com.zaltatro.android.app.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.common.widget.PlayerMiniLyricView;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.android.tool.ColorConfig;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.percent.PercentLayoutHelper;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric2.BaseLyricView;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.viper.R;

import java.util.List;

public class ViewPagerItemLayout extends PercentRelativeLayout {

    /**
     * Large lyric view that most lyric setters forward to; null until onFinishInflate has run.
     */
    private KGNewLyricView slideLyricView;

    private PlayerMiniLyricView miniLyricView;

    /**
     * Moved together with gestureView and the fail panel by setLyricTranslation; returned by
     * getMiniLyricViewGroup.
     */
    private PlayerGestureView gestureViewGroup;

    private PlayerGestureView gestureView;

    /**
     * Cover view that receives every bitmap swap, fade, round/square switch and percent layout
     * change.
     */
    private PlayerImageLayout photoSwitcher;

    /**
     * Stays null until the ViewStub is inflated in showShareLyricGuide, so callers of
     * getShareLyricGuide must allow for null.
     */
    private View shareLyricGuide;

    /**
     * Front background layer; backgroundViewSecond holds the previous drawable, and both are set
     * together in setBackgroundsAndCover.
     */
    private View backgroundView;

    private View backgroundViewSecond;

    /**
     * Hidden while the full-screen lyric area is on (setFullLyrEAreaVisible).
     */
    private DoubleClickView doubleClickView;

    /**
     * Cover style applied by the last applyBitmap. It starts null, so the first applyBitmap always
     * sees a style change.
     */
    private CoverTypeHelper.CoverType viewMode;

    /**
     * Default cover mode recorded by applyBitmap and refreshMode; refreshMode acts only when this
     * differs from PlayerConfig.defaultCoverMode.
     */
    private int lastPlayerMode;

    /**
     * Vertical offset given to the cover in album layout while playerMode is "KuqunMode", and
     * reset to 0 in any other mode; setLyricTranslation applies this field, not its own parameter,
     * to the cover.
     */
    private float translationY;

    private LyricFailLayout lyricFailLayout;

    /**
     * Fade-in loaded once in the constructor and shared by the slide lyric and the mini lyric.
     */
    private Animation lyricSlideAnim;

    /**
     * Kept so getLongClickCallBack returns the same callback that setLongClickCallBack gave to
     * both lyric views.
     */
    private LyricView.LongClickCallBack longClickCallBack;

    public interface ViewPagerItemListener {
        void onHideStart();

        void onHideEnd();

        void onShowStart();

        void onShowEnd();

        void onChildViewSelected(int visibleIndex, int selectedChildIndex);
    }

    /**
     * Public and assigned only through setOnGlobalLayoutListener.
     */
    public ViewPagerItemListener listener;

    private ViewTreeObserverRegister viewTreeObserverRegister;

    /**
     * Percent margins read from fraction resources once by initFractions; albumBottomMargin is
     * then chosen from the radio or normal value on every call.
     */
    private float normalAlbumTopMargin;
    private float normalAlbumBottomMargin;
    private float radioAlbumBottomMargin;
    private float albumBottomMargin;

    /**
     * Set after the first initFractions so the fraction resources are read only once.
     */
    private boolean hasInitFractions;

    /**
     * Row limit saved by disableFullScreenLyric and restored by enableFullScreenLyric; it is 0
     * until the first disable.
     */
    private int maxRows;

    private EventLyricView.OnLyricViewClickListener lyricViewClickListener;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the observer when the view leaves the window; the field is then nulled so a
        // later detach skips this block.
        if (viewTreeObserverRegister != null) {
            viewTreeObserverRegister.unregister();
            viewTreeObserverRegister = null;
        }
    }


    public PlayerImageLayout getPhotoSwitcher() {
        return photoSwitcher;
    }

    //歌词回调
    public void attachLyricClickListener() {
        // Hands the stored lyricViewClickListener to the slide lyric; detachLyricClickListener
        // clears it again by passing null.
        slideLyricView.setLyricViewClickListener(lyricViewClickListener);
    }

    //歌词解注册回调
    public void detachLyricClickListener() {
        slideLyricView.setLyricViewClickListener(null);
    }

    public void setCDADEntity(PlayerAdEntity.ADBean adBean) {
        // The ad bean is forwarded to the cover view as it is; clearCdAd removes it there.
        photoSwitcher.setCDADEntity(adBean);
    }

    public void clearCdAd() {
        photoSwitcher.clearCdAd();
    }

    public void setLyricFailMode(int mode) {
        lyricFailLayout.setLyricFailMode(mode);
    }

    public void setOnGlobalLayoutListener(ViewPagerItemListener listener) {
        // Despite the method name, this only stores the ViewPagerItemListener in the public field.
        this.listener = listener;
    }

    public void setOnLyricFailActionClickListener(LyricFailLayout.OnLyricFailActionClickListener onLyricFailActionClickListener) {
        lyricFailLayout.setOnLyricFailActionClickListener(onLyricFailActionClickListener);
    }

    /**
     * 按当前播放模式调整歌词错误面板的底部边距
     */
    public void updateLyricFailLayout() {
        // Starts from the mini fraction. Mode 1 uses the full fraction with applyFullMode, mode 2
        // the mini fraction with applyMiniMode, and mode 3 the x_full fraction with applyFullMode.
        // Any other mode keeps the mini fraction and calls no apply method. For example,
        // defaultCoverMode 3 sets bottomMarginPercent to player_fail_view_bm_x_full.
        LayoutParams params = (LayoutParams) lyricFailLayout.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        float targetPos_bm = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_fail_view_bm_mini);
        switch (PlayerConfig.defaultCoverMode) {
            case 1:
                targetPos_bm = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_fail_view_bm_full);
                lyricFailLayout.applyFullMode();
                break;
            case 2:
                targetPos_bm = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_fail_view_bm_mini);
                lyricFailLayout.applyMiniMode();
                break;
            case 3:
                targetPos_bm = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_fail_view_bm_x_full);
                lyricFailLayout.applyFullMode();
                break;
            default:
                break;
        }
        // Both sides come from the same resource lookup, so an exact float match means nothing
        // changed, and the layout request is skipped.
        if (info.bottomMarginPercent == targetPos_bm) {
            return;
        }
        info.bottomMarginPercent = targetPos_bm;
        // Reassigning the params makes the edited percent info take effect in a new layout pass.
        lyricFailLayout.setLayoutParams(params);
    }

    /** Puts the lyric fail panel in place for the current mode and shows it, at once. */
    public void refreshFailState() {
        updateLyricFailLayout();
        lyricFailLayout.setVisibility(View.VISIBLE);
    }

    /** Puts the lyric fail panel in place for the current mode, after the page has settled. */
    public void updateFailState() {
        updateLyricFailLayout();
    }

    /** Takes the lyric views back to their resting place (no slide offset). */
    public void resetLyric() {
        setLyricTranslation(0F, 0F);
    }

    /**
     * Shows or hides the share-lyric guide (guideVisibility) and the mini lyric beside it
     * (miniLyricVisibility); anim lets the mini lyric slide in.
     */
    public void setGuideVisibility(int guideVisibility, int miniLyricVisibility, boolean anim) {
        View guide = getShareLyricGuide();
        // The guide is null when its stub was never inflated.
        if (guide != null) {
            guide.setVisibility(guideVisibility);
        }
        // The animated path uses setMiniLyricVisibility, which also changes the PlayerUtils views
        // and fades the lyric in; the other path sets only the mini lyric's own visibility.
        if (anim) {
            setMiniLyricVisibility(miniLyricVisibility);
        } else {
            miniLyricView.setVisibility(miniLyricVisibility);
        }
    }

    private void initFractions() {
        // Only the first call reads the three fractions. albumBottomMargin is re-picked every time
        // because playerMode can differ between calls.
        if (!hasInitFractions) {
            normalAlbumTopMargin = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_nor_album_view_tm);
            radioAlbumBottomMargin = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_radio_album_view_bm);
            normalAlbumBottomMargin = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_nor_album_view_bm);
            hasInitFractions = true;
        }
        albumBottomMargin = "KuqunMode".equals(PlayerConfig.playerMode) ? radioAlbumBottomMargin : normalAlbumBottomMargin;
    }

    public void setBitmapSafely(Bitmap bitmap, boolean anim, boolean forceAnim) {
        // An OutOfMemoryError from applyBitmap is printed and swallowed, so the caller carries on;
        // whatever applyBitmap did before the error stays in effect.
        try {
            applyBitmap(bitmap, anim, forceAnim);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void refreshMode() {
        // Acts only when the mode changed and the cover style is Album. Mode 1 hides the cover;
        // any other mode restores full alpha, because a fade may have left it at 0. For example,
        // with lastPlayerMode 2 and defaultCoverMode 1, the cover is hidden and lastPlayerMode
        // becomes 1, so a repeat call goes straight to updateImageCover.
        boolean modeChanged = lastPlayerMode != PlayerConfig.defaultCoverMode;
        if (modeChanged && PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Album) {
            lastPlayerMode = PlayerConfig.defaultCoverMode;
            if (PlayerConfig.defaultCoverMode == 1) {
                PlayerUtils.hideViews(photoSwitcher);
            } else {
                photoSwitcher.setAlpha(1);
                PlayerUtils.showViews();
            }
        }
        updateImageCover();
    }

    public void applyBitmap(Bitmap bitmap, boolean fadeAlways, boolean forceFadeInAnim) {
        // A recycled or invalid bitmap is replaced by a tiny solid-colour bitmap so the cover
        // never draws it; a null bitmap passes through unchanged.
        if (bitmap != null && (bitmap.isRecycled() || BitmapUtils2.isInvalid(bitmap))) {
            bitmap = ImageUtil.createColorBitmap(0xFF888888, 2, 2);
        }
        // A change of cover style since the last call marks a transition and posts the player
        // event.
        boolean start = PlayerConfig.getCoverStyle() != viewMode;
        if (start) {
            EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 19));
        }
        // Moving between two non-album styles needs no shape change, so viewMode is updated and
        // the in-place branch below sets the image.
        if ((PlayerConfig.getCoverStyle() != CoverTypeHelper.CoverType.Album && viewMode != CoverTypeHelper.CoverType.Album)) {//如果当前和上次都不是专辑模式，则不进行动画替换
            start = false;
            viewMode = PlayerConfig.getCoverStyle();
        }
        // From here on the transition enters or leaves Album. forceFadeInAnim fades via
        // swapBitmap; otherwise the layout switches at once. For example, leaving Album for
        // FullScreen runs applyNormalLayout and then sets the image.
        if (start) {
            viewMode = PlayerConfig.getCoverStyle();
            if (forceFadeInAnim) {
                EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 19));
                swapBitmap(fadeAlways, bitmap);
            } else {
                switch (viewMode) {
                    case None:
                    case FullScreen:
                    case Run:
                        applyNormalLayout();
                        updateImageCover();
                        break;
                    case Album:
                        applyAlbumLayout();
                        updateImageCover();
                        break;
                    default:
                        break;
                }
                photoSwitcher.setImageBitmap(bitmap);
            }
        } else {
            // Same style: fadeAlways chooses the animated setter over the one without animation.
            if (fadeAlways) {
                photoSwitcher.setImageBitmap(bitmap);
            } else {
                photoSwitcher.setImageBitmapWithNoAnim(bitmap);
            }
            updateImageCover();
        }
        // Recorded here so that a following refreshMode sees no mode change.
        lastPlayerMode = PlayerConfig.defaultCoverMode;
    }

    private Animator.AnimatorListener createAlbumListener(final Bitmap bitmap) {
        // Runs when the fade-out ends or is cancelled. The cover is re-laid out as a round album
        // and the listener is cleared so later animate() calls on the cover don't run it again.
        // The cover then fades back in over 300 ms, except in mode 1, where alpha stays 0 as
        // refreshMode also hides the cover there.
        return new BitmapAnimatorListener(bitmap, new Runnable() {
            @Override
            public void run() {
                applyAlbumLayout();
                photoSwitcher.animate().setListener(null);
                updateImageCover();
                
                if (PlayerConfig.defaultCoverMode != 1) {
                    photoSwitcher.animate().setDuration(300).alpha(1).start();
                } else {
                    photoSwitcher.setAlpha(0);
                }
            }
        });
    }

    private Animator.AnimatorListener createNormalListener(final Bitmap bitmap, final boolean starting) {
        // After the fade-out, the cover fades back in as a square image with the normal layout. It
        // is forced visible unless starting is set, which swapBitmap does only for the Run style.
        return new BitmapAnimatorListener(bitmap, new Runnable() {
            @Override
            public void run() {
                photoSwitcher.animate().setDuration(300).alpha(1).start();
                photoSwitcher.setIsRoundImage(false);
                photoSwitcher.animate().setListener(null);
                applyNormalLayout();
                if (!starting && photoSwitcher.getVisibility() != View.VISIBLE) {
                    photoSwitcher.setVisibility(View.VISIBLE);
                }
                updateImageCover();
            }
        });
    }

    /**
     * Both end and cancel run the layout step first and then set the bitmap, so a cancelled fade
     * still ends with the new image and layout, and the layout and round flag are already in place
     * when the bitmap is set.
     */
    private class BitmapAnimatorListener extends AnimatorListenerAdapter {
        private Bitmap bitmap;
        private Runnable runnable;

        BitmapAnimatorListener(Bitmap bitmap, Runnable runnable) {
            this.bitmap = bitmap;
            this.runnable = runnable;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            runnable.run();
            photoSwitcher.setImageBitmap(bitmap);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            runnable.run();
            photoSwitcher.setImageBitmap(bitmap);
        }
    }

    private void swapBitmap(boolean fadeAlways, Bitmap bitmap) {
        boolean starting = false;
        // None and FullScreen fall through to the normal path and Run also sets starting. Album
        // returns after its own branch, and any other style returns without touching the image.
        switch (viewMode) {
            case None:
            case FullScreen:
                break;
            case Run:
                starting = true;
                break;
            case Album:
                // An already round cover needs no shape change, so without fadeAlways the bitmap
                // is set directly; otherwise the cover fades to 0 over 300 ms and
                // createAlbumListener finishes the swap.
                if (photoSwitcher.isRoundImage() && !fadeAlways) {
                    photoSwitcher.setImageBitmap(bitmap);
                } else {
                    photoSwitcher.animate().setDuration(300).alpha(0).setListener(createAlbumListener(bitmap)).start();
                }
                return;
            default:
                return;
        }

        // The normal path clears any album offset first. A square cover without fadeAlways gets
        // the bitmap directly; a round cover or fadeAlways goes through the fade so the shape
        // changes while the cover is invisible.
        photoSwitcher.setTranslationY(0);
        if (!photoSwitcher.isRoundImage() && !fadeAlways) {
            photoSwitcher.setImageBitmap(bitmap);
        } else {
            photoSwitcher.animate().setDuration(300).alpha(0).setListener(createNormalListener(bitmap, starting))
                    .start();
        }
    }

    public boolean isAlbumMode() {
        return viewMode == CoverTypeHelper.CoverType.Album;
    }

    public void applyAlbumLayout() {
        // Ensures the fractions are loaded and albumBottomMargin matches the current playerMode
        // before they are used below.
        initFractions();
        LayoutParams params = (LayoutParams) photoSwitcher.getLayoutParams();
        photoSwitcher.setIsRoundImage(true);//圆形图片
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.topMarginPercent = normalAlbumTopMargin;
        info.bottomMarginPercent = albumBottomMargin;
        // An aspect ratio of 1 together with full width and the album margins gives a square,
        // round cover.
        info.aspectRatio = 1.0f;
        params.width = LayoutParams.MATCH_PARENT;
        photoSwitcher.setLayoutParams(params);
        // Only "KuqunMode" keeps the stored offset; any other mode zeroes it, so a later
        // setLyricTranslation also places the cover at 0.
        if ("KuqunMode".equals(PlayerConfig.playerMode)) {
            photoSwitcher.setTranslationY(translationY);
        } else {
            translationY = 0;
        }
    }

    private void applyNormalLayout() {
        photoSwitcher.setIsRoundImage(false);
        LayoutParams layoutParams = (LayoutParams) photoSwitcher.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
        // Zero margins and aspect ratio -1 (no ratio) let the cover fill the page in the normal
        // styles.
        info.topMarginPercent = 0;
        info.bottomMarginPercent = 0;
        info.aspectRatio = -1;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        photoSwitcher.setLayoutParams(layoutParams);
    }

    public void setMiniLyricLineMode(boolean oneLineMode) {
        miniLyricView.setSingleLine(oneLineMode);
    }

    public void setLyricTranslation(float translationX, float translationY) {
        // The lyric group, gesture view and fail panel move by the given offset, while the cover
        // keeps its own stored offset.
        gestureViewGroup.setTranslationY(translationY);
        gestureView.setTranslationY(translationY);
        lyricFailLayout.setTranslationY(translationY);
        photoSwitcher.setTranslationY(this.translationY);//设置圆心图片专辑位移
    }

    public void setSlidingListener(BaseLyricView.OnLyricSlideListener slidingListener) {
        if (slideLyricView != null) {
            slideLyricView.setSlidingListener(slidingListener);
        }
    }

    public void setSlideLyricVisibility(final int state) {
        // Acts only when visibility really flips; for example, VISIBLE on an already visible lyric
        // does nothing. On becoming visible, the fade restarts from the beginning because
        // clearAnimation runs first.
        boolean isShow = slideLyricView.getVisibility() == View.VISIBLE;
        if (state == View.VISIBLE && !isShow || state != View.VISIBLE && isShow) {
            slideLyricView.setVisibility(state);
            if (state == VISIBLE) {
                slideLyricView.clearAnimation();
                slideLyricView.startAnimation(lyricSlideAnim);
            }
        }
    }

    public void setMiniLyricVisibility(final int state) {
        // Visibility goes through PlayerUtils.setViewsVisible. The fade starts only if
        // PlayerUtils.isVisible reports the mini lyric as not visible after that call.
        boolean visible = state == View.VISIBLE;
        PlayerUtils.setViewsVisible(visible);
        if (visible && !PlayerUtils.isVisible(miniLyricView)) {
            miniLyricView.clearAnimation();
            miniLyricView.startAnimation(lyricSlideAnim);
        }
    }

    public void setFullLyrEAreaVisible(boolean fullScreenLyric) {
        // The double-click area is gone while the lyric is full screen and visible otherwise.
        doubleClickView.setVisibility(fullScreenLyric ? GONE : VISIBLE);
    }

    public void updateLyricVisibility(final int slideVisibilityState, final int miniVisibilityState, final boolean isXMode) {
        // Layout comes first so the lyrics become visible already in their final place. When the
        // two states differ, the album event area is enabled only while the slide lyric is hidden;
        // when they match, it is enabled unless defaultCoverMode is 3. For example, slide VISIBLE
        // with mini GONE disables the area.
        updateSlideLyricLayout(slideVisibilityState, miniVisibilityState, isXMode);
        setSlideLyricVisibility(slideVisibilityState);//大歌词显示模式控制
        setMiniLyricVisibility(miniVisibilityState);//小歌词显示模式控制
        if (slideVisibilityState != miniVisibilityState) {
            if (slideVisibilityState == View.VISIBLE) {
                setAlbumModeEventAreaVisible(false);//进行大图和标题区域是否可以响应的事件
            } else {
                setAlbumModeEventAreaVisible(true);
            }
        } else {
            // XMode
            setAlbumModeEventAreaVisible(PlayerConfig.defaultCoverMode != 3);
        }
    }

    //更新歌词布局属性
    public void updateSlideLyricLayout(int slideVisibilityState, int miniVisibilityState, boolean isXMode) {
        LayoutParams params = (LayoutParams) slideLyricView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        // X mode pins the lyric to the parent bottom with its xfull height and margin, and turns
        // sliding off. The other branch uses the full height, the slide bottom and top margins and
        // turns sliding on.
        if (isXMode) {
            info.heightPercent = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_xfull_slide_lyric_h);
            info.bottomMarginPercent = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_xfull_slide_lyric_bm);
            params.addRule(ALIGN_PARENT_BOTTOM);
            slideLyricView.setCanSlide(false);
        } else {
            info.heightPercent = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_full_height);
            float slideLyricBottomMargin = "KuqunMode".equals(PlayerConfig.playerMode)
                    ? PlayerUtils.getFractionSafe(getResources(), R.fraction.player_radio_slide_lyric_bm)
                    : PlayerUtils.getFractionSafe(getResources(), R.fraction.player_slide_lyric_bm);
            // showShareLyricGuide gets the margin without the guide, positions the guide from it,
            // and reports whether the guide ended up visible; only then is the lyric's margin
            // swapped for the with-guide value.
            if (showShareLyricGuide(slideVisibilityState, miniVisibilityState, slideLyricBottomMargin)) {
                slideLyricBottomMargin = "KuqunMode".equals(PlayerConfig.playerMode) ?
                        PlayerUtils.getFractionSafe(getResources(), R.fraction.player_radio_slide_lyric_bm_with_lyric_guide)
                        : PlayerUtils.getFractionSafe(getResources(), R.fraction.player_slide_lyric_bm_with_lyric_guide);
            }
            info.bottomMarginPercent = slideLyricBottomMargin;
            info.topMarginPercent = PlayerUtils.getFractionSafe(getResources(), R.fraction.player_slide_lyric_tm);
            slideLyricView.setCanSlide(true);
        }
        slideLyricView.setLayoutParams(params);
    }

    private boolean showShareLyricGuide(final int slideVisibilityState, final int miniVisibilityState, float slideLyricBottomMargin) {
        // Returns true only when the guide is visible at the end. It returns false when the guide
        // is disabled in settings or was already marked as shown.
        if (QualitySettings.getInstance().isLyricGuideDisabled()) {
            return false;
        }
        if (!QualitySettings.getInstance().isShareLyricGuideShown()) {
            LyricData lyricData = LyricManager.getInstance().getLyricData();
            // Lyrics with exactly one row get no guide: a visible guide is hidden 300 ms later.
            // getHandler() is null while the view is not attached, and then the guide is left as
            // it is.
            if (lyricData != null && lyricData.getRows() != null && (1 == lyricData.getRows().length)) {
                if (shareLyricGuide != null && shareLyricGuide.getVisibility() == View.VISIBLE && getHandler() != null) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareLyricGuide.setVisibility(GONE);
                        }
                    }, 300);
                }
                return false;
            }

            // The stub is found only until its first inflate replaces it, so it is inflated once
            // and later calls reuse the stored guide view.
            ViewStub shareLyricGuideStub = (ViewStub) findViewById(R.id.share_lyric_guide);
            if (shareLyricGuideStub != null) {
                shareLyricGuide = shareLyricGuideStub.inflate();
            }
            if (shareLyricGuide != null) {
                LayoutParams layoutParams = (LayoutParams) shareLyricGuide.getLayoutParams();
                // The guide sits 0.015 above the lyric's bottom margin; for example, a margin of
                // 0.10 gives the guide 0.115.
                layoutParams.getPercentLayoutInfo().bottomMarginPercent = slideLyricBottomMargin + 0.015f;
                shareLyricGuide.setLayoutParams(layoutParams);

                // A visible mini lyric hides the guide. With a visible slide lyric, the guide is
                // shown when lyric data exists. Without lyric data, it is hidden only when the
                // slide lyric is gone and the fail panel is showing.
                if (miniVisibilityState == View.VISIBLE) {
                    shareLyricGuide.setVisibility(GONE);
                } else if (slideVisibilityState == VISIBLE) {
                    if (lyricData != null) {
                        if (shareLyricGuide.getVisibility() == GONE) {
                            shareLyricGuide.setVisibility(VISIBLE);
                        }
                    } else {//当歌词不存在时显示失败提示时，隐藏当前指导条
                        if (View.GONE == slideLyricView.getVisibility() && lyricFailLayout.getVisibility() == View.VISIBLE) {
                            shareLyricGuide.setVisibility(GONE);
                        }
                    }
                }

                // A new listener is set on every call and captures the latest states. A tap hides
                // the guide, re-lays the lyrics out in non-X mode and marks the guide as shown, so
                // later calls return false early.
                shareLyricGuide.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareLyricGuide.setVisibility(GONE);
                                updateLyricVisibility(slideVisibilityState, miniVisibilityState, false);
                                QualitySettings.getInstance().setShareLyricGuideShown(true);
                            }
                        }
                );
                return shareLyricGuide.getVisibility() == VISIBLE;
            }
        }
        return false;
    }

    public View getShareLyricGuide() {
        return shareLyricGuide;
    }

    public void updateImageCover() {
        // The full cover overlay is on only outside album mode in mode 1, and the PlayerUtils
        // views only outside album mode in other modes; in album mode both are off.
        boolean show = !isAlbumMode();
        boolean isXmode = PlayerConfig.defaultCoverMode == 1;
        photoSwitcher.setShowImageFullCover(show && isXmode);
        PlayerUtils.setViewsVisible(show && !isXmode);
    }

    public void setBackgroundsAndCover(Drawable newBackground, Drawable oldBackground, int imageCoverColor) {
        // Must run on the main thread. From API 16 setBackground is used; older versions use
        // setBackgroundDrawable.
        Preconditions.checkMainThread();
        photoSwitcher.setImageCoverColor(imageCoverColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundView.setBackground(newBackground);
            backgroundViewSecond.setBackground(oldBackground);
        } else {
            backgroundView.setBackgroundDrawable(newBackground);
            backgroundViewSecond.setBackgroundDrawable(oldBackground);
        }
    }

    public void setAlbumModeEventAreaVisible(boolean visible) {
        PlayerUtils.setViewsVisible(visible);
    }

    public void setSlideLyricFontColor(int fontColor) {
        slideLyricView.setFrontColor(ColorConfig.highlightColor);
        slideLyricView.invalidate();
    }

    public void setSlideMiniLyricFontColor(int fontColor) {
        miniLyricView.setFrontColor(ColorConfig.highlightColor);
    }

    public void setSlideLyricRowMargin(float rowMargin) {
        // The slide lyric takes integer sizes, so the float margin is truncated; the mini lyric
        // setter below keeps the float.
        slideLyricView.setCellMargin((int) rowMargin);
    }

    public void setSlideMiniLyricRowMargin(float rowMargin) {
        miniLyricView.setRowMargin(rowMargin);
    }

    public void setSlideLyricTextSize(float fontSize) {
        slideLyricView.setTextSize((int) fontSize);
    }

    public void setSlideMiniLyricTextSize(float fontSize) {
        // Only this mini-lyric setter checks for null.
        if (miniLyricView != null) {
            miniLyricView.setTextSize(fontSize);
        }
    }

    public boolean isSlideLyricReady() {
        return slideLyricView.isLyricLoaded();
    }

    public boolean isMiniLyricReady() {
        return miniLyricView.isLyricLoaded();
    }

    public void enableFullScreenLyric() {
        // Restores the row limit saved by disableFullScreenLyric; called before any disable, it
        // passes 0.
        slideLyricView.setMaxRows(maxRows);
        slideLyricView.setFullScreen(true);
    }

    public void disableFullScreenLyric(Context context) {
        // Saves the current limit before capping the rows at 8 for the normal view; the context
        // parameter is not used here.
        maxRows = slideLyricView.getMaxRows();
        slideLyricView.setMaxRows(8);
        slideLyricView.setFullScreen(false);
    }

    public void registerLyricManager() {
        // Adds both lyric views to the LyricManager singleton.
        LyricManager.getInstance().addView(miniLyricView);
        LyricManager.getInstance().addView(slideLyricView);
    }

    public void resetLyricViews() {
        // State is reset before the lyric is refreshed, so the refresh starts from a clean view.
        slideLyricView.resetState();
        slideLyricView.refreshLyric();
    }

    protected ViewPagerItemLayout() {
        super(null);
    }

    /** Inflated from player_panel_item_layout, the old player page's cover and lyric page. */
    public ViewPagerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        lyricSlideAnim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each cast assumes the layout declares that view type under the id; a missing id leaves
        // its field null.
        backgroundView = findViewById(R.id.player_panel_background);
        backgroundViewSecond = findViewById(R.id.player_panel_background_second);
        photoSwitcher = (PlayerImageLayout) findViewById(R.id.player_panel_photo_switcher);
        slideLyricView = (KGNewLyricView) findViewById(R.id.player_panel_slide_lyric);
        gestureView = (PlayerGestureView) findViewById(R.id.player_panel_gesture);
        gestureViewGroup = (PlayerGestureView) findViewById(R.id.player_panel_mini_lyric_group);
        miniLyricView = (PlayerMiniLyricView) findViewById(R.id.player_panel_mini_lyric);
        lyricFailLayout = (LyricFailLayout) findViewById(R.id.player_panel_lyric_fail);
        doubleClickView = (DoubleClickView) findViewById(R.id.player_panel_double_click);
    }

    public void showLyricFail() {
        lyricFailLayout.setVisibility(View.VISIBLE);
    }

    public void hideLyricFail() {
        lyricFailLayout.setVisibility(View.GONE);
    }

    //得到歌词显示的view，
    public View getLyricView() {
        // isShown also checks the ancestors' visibility. The slide lyric wins if shown, then the
        // mini lyric, and the slide lyric is the fallback when neither is shown.
        if (slideLyricView.isShown()) {
            return slideLyricView;
        } else if (miniLyricView.isShown()) {
            return miniLyricView;
        }
        return slideLyricView;
    }

    public int[] getSlideLyricViewPos() {
        // Returns {top y in window, height} of the slide lyric.
        int[] slideLyricViewPos = new int[2];
        slideLyricView.getLocationInWindow(slideLyricViewPos);
        return new int[]{slideLyricViewPos[1], slideLyricView.getHeight()};
    }

    public View getSlideLyricView() {
        return slideLyricView;
    }

    public View getMiniLyricView() {
        return miniLyricView;
    }

    public View getMiniLyricViewGroup() {
        return gestureViewGroup;
    }

    public void setLyricDataLoadListener(NewLyricView.OnLyricDataLoadListener lyricDataLoadListener) {
        slideLyricView.setOnLyricDataLoadListener(lyricDataLoadListener);
    }

    public void setMiniLyricProgress(float percent, boolean isReady) {
        miniLyricView.setProgress(percent, isReady);
    }

    public void setLyricHeadererMessage(LyricHeaderMessage headererMessage) {
        slideLyricView.setHeaderMessage(headererMessage);
    }

    public void setLyricHeaderClickListener(EventLyricView.OnHeaderClickListener lyricHeaderMessageClickListener) {
        slideLyricView.setLyricHeaderMessageClickListener(lyricHeaderMessageClickListener);
    }

    public void setLyricHeaderMessageVisible(boolean visible) {
        slideLyricView.setHeaderMessageVisible(visible);
    }

    public int getSlideLyricViewHeight() {
        return slideLyricView.getSurHeight();
    }

    public List<LyricVersion> getLyricCanUseType() {
        return slideLyricView.getCanUseType();
    }

    public void setLyricLanguage(LyricVersion language) {
        slideLyricView.setLanguage(language);
        // Only when playback is not running, the view is re-synced 100 ms later to its own stored
        // playing time, so the new language is placed at that time without waiting for playback.
        if (!PlaybackServiceUtil.isPlaying()) {
            slideLyricView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideLyricView.syncPlayingTime(slideLyricView.getmPlayingTime());
                }
            }, 100);
        }
    }

    public void setLongClickCallBack(LyricView.LongClickCallBack longClickCallBack) {
        // The same callback is stored and passed to both lyric views.
        this.longClickCallBack = longClickCallBack;
        slideLyricView.setLongClickCallBack(longClickCallBack);
        miniLyricView.setLongClickCallBack(longClickCallBack);
    }

    public LyricView.LongClickCallBack getLongClickCallBack() {
        return longClickCallBack;
    }
}
