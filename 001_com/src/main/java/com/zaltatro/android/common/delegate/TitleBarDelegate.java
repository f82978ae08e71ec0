/*
 * Builds and runs a page's shared title bar. initViews looks up each optional child view of the
 * bar layout, points its clicks at this delegate's onClick and applies a stored visibility flag to
 * it. Each visibility setter records its flag and also updates the view if initViews has already
 * found it, so flags can be set before or after initViews, and updateTitleBar applies them all
 * again. onClick routes a tap by view id to the matching listener; back falls back to finishing
 * the page and search to opening the search screen. The bar's background follows the skin unless a
 * custom background marks it as customized, and a Handler counts quick taps on the bar to report
 * multi-taps.
 */
package com.zaltatro.android.common.delegate;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.widget.CheckableQuickActionWindow;
import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.module.deletate.DeleteDelegate;
import com.zaltatro.common.msgcenter.helper.MessageCenterHelper;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;

/**
 * One instance serves one page, built from either a DelegateActivity or a DelegateFragment, and
 * acts as the single click handler for every bar button it wires in initViews.
 */
public class TitleBarDelegate extends BaseDelegate implements OnClickListener {

    /**
     * Root view of the bar. It is null until initViews runs, or when the layout has none, and
     * every method that touches it checks for null first.
     */
    private View titleBar;
    private TextView titleTextView;
    private ImageView qualityListenView;
    private ImageButton backButton;
    private ImageButton listenslideBackButton;
    private ImageButton refreshButton;
    private ImageButton extraLeftButton;
    private ImageButton searchButton;
    private KGTransImageButton menuButton;
    private View shadowView;
    private KGTransImageButton addFriendButton;
    private KGTransImageButton mvButton;
    private ImageView mvNotifyView;
    private KGTransImageButton editButton;
    private TextView okButton;
    private KGTransImageButton customButton;
    private TextView addButton;
    private TextView recordTitleView;
    private KGTransImageButton shareButton;
    private KGTransTextView customTextButton;
    private TextView feedbackTextView;
    private ImageView feedbackNotView;
    private View oneKeyView;
    private TextView sendTextView;
    private KGTransImageButton doubtButton;
    private KGTransImageButton autoUploadButton;
    private FrameLayout titleTextFrame;
    private View logoView;
    private View moreButton;
    private View rightIconsView;
    private View listIconView;

    /**
     * Wanted visibility for each view. These are kept apart from the views so that a setter called
     * before initViews still takes effect when initViews applies it.
     */
    private boolean menuVisible;
    private boolean searchVisible;
    private boolean mvVisible;
    private boolean mvNotifyVisible;
    private boolean editVisible;
    private boolean okVisible;
    private boolean customVisible;
    private boolean addVisible;
    private boolean shareVisible;
    private boolean customTextVisible;
    private boolean shadowVisible;
    private boolean feedbackNotVisible;
    private boolean feedbackVisible;
    private boolean addFriendVisible;
    private boolean extraLeftVisible;
    private boolean refreshVisible;
    /**
     * These four start shown and resetFlags does not touch them.
     */
    private boolean logoVisible = true;
    private boolean moreVisible = true;
    private boolean rightIconVisible = true;
    private boolean listIconVisible = true;

    /** The bar painted with the skin's title background, as initViews sets it up. */
    public static final int TITLE_BAR_STYLE_SKIN = 0;

    /**
     * True while the page owns the background, and refreshTitleBackground then leaves the bar
     * alone. The setTitleBackground methods and setSkinEnabled(false) set it;
     * restoreTitleBackground and setSkinEnabled(true) clear it.
     */
    private boolean titleBgCustomized;
    /**
     * Read only by initViews, to decide whether to paint the skin at all; setSkinEnabled and
     * setTitleBarStyle change it.
     */
    private boolean skinEnabled = true;
    /**
     * Popup that initViews builds when the layout has a menu button. Its items are rebuilt from
     * menu each time it opens.
     */
    private CheckableQuickActionWindow menuWindow;
    /**
     * Scratch Menu that MenuListener.onMenuPrepared fills before each opening. It is cleared every
     * time, so items never carry over between openings.
     */
    private Menu menu;
    private MenuListener menuListener;
    private ShareListener shareListener;
    private TitleTapListener titleTapListener;
    private AddListener addListener;
    private SearchListener searchListener;
    private MvListener mvListener;
    private EditListener editListener;
    private OkListener okListener;
    private FollowListener followListener;
    private CustomListener customListener;
    private CustomTextListener customTextListener;
    private FeedbackListener feedbackListener;
    private OnClickListener addFriendListener;

    /**
     * Receives the delegate lifecycle calls (start, resume, state change, destroy) and the follow
     * click when no FollowListener is set; each call is skipped while it is null.
     */
    private DeleteDelegate deleteDelegate = null;
    private boolean deleteDelegateEnabled = false;
    /**
     * Public so the page can attach one; onDelegateDestroy releases it.
     */
    public MessageCenterHelper messageHelper;
    private boolean sendVisible = false;
    private DoubtListener doubtListener;
    private boolean doubtVisible = false;
    private RelativeLayout titleBarLayout = null;
    private SendListener sendListener;
    private ExtraLeftListener extraLeftListener;
    private BackListener backListener;
    private RefreshListener refreshListener;


    /**
     * A non-null MenuListener shows the menu button from the start. resetFlags has to run before
     * the check, because it sets menuVisible back to false.
     */
    public TitleBarDelegate(final DelegateActivity activity, final MenuListener mL) {
        super(activity);

        menuListener = mL;
        resetFlags();
        if (mL != null) {
            menuVisible = true;
        }
    }

    public TitleBarDelegate(final DelegateActivity activity) {
        super(activity);

        resetFlags();
    }

    public TitleBarDelegate(DelegateFragment fragment) {
        super(fragment);

        resetFlags();
    }

    public TitleBarDelegate(DelegateFragment fragment, MenuListener menuListener) {
        super(fragment);

        this.menuListener = menuListener;
        resetFlags();
        if (menuListener != null) {
            this.menuVisible = true;
        }
    }

    /**
     * The bar's touch listener counts taps only while this is non-null, so setting null stops
     * multi-tap reports and tap counting.
     */
    public void setTitleTapListener(TitleTapListener tTL) {
        this.titleTapListener = tTL;
    }

