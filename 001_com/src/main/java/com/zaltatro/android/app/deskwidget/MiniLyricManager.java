/*
 * Runs a floating lyric overlay that the user can drag up and down. The constructor seeds the
 * color preferences, builds the window parameters and inflates the views; showLyric and
 * addLyricView put the window on screen, while dismiss and closeLyric take it off. Most user
 * choices flow one way: a tap or seek-bar change updates the FixLineLyricView at once and is
 * written to the preference singletons, which later setup and show paths read back. One Handler
 * carries the timed work: it hides the controls 3 s after the last touch and debounces
 * previous/next taps. Locking swaps the window flags so touches pass through, then reports the new
 * state by broadcast or by an ongoing notification.
 */
package com.zaltatro.android.app.deskwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.deskwidget.floatball.DesktopLyricFloatDialogView;
import com.zaltatro.android.app.deskwidget.floatball.FloatVideoDialogView;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.lyric.utils.LyricLogger;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric4.BaseLyricView;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.channel.NotificationChannelUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manager for the floating desktop lyric overlay.
 *
 * <p>
 *  This class owns the full lifecycle of the mini-lyric window:
 *  <ul>
 *    <li>Creating and configuring the {@link WindowManager} and its {@link WindowManager.LayoutParams}
 *    <li>Inflating all child views (lyric body, color-picker panel, size/transparency panel, playback controls)
 *    <li>Handling touch interactions: vertical dragging, tap routing, and seek-bar dragging
 *    <li>Persisting user preferences (text size, color scheme, transparency) via {@link AudioSettingsPreferences}
 *        and {@link SettingPreferences}
 *    <li>Driving the lyric view ({@link FixLineLyricView}) with the appropriate text size, color, and language
 *    <li>Broadcasting lock state changes or posting a lock notification
 *  </ul>
 *
 *  Call {@link #showLyric()} to add the window on screen,
 *  {@link #dismiss()} to remove it,
 *  {@link #setLocked(boolean, boolean)} to lock/unlock the lyric,
 *  {@link #switchLockState()} to flip the lock state,
 *  {@link #toggleLyric(boolean)} to show or close on demand,
 *  {@link #refreshDefaultMessage()} to refresh the waiting prompt text,
 *  {@link #onConfigChanged()} to re-layout after a screen orientation change,
 *  {@link #toggleLock()} to show the lyric download failure message,
 *  {@link #updatePlayPauseIcon()} to sync the play/pause icon with the current player state,
 *  {@link #enlargeText()} / {@link #shrinkText()} to adjust the text scale,
 *  and {@link #refreshSingleLine()} to switch between single and double-line display.
 * </p>
 *
 * <b>Translation:</b>
 * <p>
 * 负责桌面浮动歌词悬浮窗的完整生命周期：
 * <ul>
 *   <li>创建并配置 {@link WindowManager} 和对应的 {@link WindowManager.LayoutParams}</li>
 *   <li>填充所有子视图（歌词主体、取色面板、尺寸/透明度面板、播放控件）</li>
 *   <li>处理触摸交互：上下拖动、点击事件分发、进度条拖动</li>
 *   <li>通过 {@link AudioSettingsPreferences} 和 {@link SettingPreferences} 持久化用户偏好（字号、取色、透明度）</li>
 *   <li>驱动歌词视图（{@link FixLineLyricView}）设置合适的字号、颜色与翻译语言</li>
 *   <li>锁定状态变化时发送广播或推送本地通知</li>
 * </ul>
 *
 * 调用 {@link #showLyric()} 显示悬浮窗，{@link #dismiss()} 销毁；
 * {@link #setLocked(boolean, boolean)} 锁定/解锁歌词；
 * {@link #switchLockState()} 切换锁定状态；
 * {@link #toggleLyric(boolean)} 按需显示或关闭；
 * {@link #refreshDefaultMessage()} 刷新等待提示文本；
 * {@link #onConfigChanged()} 在屏幕方向变化后重新排版；
 * {@link #toggleLock()} 显示歌词下载失败提示；
 * {@link #updatePlayPauseIcon()} 同步播放/暂停按钮图标；
 * {@link #enlargeText()}/{@link #shrinkText()} 调整字号缩放；
 * {@link #refreshSingleLine()} 切换单行/双行显示。
 * </p>
 */
public class MiniLyricManager implements View.OnClickListener, ColorPickAdapter.ColorPickListener {

    private Context context;
    private WindowManager windowManager;
    private NotificationManager notificationManager;
    /**
     * Single parameter object shared by every window update: because gravity is
     * TOP|CENTER_HORIZONTAL, y is the pixel offset from the top edge. The drag, lock, rotation and
     * show paths all edit it in place before calling addView or updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    /** Root container holding the lyric content (move + visibility target). */
    private View lyricContainerView;
    /**
     * Strip with the previous, play/pause, next, lock and settings buttons; showLyricControls
     * shows it and hideLyricControls hides it.
     */
    private View controlPanelView;
    /**
     * Panel for text size, single/double line, transparency and colors; toggleSettingPanel opens
     * and closes it, and hideControls and setLocked always close it.
     */
    private View sizeColorPanelView;
    private TextView enlargeButton;
    private TextView shrinkButton;
    private TextView singleLineButton;
    private SeekBar alphaSeekBar;
    /**
     * Gradient bar whose picked color becomes the highlight (sung) color; seeded from
     * playedColors.
     */
    private ColorSeekBar playedSeekBar;
    /**
     * Gradient bar whose picked color becomes the normal text color and the default-message color;
     * seeded from unplayedColors.
     */
    private ColorSeekBar unplayedSeekBar;
    /**
     * Badge on the settings toggle, visible until the preference records that the setting tips
     * were seen.
     */
    private View settingNewBadge;
    private ImageView toggleIcon;
    /**
     * Spacer below the lyric; adjustLyricY adds its height, together with the control panel's,
     * back to y when the controls collapse at the bottom of the screen.
     */
    private View bottomSpaceView;
    private LyricClickContentLayout lyricRootLayout;
    private View lyricLayout;
    private View lyricTitleView;
    private View lyricContentView;
    private View clickContentView;
    private FixLineLyricView lyricView;
    private View settingToggleLayout;
    private KGTransImageButton settingToggleButton;
    /** True after the lyric window has been added to the WindowManager. */
    private boolean lyricViewAdded = false;
    /**
     * Top-rounded translucent background of the tap area; applyDragState swaps it for a
     * transparent color and clearDragState puts it back.
     */
    private GradientDrawable clickContentBackground;
    private GradientDrawable controlPanelBackground;
    private GradientDrawable sizeColorPanelBackground;
    //拖动的图标
    private Drawable thumbPressed;
    private Drawable thumbNormal;
    private TextView autoColorView;
    private TextView manualColorView;
    private View autoColorArea;
    private View manualColorArea;
    private RecyclerView colorPickRecycler;
    private ColorPickAdapter colorPickAdapter;
    private int[] frontColorValues;
    private int screenDpi;
    /**
     * Pixel value of 35 dp. When the window's y is at or above this line, the collapsed title is
     * removed (GONE) instead of kept as an invisible spacer; at density 3 the line is 105 px.
     */
    private int collapseThresholdY = 0;
    /**
     * Pixel value of 10 dp, used for every rounded corner built in this class.
     */
    private int cornerRadiusPx = 0;
    /**
     * Raw screen Y of the previous move event; each ACTION_MOVE shifts the window by the
     * difference from it.
     */
    private float lastRawY;
    /**
     * Raw screen Y at ACTION_DOWN; only the total distance from this point decides whether a drag
     * has started.
     */
    private float downRawY;
    /**
     * System touch slop in pixels; movement below it still counts as a tap.
     */
    private int touchSlop;
    /**
     * True while a panel seek bar is being dragged; onClickContent ignores taps while it is set,
     * so a seek drag does not also toggle the controls.
     */
    private boolean seekBarDragging = false;
    /**
     * Stays 0 until the finger has moved past touchSlop, then is 1 for the rest of the gesture,
     * marking it as a window drag.
     */
    private int touchState = 0;

    /**
     * Last text size and row margin converted to pixels by applyTextSize.
     */
    private float textSizePx;
    private float rowMarginPx;
    /** Whether the desktop lyric is locked (no touch interaction). */
    private boolean locked = false;
    /** Last known Y coordinate of the window (restored from {@link AudioSettingsPreferences}). */
    private int savedWindowY = 0;

    /**
     * Counters of next and previous taps; a delayed handler message acts only if it still carries
     * the latest value.
     */
    private int nextSeq = 0;
    private int prevSeq = 0;
    /**
     * Objects used only as monitors while the counters above are incremented.
     */
    private byte[] nextLock = new byte[0];
    private byte[] prevLock = new byte[0];

    /**
     * Optional text color for the lock notification; while null, the notification layout keeps its
     * own colors.
     */
    private Integer titleColor = null;
    private final String sampleText;

    //前取色滚动条N=6
    private int[] playedColors ={
            Color.parseColor("#FF4092FF"),
            Color.parseColor("#FFBA65FF"),
            Color.parseColor("#FFFF4242"),
            Color.parseColor("#FFF8FF3E"),
            Color.parseColor("#FF31FF63"),
            Color.parseColor("#FF00D8FF")
    };
    //后取色滚动条N=7
    private int[] unplayedColors ={
            Color.parseColor("#FFFFFFFF"),
            Color.parseColor("#FF66A0F0"),
            Color.parseColor("#FFBC70FA"),
            Color.parseColor("#FFFA6161"),
            Color.parseColor("#FFFBF36D"),
            Color.parseColor("#FF71F897"),
            Color.parseColor("#FF73F2F3")
    };

    //快捷取色N=10
    private ColorPickItem[] colorSchemes= {
        new ColorPickItem(Color.parseColor("#FF00D8FD"), Color.parseColor("#FF71F7A9"), 100, 85),//blue, green
        new ColorPickItem(Color.parseColor("#FFC85DEB"),Color.parseColor("#FFFBCF63"), 23, 59),//violet, yellow
        new ColorPickItem(Color.parseColor("#FFFFEC3E"),Color.parseColor("#FFBBF87C"), 57, 69),//yellow, green
        new ColorPickItem(Color.parseColor("#FFFF6C3E"),Color.parseColor("#FFA6F881"), 46, 74),//red, green
        new ColorPickItem(Color.parseColor("#FF02F86F"),Color.parseColor("#FFFBEC6B"), 84, 62),//green, yellow
        new ColorPickItem(Color.parseColor("#FFE84296"),Color.parseColor("#FFFBAA61"), 33, 54),//pink, orange
        new ColorPickItem(Color.parseColor("#FFFF6F18"),Color.parseColor("#FFFBDB66"), 46, 61),//orange, yellow
        new ColorPickItem(Color.parseColor("#FF00ECA7"),Color.parseColor("#FFFBA161"), 89, 56),//green, orange
        new ColorPickItem(Color.parseColor("#FF9E70FF"),Color.parseColor("#FFF46170"), 15, 45),//violet, red
        new ColorPickItem(Color.parseColor("#FFF3426E"),Color.parseColor("#FFAAD1F7"), 34, 7),//red, blue
    };



    /**
     * Sees every touch on the root layout before it is dispatched and drives the 3 s auto-hide
     * timer; it always returns true, so it never blocks a touch.
     */
    private LyricClickContentLayout.TouchEventListener touchDispatchListener = new LyricClickContentLayout.TouchEventListener() {

        @Override
        public boolean shouldDispatchTouch(MotionEvent event) {

            // Any touch cancels the pending auto-hide, so the controls stay up while the user
            // interacts.
            handler.removeMessages(1);

            // ACTION_OUTSIDE arrives because the unlocked window sets FLAG_WATCH_OUTSIDE_TOUCH, so
            // a touch elsewhere on screen hides the controls at once.
            if(event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                // 确保隐藏

                if (isLyricVisible()) hideControls();

            }
            else {
                // 延时隐藏歌词控制
                handler.sendEmptyMessageDelayed(1, 3000L);
            }

            return true;
        }

        @Override
        public void onConfigChanged(Configuration newConfig) {

            // Only a window that is on screen is resized. The new width is again the shorter
            // screen side minus margins, so it fits both orientations.
            if (lyricContainerView != null && lyricContainerView.isShown()) {
                layoutParams.width = getScreenWidthPx();
                windowManager.updateViewLayout(lyricContainerView, layoutParams);
            }
        }
    };

    // 歌词触摸监控
    private final View.OnTouchListener clickTouchListener = new View.OnTouchListener() {

        // Turns vertical finger movement on the tap area into window movement, and decides whether
        // the gesture ends as a click or as a drag.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(locked) {
                //锁定状态,不允许拖动
                return false;
            }
            switch (event.getAction()) {

                // DOWN returns false so the view still receives the gesture and can produce a
                // click if no drag follows.
                case MotionEvent.ACTION_DOWN:
                    lastRawY = event.getRawY();
                    downRawY = event.getRawY();
                    touchState = 0;

                    return false;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // The position is saved on every release, even when no drag happened, so the
                    // preference always matches savedWindowY.
                    AudioSettingsPreferences.getInstance().setDesktopLyricLocation(savedWindowY);
                    // A title left INVISIBLE (still taking space) is removed once the window has
                    // been dragged up into the top band, the same choice hideLyricControls makes
                    // there.
                    if(layoutParams.y <= collapseThresholdY&&lyricTitleView.getVisibility() == View.INVISIBLE && lyricTitleView.getVisibility() != View.GONE) {
                        lyricTitleView.setVisibility(View.GONE);
                    }
                    // Returning true after a drag consumes the release, which stops the view's
                    // click handling, so a drag never counts as a tap on the lyric.
                    if (touchState == 1) {
                        touchState = 0;
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    float moveRawY = event.getRawY();
                    float movedDistance = Math.abs(moveRawY - downRawY);

                    // A drag starts only once the total distance from DOWN reaches the touch slop;
                    // with a 24 px slop, a 10 px wobble stays a tap.
                    if (touchState == 0 && movedDistance >= touchSlop) {
                        touchState = 1;
                    }

                    if (touchState == 1) {
                        // The offset is the change since the previous move event, not since DOWN,
                        // so each event moves the window by the finger's latest step;
                        // moveLyricWindow clamps the result.
                        int offset = (int) (moveRawY - lastRawY);
                        moveLyricWindow(offset);
                        // The clamped position is remembered so that releases, taps and later
                        // shows restore it.
                        savedWindowY = layoutParams.y;
                        lastRawY = moveRawY;
                        return true;
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * The order of steps matters: the corner radius must exist before the backgrounds are built,
     * the backgrounds before the views that use them are inflated, and the color preferences must
     * be seeded before the lyric view reads them. The saved lock state is read last; showLyric
     * applies it to the window.
     */
    public MiniLyricManager(Context context) {
        sampleText = "SOME_SAMPLE_TEXT";
        this.context = context;
        collapseThresholdY = DisplayUtils.dpToPx(this.context,35);
        cornerRadiusPx = DisplayUtils.dpToPx(this.context,10);

        initBackgrounds();
        initColors();

        initWindow();
        setupView();

        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        screenDpi = DisplayUtils.getScreenDpi(this.context);

        // 获取锁定状态
        locked = AudioSettingsPreferences.getInstance().isDesktopLyricLock();
    }
    // 常用背景初始化
    private void initBackgrounds() {
        // Tap-area background: the radii pairs run top-left, top-right, bottom-right, bottom-left,
        // so only the top corners are rounded.
        clickContentBackground = new GradientDrawable();
        clickContentBackground.setCornerRadii(new float[]{cornerRadiusPx,cornerRadiusPx,cornerRadiusPx,cornerRadiusPx,0,0,0,0});
        clickContentBackground.setColor(Color.parseColor("#b2000000"));

        controlPanelBackground = new GradientDrawable();
        // The control panel and the size panel are rounded only at their bottom corners.
        controlPanelBackground.setCornerRadii(new float[]{0,0,0,0,cornerRadiusPx,cornerRadiusPx,cornerRadiusPx,cornerRadiusPx});
        controlPanelBackground.setColor(Color.parseColor("#b2000000"));

        sizeColorPanelBackground = new GradientDrawable();
        sizeColorPanelBackground.setCornerRadii(new float[]{0,0,0,0,cornerRadiusPx,cornerRadiusPx,cornerRadiusPx,cornerRadiusPx});
        sizeColorPanelBackground.setColor(Color.parseColor("#cc000000"));

        // Thumb drawables are created once; the transparency seek bar swaps them in when a drag
        // starts and stops.
        thumbPressed = context.getResources().getDrawable(R.drawable.minilyric_seekbar_thumb_pressed);
        thumbNormal = context.getResources().getDrawable(R.drawable.minilyric_seekbar_thumb_normal);
    }

    /**
     * 初始化窗口
     */
    private void initWindow(){

            // Builds the overlay parameters. y starts from savedWindowY, which is still 0 here; it
            // is replaced from preferences before the window is added.
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // WindowTypeUtils chooses the overlay window type for the running platform.
            layoutParams.type = WindowTypeUtils.getWindowType();
            layoutParams.format = PixelFormat.TRANSPARENT;
            // Unlocked flags: outside touches are reported as ACTION_OUTSIDE, touches outside the
            // window reach other apps, and the window never takes key focus. setLocked swaps these
            // flags.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
            // Width uses the shorter screen side, so the window has the same width in portrait and
            // landscape.
            layoutParams.width = getScreenWidthPx();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.y = savedWindowY;

    }

    private int getScreenWidthPx() {
        // Shorter screen side minus 16 dp on each side; a 1080 x 2340 px screen at density 3 gives
        // 1080 - 2 * 48 = 984 px.
        return Math.min(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context)) - (DisplayUtils.dpToPx(context, 16) * 2);
    }

    /**
     * 初始化取色
     */
    private void initColors(){
        // Loads the front color values. When neither the new highlight preference nor the new text
        // color preference is stored (both read back as -1), it stores the first entry of
        // colorSchemes as the selected scheme, with its colors and seek-bar positions.
        logDebug("mini lyric initColors");
        frontColorValues = context.getResources().getIntArray(R.array.mini_lyric_front_color_value);
        //初始颜色背景色 -1和前景色-1
        if(AudioSettingsPreferences.getInstance().getLyticDeskBackgroundColorNew(-1) == -1
                && AudioSettingsPreferences.getInstance().getLyticDeskFrontColorNew(-1) == -1) {
            AudioSettingsPreferences.getInstance().setLyricDeskColorSelectedPosition(0);

            AudioSettingsPreferences.getInstance().setLyticDeskFrontColorNew(colorSchemes[0].highlightColor());

            AudioSettingsPreferences.getInstance().setLyricDeskColorFrontSeekPosition(colorSchemes[0].playedProgress());

            AudioSettingsPreferences.getInstance().setLyticDeskBackgroundColorNew(colorSchemes[0].textColor());

            AudioSettingsPreferences.getInstance().setLyricDeskColorBackgroundSeekPosition(colorSchemes[0].unplayedProgress());
        }
    }

    /**
     * Returns the stored text color. Only when none is stored does it derive one from the given
     * highlight color through a fixed pairing table.
     */
    private int resolveTextColor(int fallback) {
        int saved = AudioSettingsPreferences.getInstance().getLyticDeskBackgroundColorNew(-1);
        if(saved == -1) {
            switch(fallback) {
                case -16721665:
                    return -7999569;
                case -39343:
                    return -5250167;
                case -3058177:
                    return -210296;
                case -39546:
                    return -5791001;
                case -625664:
                    return -1668630;
                case -12326049:
                    return -1054333;
                case -6528513:
                    return -1405265;
                case -5807:
                    return -5510484;
                case -16713559:
                    return -1334896;
                case -60765:
                    return -8338705;
                default:
                    // Highlight values that are not in the table get unplayedColors[0].
                    return unplayedColors[0];
            }
        } else {
            return saved;
        }
    }

    /**
     * Prefers the newer highlight preference; otherwise it reads the older one, which defaults to
     * playedColors[0].
     */
    private int getHighlightColor() {
        int saved = AudioSettingsPreferences.getInstance().getLyticDeskFrontColorNew(-1);
        if(saved == -1) {
            return AudioSettingsPreferences.getInstance().getLyticDeskFrontColor(playedColors[0]);
        } else {
            return saved;
        }
    }

    /**
     * Linear search that compares by reference (==), so it matches only the same constant
     * instance.
     */
    private boolean containsLanguage(List<LyricVersion> languages, LyricVersion language) {
        for (LyricVersion item : languages) {
            if (item == language) {
                return true;
            }
        }
        return false;
    }

    private int getScreenHeight() {
        return DisplayUtils.getScreenHeight(context);
    }

    /**
     * 歌词展示控制的初始化，里面包含歌词信息setDefaultMessageStyle等
     */
    private void setupView(){
            logDebug("mini lyric setup view");
            // If inflation throws, the panels are never built, and dismiss then skips hideControls
            // because settingToggleButton is still null.
            try {
                inflateViews();
            } catch (InflateException e) {
                DebugLog.logException(e);
                dismiss();
                return;
            } catch (RuntimeException e) {
                DebugLog.logException(e);
                dismiss();
                return;
            }
    //控制面板
            initControlPanel();
    //尺寸取色面板
            initSizeColorPanel();

    //歌词字体设置
            setupLyricView();
    }

    /**
     * 歌词控制歌词大小，样式等
     */
    private void setupLyricView(){
        // This first setTextSize uses the raw stored value; applyTextSize further down replaces it
        // with the pixel size of the normalized step.
        lyricView.setTextSize((int)AudioSettingsPreferences.getInstance().getLyricDeskTextSize(19));
        lyricView.setStrokePenSize(DeviceUtils.dpToPx(context,0.5f));
        lyricView.setIsBoldText(true);
        lyricView.setTextColor(resolveTextColor(getHighlightColor()));

        // The tap area and the root layout handle touches, not the lyric view itself.
        lyricView.setDisableTouchEvent(true);
        lyricView.setTxtNoSupportText("抱歉，该歌词不支持桌面歌词模式");

        // The default message (song name or slogan) uses the same color as unsung lyric lines.
        lyricView.setDefaultMessageStyle(resolveTextColor(getHighlightColor()));
        lyricView.setTextHighLightColor(getHighlightColor());
        lyricView.setStroke(true);
        // Alpha is (20 + stored progress) / 100, so it ranges from 0.2 to 1.0.
        lyricView.setAlpha(getAlphaValue() * 1.0f/100);
        lyricView.setStrokeStyle(Color.parseColor("#99000000"));
        lyricView.setCellAlignMode(0);
        lyricView.setSingleLine(SettingPreferences.getInstance().isLyricSingleLine());
        // The loaded callback is re-posted to the lyric view's UI thread before the language
        // choice is applied.
        lyricView.setOnLyricDataLoadListener(new BaseLyricView.OnLyricDataLoadListener() {
            @Override
            public void onLyricDataLoaded(final LyricData lyricData) {
                lyricView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLanguage(lyricData);
                    }
                });
            }
        });

        // 获取 字体大小与字间距
        float[] sizeValues = computeTextSize(
                AudioSettingsPreferences.getInstance().getLyricDeskTextSize(19),
                AudioSettingsPreferences.getInstance().getLyricRowMargin(-1));
        final float textSize = sizeValues[0];
        final float txtCellRowMargin = sizeValues[1];

        // Sizes run from 17 to 23, and reaching either end disables the matching button at 40%
        // alpha. A stored value off the step table, such as 20, becomes 21 through computeTextSize
        // and leaves both buttons enabled.
        if (textSize == 23) {
            enlargeButton.setEnabled(false);
            enlargeButton.setAlpha(0.4f);
            shrinkButton.setEnabled(true);
            shrinkButton.setAlpha(1.0f);
        } else if (textSize == 17) {
            enlargeButton.setEnabled(true);
            enlargeButton.setAlpha(1.0f);
            shrinkButton.setEnabled(false);
            shrinkButton.setAlpha(0.4f);
        } else {
            enlargeButton.setEnabled(true);
            enlargeButton.setAlpha(1.0f);
            shrinkButton.setEnabled(true);
            shrinkButton.setAlpha(1.0f);
        }

        applyTextSize(textSize, txtCellRowMargin);

        // When the play state reads 0, the lyric is reset and the default message is shown
        // instead.
        if (PlaybackServiceUtil.getPlayState() == 0)
            updateDefaultMessage();

    }

    private void inflateViews(){
        // Inflates the window content, wiring the tap area to both the click router and the drag
        // listener and the root layout to touchDispatchListener.
        lyricContainerView = View.inflate(context, R.layout.minilyric_kgdesklyricview, null);
        lyricRootLayout = (LyricClickContentLayout)lyricContainerView.findViewById(R.id.lyricView_root_layout);
        lyricRootLayout.setOnDispatchTouchEventListener(touchDispatchListener);
        lyricLayout = lyricContainerView.findViewById(R.id.lyricView_layout);
        lyricTitleView = lyricContainerView.findViewById(R.id.minilycic_title);
        lyricContentView = lyricContainerView.findViewById(R.id.lyricView_content_layout);
        clickContentView = lyricContainerView.findViewById(R.id.minilyric_click_content);
        clickContentView.setBackground(clickContentBackground);
        clickContentView.setOnClickListener(this);
        // The same view has both listeners: the touch listener returns true only for drags, which
        // leaves plain taps to onClick.
        clickContentView.setOnTouchListener(clickTouchListener);
        lyricView = (FixLineLyricView) lyricContainerView.findViewById(R.id.lyricView);
        bottomSpaceView = lyricContainerView.findViewById(R.id.view_lyric_bottom_space);
        // Registers the lyric view with LyricManager, which supplies its lyric data and time
        // updates.
        LyricManager.getInstance().addView(lyricView);
        logDebug("add lyricView");
        lyricContainerView.findViewById(R.id.minilycic_close).setOnClickListener(this);
        lyricContainerView.findViewById(R.id.minilycic_open_mian_activity_btn).setOnClickListener(this);


    }

    /**
     * Every control button routes to onClick, which branches on the view id.
     */
    private void initControlPanel() {
        controlPanelView = lyricContainerView.findViewById(R.id.minilyric_control_panel);
        controlPanelView.setBackground(controlPanelBackground);
        settingToggleLayout = controlPanelView.findViewById(R.id.minilyric_text_size_color_setting_toggle_layout);
        settingToggleButton = (KGTransImageButton)controlPanelView.findViewById(R.id.minilyric_text_size_color_setting_toggle);
        settingToggleLayout.setOnClickListener(this);
        controlPanelView.findViewById(R.id.minilyric_control_prev_btn_layout).setOnClickListener(this);
        controlPanelView.findViewById(R.id.minilyric_control_next_btn_layout).setOnClickListener(this);
        controlPanelView.findViewById(R.id.minilyric_control_toggle_btn_layout).setOnClickListener(this);
        toggleIcon = (ImageView) controlPanelView.findViewById(R.id.minilyric_control_toggle_btn);
        controlPanelView.findViewById(R.id.minilycic_lock_lyric_layout).setOnClickListener(this);

        settingNewBadge = controlPanelView.findViewById(R.id.minilyric_setting_new);
        // The badge shows until a tap on the settings toggle records the tips as seen.
        if(!CommonSettingPrefs.getInstance().isDeskLyricNewTipsShown()) {
            settingNewBadge.setVisibility(View.VISIBLE);
        } else {
            settingNewBadge.setVisibility(View.GONE);
        }

    }

    /**
     * The label names the mode a tap will switch to: single-line mode shows the double-line label,
     * and the reverse.
     */
    private void updateSingleLineLabel() {
        if (SettingPreferences.getInstance().isLyricSingleLine()) {
            singleLineButton.setText("双行");
        } else {
            singleLineButton.setText("单行");
        }
    }

    /**
     * Builds the settings panel: a horizontal list of preset color schemes, auto/manual color
     * tabs, size and line buttons, a transparency bar and two gradient color bars.
     */
    private void initSizeColorPanel() {
        sizeColorPanelView = lyricContainerView.findViewById(R.id.minilyric_size_and_color_panel);
        sizeColorPanelView.setBackground(sizeColorPanelBackground);
        autoColorArea = lyricContainerView.findViewById(R.id.mini_lyric_auto_color_area);
        manualColorArea = lyricContainerView.findViewById(R.id.mini_lyric_manual_color_area);
        View textSizeArea = lyricContainerView.findViewById(R.id.mini_lyric_text_size_area);
        GradientDrawable textSizeBg = new GradientDrawable();
        textSizeBg.setCornerRadii(new float[]{0,0,0,0,cornerRadiusPx,cornerRadiusPx,cornerRadiusPx,cornerRadiusPx});
        textSizeBg.setColor(Color.parseColor("#26000000"));
        textSizeArea.setBackground(textSizeBg);
        colorPickRecycler = (RecyclerView)lyricContainerView.findViewById(R.id.mini_lyric_color_picker_recycler_view);
        colorPickRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter shows colorSchemes and calls onColorPicked with the position of the tapped
        // preset.
        colorPickAdapter = new ColorPickAdapter(context,colorSchemes);
        colorPickRecycler.setAdapter(colorPickAdapter);
        colorPickAdapter.setOnColorPickListener(this);

        // 自动/手动取色面板
        autoColorView = (TextView) lyricContainerView.findViewById(R.id.minilycic_color_mode_auto_setting);
        manualColorView = (TextView) lyricContainerView.findViewById(R.id.minilycic_color_mode_manual_setting);
        autoColorView.setBackground(createThreeStateDrawable());
        manualColorView.setBackground(createThreeStateDrawable());
        autoColorView.setOnClickListener(this);
        manualColorView.setOnClickListener(this);

        // 放大缩小按钮
        enlargeButton = (TextView)sizeColorPanelView.findViewById(R.id.minilycic_text_size_largen);
        shrinkButton = (TextView)sizeColorPanelView.findViewById(R.id.minilycic_text_size_lessening);
        enlargeButton.setOnClickListener(this);
        shrinkButton.setOnClickListener(this);
        enlargeButton.setBackground(createSelectorDrawable());
        shrinkButton.setBackground(createSelectorDrawable());
// 单/双行切换按钮
        singleLineButton = (TextView)sizeColorPanelView.findViewById(R.id.minilycic_single_line);
        singleLineButton.setBackground(createSelectorDrawable());
        singleLineButton.setOnClickListener(this);
        updateSingleLineLabel();
        // 透明度滑动条
        alphaSeekBar = (SeekBar)sizeColorPanelView.findViewById(R.id.minilyric_seek_bar);
        // Progress 0..80 plus the fixed 20 in getAlphaValue keeps the lyric at least 20% opaque;
        // progress 30, for example, gives alpha 0.5.
        alphaSeekBar.setMax(80);
        alphaSeekBar.setProgress(SettingPreferences.getInstance().getDeskLyricAlphaValue(80));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change marks a drag, so taps on the lyric are ignored until
                // onStopTrackingTouch clears it, and the value is stored at every step.
                applyDragState(true);
                SettingPreferences.getInstance().setDeskLyricAlphaValue(progress);
                if (lyricView != null)
                    lyricView.setAlpha((float)getAlphaValue() * 1.0f/100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                alphaSeekBar.setThumb(thumbPressed);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                alphaSeekBar.setThumb(thumbNormal);
                clearDragState();
            }
        });

        // 渐变取色
        playedSeekBar = (ColorSeekBar)sizeColorPanelView.findViewById(R.id.mini_lyric_color_played_seek_bar);
        unplayedSeekBar = (ColorSeekBar)sizeColorPanelView.findViewById(R.id.mini_lyric_color_no_played_seek_bar);
        // The seeds define each bar's gradient; the bar reports the color under the thumb together
        // with its progress.
        playedSeekBar.setColorSeeds(playedColors);
        unplayedSeekBar.setColorSeeds(unplayedColors);
        // Thumb positions come from preferences, so the bars show where the saved colors were
        // picked.
        playedSeekBar.setProgress(AudioSettingsPreferences.getInstance().getLyricDeskColorFrontSeekPosition(0));
        unplayedSeekBar.setProgress(AudioSettingsPreferences.getInstance().getLyricDeskColorBackgroundSeekPosition(0));

        playedSeekBar.setOnSeekChangedListener(new ColorSeekBar.OnSeekChangedListener() {
            @Override
            public void onSeekChanged(int color, int progress) {
                // While dragging, only the lyric view changes; the color is saved when the drag
                // stops.
                applyDragState(true);
                if (lyricView != null)
                    lyricView.setTextHighLightColor(color);
            }

            @Override
            public void onSeekStopped(int color, int progress) {
                clearDragState();
                // A manual pick ends any preset choice. Position -1 clears the adapter's highlight
                // and also makes showSizeColorPanel open the manual tab next time.
                AudioSettingsPreferences.getInstance().setLyricDeskColorSelectedPosition(-1);
                if (colorPickAdapter != null) {
                    colorPickAdapter.setSelectedIndex(-1);
                    colorPickAdapter.notifyDataSetChanged();
                }

                AudioSettingsPreferences.getInstance().setLyticDeskFrontColorNew(color);
                AudioSettingsPreferences.getInstance().setLyricDeskColorFrontSeekPosition(progress);
            }
        });

        unplayedSeekBar.setOnSeekChangedListener(new ColorSeekBar.OnSeekChangedListener() {
            @Override
            public void onSeekChanged(int color, int progress) {
                applyDragState(true);
                if (lyricView != null) {
                    // The text bar recolors both the unsung lines and the default message,
                    // matching setupLyricView.
                    lyricView.setDefaultMessageStyle(color);
                    lyricView.setTextColor(color);
                }
            }

            @Override
            public void onSeekStopped(int color, int progress) {
                clearDragState();
                // Same bookkeeping as the highlight bar, applied to the text color and its thumb
                // position.
                AudioSettingsPreferences.getInstance().setLyricDeskColorSelectedPosition(-1);
                if (colorPickAdapter != null) {
                    colorPickAdapter.setSelectedIndex(-1);
                    colorPickAdapter.notifyDataSetChanged();
                }
                AudioSettingsPreferences.getInstance().setLyticDeskBackgroundColorNew(color);
                AudioSettingsPreferences.getInstance().setLyricDeskColorBackgroundSeekPosition(progress);
            }
        });
    }

    /**
     * Two-state pill background: a translucent white fill while pressed, an outline only
     * otherwise.
     */
    private Drawable createSelectorDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable defaultBg = new GradientDrawable();
        defaultBg.setShape(GradientDrawable.RECTANGLE);
        defaultBg.setCornerRadius(DisplayUtils.dpToPx(context, 16));
        defaultBg.setColor(Color.TRANSPARENT);
        defaultBg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.common_button_stroke_width_thin), Color.parseColor("#33FFFFFF"));

        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setShape(GradientDrawable.RECTANGLE);
        pressedBg.setCornerRadius(DisplayUtils.dpToPx(context, 16));
        pressedBg.setColor(Color.parseColor("#33FFFFFF"));
        pressedBg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.common_button_stroke_width_thin), Color.parseColor("#33FFFFFF"));


        // StateListDrawable uses the first state set that matches, so the empty catch-all set must
        // be added last.
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedBg);
        drawable.addState(new int[] {}, defaultBg);
        return drawable;
    }


    /**
     * Like createSelectorDrawable, but adds a selected state, which selectAutoColorMode and
     * selectManualColorMode toggle on the two tabs.
     */
    private Drawable createThreeStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable defaultBg = new GradientDrawable();
        defaultBg.setShape(GradientDrawable.RECTANGLE);
        defaultBg.setCornerRadius(DisplayUtils.dpToPx(context, 16));
        defaultBg.setColor(Color.TRANSPARENT);
        defaultBg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.common_button_stroke_width_thin), Color.parseColor("#19FFFFFF"));

        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setShape(GradientDrawable.RECTANGLE);
        pressedBg.setCornerRadius(DisplayUtils.dpToPx(context, 16));
        pressedBg.setColor(Color.parseColor("#1EFFFFFF"));
        pressedBg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.common_button_stroke_width_thin), Color.parseColor("#1EFFFFFF"));

        GradientDrawable selectedBg = new GradientDrawable();
        selectedBg.setShape(GradientDrawable.RECTANGLE);
        selectedBg.setCornerRadius(DisplayUtils.dpToPx(context, 16));
        selectedBg.setColor(Color.parseColor("#1EFFFFFF"));
        selectedBg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.common_button_stroke_width_thin), Color.parseColor("#1EFFFFFF"));

        // Pressed is listed before selected, so pressing a tab that is already selected still
        // shows the pressed look.
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedBg);
        drawable.addState(new int[] {android.R.attr.state_selected}, selectedBg);
        drawable.addState(new int[] {}, defaultBg);
        return drawable;
    }

    // 拖动结束，恢复点击区域背景
    private void clearDragState() {
        // Ends a seek-bar drag: taps on the lyric work again and the tap area gets its rounded
        // background back.
        seekBarDragging = false;
        clickContentView.setBackground(clickContentBackground);
    }

    // 拖动中，点击区域背景透明
    private void applyDragState(boolean dragging) {
        // Only true sets the drag flag; hideLyricControls passes false to make the tap area
        // transparent without blocking taps.
        if (dragging) {
            seekBarDragging = true;
        }
        // Color 0 is fully transparent and replaces the rounded drawable.
        clickContentView.setBackgroundColor(0);
    }

    /**
     * 有歌词服务时重置歌词并刷新默认提示文本
     */
    public void updateDefaultMessage() {
        // Also clears LyricManager's lyric, so the view falls back to showing the message.
        if (lyricView != null) {
            LyricManager.getInstance().clear();
            // A missing or empty song name shows the slogan string instead.
            if (TextUtils.isEmpty(PlaybackServiceUtil.getCurrentSongName())) {
                lyricView.setDefaultMsg(context.getResources().getString(R.string.kugou_slogan));
            } else {
                lyricView.setDefaultMsg(PlaybackServiceUtil.getCurrentSongName());
            }
        }
    }

    /**
     * 刷新歌词的默认提示文本
     */
    public void refreshDefaultMessage(){
        // Same message choice as updateDefaultMessage, but the loaded lyric is kept.
        if(TextUtils.isEmpty(PlaybackServiceUtil.getCurrentSongName())) {
            lyricView.setDefaultMsg(context.getResources().getString(R.string.kugou_slogan));
        } else {
            lyricView.setDefaultMsg(PlaybackServiceUtil.getCurrentSongName());
        }
    }

    private void moveLyricWindow(float offset) {

        // Adds the finger delta, then clamps y to [0, screenHeight - windowHeight]. With a 2340 px
        // screen and a 300 px window, y 2000 plus 100 gives 2100, which is clamped to 2040.
        layoutParams.y += (int) offset;
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        }
        if (layoutParams.y > getScreenHeight() - lyricContainerView.getHeight()) {
            layoutParams.y = getScreenHeight() - lyricContainerView.getHeight();
        }
        if (windowManager != null) {
            windowManager.updateViewLayout(lyricContainerView, layoutParams);
        }
    }

    /**
     * 切换屏幕方向，横屏时宽度变换
     */
    public void onConfigChanged() {
        // Recomputes the width for the new orientation, then runs the full show path; the window
        // is added again only if it is not currently on screen.
        layoutParams.width = getScreenWidthPx();
        toggleLyric(true);
    }


    /**
     * 显示设置
     */

    private void showLyric(){

        // When the OSType check holds and overlay permission is missing, a close request is
        // broadcast and the check preference is cleared; the rest of the method still runs.
        if (OSType.isVivoFuntouchAbove2() && !KGPermission.hasFloatWindowPermission(context)) {
            BroadcastUtils.send(new KGIntent("com_zaltatro_android_close_desktop_lyric_without_toast"));
            CommonSettingPrefs.getInstance().setVivoDeskLyricCheck(false);
            LyricLogger.log("mini desk lyric vivo phone cannot get permission");
        }

        float[] valueArray = computeTextSize(AudioSettingsPreferences.getInstance().getLyricDeskTextSize(19),
                AudioSettingsPreferences.getInstance().getLyricRowMargin(-1));
        float textSize = valueArray[0];
        float txtCellRowMargin = valueArray[1];


        //记录并显示桌面歌词的位置 getScreenHeight() / 2
        savedWindowY = AudioSettingsPreferences.getInstance().getDesktopLyricLocation(DisplayUtils.getScreenHeight(context) / 2);
        // The position defaults to half the screen height, 1170 on a 2340 px screen; addLyricView
        // clamps it before adding.
        applyTextSize(textSize, txtCellRowMargin);
        prepareLyricView();
        // lyricViewAdded is set after addLyricView returns, and that method catches its own
        // exceptions.
        addLyricView();
        lyricViewAdded = true;
        // Re-applies the stored lock state to the window flags and hides every control; false
        // means no lock broadcast is sent.
        setLocked(locked, false);

        updatePlayPauseIcon();

        // displayScale is the step that enlargeText and shrinkText add or subtract at the ends of
        // the scale: 2 at 240 dpi and above, otherwise 1.
        if(context.getResources().getDisplayMetrics().densityDpi >= 240) displayScale = 2;
        else displayScale = 1;

        updateLanguage(lyricView.getLyricData());

        if(TextUtils.isEmpty(PlaybackServiceUtil.getCurrentSongName())) {
            lyricView.setDefaultMsg(context.getResources().getString(R.string.kugou_slogan));
        } else {
            lyricView.setDefaultMsg(PlaybackServiceUtil.getCurrentSongName());
        }

        LyricManager.getInstance().addView(lyricView);
        // The lyric time is the playback position plus the left, right and extra offsets;
        // LyricManager jumps to it and redraws.
        long lyricOffset = PlaybackServiceUtil.getLeftOffset() + PlaybackServiceUtil.getPosition() + PlaybackServiceUtil.getRightOffset() + PlaybackServiceUtil.getExtraOffset();
        LyricManager.getInstance().syncTime(lyricOffset);
        LyricManager.getInstance().refresh();

    }

    public void dismiss() {

        // hideControls needs the panels, so it runs only once initControlPanel has set
        // settingToggleButton.
        if (settingToggleButton != null) hideControls();
        removeLyricView();// 移除歌词总view
    }

    /**
     * Substring of the ROM name that triggers removing the window before it is added.
     */
    private static String romMarker="Flyme";

    private void addLyricView(){

            // Adds only when the container is not on screen, so repeated shows do not add it
            // twice.
            if(lyricContainerView != null && !lyricContainerView.isShown()) {
                // Clamps the saved y into the screen. Before the first layout getHeight() returns
                // 0, so at that point only the screen height bounds it.
                if(savedWindowY <= 0) savedWindowY = 0;
                if(savedWindowY + lyricContainerView.getHeight() > getScreenHeight())
                    savedWindowY = getScreenHeight() - lyricContainerView.getHeight();
                layoutParams.y = savedWindowY;
                try {
                    // Flyme 上先移除旧窗口再添加
                    String romName = DisplayUtils.cachedRomName;
                    if(null == romName) romName = DisplayUtils.getRomName();
                    // DisplayUtils computes the ROM name once and caches it; on a matching ROM any
                    // earlier window is removed first. If that removal throws, its trace is
                    // printed and the add below still runs.
                    if(romName != null&&romName.contains(romMarker)) windowManager.removeViewImmediate(lyricContainerView);
                } catch (Exception removeException) {
                    try {
                        removeException.printStackTrace();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                        LyricLogger.log("mini desk lyric add lyric view exception " + e.getMessage());
                        if(DebugLog.isEnabled) DebugLog.log("dev-desklyric","addLyricView exception: " + e.getMessage());
                        try {
                            windowManager.removeViewImmediate(lyricContainerView);
                            windowManager.addView(lyricContainerView, layoutParams);
                        } catch (Exception retryException) {
                            retryException.printStackTrace();
                            if(DebugLog.isEnabled) DebugLog.log("dev-desklyric","addLyricView2 exception2: " + retryException.getMessage());
                        }
                        return;
                    }
                }
                try {
                    // A successful add starts the 3 s auto-hide timer for the controls.
                    windowManager.addView(lyricContainerView, layoutParams);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000L);
                } catch (Exception e) {
                    DebugLog.logException(e);
                    LyricLogger.log("mini desk lyric add lyric view exception " + e.getMessage());
                    if(DebugLog.isEnabled) DebugLog.log("dev-desklyric","addLyricView exception: " + e.getMessage());
                    // On failure the window is removed and added once more; a second failure is
                    // only logged.
                    try {
                        windowManager.removeViewImmediate(lyricContainerView);
                        windowManager.addView(lyricContainerView, layoutParams);
                    } catch (Exception retryException) {
                        retryException.printStackTrace();
                        if(DebugLog.isEnabled) DebugLog.log("dev-desklyric","addLyricView2 exception2: " + retryException.getMessage());
                    }
                }

            }

    }
    /**
     * Step past the size limits used by enlargeText and shrinkText; showLyric sets it from the
     * screen density.
     */
    public static int displayScale = 2;

    /**
     * Picks the displayed language from the number of versions. With two, Translation is checked
     * before Transliteration, and each is shown only if its player setting is on. With three, the
     * player's multi-language choice is used; otherwise the original. Null data leaves the view
     * unchanged.
     */
    private void updateLanguage(LyricData lyricData) {
        if(lyricView != null) {
            if(lyricData != null) {
                List<LyricVersion> languages = lyricData.getLanguageVersions();
                if(languages.size() == 2) {
                    if(containsLanguage(languages, LyricVersion.Translation)) {
                        boolean showTranslation = SettingPreferences.getInstance().isPlayerLyricTranslateType();
                        lyricView.setLanguage(showTranslation?LyricVersion.Translation:LyricVersion.Origin);
                    } else if(containsLanguage(languages, LyricVersion.Transliteration)) {
                        boolean showTransliteration = SettingPreferences.getInstance().isPlayerLyricTransliterationTypeNew();
                        lyricView.setLanguage(showTransliteration?LyricVersion.Transliteration:LyricVersion.Origin);
                    } else {
                        lyricView.setLanguage(LyricVersion.Origin);
                    }
                } else if(languages.size() == 3) {
                    lyricView.setLanguage(SettingPreferences.getInstance().getPlayerLyricMultiType());
                } else {
                    lyricView.setLanguage(LyricVersion.Origin);
                }

            }
        }
    }

    /**
     * Opens the settings panel on the tab that matches the saved color mode: -1 (custom bar
     * colors) opens the manual tab, and a preset index opens the auto tab with that preset
     * highlighted.
     */
    private void showSizeColorPanel() {
        // A plain color replaces the bottom-rounded drawable while the panel is open;
        // hideSizeColorPanel restores it.
        controlPanelView.setBackgroundColor(Color.parseColor("#b2000000"));
        sizeColorPanelView.setVisibility(View.VISIBLE);

        int col = AudioSettingsPreferences.getInstance().getLyricDeskColorSelectedPosition();
        if(col == -1) {
            selectManualColorMode();
        } else {
            selectAutoColorMode();
            colorPickAdapter.setSelectedIndex(AudioSettingsPreferences.getInstance().getLyricDeskColorSelectedPosition());
        }
    }

    /**
     * Full collapse: the settings toggle is reset, the settings panel and controls are hidden, and
     * y is then corrected for the smaller window.
     */
    public void hideControls(){
        deactivateSettingToggle();
        hideSizeColorPanel();
        hideLyricControls();
        // Must run after hiding: the hidden views keep their last laid-out heights until the next
        // layout pass, so the freed space can still be measured here.
        adjustLyricY();

    }

    private void adjustLyricY(){
        // Only a window touching the screen bottom is moved; y grows by the spacer and panel
        // heights so the lyric line keeps its place. With y 2000, height 340, a 2340 px screen, a
        // 40 px spacer and a 120 px panel, y becomes 2160.
        if(layoutParams.y + lyricContainerView.getHeight() >= getScreenHeight()) {
            layoutParams.y = layoutParams.y + bottomSpaceView.getHeight() + controlPanelView.getHeight();
            try {
                windowManager.updateViewLayout(lyricContainerView, layoutParams);
            } catch (Exception e) {
                DebugLog.logException(e);
            }


        }
    }
    private void removeLyricView(){
        // The flag is cleared first, so it reads false even if the removal throws.
        lyricViewAdded = false;
        try {
            windowManager.removeViewImmediate(lyricContainerView);
            LyricLogger.log("mini desk lyric remove lyric view success");
        } catch (Exception e) {
            e.printStackTrace();
            LyricLogger.log("mini desk lyric removeLyricView exception ");
        }
    }

    /**
     * 取色的盘面的消失
     */
    private void hideSizeColorPanel() {
        // Restores the bottom-rounded background that showSizeColorPanel replaced.
        controlPanelView.setBackground(controlPanelBackground);
        if(sizeColorPanelView != null) sizeColorPanelView.setVisibility(View.GONE);
    }

    /**
     * True from a show until the next removal.
     */
    public boolean isLyricViewAdded(){
        return this.lyricViewAdded;
    }
    /**
     * Shifts the stored progress 0..80 to 20..100; callers divide the result by 100.
     */
    private int getAlphaValue(){
        return 20 + SettingPreferences.getInstance().getDeskLyricAlphaValue(80);
    }


    /**
     * Routes every click from the tap area, the panels and the buttons by view id.
     */
    @Override
    public void onClick(View v){
        int viewId = v.getId();
        if(viewId == R.id.minilyric_click_content){
            this.onClickContent();
        }else if (viewId == R.id.minilyric_text_size_color_setting_toggle_layout) {
            // Opening the settings toggle marks the new-features badge as seen for good.
            CommonSettingPrefs.getInstance().setDeskLyricNewTipsShown(true);
            toggleSettingPanel();
        } else if(viewId == R.id.minilycic_text_size_largen) {
            enlargeText();//文字放大
        }else if(viewId == R.id.minilycic_text_size_lessening) {
            shrinkText();//文字缩小
        }else if (viewId == R.id.minilycic_close) {
            toggleLyric(false);
        }else if (viewId == R.id.minilycic_lock_lyric_layout) {

            // Locks with a broadcast, then shows either a short toast or a dialog explaining how
            // to unlock, depending on the guide preference.
            setLocked(true, true);
            if(CommonSettingPrefs.getInstance().isShowLockVideoGuide()) {
                ToastUtils.showToastAt(context, context.getResources().getString(R.string.app_widget_close_desktop_lyric_toast), Gravity.TOP, 135);
            } else {

                FloatVideoDialogView dialog = new FloatVideoDialogView(context);
                dialog.setDialogTitle("桌面歌词已锁定");
                dialog.setDialogContent("可下拉通知栏解锁，或打开VIPER HiFi，在“侧边栏-设置”进行解锁");
                dialog.setDialogConfirmText("我知道了");
                dialog.show();
            }
        }else if (viewId == R.id.minilycic_open_mian_activity_btn) {

            openMainActivity();

        }else if(viewId == R.id.minilycic_single_line) {
            // Flips and stores the single-line setting, applies it, and shows the explanation
            // dialog the first time only.
            boolean singleLine = !SettingPreferences.getInstance().isLyricSingleLine();
            SettingPreferences.getInstance().setLyricSingleLine(singleLine);
            refreshSingleLine();
            showSingleLineTip();

        }else if(viewId == R.id.minilyric_control_prev_btn_layout) {
            // Skipped entirely when song switching is disabled; otherwise the handler debounces
            // it.
            if(!PlaybackServiceUtil.isSwitchSongDisabled()) prevTrack();

        }else if(viewId == R.id.minilyric_control_toggle_btn_layout) {
            // Play/pause goes straight to the playback service as an explicit service intent
            // rather than as a broadcast.
            ComponentName serviceName = new ComponentName(context, KugouPlaybackService.class);
            Intent togglePauseIntent = new KGIntent("com.zaltatro.android.music.musicservicecommand.togglepause.from.widget");
            togglePauseIntent.setComponent(serviceName);
            context.startService(togglePauseIntent);
        } else if(viewId == R.id.minilyric_control_next_btn_layout) {
            if(!PlaybackServiceUtil.isSwitchSongDisabled()) nextTrack();

        }else if (viewId == R.id.minilycic_color_mode_auto_setting) {
            selectAutoColorMode();
        } else if (viewId == R.id.minilycic_color_mode_manual_setting) {
            selectManualColorMode();
        }
    }

    /**
     * Shows the preset list, marks the auto tab selected with white text and dims the manual tab;
     * selectManualColorMode is the mirror image.
     */
    private void selectAutoColorMode() {
        autoColorArea.setVisibility(View.VISIBLE);
        manualColorArea.setVisibility(View.GONE);
        autoColorView.setSelected(true);
        autoColorView.setTextColor(Color.WHITE);
        manualColorView.setSelected(false);
        manualColorView.setTextColor(Color.parseColor("#7DFFFFFF"));
    }

    private void selectManualColorMode() {
        manualColorArea.setVisibility(View.VISIBLE);
        autoColorArea.setVisibility(View.GONE);
        manualColorView.setSelected(true);
        manualColorView.setTextColor(Color.WHITE);
        autoColorView.setSelected(false);
        autoColorView.setTextColor(Color.parseColor("#7DFFFFFF"));
    }

    /**
     * The flag is stored before the dialog shows, so the dialog appears only once while the
     * preference stays set.
     */
    private void showSingleLineTip() {
        if (!CommonSettingPrefs.getInstance().isShowSingleLineTips()) {
            CommonSettingPrefs.getInstance().setShowSingleLineTips(true);
            DesktopLyricFloatDialogView dialog = new DesktopLyricFloatDialogView(context);
            dialog.setDialogTitle("操作提示");
            dialog.setDialogContent("有翻译的歌词默认为双行，不支持单双行切换的哦。");
            dialog.setDialogConfirmText("我知道了");
            dialog.show();
        }
    }

    /**
     * Applies the stored line mode to the lyric view and relabels the button.
     */
    public void refreshSingleLine() {
        boolean isSingle = SettingPreferences.getInstance().isLyricSingleLine();
        if (lyricContainerView != null) {
            lyricView.setSingleLine(isSingle);
        }
        updateSingleLineLabel();
    }

    /**
     * Moves one step up the ladder 17, 19, 21, 22, 23, with row margins 10, 9, 9, 8, 8, and
     * returns whether further enlarging is possible.
     */
    public boolean enlargeText(){
        float textSize = AudioSettingsPreferences.getInstance().getLyricDeskTextSize(19);
        float rowMargin = AudioSettingsPreferences.getInstance().getLyricRowMargin(9);
        // Any enlarge leaves room to shrink.
        shrinkButton.setEnabled(true);
        shrinkButton.setAlpha(1.0F);
        if(textSize == 17.0F) {
            textSize = 19.0F;
            rowMargin = 9.0F;
        } else if(textSize == 19.0F) {
            textSize = 21.0F;
            rowMargin = 9.0F;
        } else if(textSize == 21.0F) {
            textSize = 22.0F;
            rowMargin = 8.0F;
        } else if(textSize == 22.0F) {
            textSize = 23.0F;
            rowMargin = 8.0F;
            enlargeButton.setEnabled(false);
            enlargeButton.setAlpha(0.4F);
        } else if(textSize == 23.0F) {
            // Already at the top: the size steps past 23 (to 25 with displayScale 2), which the
            // check below refuses to apply, so nothing changes.
            textSize += (float)displayScale;
            enlargeButton.setEnabled(false);
            enlargeButton.setAlpha(0.4F);
        }

        // A size that is not on the ladder, such as 20, matches no branch and is re-applied
        // unchanged with the stored margin.
        if(textSize <= 23.0F) applyTextSize(textSize, rowMargin);
        return this.enlargeButton.isEnabled();
    }

    /**
     * Mirror of enlargeText going down 23, 22, 21, 19, 17; returns whether further shrinking is
     * possible.
     */
    public boolean shrinkText(){
        float textSize = AudioSettingsPreferences.getInstance().getLyricDeskTextSize(19);
        float txtCellRowMargin = AudioSettingsPreferences.getInstance().getLyricRowMargin(9);
        enlargeButton.setEnabled(true);
        enlargeButton.setAlpha(1.0F);
        // At 17 the size drops below 17 and is not applied; only the shrink button is disabled.
        if (textSize == 17.0F) {
            textSize -= (float) displayScale;
            shrinkButton.setEnabled(false);
            shrinkButton.setAlpha(0.4F);
        } else if (textSize == 19.0F) {
            textSize = 17.0F;
            txtCellRowMargin = 10.0F;
            shrinkButton.setEnabled(false);
            shrinkButton.setAlpha(0.4F);
        } else if (textSize == 21.0F) {
            textSize = 19.0F;
            txtCellRowMargin = 9.0F;
        } else if (textSize == 22.0F) {
            textSize = 21.0F;
            txtCellRowMargin = 9.0F;
        } else if (textSize == 23.0F) {
            textSize = 22.0F;
            txtCellRowMargin = 8.0F;
        }

        if (textSize >= 17.0F)
            applyTextSize(textSize, txtCellRowMargin);
        return shrinkButton.isEnabled();
    }

    /**
     * Turns the desktop lyric off entirely, unlike dismiss: the enabled preference is cleared and
     * a change broadcast tells listeners not to show their own toast.
     */
    private void closeLyric(){
        handler.removeMessages(1);
        deactivateSettingToggle();
        hideSizeColorPanel();
        removeLyricView();
        AudioSettingsPreferences.getInstance().setDesktopLyr(false);
        Intent intent = new KGIntent("com.zaltatro.android.music.minilyricchanged");
        intent.putExtra("needShowToast", false);
        BroadcastUtils.send(intent);
    }

    /**
     * Collapses the controls, then opens the main activity; FLAG_ACTIVITY_NEW_TASK is required
     * when an activity is started from a context that is not an activity.
     */
    private void openMainActivity() {
        hideControls();
        Intent intent = new KGIntent("android.intent.action.MAIN");
        intent.setComponent(new ComponentName(context, "com.zaltatro.android.app.MediaActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        context.startActivity(intent);
    }

    /**
     * 播放和暂停的图标更新
     */
    public void updatePlayPauseIcon(){
        // Null before the control panel has been built, for example after a failed inflate.
        if(toggleIcon == null) {
            return;
        }

        // The icon shows the action a tap performs: pause while playing, play otherwise.
        if(PlaybackServiceUtil.isPlaying()) {
            toggleIcon.setContentDescription("暂停");
            toggleIcon.setImageResource(R.drawable.ic_mini_lyric_pause);
        } else {

            toggleIcon.setContentDescription("播放");
            toggleIcon.setImageResource(R.drawable.ic_mini_lyric_play);
        }
    }

     /**
     * 点击歌词内容的动作
     */
    private void onClickContent(){
        // A tap on the lyric toggles between collapsed and expanded, unless a seek-bar drag is in
        // progress.
        if(!seekBarDragging) {
            // y is reset to the remembered drag position; the window picks it up at its next
            // layout update.
            layoutParams.y = savedWindowY;
            if(isLyricVisible()) {
                hideControls();
            } else {
                showLyricControls();
            }


        }
    }

    /**
     * Any tap on the settings toggle hides the new badge, then opens or closes the panel and
     * switches the toggle's highlighted look to match.
     */
    private void toggleSettingPanel() {
        settingNewBadge.setVisibility(View.GONE);
        if (sizeColorPanelView != null && sizeColorPanelView.isShown()) {
            deactivateSettingToggle();
            hideSizeColorPanel();
        } else {
            activateSettingToggle();
            showSizeColorPanel();
        }
    }

    /**
     * Active look is a half-alpha icon on a highlighted background; deactivateSettingToggle
     * restores full alpha and a transparent background.
     */
    private void activateSettingToggle() {
        settingToggleButton.setNormalAlpha(0.5f);
        settingToggleLayout.setBackgroundResource(R.drawable.minilyric_text_size_color_toggle_bg);
    }

    private void deactivateSettingToggle() {
        settingToggleButton.setNormalAlpha(1.0f);
        settingToggleLayout.setBackgroundResource(R.drawable.transparent);
    }

    /**
     * Shows the download-failure message, then after 5 s shows the waiting text or the slogan. The
     * delayed step is posted from a Timer thread to the UI thread.
     */
    public void toggleLock(){
        if(lyricView!=null) {
            lyricView.clearLyric();
            lyricView.setDefaultMsg("歌词下载失败");
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    lyricView.post(new Runnable() {
                        @Override
                        public void run() {
                            // If no lyric has loaded, the lyric is cleared again and the song name
                            // or slogan is shown; otherwise the slogan is set.
                            if(!lyricView.isLyricLoaded()) updateDefaultMessage();
                            else lyricView.setDefaultMsg(context.getResources().getString(R.string.kugou_slogan));
                        }
                    });

                }
            }, 5000L);
        }
    }

    /**
     * Debounced previous: each tap raises prevSeq and posts message 4 carrying that value 200 ms
     * later, and the handler sends the command only for the newest value. Three taps within 200 ms
     * give values 1, 2 and 3, and only the message carrying 3 broadcasts.
     */
    private void prevTrack(){

        synchronized (prevLock){
            prevSeq++;
        }
        Message message = handler.obtainMessage(4);
        message.arg2 = prevSeq;
        handler.sendMessageDelayed(message, 200L);


    }

    /**
     * Same debounce for next, using message 3 and nextSeq.
     */
    private void nextTrack() {
        synchronized (nextLock){
            nextSeq++;
        }
        Message message = handler.obtainMessage(3);
        message.arg2 = nextSeq;
        handler.sendMessageDelayed(message, 200L);

    }

    /**
     * Expands the lyric: the tap area gets its background back and the drag flag is cleared, and
     * the title, spacer and control panel become visible.
     */
    private void showLyricControls(){
        lyricLayout.setVisibility(View.VISIBLE);
        clearDragState();
        bottomSpaceView.setVisibility(View.VISIBLE);
        lyricTitleView.setVisibility(View.VISIBLE);
        controlPanelView.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the window to the lyric line alone.
     */
    private void hideLyricControls(){
        lyricLayout.setVisibility(View.GONE);
        applyDragState(false);
        // Near the top the title is removed so the lyric moves up; lower down it stays INVISIBLE
        // and keeps its space, so the lyric stays where it was.
        if (layoutParams.y <= collapseThresholdY) {
            lyricTitleView.setVisibility(View.GONE);
        } else {
            lyricTitleView.setVisibility(View.INVISIBLE);
        }
        controlPanelView.setVisibility(View.GONE);
        sizeColorPanelView.setVisibility(View.GONE);
        bottomSpaceView.setVisibility(View.GONE);
    }

    private void prepareLyricView(){

    }

    /**
     * Bound to the looper of the thread that creates the manager. Message 1 hides the controls, 3
     * sends next, and 4 sends previous.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                // Auto-hide is skipped while the settings panel is open, and it collapses the
                // controls only when they are expanded.
                case 1:
                    // 尺寸取色面板显示时不自动隐藏控制栏
                    if(sizeColorPanelView != null && sizeColorPanelView.getVisibility() == View.VISIBLE) break;
                    if (isLyricVisible()) {
                        hideControls();
                    }
                    break;
                case 3:

                    // A stale message from an earlier tap, superseded by a newer pending one, so
                    // it is dropped.
                    if(msg.arg2 != nextSeq) {
                        break;
                    } else {
                        BroadcastUtils.send(new KGIntent("com.zaltatro.android.music.musicservicecommand.next"));
                        // The counter is reset to 0 if it has gone negative.
                        if(nextSeq < 0) nextSeq = 0;

                    }
                    break;
                case 4:
                    if(msg.arg2 != prevSeq) {
                        break;
                    } else {
                        BroadcastUtils.send(new KGIntent("com.zaltatro.android.music.musicservicecommand.previous"));
                        if(prevSeq < 0) prevSeq = 0;

                    }
                    break;
            }
        }
    };

    /**
     * Normalizes a stored size to the ladder and its row margin: 17 gets 10, 19 and 21 get 9, 22
     * and 23 get 8. Anything outside 17..23 or between steps, such as 18 or 20, gives the default
     * 21 with margin 9.
     */
    private float[] computeTextSize(float setTxtSize,float cellLineMargin){
        float[] realTxtSize = new float[]{21, 9};
        if(setTxtSize > 23f || setTxtSize < 17f) return realTxtSize;
        switch((int)setTxtSize){
            case 17:

                realTxtSize[0] = 17;
                realTxtSize[1] = 10;
                break;
            case 19:
                realTxtSize[0] = 19;
                realTxtSize[1] = 9;
                break;
            case 21:
                realTxtSize[0] = 21;
                realTxtSize[1] = 9;
                break;
            case 22:
                realTxtSize[0] = 22;
                realTxtSize[1] = 8;
                break;
            case 23:
                realTxtSize[0] = 23;
                realTxtSize[1] = 8;
                break;
        }
        return realTxtSize;
    }

    /**
     * Stores the size and margin, converts the size from dp to pixels for the view, then resyncs
     * LyricManager so the lines are laid out again at the current time.
     */
    private void applyTextSize(float txtSize,float cellRowMargin){
        AudioSettingsPreferences.getInstance().setLyricDeskTextRowMargin(cellRowMargin);
        if (lyricView != null){
            rowMarginPx = PlayerUtils.dipToPx(context,cellRowMargin);
            // Row spacing in the view is set to 0; the pixel margin is only kept in rowMarginPx.
            lyricView.setCellRowMargin(0);
            // The text size is stored only when the lyric view exists, whereas the margin above is
            // always stored.
            AudioSettingsPreferences.getInstance().setLyricDeskTextSize(txtSize);
            // 21 dp at density 3, for example, becomes 63 px.
            textSizePx = PlayerUtils.dipToPx(context,txtSize);
            lyricView.setTextSize((int)textSizePx);

        }

        long lyricOffset = PlaybackServiceUtil.getLeftOffset() + PlaybackServiceUtil.getPosition() + PlaybackServiceUtil.getRightOffset() + PlaybackServiceUtil.getExtraOffset();
        LyricManager.getInstance().syncTime(lyricOffset);
        LyricManager.getInstance().refresh();

    }

    /**
     * isShown also requires every ancestor to be visible and the view to be attached, so a removed
     * window counts as not visible.
     */
    private boolean isLyricVisible(){
        return lyricLayout != null && lyricLayout.isShown();


    }

    // 设置是否锁定
    public void setLocked(boolean isLock, boolean doBroadcast) {
        // Stores the lock, rewrites the window flags, collapses every control and reports the new
        // state.
        this.locked = isLock;
        AudioSettingsPreferences.getInstance().setDesktopLyricLock(this.locked);
        if(locked) {
            // Locked: FLAG_NOT_TOUCHABLE lets every touch pass through, and outside touches are no
            // longer watched.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // From Build.VERSION_CODES.S on, touches passing through an overlay are blocked when
            // its opacity exceeds the platform's maximum obscuring opacity, so the locked window's
            // alpha is set to that maximum.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                layoutParams.alpha = getLockAlpha();

        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                layoutParams.alpha = 1f;

        }

        // The window is updated only while it is added; otherwise the flags take effect at the
        // next addView.
        if(lyricViewAdded)
            try {
                windowManager.updateViewLayout(lyricContainerView, layoutParams);
            } catch (Exception e) {
                DebugLog.logException(e);
            }

        // The pending auto-hide is cancelled because the controls are hidden right away.
        handler.removeMessages(1);
        deactivateSettingToggle();
        hideSizeColorPanel();
        hideLyricControls();
        notifyLockState(doBroadcast);

    }

    // 通知锁定状态变化：广播+platform notification+发送手机通知
    public void notifyLockState(boolean sendBroadcast) {
        // 1.广播锁定状态或创建本地通知
        if (DeviceUtils.getSdkVersion() >= 15) {
            // SDK 15 and above only broadcast the change; older versions show or cancel the
            // ongoing lock notification here.
            BroadcastUtils.send(new KGIntent("com.zaltatro.viper.minilyric.lock_state_changed"));
        } else {
            if (locked) {
                showLockNotification();
            }
            else {
                cancelLockNotification();
            }
        }
        // 2.发送Intent
        if (sendBroadcast) {
            // The optional second broadcast carries the new lock value and marks it as not coming
            // from the notification.
            KGIntent intent = new KGIntent("com.zaltatro.viper.minilyric.islock");
            intent.putExtra("is_lock_extra", locked);
            intent.putExtra("is_from_notification", false);
            BroadcastUtils.send(intent);
        }


    }

    /**
     * 显示锁定的通知
     */
    private void showLockNotification() {

        // The NotificationManager is fetched lazily and kept for cancelLockNotification.
        if(notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = context.getResources().getString(R.string.mini_lyric_islock_title);
        Notification notification =
                new NotificationCompat.Builder(context, "kg_viper_normal")
                        .setSmallIcon(R.drawable.minilyric_desktop_lock)
                        .setTicker(message)
                        .setWhen(System.currentTimeMillis())
                        .build();
        // Ongoing and not clearable, so the notification stays until cancelLockNotification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Custom layout; titleColor, when set, recolors its two text views.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.mini_lyric_notifacation);
        if(titleColor != null) {
            contentView.setTextColor(R.id.mini_lyric_notifacation_title, titleColor.intValue());
            contentView.setTextColor(R.id.mini_lyric_notifacation_message, titleColor.intValue());
        }
        notification.contentView = contentView;
        KGIntent intent = new KGIntent();
        intent.setAction("com.zaltatro.viper.minilyric.islock");
        // Tapping the notification broadcasts the same islock action that notifyLockState sends;
        // FLAG_IMMUTABLE stops the receiver of the PendingIntent from altering it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent =pendingIntent;

        try {
            // The channel is created for the notification before posting; any failure is only
            // logged.
            NotificationChannelUtil.createChannelFor(context, notification);

            notificationManager.notify(MUSIC_LYRIC_ISLOCK, notification);
        } catch(Exception e) {

            DebugLog.logException(e);
        }


    }

    /**
     * Notification id shared by showLockNotification and cancelLockNotification.
     */
    private static final int MUSIC_LYRIC_ISLOCK = 49;

    private void cancelLockNotification() {

        // Nothing is cancelled if this instance never showed a notification.
        if (notificationManager != null)
            notificationManager.cancel(MUSIC_LYRIC_ISLOCK);
    }

    /**
     * Flips the lock with a broadcast and shows a toast naming the new state.
     */
    public void switchLockState() {
        if (locked) {
            setLocked(false, true);
            ToastUtils.showToastAt(context, context.getResources().getString(R.string.mini_lyric_unlocked_message), Gravity.TOP, 135);
        } else {
            setLocked(true, true);
            ToastUtils.showToastAt(context, context.getResources().getString(R.string.app_widget_close_desktop_lyric_toast), Gravity.TOP, 135);
        }
    }

    /**
     * Reads InputManager's getMaximumObscuringOpacityForTouch by reflection; any failure, or a
     * result that is not a Float, gives 0.8.
     */
    private float getLockAlpha() {
        try {
            if (context == null)
                return getDefaultAlpha();
            InputManager manager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            Method method = manager.getClass().getDeclaredMethod("getMaximumObscuringOpacityForTouch");
            Object value = method.invoke(manager);
            if (value instanceof Float)
                return (float) value;
        } catch (Throwable e) {
        }
        return  getDefaultAlpha();
    }

    private float getDefaultAlpha() {

        return 0.8f;
    }

    /**
     * true runs the full show path; false closes the lyric for good and shows a closed toast.
     */
    private void toggleLyric(boolean show){
        if(show) {
            this.showLyric();
        } else {
            this.closeLyric();
            ToastUtils.showToast(context, R.string.app_widget_close_desktop_lyric);
        }

    }

    /**
     * A preset was tapped: its text and highlight colors are applied and both gradient thumbs move
     * to its positions. Colors, positions and index are stored, so showSizeColorPanel later opens
     * the auto tab on this preset.
     */
    @Override
    public void onColorPicked(int position, ColorPickItem color) {
        if (colorPickAdapter != null) {
            colorPickAdapter.setSelectedIndex(position);
            colorPickAdapter.notifyDataSetChanged();
            lyricView.setTextColor(color.textColor());
            lyricView.setTextHighLightColor(color.highlightColor());
            lyricView.setDefaultMessageStyle(color.textColor());
            playedSeekBar.setProgress(color.playedProgress());
            unplayedSeekBar.setProgress(color.unplayedProgress());
            AudioSettingsPreferences.getInstance().setLyricDeskColorFrontSeekPosition(color.playedProgress());
            AudioSettingsPreferences.getInstance().setLyricDeskColorBackgroundSeekPosition(color.unplayedProgress());
            AudioSettingsPreferences.getInstance().setLyticDeskFrontColorNew(color.highlightColor());
            AudioSettingsPreferences.getInstance().setLyticDeskBackgroundColorNew(color.textColor());
            AudioSettingsPreferences.getInstance().setLyricDeskColorSelectedPosition(position);
        }
    }

    /**
     * Logs under the dev_lyric tag, only when DebugLog is enabled.
     */
    private void logDebug(String msg) {
        if(DebugLog.isEnabled) {
            DebugLog.log("dev_lyric", msg);
        }
    }
}
