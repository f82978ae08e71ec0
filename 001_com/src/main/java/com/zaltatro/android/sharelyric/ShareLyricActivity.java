/*
 * Hosts the two ways of sharing a lyric, a portrait card tab (0) and a letter-poster tab (1), with
 * fragments that are created lazily and then hidden or shown in one container. The launch extras
 * form one argument bundle. It is saved across recreation, passed to each fragment, and read to
 * choose the opening tab. When the letter tab opens first, the singer picture is decoded, shrunk,
 * blurred off the main thread and set as the page background. Touch dispatch turns the portrait
 * fragment's swipe-back handling on and off. On finish, the result tells the caller either that a
 * share happened or which tab was open.
 */
package com.zaltatro.android.sharelyric;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 分享歌词入口Activity
 *
 */
public class ShareLyricActivity extends KGSwipeBackActivity {
    /**
     * Handler message code for the delayed "too many lines" toast; the same value is used to
     * cancel it.
     */
    public static final int DELAY_SHOW_TOAST_MSG = 0;
    /**
     * Keys for the argument bundle; both fragments receive the same bundle through setArguments.
     */
    public static final String LYRICS = "lyrics";
    public static final String DURATION = "duration";
    public static final String ARTIST_ID = "artist_id";
    public static final String SONG_NAME = "SongName";
    public static final String SINGER_NAME = "SingerName";
    public static final String SINGER_PICTURE = "SingerPicture";
    public static final String SHARE_LRC = "sharelrc";
    public static final String FILE_NAME = "Filename";
    public static final String HASH_VALUE = "HashValue";
    public static final String BACK_FROM_TAB = "back_from_tab";
    public static final String AUTHOR_INFO = "author_info";
    /**
     * Written in reportResult when the result reports a tab; static, so the last value outlives
     * this instance.
     */
    public static int CURRENT_TAB_FOR_RESULT = -1;
    /**
     * Set after a share call goes to a fragment; the result code depends on the separate private
     * flag shared instead.
     */
    public boolean has_share = false;
    public String QRShortPath;
    public View background;
    private Bundle arguments;
    private View picView;
    private Button portraitTab, letterTab;
    private LinearLayout titleBar;
    /**
     * Set when a press lands in the title bar or the picture picker on the portrait tab, so the
     * lift that follows restores swipe-back.
     */
    boolean touchingLyric;// 是否在触摸歌词ui的位置
    public static final int PORTRAIT_TAB = 0;
    /**
     * Result codes from reportResult: HAS_SHARE carries no data, FROM_SELECT_LYRIC carries the
     * open tab under BACK_FROM_TAB.
     */
    public static final int HAS_SHARE = 1;
    public static final int FROM_SELECT_LYRIC = 2;
    private Bundle savedState;
    /**
     * -1 until the first switchTab succeeds, so the first call always runs; stays -1 if the
     * requested tab is neither 0 nor 1.
     */
    private int currentTab = -1;
    private ShareLyricPortraitFragment portraitFragment;
    private ShareLyricLetterFragment letterFragment;
    private FragmentManager fragmentManager;
    private Intent intent;
    /**
     * True only when the lyrics exceed the maximum line count; it makes the letter tab the default
     * and arms the portrait-tab toast.
     */
    private boolean hasLyrics = false;
    /**
     * Set when the caller asked for the portrait tab, so the first switch to it skips the
     * line-limit toast; cleared by that switch.
     */
    boolean fromPortraitTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so initArguments can tell a fresh launch (null) from a restore and read the bundle
        // saved under "mArguments".
        savedState = savedInstanceState;
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("ShareLyricActivity", "onCreate-->savedInstanceState=," + savedInstanceState);
        }
        setContentView(R.layout.share_lyric_activity);
        // Must exist before initArguments, because switchTab posts and removes toast messages on
        // it.
        handler = new MaxLineHandler(this);
        // Views come first, because switchTab restyles the tab buttons and reads the fragment
        // manager set in initArguments.
        initViews();
        initArguments();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("ShareLyricActivity", "-->,onSaveInstanceState");
        }
        try {
            // Saves the whole argument bundle so a recreated activity rebuilds the same tabs and
            // fragments. An exception here is printed and skips the superclass save.
            outState.putBundle("mArguments", arguments);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.portrait_tab:
                    switchTab(0);
                    break;
                case R.id.letter_tab:
                    switchTab(1);
                    break;
                case R.id.btn_back:
                    scrollToFinishActivity();
                    break;
                case R.id.btn_share:
                    // Blocks a second tap on the share button for 1000 ms so one tap leads to one
                    // share call.
                    DisplayUtils.preventDoubleClick(ShareLyricActivity.this.findViewById(R.id.btn_share), 1000);
                    // Marks the session as shared before delegating, so finish reports HAS_SHARE
                    // even if the fragment's share does not complete.
                    shared = true;
                    shareLyric();
                    break;
                default:
                    break;
            }

        }
    };


    private void initViews() {
        background = findViewById(R.id.share_lyric_layout);
        // The title bar's bottom edge is the limit that dispatchTouchEvent uses to detect presses
        // in the title area.
        titleBar = (LinearLayout) findViewById(androidx.media.R.id.title);
        portraitTab = (Button) findViewById(R.id.portrait_tab);
        letterTab = (Button) findViewById(R.id.letter_tab);
        picView = findViewById(R.id.sharelyric_tab).findViewById(R.id.sharelyic_pic);

        DisplayUtils.setStatusBarHeight(findViewById(R.id.adjustStatusBar), getActivity());
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        ImageButton sharedBtn = (ImageButton) findViewById(R.id.btn_share);
        portraitTab.setOnClickListener(tabClickListener);
        letterTab.setOnClickListener(tabClickListener);
        backBtn.setOnClickListener(tabClickListener);
        sharedBtn.setOnClickListener(tabClickListener);
        portraitTab.setText(R.string.share_lyric_portrait);
    }


    /**
     * Fresh launches read the intent extras and restores read the saved bundle; a null bundle from
     * either source fails at the first getStringArray.
     */
    private void initArguments() {
        Bundle bundle;
        if (savedState == null) {
            intent = getIntent();
            bundle = intent.getExtras();
        } else {
            bundle = savedState.getBundle("mArguments");
        }
        arguments = bundle;
        fragmentManager = getSupportFragmentManager();
        String[] lyrics = bundle.getStringArray(LYRICS);
        // A null lyrics array counts as within the limit, so the portrait tab stays the default.
        if (lyrics != null && LyricTextUtil.exceedsMaxLines(lyrics)) {
            hasLyrics = true;
        }
        // getInt yields 0 when the key is absent, so a bundle without BACK_FROM_TAB opens the
        // portrait tab with the toast suppressed; only an explicit -1 lets the line count choose.
        int tabCode = bundle.getInt(BACK_FROM_TAB);
        if (tabCode != -1) {
            if (tabCode == 0) {
                fromPortraitTab = true;
            }
            switchTab(tabCode);
        } else {
            if (hasLyrics) {
                switchTab(1);
            } else {
                switchTab(0);
            }
        }

        // The blurred background is loaded only when the letter tab opens first; opening on
        // portrait leaves the layout background unchanged.
        if (1 == currentTab) {
            String pictureUrl = bundle.getString(SINGER_PICTURE);

            loadBackground(pictureUrl);
        }
    }


    /**
     * Decoding and blurring run on an I/O thread; only the drawable is set on the main thread. An
     * empty URL, a failed decode or a zero-sized bitmap uses the default cover unblurred.
     */
    private void loadBackground(final String pictureUrl) {
        rx.Observable.just(pictureUrl)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String picpath) {
                        Bitmap bitmap;
                        if (TextUtils.isEmpty(pictureUrl)) {
                            bitmap = DefaultCoverProvider.getDefaultCover();
                        } else {
                            int[] mWindowSize = PlayerUtils.getScreenSize(KGCommonApplication.getContext());
                            bitmap = PlayerUtils.decodeFileScaled(pictureUrl, mWindowSize, false);
                            if (!BitmapUtils2.isValid(bitmap) || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                                bitmap = DefaultCoverProvider.getDefaultCover();
                            } else {
                                // Shrinking first makes the blur cheaper and softer: a 1080x1920
                                // decode becomes 135x240 before blurring with radius 5. Integer
                                // division means a side under 8 px becomes 0.
                                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8,
                                        bitmap.getHeight() / 8, true);
                                bitmap = BitmapBlur.blur(KGCommonApplication.getContext(), bitmap, 5);
                            }
                        }
                        return bitmap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(final Bitmap bitmap) {
                        // Runs after observeOn, so the view is touched on the main thread.
                        setbackground(new BitmapDrawable(bitmap));
                        return bitmap;
                    }
                })
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        onBackgroundLoaded(bitmap);
                    }

                    public void onBackgroundLoaded(Bitmap bitmap) {

                    }
                }, new Action1<Throwable>() {
                    // Any failure is only printed; the background stays as it was.
                    @Override
                    public void call(Throwable throwable) {
                        onBackgroundError(throwable);
                    }

                    public void onBackgroundError(Throwable e) {
                        e.printStackTrace();

                    }
                });
    }

    public void setbackground(Drawable newDrawable) {
        background.setBackgroundDrawable(newDrawable);
    }

    /**
     * Called from finish so every close sets a result. A share wins over the tab report; otherwise
     * the current tab, possibly -1, is returned for the caller to reopen.
     */
    private void reportResult() {
        if (shared) {
            setResult(HAS_SHARE);
        } else {

            Intent intent = new Intent();

            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("ShareLyricActivity", "setResult-->mCurrentTab=," + currentTab);
            }

            CURRENT_TAB_FOR_RESULT = currentTab;
            intent.putExtra(BACK_FROM_TAB, CURRENT_TAB_FOR_RESULT);
            setResult(FROM_SELECT_LYRIC, intent);
        }
    }

    private boolean shared = false;

    /**
     * Sends the share to the visible tab's fragment; any tab other than 0 goes to the letter
     * fragment, which is null if that tab was never opened.
     */
    private void shareLyric() {
        if (currentTab == PORTRAIT_TAB) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this, EasyTraceIds.CLICK_SHARE_PORTRAIT));
            portraitFragment.shareLyric();
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this, EasyTraceIds.CLICK_SHARE_LETTER));
            letterFragment.sharePoster();
        }
        has_share = true;
    }

    /**
     * Does nothing when the tab is already current or the position is not 0 or 1. Because each
     * fragment is created on first visit, an existing fragment plus a different current tab means
     * the other fragment also exists, so hide(...).show(...) has both.
     */
    private void switchTab(int position) {
        if (position != currentTab) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (position == PORTRAIT_TAB) {
                // The toast is delayed 500 ms, and any pending one is removed first, so quick tab
                // flips show at most one.
                if (hasLyrics && !fromPortraitTab) {
                    // 延迟提示歌词超出最大行数
                    Message m = new Message();
                    m.what = DELAY_SHOW_TOAST_MSG;
                    handler.removeMessages(DELAY_SHOW_TOAST_MSG);
                    handler.sendMessageDelayed(m, 500);
                }
                if (fromPortraitTab) {
                    fromPortraitTab = false;
                }
                portraitTab.setBackgroundResource(R.drawable.share_lyric_left_current_tab);
                portraitTab.setTextColor(getResources().getColor(R.color.white));
                letterTab.setBackgroundResource(R.drawable.share_lyric_right_tab);
                letterTab.setTextColor(getResources().getColor(R.color.share_lyric_title_color));
                if (portraitFragment == null) {
                    portraitFragment = new ShareLyricPortraitFragment();
                    portraitFragment.setArguments(arguments);

                    // The first visit adds the fragment. The other one is hidden in the same
                    // transaction only if it was already created, so both never show together.
                    if (letterFragment != null) {
                        ft.hide(letterFragment);
                    }
                    ft.add(R.id.sharelyric_tab, portraitFragment).commitAllowingStateLoss();
                } else {
                    ft.hide(letterFragment).show(portraitFragment).commitAllowingStateLoss();
                }
                // Swipe-back handling is given to the portrait fragment while its tab is visible
                // and released when the letter tab is chosen.
                portraitFragment.setupSwipeBack();
                portraitFragment.setUserVisibleHint(true);
                if (letterFragment != null) {
                    letterFragment.setUserVisibleHint(false);
                }
                currentTab = PORTRAIT_TAB;
            } else {
                if (1 == position) {
                    // Leaving for the letter tab cancels a line-limit toast still waiting from the
                    // portrait tab.
                    handler.removeMessages(DELAY_SHOW_TOAST_MSG);
                    letterTab.setBackgroundResource(R.drawable.share_lyric_right_current_tab);
                    letterTab.setTextColor(getResources().getColor(R.color.white));
                    portraitTab.setBackgroundResource(R.drawable.share_lyric_left_tab);
                    portraitTab.setTextColor(getResources().getColor(R.color.share_lyric_title_color));
                    if (letterFragment == null) {
                        letterFragment = new ShareLyricLetterFragment();
                        letterFragment.setArguments(arguments);

                        if (portraitFragment != null) {
                            ft.hide(portraitFragment);
                        }
                        ft.add(R.id.sharelyric_tab, letterFragment).commitAllowingStateLoss();
                    } else {
                        ft.hide(portraitFragment).show(letterFragment).commitAllowingStateLoss();
                    }
                    if (portraitFragment != null) {
                        portraitFragment.releaseSwipeBack();
                        portraitFragment.setUserVisibleHint(false);
                    }
                    letterFragment.setUserVisibleHint(true);
                    currentTab = 1;
                }
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event starts the scroll-to-finish animation; repeats from a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            scrollToFinishActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("ShareLyricActivity",
                    "dispatchTouchEvent-->ev.getAction()=" + ev.getAction() + "\tev.getY()" + ev.getY() + "\tev.getX()="
                            + ev.getX());
        }
        // On the portrait tab, a press in the title bar or on the picture picker hands the swipe back to the activity;
        // portraitFragment exists whenever this tab is current.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && currentTab == PORTRAIT_TAB
                && (ev.getY() <= titleBar.getY() + titleBar.getHeight() || portraitFragment.isTouchOnSelectPic((int) ev.getX(), (int) ev.getY()))) {
            portraitFragment.releaseSwipeBack();
            touchingLyric = true;
        }
        // Action 1 is ACTION_UP: the card ignores swipe-back again and the swipe-back layout is reset.
        if (1 == ev.getAction() && currentTab == PORTRAIT_TAB) {
            // The swipe-back layout is reset here so a drag begun in the title bar or picker does
            // not leave it half-moved.
            if (touchingLyric) {
                portraitFragment.setupSwipeBack();
                this.getSwipeBackLayout().reset();
            }
        }
        // The event always continues to the normal dispatch, so the tabs and fragments still
        // receive it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("ShareLyricActivity",
                    "onTouchEvent-->ev.getAction()=" + event.getAction() + "\tev.getY()" + event.getY() + "\tev.getX()="
                            + event.getX());
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish; after that the caller has already been given
        // the outcome.
        reportResult();
        super.finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 延迟提示最大行数的Handler
     */
    private MaxLineHandler handler;

    /**
     * Lets other code add or remove views that the swipe-back gesture should skip.
     */
    public void removeIgnoreView(View view) {
        this.getSwipeBackLayout().removeIgnoredView(view);
    }

    public void addIgnoreView(View view) {
        this.getSwipeBackLayout().addIgnoredView(view);
    }

    /**
     * 静态内部类，Handler防止内存泄露
     *
     */
    private static class MaxLineHandler extends Handler {

        // WeakReference to the outer class's instance.
        private WeakReference<ShareLyricActivity> activityRef;

        /**
         * Holds the activity weakly so a toast message still queued after destruction does not
         * keep the activity alive.
         */
        public MaxLineHandler(ShareLyricActivity activity) {
            activityRef = new WeakReference<ShareLyricActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareLyricActivity activity = activityRef.get();
            // Once the activity is gone, a late message is dropped and no toast appears.
            if (activity != null) {
                switch (msg.what) {
                    case DELAY_SHOW_TOAST_MSG:
                        ToastUtils.show(KGCommonApplication.getContext(), activity.getString(R.string.share_lyric_max_line_tip));
                        break;
                }

            }
        }

    }
}