    /**
     * A non-null listener replaces the default back action (finishing the fragment or activity)
     * for both back buttons, the main one and the slide-listening one.
     */
    public void setBackListener(final BackListener bL) {
        this.backListener = bL;
    }

    public BackListener getBackListener() {
        return this.backListener;
    }

    /**
     * Unlike most listener setters, this does not show its button, so call setExtraLeftVisible as
     * well. It also replaces the default close action that setCloseButtonVisible installs.
     */
    public void setExtraLeftListener(final ExtraLeftListener eLT) {
        this.extraLeftListener = eLT;
    }

    /**
     * Storing the listener also shows the menu button, even when mL is null.
     */
    public void setMenuListener(final MenuListener mL) {
        this.menuListener = mL;
        setMenuVisible(true);
    }

    public MenuListener getMenuListener() {
        return this.menuListener;
    }

    /**
     * This and the listener setters below it also turn their button's flag on, so a page need not
     * call the matching visibility setter.
     */
    public void setAddListener(final AddListener aL) {
        this.addListener = aL;
        setAddVisible(true);
    }

    public void setSearchListener(final SearchListener sL) {
        this.searchListener = sL;
        setSearchVisible(true);
    }

    public void setMvListener(final MvListener sL) {
        this.mvListener = sL;
        setMvVisible(true);
    }

    public void setOkListener(final OkListener sL) {
        this.okListener = sL;
        setOkVisible(true);
    }

    public void setShareListener(final ShareListener sL) {
        this.shareListener = sL;
        setShareVisible(true);
    }

    /**
     * onClick consults this listener for the follow id only once the user is logged in.
     * setLegacyFlag has an empty body, so no view changes here.
     */
    public void setFollowListener(final FollowListener sL) {
        this.followListener = sL;
        setLegacyFlag(true);
    }

    public void setCustomListener(final CustomListener sL) {
        this.customListener = sL;
        setCustomVisible(true);
    }

    public void setCustomTextListener(final CustomTextListener sL) {
        this.customTextListener = sL;
        setCustomTextVisible(true);
    }

    public void setFeedbackListener(final FeedbackListener sL) {
        this.feedbackListener = sL;

        setFeedbackVisible(true);
    }

    public void setDoubtVisible(boolean visible) {
        this.doubtVisible = visible;

        if (doubtButton != null) {
            doubtButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does not show the add-friend button; setAddFriendVisible controls that.
     */
    public void setAddFriendListener(final OnClickListener sL) {
        this.addFriendListener = sL;
    }

    /**
     * Defaults for a new bar: among the flags set here only search and the shadow start on. Flags
     * not listed here (refresh, add friend, send, doubt, logo, more, right icons, list icon) keep
     * their declared values.
     */
    private void resetFlags() {
        menuVisible = false;
        searchVisible = true;
        mvVisible = false;
        mvNotifyVisible = false;
        editVisible = false;
        okVisible = false;
        shareVisible = false;
        customVisible = false;
        customTextVisible = false;
        shadowVisible = true;
        feedbackNotVisible = false;
        feedbackVisible = false;
        addVisible = false;
        extraLeftVisible = false;
    }

    /**
     * Must run after the bar layout is in place, because every view is found by id, and any view
     * the layout lacks is skipped. Flags set earlier are applied here, and setters called
     * afterwards update the views directly.
     */
    public void initViews() {
        titleBar = findViewById(R.id.common_title_bar);

        // Painting here ignores titleBgCustomized: a setTitleBackground call made before initViews
        // is painted over by the skin, while setSkinEnabled(false) is respected.
        if (titleBar != null) {
            if (!skinEnabled) {
                // setSkinEnabled(false): the page keeps its own background.
            } else if (SkinPrefs.isCustomSkin()) {
                titleBar.setBackgroundDrawable(SkinEngine.getInstance().getTopBitmapDrawable());
            } else {
                titleBar.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
            }
            DisplayUtils.fitStatusBar(titleBar, getContext());

            // Giving the bar a click listener makes it clickable, so taps on its empty parts are
            // consumed here instead of reaching views behind it.
            titleBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // consume clicks on the bar itself, nothing to do
                }
            });

            // Counts ACTION_DOWN events for multi-tap detection. Returning false leaves the event
            // to the bar's normal click handling.
            titleBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (titleTapListener != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Trace: the first down sets clickCount to 1 and queues a what-2
                            // message for 1000 ms. A second down within that second makes it 2 and
                            // queues a what-0 check with arg1 2 for 100 ms. When that check fires
                            // with the count still 2, the listener gets onTitleMultiTap and the
                            // count returns to 0, so the pending what-2 message later finds 0 and
                            // does nothing.
                            clickCount++;
                            if (clickCount == 1) {
                                Message msgMultiTap = handler.obtainMessage(2);
                                msgMultiTap.what = 2;
                                msgMultiTap.arg1 = clickCount;
                                handler.sendMessageDelayed(msgMultiTap, 1000);
                            } else if (clickCount > 1) {
                                // Every further down queues another check. Only a check whose arg1
                                // still equals clickCount when it fires reports, so three taps
                                // within 100 ms of each other give one report, made by the third
                                // tap's check.
                                Message msgMultiTap = handler.obtainMessage(0);
                                msgMultiTap.what = 0;
                                msgMultiTap.obj = v;
                                msgMultiTap.arg1 = clickCount;
                                handler.sendMessageDelayed(msgMultiTap, 100);
                            }
                        }
                    }

