/*
 * Hosts the player's menu panel: a ViewPager of pages built from MenuItem2 providers with a page
 * indicator, a volume row, a song source block, close and volume-boost buttons, and a blurred
 * backdrop. setMenuItems copies items into topMenuItems, the list the adapter reads, and rebuilds
 * the pages. updateSongSource fills the song source block, either directly or one second later
 * through setSongSourceInfo. The block can grow in through animateSourceHeight, which reuses one
 * heightAnimator. Clicks on the blank space and the volume icon are handled here, while the other
 * buttons report to a listener the caller supplies.
 */
package com.zaltatro.android.app.player.domain.menu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.player.cover.SongSourceHelper;
import com.zaltatro.android.app.startguide.indicator.CirclePageIndicator;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.tool.ToolColors;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.widget.blur.BlurringView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器菜单容器
 */
public class ScrollMenu extends LinearLayout {

    /**
     * Each menu page's factory; the adapter calls createView whenever the pager instantiates that
     * page.
     */
    public interface ItemViewProvider {
        View createView();
    }

    public interface MenuCollapseListener {
        void onCollapse();
    }

    public interface MenuHideListener {
        void onHide(boolean byPanningDown);
    }

    public ImageView volumeIcon;
    public KGSeekBar volumeSeeker;
    public ImageView oneKeyIncreaseDisable;
    protected ViewPager itemPager;
    protected View spaceView;
    private View oneKeyIncreaseContainer;
    private MenuAdapter adapter;
    private CirclePageIndicator pageIndicator;
    private View volumeOpts;
    private View dialogClose;
    private RelativeLayout menuGroup;
    private BlurringView blurringView;

    private MenuHideListener hideListener;
    /**
     * Decides whether a tap on the blank space goes through hide or straight to the hide listener.
     */
    private boolean canHide = true;
    /**
     * hide reads this flag to choose its path and clears it on the animating path.
     */
    private boolean animating = false;
    /**
     * 是否是作为Layer加载 调用setLayerMode(true)
     */
    protected boolean layerMode = false;

    private TextView songSourceTitle = null;
    private TextView songSourceContent = null;
    private View songSourceInfo = null;
    private ImageButton musicPkgButton = null;
    private View sourceContent = null;
    private ImageView logo = null;

    /**
     * Handed once to the adapter, so it is changed in place rather than replaced; the capacity of
     * three only sets the starting size.
     */
    private List<MenuItem2> topMenuItems = new ArrayList<MenuItem2>(3);

    private static final MenuCollapseListener collapseListener = null;