                    return false;
                }
            });
        }

        titleTextView = (TextView) findViewById(R.id.common_title_bar_text);
        // Starts hidden; setQualityListenButton shows it and sets its click handler.
        qualityListenView = (ImageView) findViewById(R.id.common_title_bar_quality_listen);
        if (qualityListenView != null) {
            qualityListenView.setVisibility(View.GONE);
        }

        backButton = (ImageButton) findViewById(R.id.common_title_bar_btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        // Starts hidden; setSlideBackEnabled shows it. Its click takes the same path in onClick as
        // the main back button. The icon is set only when activity is non-null.
        listenslideBackButton = (ImageButton) findViewById(R.id.listenslide_back);
        if (listenslideBackButton != null) {
            listenslideBackButton.setVisibility(View.GONE);
            if (activity != null)
                listenslideBackButton.setImageResource(R.drawable.listenslide_back_icon);
            listenslideBackButton.setOnClickListener(this);
        }

        // Its flag defaults to false, and setRightButtonVisible changes it.
        refreshButton = (ImageButton) findViewById(R.id.common_title_bar_btn_refresh);
        if (refreshButton != null) {
            refreshButton.setVisibility(refreshVisible ? View.VISIBLE : View.GONE);
            refreshButton.setOnClickListener(this);
        }

        extraLeftButton = (ImageButton) findViewById(R.id.common_title_bar_btn_extra_left);
        if (extraLeftButton != null) {
            extraLeftButton.setOnClickListener(this);
            extraLeftButton.setVisibility(extraLeftVisible ? View.VISIBLE : View.GONE);
        }

        addFriendButton = (KGTransImageButton) findViewById(R.id.common_title_bar_add_friend);

        if (addFriendButton != null) {
            if (activity != null)
                addFriendButton.setImageResource(R.drawable.kg_userinfo_ting_add_friend);
            addFriendButton.setVisibility(addFriendVisible ? View.VISIBLE : View.GONE);
            addFriendButton.setOnClickListener(this);
        }

        // The menu and its popup are created only when the layout has a menu button, so without
        // one the menu click and showMenu show nothing.
        menuButton = (KGTransImageButton) findViewById(R.id.common_title_bar_btn_menu);
        if (menuButton != null) {
            menu = DisplayUtils.createMenu(getActivity());

            menuWindow = new CheckableQuickActionWindow(
                    getActivity(),
                    new TitleQuickActionWindow.TitleMenuItemClickListener() {

                        // Forwards the chosen item and then always closes the popup, even when no
                        // listener is set.
                        @Override
                        public void onMenuItemClick(MenuItem item) {
                            if (menuListener != null) {
                                menuListener.onMenuItemSelected(item);
                            }

                            menuWindow.dismiss();
                        }
                    });

            menuButton.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
            menuButton.setOnClickListener(this);
        }

        searchButton = (ImageButton) findViewById(R.id.common_title_bar_btn_search);
        if (searchButton != null) {
            searchButton.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
            searchButton.setOnClickListener(this);
        }

        // Starts hidden. setAutoUploadVisible keeps no flag, so calling it before initViews has no
        // effect.
        autoUploadButton = (KGTransImageButton) findViewById(R.id.common_music_auto_upload_btn);
        if (autoUploadButton != null) {
            autoUploadButton.setVisibility(View.GONE);
        }

        // Starts hidden; setOneKeyListener shows it and replaces its click handler.
        oneKeyView = findViewById(R.id.common_disk_one_key_view);
        if (oneKeyView != null) {
            oneKeyView.setVisibility(View.GONE);
            oneKeyView.setOnClickListener(this);
        }

        // Kept for addTitleView, which needs it to be non-null.
        titleTextFrame = (FrameLayout) findViewById(R.id.common_title_bar_text_frame);

        mvButton = (KGTransImageButton) findViewById(R.id.common_title_bar_btn_mv);
        if (mvButton != null) {
            mvButton.setVisibility(mvVisible ? View.VISIBLE : View.GONE);
            mvButton.setOnClickListener(this);
        }

        mvNotifyView = (ImageView) findViewById(R.id.common_title_bar_btn_mv_notify);
        if (mvNotifyView != null) {
            mvNotifyView.setVisibility(mvNotifyVisible ? View.VISIBLE : View.GONE);
        }

        editButton = (KGTransImageButton) findViewById(R.id.common_title_bar_btn_edit);
        if (editButton != null) {
            editButton.setVisibility(editVisible ? View.VISIBLE : View.GONE);
            editButton.setOnClickListener(this);
        }

        okButton = (TextView) findViewById(R.id.common_title_bar_btn_ok);
        if (okButton != null) {
            okButton.setVisibility(okVisible ? View.VISIBLE : View.GONE);
            okButton.setOnClickListener(this);
        }

        customButton = (KGTransImageButton) findViewById(R.id.common_title_bar_btn_custom);
        if (customButton != null) {
            customButton.setVisibility(customVisible ? View.VISIBLE : View.GONE);
            customButton.setOnClickListener(this);
        }


        addButton = (KGTransTextView) findViewById(R.id.common_title_bar_add);
        if (addButton != null) {
            addButton.setVisibility(addVisible ? View.VISIBLE : View.GONE);
            addButton.setOnClickListener(this);

        }

        // Starts hidden; setRecordTitleListener shows it and sets its click handler.
        recordTitleView = (TextView) findViewById(R.id.btn_record_title);
        if (recordTitleView != null) {
            recordTitleView.setVisibility(View.GONE);
        }


        shareButton = (KGTransImageButton) findViewById(R.id.common_title_bar_btn_share);
        if (shareButton != null) {
            shareButton.setVisibility(shareVisible ? View.VISIBLE : View.GONE);
            shareButton.setOnClickListener(this);
        }

        customTextButton = (KGTransTextView) findViewById(R.id.common_title_bar_txt_btn_custom);
        if (customTextButton != null) {
            customTextButton.setVisibility(customTextVisible ? View.VISIBLE : View.GONE);
            customTextButton.setOnClickListener(this);
        }

        feedbackNotView = (ImageView) findViewById(R.id.common_title_bar_txt_btn_feedback_not);
        if (feedbackNotView != null) {
            feedbackNotView.setVisibility(feedbackNotVisible ? View.VISIBLE : View.GONE);
        }

        feedbackTextView = (TextView) findViewById(R.id.common_title_bar_txt_btn_feedback);
        if (feedbackTextView != null) {
            feedbackTextView.setVisibility(feedbackVisible ? View.VISIBLE : View.GONE);
            feedbackTextView.setOnClickListener(this);
        }

        shadowView = findViewById(R.id.common_titile_shadow);
        if (shadowView != null) {
            shadowView.setVisibility(shadowVisible ? View.VISIBLE : View.GONE);
        }

        sendTextView = (TextView) findViewById(R.id.common_title_send_textview);
        if (sendTextView != null) {
            sendTextView.setVisibility(sendVisible ? View.VISIBLE : View.GONE);
            sendTextView.setOnClickListener(this);
        }

        doubtButton = (KGTransImageButton) findViewById(R.id.common_title_bar_doubt);
        if (doubtButton != null) {
            doubtButton.setVisibility(doubtVisible ? View.VISIBLE : View.GONE);
            doubtButton.setOnClickListener(this);
        }

        // These four views get no click handling here; only their visibility is managed, through
        // their flags.
        logoView = findViewById(R.id.common_title_bar_logo);
        moreButton = findViewById(R.id.common_title_bar_btn_more);
        rightIconsView = findViewById(R.id.common_title_bar_btns);
        listIconView = findViewById(R.id.common_title_bar_btn_list);
        showIf(logoView, logoVisible);
        showIf(moreButton, moreVisible);
        showIf(rightIconsView, rightIconVisible);
        showIf(listIconView, listIconVisible);

        // The shadow always ends up hidden here, whatever shadowVisible held, so a
        // setShadowVisible(true) made before initViews is undone. Show the shadow after initViews.
        setShadowVisible(false);
    }

    /**
     * Null-safe visibility helper. false means GONE, so a hidden view takes no space and its
     * neighbours move up.
     */
    private static void showIf(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLogoVisible(boolean visible) {
        this.logoVisible = visible;
        showIf(logoView, visible);
    }

    /** The "more" button of the bar (R.id.common_title_bar_btn_more). */
    public void setMoreButtonVisible(boolean visible) {
        this.moreVisible = visible;
        showIf(moreButton, visible);
    }

    /** The group of icon buttons at the right of the bar (R.id.common_title_bar_btns). */
    public void setRightIconVisible(boolean visible) {
        this.rightIconVisible = visible;
        showIf(rightIconsView, visible);
    }

    /** The second icon at the right, beside the icon group: the "more" button. */
    public void setSecondRightIconVisible(boolean visible) {
        setMoreButtonVisible(visible);
    }

    /** The right side of the bar (its icon buttons) as a view visibility. */
    public void setRightViewVisibility(int visibility) {
        // Any value other than VISIBLE hides the views, and they hide as GONE; passing INVISIBLE
        // gives GONE as well.
        setRightIconVisible(visibility == View.VISIBLE);
    }

    /**
     * A title tap on a list page: the page's list goes back to its first row, as the list pages'
     * own title listeners do.
     */
    public void handleTitleClick() {
        // Works only for a DelegateFragment with a list delegate that has a list view. On
        // activities and other fragments it does nothing.
        if (fragment instanceof DelegateFragment) {
            ListDelegate listDelegate = ((DelegateFragment) fragment).getListDelegate();
            if (listDelegate != null && listDelegate.getListView() != null) {
                listDelegate.getListView().setSelection(0);
            }
        }
    }

    public void setListIconVisible(boolean visible) {
        this.listIconVisible = visible;
        showIf(listIconView, visible);
    }

    /**
     * TITLE_BAR_STYLE_SKIN turns the skin background back on, also after setSkinEnabled(false) or a
     * custom background.
     */
    public void setTitleBarStyle(int style) {
        // Any other style value is ignored. For the skin style the bar is repainted at once, and
        // titleBgCustomized is cleared through restoreTitleBackground.
        if (style == TITLE_BAR_STYLE_SKIN) {
            this.skinEnabled = true;
            restoreTitleBackground();
        }
    }

    /** Applies every visibility flag to its view again and repaints the background from the skin. */
    public void updateTitleBar() {
        showIf(menuButton, menuVisible);
        showIf(searchButton, searchVisible);
        showIf(mvButton, mvVisible);
        showIf(mvNotifyView, mvNotifyVisible);
        showIf(editButton, editVisible);
        showIf(okButton, okVisible);
        showIf(customButton, customVisible);
        showIf(addButton, addVisible);
        showIf(shareButton, shareVisible);
        showIf(customTextButton, customTextVisible);
        showIf(shadowView, shadowVisible);
        showIf(feedbackNotView, feedbackNotVisible);
        showIf(feedbackTextView, feedbackVisible);
        showIf(addFriendButton, addFriendVisible);
        showIf(extraLeftButton, extraLeftVisible);
        showIf(refreshButton, refreshVisible);
        showIf(sendTextView, sendVisible);
        showIf(doubtButton, doubtVisible);
        showIf(logoView, logoVisible);
        showIf(moreButton, moreVisible);
        showIf(rightIconsView, rightIconVisible);
        showIf(listIconView, listIconVisible);
        // Repaints only while titleBgCustomized is false, so a custom background survives this
        // call.
        refreshTitleBackground();
    }

    /**
     * Marks the background as customized so later skin refreshes keep it. Called before initViews,
     * only the flag is kept, and initViews still paints the skin.
     */
    public void setTitleBackgroundResource(int resId) {
        if (titleBar != null) {
            titleBar.setBackgroundResource(resId);
        }
        this.titleBgCustomized = true;
    }

    /**
     * The int is applied as a color value; it is not resolved as a resource id.
     */
    public void setTitleBackgroundColor(int resId) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(resId);
        }
        this.titleBgCustomized = true;
    }

    /**
     * Uses the fixed title color resource instead of the skin and counts as a custom background.
     * getActivity() must be non-null.
     */
    public void setTitleBackgroundDefaultColor() {
        if (titleBar != null) {
            titleBar.setBackgroundColor(getActivity().getResources().getColor(R.color.kg_common_title_color));
        }
        this.titleBgCustomized = true;
    }

    /** With false the bar keeps the page's own background; skin changes leave it alone. */
    public void setSkinEnabled(boolean enabled) {
        // Only records state. setSkinEnabled(true) clears the customized flag but repaints nothing
        // until refreshTitleBackground, updateTitleBar or restoreTitleBackground runs.
        this.skinEnabled = enabled;
        this.titleBgCustomized = !enabled;
    }

    /**
     * Repaints from the skin without checking anything: a custom skin gives its top bitmap,
     * otherwise the TITLE color is used. It clears titleBgCustomized so later refreshes follow the
     * skin again.
     */
    public void restoreTitleBackground() {
        if (titleBar != null) {
            if (SkinPrefs.isCustomSkin()) {
                titleBar.setBackgroundDrawable(SkinEngine.getInstance().getTopBitmapDrawable());
            } else {
                titleBar.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
            }
        }
        this.titleBgCustomized = false;
    }

    public void setTitle(CharSequence title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setTitle(int titleResId) {
        if (titleTextView != null) {
            titleTextView.setText(titleResId);
        }
    }

    /** The shown title; "" when the layout has no title view. */
    public String getTitle() {
        return titleTextView == null ? "" : titleTextView.getText().toString();
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, and a fresh drawable has zero
     * bounds and would not show, so they are set to its minimum size first. The drawable goes
     * after the text, and null removes it; the second argument is the gap between text and
     * drawable.
     */
    public void setTitleDrawable(Drawable drawable, int paddingLeftDp) {
        if (titleTextView != null) {
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            titleTextView.setCompoundDrawables(null, null, drawable, null);
            titleTextView.setCompoundDrawablePadding(paddingLeftDp);
        }
    }

    /**
     * state is a View visibility constant (VISIBLE, INVISIBLE or GONE) passed straight through.
     * Since no flag is kept, a call before initViews is lost.
     */
    public void setQualityListenButton(int state, OnClickListener listener) {
        if (qualityListenView != null) {
            qualityListenView.setVisibility(state);
            qualityListenView.setOnClickListener(listener);
        }
    }

    public void setTitleRes(int resId) {
        if (titleTextView != null) {
            titleTextView.setText(resId);
        }
    }

    public void setTitleColor(int color) {
        if (titleTextView != null) {
            titleTextView.setTextColor(color);
        }
    }

    public void setTitleClickable(boolean clickable) {
        if (titleTextView != null) {
            titleTextView.setClickable(clickable);
        }
    }

    /**
     * Setting a listener on the TextView also makes it clickable.
     */
    public void setTitleClickListener(OnClickListener listener) {
        if (titleTextView != null) {
            titleTextView.setOnClickListener(listener);
        }
    }

    public String getTitleText() {
        if (titleTextView != null) {
            return titleTextView.getText().toString();
        }
        return "";
    }

    public void setAddFriendVisible(boolean visible) {
        this.addFriendVisible = visible;
        if (addFriendButton != null) {
            addFriendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAddFriendImage(int resId) {
        if (addFriendButton != null) {
            addFriendButton.setImageResource(resId);
        }
    }

    public View getMenuButton() {
        return menuButton;
    }

    public View getSearchView() {
        return searchButton;
    }

    public void setMenuVisible(boolean visible) {
        this.menuVisible = visible;
        if (menuButton != null) {
            menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the slide-listening back button, which the bar starts with hidden. */
    public void setSlideBackEnabled(boolean enabled) {
        // Keeps no flag, so a call before initViews is lost and the button stays hidden.
        if (listenslideBackButton != null) {
            listenslideBackButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the refresh button at the right of the bar. */
    public void setRightButtonVisible(boolean visible) {
        this.refreshVisible = visible;
        if (refreshButton != null) {
            refreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the bar's subtitle line (the view sub_title in the bar), when it has one. */
    public void setSubTitleVisible(boolean visible) {
        // Searches only inside the bar through findTitleView, so before initViews this does
        // nothing.
        View subTitle = findTitleView(R.id.sub_title);
        if (subTitle != null) {
            subTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setExtraLeftVisible(boolean visible) {
        this.extraLeftVisible = visible;
        if (extraLeftButton != null) {
            extraLeftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the close button of a web page: the extra-left button, which closes the whole page
     * (as FlexoWebLogic's title status does) unless a listener was set.
     */
    public void setCloseButtonVisible(boolean visible) {
        // The default close handler is installed only when none exists, so a listener set earlier
        // wins and one set later replaces it. Hiding the button leaves the default handler in
        // place.
        setExtraLeftVisible(visible);
        if (visible && extraLeftListener == null) {
            extraLeftListener = new ExtraLeftListener() {
                @Override
                public void onExtraLeftClick(View v) {
                    // Finishes the fragment when there is one, otherwise the activity. It skips
                    // the exit trace and the soft-input hiding that the back path does.
                    if (fragment != null) {
                        fragment.finish();
                    } else if (activity != null) {
                        activity.finish();
                    }
                }
            };
        }
    }

    public void setSearchVisible(boolean visible) {
        this.searchVisible = visible;
        if (searchButton != null) {
            searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps no flag, so a call before initViews is lost and initViews hides the button.
     */
    public void setAutoUploadVisible(boolean visible) {
        if (autoUploadButton != null) {
            autoUploadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public KGTransImageButton getAutoUploadButton() {
        return autoUploadButton;
    }

    public void setSearchImage(int resId) {
        if (searchButton != null) {
            searchButton.setImageResource(resId);
        }
    }

    public void setShadowVisible(boolean visible) {
        this.shadowVisible = visible;
        if (shadowView != null) {
            shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMvVisible(boolean visible) {
        this.mvVisible = visible;
        if (mvButton != null) {
            mvButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMvNotifyVisible(boolean visible) {
        this.mvNotifyVisible = visible;
        if (mvNotifyView != null) {
            mvNotifyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOkVisible(boolean visible) {
        this.okVisible = visible;
        if (okButton != null) {
            okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returned so the page can restyle or relabel the OK text directly.
     */
    public TextView getOkButton() {
        return okButton;
    }

    public void setCustomVisible(boolean visible) {
        customVisible = visible;
        if (customButton != null) {
            customButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Changes only the image; the back action is still the listener or the default finish.
     */
    public void setBackImage(Drawable drawable) {
        if (backButton != null) {
            backButton.setImageDrawable(drawable);
        }
    }

    public void setBackImageRes(int resId) {
        if (backButton != null) {
            backButton.setImageResource(resId);
        }
    }

    public void setCustomImageRes(int resId) {
        if (customButton != null) {
            customButton.setImageResource(resId);
        }
    }

    public View getCustomButton() {
        return customButton;
    }

    public void setMenuImage(Drawable drawable) {
        if (menuButton != null) {
            menuButton.setImageDrawable(drawable);
        }
    }

    public void setFeedbackNotVisible(boolean feedbackNotVisible) {
        this.feedbackNotVisible = feedbackNotVisible;
        if (feedbackNotView != null) {
            feedbackNotView.setVisibility(feedbackNotVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setFeedbackVisible(boolean feedbackVisible) {
        this.feedbackVisible = feedbackVisible;
        if (feedbackTextView != null) {
            feedbackTextView.setVisibility(feedbackVisible ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getFeedbackText() {
        return feedbackTextView;
    }

    public void setCustomTextVisible(boolean visible) {
        this.customTextVisible = visible;
        if (customTextButton != null) {
            customTextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCustomTextEnabled(boolean enabled) {
        if (customTextButton != null) {
            customTextButton.setEnabled(enabled);
        }
    }

    public void setCustomTextRes(int resId) {
        if (customTextButton != null) {
            customTextButton.setText(resId);
        }
    }

    public void setCustomText(CharSequence title) {
        if (customTextButton != null) {
            customTextButton.setText(title);
        }
    }

    public void setAddVisible(boolean visible) {
        this.addVisible = visible;
        if (addButton != null) {
            addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public ImageButton getShareButton() {
        return shareButton;
    }

    public void setShareVisible(boolean visible) {
        this.shareVisible = visible;
        if (shareButton != null) {
            shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getCustomTextButton() {
        return customTextButton;
    }

    /**
     * Paints the same way as restoreTitleBackground, but is skipped while titleBgCustomized is set
     * and leaves that flag unchanged.
     */
    public void refreshTitleBackground() {
        if (!titleBgCustomized && titleBar != null) {
            if (SkinPrefs.isCustomSkin()) {
                titleBar.setBackgroundDrawable(SkinEngine.getInstance().getTopBitmapDrawable());
            } else {
                titleBar.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
            }
        }
    }

    // what 0: multi-tap check, what 2: single-tap timeout
    private Handler handler = new Handler() {

        // The handler is created with the delegate and uses the looper of the thread that built
        // it. what 0 carries the tap count in arg1 and the bar view in obj.
        @Override
        public void handleMessage(Message msg) {
            // Reads clickCount once, so both cases judge the same count even after case 0 resets
            // the field.
            int clickCountTemp = clickCount;
            switch (msg.what) {
                case 0:
                    // A newer tap has changed the count since this check was queued, so the later
                    // check decides.
                    if (msg.arg1 != clickCountTemp) {
                        return;
                    }
                    if (clickCountTemp >= 2) {
                        if (titleTapListener != null) {
                            titleTapListener.onTitleMultiTap((View) msg.obj);
                        }
                        resetClickCount();
                    }
                // Case 0 runs on into this case; there clickCountTemp is 2 or more, so nothing
                // more happens. Reached directly, a count still at 1 after the 1000 ms wait means
                // a lone tap, which is dropped so the next tap starts from zero.
                case 2:
                    if (clickCountTemp == 1) {
                        resetClickCount();
                    }
                    break;
            }
        }

    };

    protected void resetClickCount() {
        clickCount = 0;
    }

    /**
     * Taps counted since the last reset. The bar's touch listener and the handler share it, both
     * running on the main thread.
     */
    private int clickCount = 0;

    @Override
    public void onClick(View v) {
        // Dispatch by view id. Buttons with no listener set do nothing, except back, slide back
        // and search, which have defaults.
        int id = v.getId();

        // The exit is traced first. Then either the page's BackListener runs, or a fragment is
        // finished through finish(true), or an activity hides the soft keyboard before finishing.
        if (id == R.id.common_title_bar_btn_back) {
            FragmentExitTask.traceFragmentExit(1);
            if (backListener != null) {
                backListener.onBackClick(v);
            } else {
                if (fragment != null) {
                    fragment.finish(true);
                } else if (activity != null) {
                    activity.hideSoftInput();
                    activity.finish();
                }
            }
        } else if (id == R.id.common_title_bar_btn_menu) {
            if (menuListener != null) {
                menuListener.onMenuOpen(v);
            }
            if (menu != null) {
                menu.clear();
                if (menuListener != null) {
                    menuListener.onMenuPrepared(menu);
                }
                // A menu still empty after onMenuPrepared shows no popup. Otherwise the popup's
                // items are cleared and rebuilt in menu order before it is shown under the anchor.
                if (menu.size() > 0) {
                    int size = menu.size();

                    menuWindow.clearActionItems();
                    for (int i = 0; i < size; i++) {
                        menuWindow.addActionItem(new ActionItem(menu.getItem(i)));
                    }

                    menuWindow.showAt(v);
                }
            }
        } else if (id == R.id.common_title_bar_btn_search) {
            if (searchListener != null) {
                searchListener.onSearchClick(v);
            } else {
                if (fragment != null) {
                    // The default search opens through UserCenterNavigator, which takes the
                    // fragment cast to AbsFrameworkFragment. With only an activity, nothing
                    // happens.
                    UserCenterNavigator.openSearch((AbsFrameworkFragment) fragment);
                }
            }
        } else if (id == R.id.common_title_bar_btn_mv) {
            if (mvListener != null) {
                mvListener.onMvClick(v);
            }
        } else if (id == R.id.common_title_bar_btn_edit) {
            if (editListener != null) {
                editListener.onEditClick(v);
            }
        } else if (id == R.id.common_title_bar_btn_ok) {
            if (okListener != null) {
                okListener.onOkClick(v);
            }
        } else if (id == R.id.common_title_bar_follow_layout) {
            // Login is checked before any listener runs. Logged-out users get the login dialog,
            // and neither followListener nor deleteDelegate is called.
            boolean isLogin = LoginManager.isLoggedIn();

            if (isLogin) {
                if (followListener != null) {
                    followListener.onFollowClick(v);
                } else {
                    if (deleteDelegate != null) {
                        deleteDelegate.start();
                    }
                }
            } else {
                DisplayUtils.showLoginDialog(getActivity());
            }
        } else if (id == R.id.common_title_bar_btn_share) {
            if (shareListener != null) {
                shareListener.onShareClick(v);
            }
        } else if (id == R.id.common_title_bar_btn_custom) {
            if (customListener != null) {
                customListener.onCustomClick(v);
            }
        } else if (id == R.id.common_title_bar_txt_btn_custom) {
            if (customTextListener != null) {
                customTextListener.onCustomTextClick(v);
            }
        } else if (id == R.id.common_title_bar_txt_btn_feedback) {
            if (feedbackListener != null) {
                feedbackListener.onFeedbackClick(v);
            }
        } else if (id == R.id.common_title_bar_add) {
            if (addListener != null) {
                addListener.onAddClick(v);
            }
        } else if (id == R.id.common_title_bar_add_friend) {
            if (addFriendListener != null) {
                addFriendListener.onClick(v);
            }
        } else if (id == R.id.common_title_send_textview) {
            if (sendListener != null) {
                sendListener.onSendClick(v);
            }
        } else if (id == R.id.common_title_bar_doubt) {
            if (doubtListener != null) {
                doubtListener.onDoubtClick(v);
            }
        } else if (id == R.id.common_title_bar_btn_extra_left) {
            if (extraLeftListener != null) {
                extraLeftListener.onExtraLeftClick(v);
            }
        } else if (id == R.id.listenslide_back) {
            // Same handling as the main back button, including the exit trace.
            FragmentExitTask.traceFragmentExit(1);
            if (backListener != null) {
                backListener.onBackClick(v);
            } else {
                if (fragment != null) {
                    fragment.finish(true);
                } else if (activity != null) {
                    activity.hideSoftInput();
                    activity.finish();
                }
            }
        } else if (id == R.id.common_title_bar_btn_refresh) {
            if (refreshListener != null) {
                refreshListener.onRefreshClick(v);
            }
        }
    }

    public void dismissMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    public CheckableQuickActionWindow getMenuWindow() {
        return menuWindow;
    }

    /**
     * Opens the menu anchored at any view, such as a button outside the bar. It calls onMenuOpen
     * even when menu is null, but shows a popup only if initViews created menu and menuWindow and
     * onMenuPrepared added items.
     */
    public void showMenu(View v) {
        if (menuListener != null) {
            menuListener.onMenuOpen(v);
        }
        if (menu != null) {
            menu.clear();
            if (menuListener != null) {
                menuListener.onMenuPrepared(menu);
            }
            if (menu.size() > 0) {
                int size = menu.size();

                menuWindow.clearActionItems();
                for (int i = 0; i < size; i++) {
                    menuWindow.addActionItem(new ActionItem(menu.getItem(i)));
                }

                menuWindow.showAt(v);
            }
        }
    }

    /**
     * Takes a View visibility constant. No flag is kept, so updateTitleBar does not reapply it.
     */
    public void setBackVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    public void setBackEnabled(boolean enabled) {
        if (backButton != null) {
            backButton.setEnabled(enabled);
        }
    }

    public void setMenuEnabled(boolean enabled) {
        if (menuButton != null) {
            menuButton.setEnabled(enabled);
        }
    }

    public void setTitleVisibility(int visibility) {
        if (titleTextView != null) {
            titleTextView.setVisibility(visibility);
        }
    }

    public interface DoubtListener {
        void onDoubtClick(View v);
    }

    public interface RefreshListener {
        void onRefreshClick(View v);
    }

    public interface AddListener {
        void onAddClick(View v);
    }

    public interface SendListener {
        void onSendClick(View v);
    }

    public interface SearchListener {
        void onSearchClick(View v);
    }

    public interface MvListener {
        void onMvClick(View v);
    }

    public interface EditListener {
        void onEditClick(View v);
    }

    public interface OkListener {
        void onOkClick(View v);
    }

    public interface FollowListener {
        void onFollowClick(View v);
    }

    public interface CustomListener {
        void onCustomClick(View v);
    }

    public interface CustomTextListener {
        void onCustomTextClick(View v);
    }

    public interface ShareListener {
        void onShareClick(View v);
    }

    public interface FeedbackListener {
        void onFeedbackClick(View v);
    }

    public interface BackListener {
        void onBackClick(View v);
    }

    /**
     * Called in this order: onMenuOpen on each opening, onMenuPrepared with a cleared menu to
     * fill, and onMenuItemSelected when a popup item is tapped, just before the popup closes.
     */
    public interface MenuListener {
        void onMenuOpen(View v);

        void onMenuPrepared(Menu menu);

        void onMenuItemSelected(MenuItem item);
    }

    /**
     * Hides the whole bar as GONE, so the page content takes its space; the children keep their
     * own visibility.
     */
    public void setTitleBarVisible(final boolean isVisible) {
        if (titleBar != null) {
            titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * A marquee scrolls only while the TextView is selected. Ellipsize and an endless repeat (-1)
     * are set at once, and 2000 ms later the title becomes focusable and selected, which starts
     * the scroll. Passing false does nothing and does not stop a running marquee.
     */
    public void setTitleMarquee(boolean enable) {
        if (enable && titleTextView != null) {
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTextView.setMarqueeRepeatLimit(-1);

            titleTextView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    titleTextView.setFocusable(true);
                    titleTextView.setFocusableInTouchMode(true);
                    titleTextView.setSelected(true);
                }
            }, 2000);
        }
    }

    public interface ExtraLeftListener {
        void onExtraLeftClick(View v);
    }

    /**
     * onTitleMultiTap receives the title bar view after two or more quick taps, each within 100 ms
     * of the next and the second within 1000 ms of the first.
     */
    public interface TitleTapListener {
        void onTitleMultiTap(View v);
    }

    /**
     * The next three lifecycle methods only forward to deleteDelegate when it is set.
     */
    public void onDelegateResume() {
        if (deleteDelegate != null) {
            deleteDelegate.resume();
        }
    }

    /**
     * Releases the message helper and drops these ten listener references, so the delegate stops
     * holding the page's callbacks; deleteDelegate is destroyed last.
     */
    public void onDelegateDestroy() {
        if (messageHelper != null) {
            messageHelper.release();
        }

        shareListener = null;
        titleTapListener = null;
        menuListener = null;
        addFriendListener = null;
        customListener = null;
        searchListener = null;
        mvListener = null;
        okListener = null;
        addListener = null;
        followListener = null;

        if (deleteDelegate != null) {
            deleteDelegate.destroy();
        }
    }

    public void onDelegateStart() {
        if (deleteDelegate != null) {
            deleteDelegate.start();
        }
    }

    public void onDelegateStateChanged(int status) {
        if (deleteDelegate != null) {
            deleteDelegate.onStateChanged(status);
        }
    }


    // 获取该View的LayoutParams，并设置gravity
    // LayoutParams 为空或类型不支持时上报
    private static void alignView(View view, int alignType) {
        // A null view is treated like missing params: it is reported and nothing changes.
        ViewGroup.LayoutParams l = view == null ? null : view.getLayoutParams();

        if (l == null) {
            ErrorReporter.report();
            return;
        }

        // A FrameLayout child takes the gravity as is, for example CENTER directly.
        if (l instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) l).gravity = alignType;
        } else if (l instanceof RelativeLayout.LayoutParams) {
            // A RelativeLayout child has no gravity field, so the horizontal and vertical parts
            // are turned into parent-alignment rules.
            RelativeLayout.LayoutParams tl = ((RelativeLayout.LayoutParams) l);
            int gravity = alignType & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vgrav = alignType & Gravity.VERTICAL_GRAVITY_MASK;
            // Clears all six parent-alignment rules first (a rule value of 0 removes it), so an
            // earlier alignment cannot combine with the new one.
            tl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tl.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            tl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            tl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            tl.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            tl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // Example: Gravity.LEFT | Gravity.CENTER_VERTICAL splits into LEFT and
            // CENTER_VERTICAL, giving ALIGN_PARENT_LEFT plus CENTER_VERTICAL. A horizontal part
            // with no case, such as FILL_HORIZONTAL, leaves the view with no horizontal parent
            // rule.
            switch (gravity) {
                case Gravity.LEFT:
                    tl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    // Centering also clears the margins and the RIGHT_OF/LEFT_OF anchors, which
                    // would otherwise still shift or constrain its position.
                    tl.leftMargin = 0;
                    tl.rightMargin = 0;
                    tl.addRule(RelativeLayout.RIGHT_OF, 0);
                    tl.addRule(RelativeLayout.LEFT_OF, 0);
                    tl.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
                case Gravity.RIGHT:
                    tl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case Gravity.NO_GRAVITY:
                    // Nothing here
                    break;
            }
            switch (vgrav) {
                case Gravity.TOP:
                    tl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case Gravity.CENTER_VERTICAL:
                    tl.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case Gravity.BOTTOM:
                    tl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case Gravity.NO_GRAVITY:
                    // Nothing here
                    break;
            }
        } else
            ErrorReporter.report();
        // Setting the params again requests a new layout with the changed rules. This also runs
        // after the report for an unsupported params type.
        view.setLayoutParams(l);
    }

    // right margin takes the left margin, text frame fills the width
    public void layoutTitleTextFrame() {
        // Looks the frame up again by id instead of using titleTextFrame, and returns when it is
        // absent. Its params must be MarginLayoutParams for the cast to succeed.
        View t = findViewById(R.id.common_title_bar_text_frame);
        if (t == null)
            return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) t.getLayoutParams();
        // Example: margins left 56, top 0, right 80, bottom 0 become 56, 0, 56, 0, and width -1 is
        // MATCH_PARENT, so the title area is symmetric around the middle.
        params.setMargins(params.leftMargin, params.topMargin, params.leftMargin, params.bottomMargin);
        params.width = -1;
        t.setLayoutParams(params);
    }

    // align the title text to the left, vertically centered
    public void alignTitleLeft() {
        // Both the text inside the view (setGravity) and the view within its parent (alignView) go
        // left and are centered vertically.
        if (titleTextView == null) {
            return;
        }
        titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        alignView(titleTextView, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void centerTitleText() {
        if (titleTextView == null) {
            return;
        }
        // grand is the title's direct parent. The title and the parent are each centered in their
        // own container, and the text is centered inside the title view.
        ViewParent grand = titleTextView.getParent();
        if (grand == null || !(grand instanceof ViewGroup)) {
            return;
        }
        titleTextView.setGravity(Gravity.CENTER);
        alignView(titleTextView, Gravity.CENTER);
        alignView((ViewGroup) grand, Gravity.CENTER);
    }


    public ImageView getBackImageView() {
        return backButton;
    }

    public View getTitleBar() {
        return titleBar;
    }

    /** A view inside the title bar by its id; null before initViews or when there is none. */
    public View findTitleView(int id) {
        return titleBar == null ? null : titleBar.findViewById(id);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Makes the title text and the bar background fully transparent (alpha 0 on a 0 to 255 scale),
     * a starting point for fading them in with the two setters below.
     */
    public void resetTitleAlpha() {
        setTitleTextAlpha(0);
        setTitleBarAlpha(0);
    }

    /**
     * withAlpha replaces the alpha of every state color: 255 is opaque, 128 about half, 0
     * invisible.
     */
    public void setTitleTextAlpha(int alpha) {
        if (titleTextView != null) {
            ColorStateList color = titleTextView.getTextColors().withAlpha(alpha); //不设置255的话，会变透明
            titleTextView.setTextColor(color);
        }
    }

    @SuppressWarnings("deprecation")
    public void setTitleBarAlpha(int alpha) {
        if (titleBar != null) {
            Drawable back = titleBar.getBackground();
            if (back == null) {
                this.restoreTitleBackground();
                back = titleBar.getBackground();
            }
            back.setAlpha(alpha);
            titleBar.setBackgroundDrawable(back);
        }
    }

    /**
     * Always repaints from the skin first, dropping any custom background and clearing
     * titleBgCustomized, then applies the alpha.
     */
    public void setTitleBarAlphaReset(int alpha) {
        if (titleBar != null) {
            this.restoreTitleBackground();
            Drawable back = titleBar.getBackground();
            if (back != null) {
                back.setAlpha(alpha);
                titleBar.setBackgroundDrawable(back);
            }
        }
    }

    /**
     * SRC_IN keeps the icon's shape (its alpha) and replaces all its colors with the given color.
     * Without a drawable nothing happens.
     */
    public void setBackTint(int color) {
        if (backButton != null && backButton.getDrawable() != null) {
            backButton.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Replaces the click handler set in initViews with the given one, also when hiding the view.
     */
    public void setOneKeyListener(boolean isShow, OnClickListener listener) {
        if (oneKeyView != null) {
            oneKeyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            oneKeyView.setOnClickListener(listener);
        }
    }

    /**
     * titleTextFrame must have been found by initViews; the view is added over the title inside
     * that frame.
     */
    public void addTitleView(View addView, FrameLayout.LayoutParams layoutParam) {
        titleTextFrame.addView(addView, layoutParam);
    }

    /**
     * Shows or hides the record-title view and sets its click handler in one call; it does nothing
     * when the layout lacks the view.
     */
    public void setRecordTitleListener(boolean isShow, OnClickListener listener) {
        if (recordTitleView != null) {
            recordTitleView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            recordTitleView.setOnClickListener(listener);
        }
    }

    /**
     * Empty body; calling it has no effect.
     */
    @Deprecated
    public void setLegacyFlag(boolean legacyValue) {
    }


}