    public ScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Every child is looked up before initAdapter, whose updateSongSource call needs the source
     * views already found; volumeSeeker.init runs right after its lookup, before any listener is
     * set.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.player_fragment_menu_dash, this);
        setBackgroundDrawable(null);

        itemPager = (ViewPager) findViewById(R.id.player_menu_items);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.player_menu_tabstrip);
        spaceView = findViewById(R.id.player_menu_space);
        volumeOpts = findViewById(R.id.player_menu_volume_opts);
        volumeIcon = (ImageView) findViewById(R.id.player_menu_volume_icon);
        menuGroup = (RelativeLayout) findViewById(R.id.player_menu_group);
        dialogClose = findViewById(R.id.player_menu_dialog_close);
        blurringView = (BlurringView) findViewById(R.id.player_menu_blurring_view);
        songSourceInfo = findViewById(R.id.ll_song_source_info);
        songSourceTitle = (TextView) findViewById(R.id.tv_song_source_title);
        songSourceContent = (TextView) findViewById(R.id.tv_song_source_ctn);
        musicPkgButton = (ImageButton) findViewById(R.id.btn_music_pkg);
        sourceContent = findViewById(R.id.ll_source_ctn);
        logo = (ImageView) findViewById(R.id.iv_logo);
        volumeSeeker = (KGSeekBar) findViewById(R.id.player_menu_volume_seeker);
        volumeSeeker.init();
        oneKeyIncreaseDisable = (ImageView) findViewById(R.id.player_menu_volume_onekeyincrease_disable);
        oneKeyIncreaseContainer = findViewById(R.id.viper_btn_onekey_increase_volumn_container);

        spaceView.setOnClickListener(volumeClickListener);
        volumeIcon.setOnClickListener(volumeClickListener);

        initAdapter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The source info is measured again at this layout's exact width with unbounded height, so
        // it reports the full height its content needs.
        measureSourceInfo(MeasureSpec.getSize(widthMeasureSpec));
    }

    public void setSongSourceInfo(final SongSourceHelper.SourceInfo songSourceInfo) {
        if (songSourceInfo == null) {
            return;
        }
        // Posted one second later on this view's queue, with animation requested; a null info
        // returns before anything is posted.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSongSource(songSourceInfo.getTitle(), songSourceInfo.getContent(),
                        songSourceInfo.isButtonVisible(), songSourceInfo.getLogoRes(), true, songSourceInfo.getMusicPkg());
            }
        }, 1000);
    }

    /**
     * An empty text hides its TextView and clears it, the package button is hidden here, and the
     * logo shows only when res is not null. The inner content block is hidden when no text, button
     * or logo is left, and shown when something is visible and it was hidden before.
     */
    public void updateSongSource(String title, String text, boolean btnVisible, Integer res, boolean needAnim, String musicPkg) {
        boolean titleEmpty = TextUtils.isEmpty(title);
        // counts hidden parts; two or more hide the whole source info
        int titleGone = 0;
        titleGone = titleEmpty ? (titleGone + 1) : titleGone;
        boolean contentEmpty = TextUtils.isEmpty(text);

        if (titleEmpty) {
            songSourceTitle.setVisibility(View.GONE);
            songSourceTitle.setText(null);
        } else {
            songSourceTitle.setVisibility(View.VISIBLE);
            songSourceTitle.setText(title);
        }
        if (contentEmpty) {
            songSourceContent.setVisibility(View.GONE);
            songSourceContent.setText(null);
        } else {
            songSourceContent.setVisibility(View.VISIBLE);
            songSourceContent.setText(text);
        }
        musicPkgButton.setVisibility(View.GONE);
        if (res == null) {
            logo.setVisibility(View.GONE);
        } else {
            logo.setVisibility(View.VISIBLE);
            logo.setImageResource(res);
        }
        // musicPkgButton was just set GONE, so this test depends only on the content text and the
        // logo.
        if (songSourceContent.getVisibility() != View.VISIBLE &&
                musicPkgButton.getVisibility() != View.VISIBLE && logo.getVisibility() != View.VISIBLE) {
            if (sourceContent.getVisibility() != View.GONE) {
                sourceContent.setVisibility(View.GONE);
            }
            titleGone = (titleGone + 1);
            requestLayout();

        } else if (sourceContent.getVisibility() != View.VISIBLE) {
            sourceContent.setVisibility(View.VISIBLE);
            if (needAnim) {
                animateSourceHeight();
            } else {
                requestLayout();
            }
        } else {
            requestLayout();
        }
        // E.g. an empty title with empty text and a null res brings the counter to 2, so the whole
        // info is gone; a title with nothing else gives 1 and keeps the info showing only the
        // title.
        songSourceInfo.setVisibility(titleGone >= 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs only while the content block is visible and has layout params. The target is the larger
     * of the block's measured height and, if it is visible, the button's. The animator's 0-to-1
     * value scales the target: at 0.5 with a target of 120 px, the height is 60 px.
     */
    public void animateSourceHeight() {
        if (sourceContent != null && sourceContent.getVisibility() == View.VISIBLE) {
            // Measured fresh so the target reflects the current texts, using the width from the
            // last measure pass.
            measureSourceInfo(getMeasuredWidth());
            final ViewGroup.LayoutParams params = sourceContent.getLayoutParams();
            if (params != null) {
                int targetTempH = 0;
                targetTempH = musicPkgButton.getVisibility() == View.VISIBLE ? musicPkgButton.getMeasuredHeight() : targetTempH;
                targetTempH = Math.max(sourceContent.getMeasuredHeight(), targetTempH);
                final int targetHeight = targetTempH;
                // One animator is kept: a running one is cancelled and stripped of its listeners
                // first, so old callbacks cannot set the height after the new ones are added.
                ValueAnimator heightAnimator = this.heightAnimator;
                if (heightAnimator == null) {
                    this.heightAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                } else {
                    heightAnimator.cancel();
                    heightAnimator.removeAllUpdateListeners();
                    heightAnimator.removeAllListeners();
                }
                this.heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int height = (int) (targetHeight * (float) animation.getAnimatedValue());
                        params.height = height;
                        sourceContent.setLayoutParams(params);
                        requestLayout();
                    }
                });
                this.heightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel and end both set the exact target, so the block always finishes
                        // at full height, even when cut off midway.
                        params.height = targetHeight;
                        sourceContent.setLayoutParams(params);
                        requestLayout();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        params.height = targetHeight;
                        sourceContent.setLayoutParams(params);
                        requestLayout();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                this.heightAnimator.setDuration(200);
                this.heightAnimator.start();
            }
        }
    }

    /**
     * 设置页改变监听者
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageIndicator.setOnPageChangeListener(listener);
    }

    /**
     * Exact width with unspecified height lets the source info report the height its content needs
     * rather than one the parent limits.
     */
    public void measureSourceInfo(int width) {
        songSourceInfo.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /**
     * 设置菜单底部按钮监听者
     */
    public void setMenuBtnClickListener(OnClickListener listener) {
        // All three buttons share one listener, which must tell them apart by view id.
        oneKeyIncreaseDisable.setOnClickListener(listener);
        oneKeyIncreaseContainer.setOnClickListener(listener);
        dialogClose.setOnClickListener(listener);
    }

    public void setmVolumeSeekerListener(SeekBar.OnSeekBarChangeListener listener) {
        volumeSeeker.setOnSeekBarChangeListener(listener);
    }

    private void initAdapter() {
        adapter = new MenuAdapter(topMenuItems);
        itemPager.setAdapter(adapter);
        pageIndicator.setViewPager(itemPager);

        pageIndicator.setSeledColor(0xffffffff);
        pageIndicator.setDftColor(getResources().getColor(R.color.player_menu_gray));
        pageIndicator.setSnap(true);
        // All-null data hides the title, text, button and logo, which brings the counter to 2, so
        // the source info starts out gone.
        updateSongSource(null, null, false, null, false, null);
    }

    public View getMenuGroup() {
        return menuGroup;
    }

    public void setMenuItems(List<MenuItem2> items) {
        // A null list is ignored and keeps the current pages, while an empty list clears them.
        if (items == null) {
            return;
        }

        // Copied into the adapter's own list rather than replacing it, so the adapter keeps the
        // same reference.
        topMenuItems.clear();
        topMenuItems.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /** Rebuilds the pages after their items changed. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToPage(int page, boolean smoothScroll) {
        itemPager.setCurrentItem(page, smoothScroll);
    }

    /**
     * Returns the live list; after changing it, call refresh so the pager follows.
     */
    public List<MenuItem2> getTopMenuItems() {
        return topMenuItems;
    }

    public void setLayerMode(boolean isLayer) {
        layerMode = isLayer;
    }

    /**
     * The overlay is set to ToolColors.colorSlate, and the blur is redrawn at once and again after
     * 500 ms.
     */
    public void setPanelBackground(int color) {
        blurringView.setOverlayColor(ToolColors.colorSlate);
        blurringView.postDelayed(new Runnable() {
            @Override
            public void run() {
                blurringView.invalidate();
            }
        }, 500);
        blurringView.invalidate();
    }

    public void setBlurView(View view) {
        blurringView.setBlurredView(view);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setHideListener(MenuHideListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * With animating false, the only effect is telling the hide listener, and only while the menu
     * is visible; nothing here hides the view itself. With animating true, the flag is cleared,
     * the listener hears only hides that did not come from panning down, and the source content is
     * set GONE.
     */
    public void hide(boolean byPanningDown, boolean anim) {
        if (!isAnimating()) {
            if (getVisibility() == VISIBLE && hideListener != null) {
                hideListener.onHide(byPanningDown);
            }
            return;
        }

        animating = false;
        if (!byPanningDown && hideListener != null) {
            hideListener.onHide(byPanningDown);
        }
        if (collapseListener != null) {
            collapseListener.onCollapse();
        }

        if (sourceContent != null) {
            sourceContent.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches always reach the pager and the buttons inside.
        return false;
    }

    /**
     * Handles only the blank space and the volume icon. A tap on the space hides the menu, or,
     * when canHide is false, only tells the hide listener it was a panning hide.
     */
    private View.OnClickListener volumeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.player_menu_space) {
                if (canHide) {
                    hide(true, true);
                } else {
                    if (hideListener != null) {
                        hideListener.onHide(true);
                    }
                }
            } else if (id == R.id.player_menu_volume_icon) {
                // With a DLNA device connected, the level is the device's volume (getDlnaVolume and
                // setDlnaVolume). Otherwise the display volume is used.
                int size = PlaybackServiceUtil.isDlnaConnected() ? PlaybackServiceUtil.getDlnaVolume() : DisplayUtils.getMusicVolume(getContext());
                // Works as a mute toggle: at zero, the saved level is restored to the seek bar and
                // the output; otherwise the seek bar's progress is saved and both are set to zero.
                // E.g. progress 7 is saved and output muted, and the next tap reads 0 and restores
                // 7.
                boolean isVolZero = size == 0;
                if (isVolZero) {
                    int saveSize = SettingPreferences.getInstance().getVolumeSavedSize();
                    volumeSeeker.setProgress(saveSize);
                    if (PlaybackServiceUtil.isDlnaConnected())
                        PlaybackServiceUtil.setDlnaVolume(saveSize);
                    else
                        AudioPlaybackUtils.setVolume(saveSize);
                } else {
                    //先保存
                    SettingPreferences.getInstance().setVolumeSavedSize(volumeSeeker.getProgress());
                    if (PlaybackServiceUtil.isDlnaConnected())
                        PlaybackServiceUtil.setDlnaVolume(0);
                    else
                        AudioPlaybackUtils.setVolume(0);
                    volumeSeeker.setProgress(0);
                }
            }
        }
    };
    /**
     * Created by animateSourceHeight on first use and reused on every later call.
     */
    private ValueAnimator heightAnimator = null;
}
