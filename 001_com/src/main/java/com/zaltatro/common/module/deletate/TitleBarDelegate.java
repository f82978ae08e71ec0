/*
 * Builds and drives a shared title bar for an activity or fragment host. Visibility flags hold the
 * wanted state of each button. initViews looks up the views, applies those flags, skins the
 * background and routes clicks to this object, and the later setters update both the flag and the
 * view. onClick dispatches by view id to the matching listener, with fallbacks that finish the
 * host on back and open search from a fragment. Touches on the bar feed a tap counter and a
 * Handler that report double or more taps to the multi-tap listener.
 */
package com.zaltatro.common.module.deletate;

import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.module.ringtone.RingtoneUtils;
import com.zaltatro.common.msgcenter.helper.MessageCenterHelper;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.TitleQuickActionWindow;

/**
 * 标题栏（搜索按钮、菜单按钮、关闭按钮） 设置：需要显示菜单按钮时，可以setMenuVisible(true)
 */
public class TitleBarDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Target of refresh(); while it is null, refresh does nothing.
     */
    public MessageCenterHelper callback;

    // --- 控件 ---
    private View titleBar;
    private TextView titleTextView;
    private ImageButton backButton;
    private ImageButton searchButton;
    private KGTransImageButton menuButton;
    private KGTransImageButton shareButton;
    private KGTransImageButton mvButton;
    private ImageView mvNotifyIcon;
    private KGTransImageButton editButton;
    private TextView okButton;
    private KGTransImageButton customButton;
    private KGTransTextView customTextButton;
    private View shadowView;

    // --- 状态 ---
    private boolean menuVisible;
    /**
     * The flags are kept apart from the views so that a setter called before initViews still takes
     * effect when the views are looked up; resetFlags supplies their defaults.
     */
    private boolean searchVisible;
    private boolean mvVisible;
    private boolean editVisible;
    private boolean okVisible;
    private boolean customTextVisible = false;
    private boolean customVisible;
    private boolean shareVisible = false;
    private boolean pendingFlag;
    private boolean shadowVisible;
    private boolean backVisible;

    private boolean skinLocked = false; // 是否锁定皮肤更新

    // --- 其他 ---

    private TitleQuickActionWindow menuWindow;
    private Menu menu;
    private PendingPlaceholder placeholder = null;

    // --- 事件监听 ---
    private OnBackClickListener backListener;
    private OnMenuActionListener menuListener;
    private OnSearchClickListener searchListener;
    private OnMvClickListener mvListener;
    private OnEditClickListener editListener;
    private OnOkClickListener okListener;
    // 分享按钮的监听器
    private OnShareClickListener shareListener;
    private OnTitleTextClickListener customTextListener;
    private OnCustomButtonClickListener customListener;
    private OnTitleBarMultiTapListener titleClickListener;

    // 多击相关的变量
    private int tapCount = 0;
    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * creates the delegate. It receives the delayed messages posted from the title bar's touch
     * listener, where arg1 carries the tap count at the moment of posting.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // The live counter is compared with the count stored in the message, so only the
            // message from the most recent tap acts.
            int realCount = tapCount;
            int oldCount = msg.arg1;
            switch (msg.what) {
                case 0: // 超过N击立即响应
                    // A newer tap has already posted its own message, so this older one is
                    // dropped. For example, taps at 0, 50 and 120 ms post count-2 and count-3
                    // messages due at 150 and 220 ms; at 150 the counter reads 3, not 2, so the
                    // message returns.
                    if (oldCount != realCount) {
                        return;
                    }
                    // Continuing the example, at 220 ms the counts match at 3, the listener fires
                    // once and the counter returns to 0. The one-second message from the first tap
                    // then finds 0 and does nothing.
                    if (realCount >= 2) {
                        if (titleClickListener != null) {
                            titleClickListener.onMultiTap((View)msg.obj);
                        }
                        resetTapCount();
                    }
                    break;
                // The one-second message from the first tap only falls through to the single-tap
                // check below.
                case 2: // N击暂时不处理
                    break;
                default:
                    return;
            }

            // realCount was read before any reset above. A count still at 1 after one second means
            // no second tap came, so the counter is cleared and the next tap starts a fresh
            // sequence.
            switch (realCount) {
                case 1: // 单击
                    resetTapCount();
                    break;
            }
        }

    };

    // --- 类 ---
    public interface OnMenuActionListener {
        void onMenuPrepared(Menu menu);

        void onMenuItemSelected(MenuItem item);

        void onMenuClick(View v);
    }

    public interface OnBackClickListener {
        void onBackClick(View v);
    }

    public interface OnEditClickListener {
        void onEditClick(View v);
    }

    public interface OnMvClickListener {
        void onMvClick(View v);
    }

    public interface OnCustomButtonClickListener {
        void onCustomClick(View v);
    }

    public interface OnOkClickListener {
        void onOkClick(View v);
    }

    public interface OnSearchClickListener {
        void onSearchClick(View v);
    }

    public interface OnShareClickListener {
        void onShareClick(View v);
    }

    /**
     * 标题栏按钮点击监听器
     */
    public interface OnTitleTextClickListener {
        void onCustomTextClick(View v);
    }

    /**
     * Taps on the bar are counted only while this listener is non-null.
     */
    public void setMultiTapListener(OnTitleBarMultiTapListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    public interface OnTitleBarMultiTapListener {
        void onMultiTap(View v);
    }

    public void setBackListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    /**
     * Shows the menu button even when the listener passed is null.
     */
    public void setMenuListener(OnMenuActionListener listener) {
        this.menuListener = listener;
        setMenuVisible(true);
    }

    public TitleBarDelegate(ModuleDelegateActivity pContext) {
        super(pContext);
        resetFlags();
    }

    public TitleBarDelegate(ModuleDelegateActivity pContext, OnMenuActionListener listener) {
        super(pContext);
        this.menuListener = listener;

        // resetFlags runs before menuVisible is set, otherwise it would clear the true value set
        // below.
        resetFlags();

        if (listener != null) {
            menuVisible = true;
        }
    }

    public TitleBarDelegate(ModuleDelegateFragment pContext) {
        super(pContext);
        resetFlags();
    }

    private interface PendingPlaceholder {

    }

    /**
     * By default search, shadow and back are shown and every other button is hidden.
     */
    private void resetFlags() {
        menuVisible = false;
        searchVisible = true;
        mvVisible = false;
        editVisible = false;
        okVisible = false;
        customTextVisible = false;
        shareVisible = false;
        customVisible = false;
        pendingFlag = false;
        shadowVisible = true;
        backVisible = true;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(ResourceIds.Id.common_title_bar);
        if (titleBar != null) {
            // A custom skin uses the skin's top bitmap as the background; otherwise the bar gets
            // the skin's TITLE color.
            if (SkinPrefs.isCustomSkin()) {
                titleBar.setBackgroundDrawable(SkinEngine.getInstance().getTopBitmapDrawable());
            } else {
                titleBar.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
            }

            DisplayUtils.fitStatusBar(titleBar, getContext());
            titleBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            titleBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent arg1) {
                    if (titleClickListener != null) {
                        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                            // Only ACTION_DOWN is counted, so each finger press adds exactly one
                            // tap.
                            tapCount++;
                            if (tapCount == 1) {
                                // The first tap schedules a check one second later that clears the
                                // counter if no further tap arrives.
                                Message msg2 = handler.obtainMessage(2);
                                msg2.what = 2;
                                msg2.arg1 = tapCount;
                                handler.sendMessageDelayed(msg2, 1000);
                            } else if (tapCount > 1) {
                                // Each further tap schedules a check 100 ms later. The multi-tap
                                // fires only if no other tap lands within that window.
                                Message msg = handler.obtainMessage(0);
                                msg.what = 0;
                                msg.obj = v;
                                msg.arg1 = tapCount;
                                handler.sendMessageDelayed(msg, 100);
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the bar's normal touch and
                    // click handling still runs.
                    return false;
                }
            });
        }

        titleTextView = (TextView) findViewById(ResourceIds.Id.common_title_bar_text);

        backButton = (ImageButton) findViewById(ResourceIds.Id.common_title_bar_btn_back);
        if (backButton != null) {
            // The close-style icon is set only when an activity hosts the delegate; a fragment
            // host keeps the layout's icon.
            if (activity != null) {
                backButton.setImageResource(ResourceIds.DrawableRes2.comm_titlebar_close_selector);
            }

            backButton.setOnClickListener(this);
            backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        }

        menuButton = (KGTransImageButton) findViewById(ResourceIds.Id.common_title_bar_btn_menu);
        if (menuButton != null) {
            // The Menu and popup are built once here and refilled on every menu click.
            menu = DisplayUtils.createMenu(getActivity());
            menuWindow = new TitleQuickActionWindow(getActivity(), new TitleQuickActionWindow.TitleMenuItemClickListener() {

                @Override
                public void onMenuItemClick(MenuItem item) {
                    // The selection reaches the menu listener before the popup closes.
                    if (menuListener != null) {
                        menuListener.onMenuItemSelected(item);
                    }
                    // 取消显示
                    menuWindow.dismiss();
                }
            });

            menuButton.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
            menuButton.setOnClickListener(this);
        }

        searchButton = (ImageButton) findViewById(ResourceIds.Id.common_title_bar_btn_search);
        if (searchButton != null) {
            searchButton.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
            searchButton.setOnClickListener(this);
        }

        
        mvButton = (KGTransImageButton) findViewById(ResourceIds.Id.common_title_bar_btn_mv);
        if (mvButton != null) {
            mvButton.setVisibility(mvVisible ? View.VISIBLE : View.GONE);
            mvButton.setOnClickListener(this);
        }

        mvNotifyIcon = (ImageView) findViewById(ResourceIds.Id.common_title_bar_btn_mv_notify);
        if (mvNotifyIcon != null) {
            // The notify icon follows the same flag as the MV button; no separate setter is shown
            // for either.
            mvNotifyIcon.setVisibility(mvVisible ? View.VISIBLE : View.GONE);
        }

        editButton = (KGTransImageButton) findViewById(ResourceIds.Id.common_title_bar_btn_edit);
        if (editButton != null) {
            editButton.setVisibility(editVisible ? View.VISIBLE : View.GONE);
            editButton.setOnClickListener(this);
        }

        okButton = (TextView) findViewById(ResourceIds.Id.common_title_bar_btn_ok);
        if (okButton != null) {
            okButton.setVisibility(okVisible ? View.VISIBLE : View.GONE);
            okButton.setOnClickListener(this);
        }

        customButton = (KGTransImageButton) findViewById(ResourceIds.Id.common_title_bar_btn_custom);
        if (customButton != null) {
            customButton.setVisibility(customVisible ? View.VISIBLE : View.GONE);
            customButton.setOnClickListener(this);
        }

        shareButton = (KGTransImageButton) findViewById(ResourceIds.Id.common_title_bar_btn_share);
        if (shareButton != null) {
            shareButton.setVisibility(shareVisible ? View.VISIBLE : View.GONE);
            shareButton.setOnClickListener(this);
        }

        customTextButton = (KGTransTextView) findViewById(ResourceIds.Id.common_title_bar_txt_btn_custom);
        if (customTextButton != null) {
            customTextButton.setVisibility(customTextVisible ? View.VISIBLE : View.GONE);
            customTextButton.setOnClickListener(this);
        }

        customTextButton = (KGTransTextView) findViewById(ResourceIds.Id.common_title_bar_txt_btn_custom);
        if (customTextButton != null) {
            customTextButton.setVisibility(customTextVisible ? View.VISIBLE : View.GONE);
            customTextButton.setOnClickListener(this);
        }
        shadowView = findViewById(ResourceIds.Id.common_titile_shadow);
        if (shadowView != null) {
            shadowView.setVisibility(shadowVisible ? View.VISIBLE : View.GONE);
        }

    }

    public void setTitle(CharSequence pTitle) {
        if (titleTextView != null) {
            titleTextView.setText(pTitle);
        }
    }

    /**
     * The int is passed to TextView.setText, so it is treated as a string resource id.
     */
    public void setTitleResId(int pTitle) {
        if (titleTextView != null) {
            titleTextView.setText(pTitle);
        }
    }

    public void setTitleClickListener(View.OnClickListener pListener) {
        if (titleTextView != null) {
            titleTextView.setOnClickListener(pListener);
        }
    }

    /**
     * Returns an empty string when the layout has no title view.
     */
    public String getTitle() {
        if (titleTextView != null) {
            return titleTextView.getText().toString();
        }
        return "";
    }

    /**
     * Each visibility setter stores the flag first, so a call made before initViews is applied
     * when the view is found.
     */
    public void setMenuVisible(boolean pVisible) {
        menuVisible = pVisible;
        if (menuButton != null) {
            menuButton.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }


    public void setSearchVisible(boolean pVisible) {
        searchVisible = pVisible;
        if (searchButton != null) {
            searchButton.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackButtonVisible(boolean pVisible) {
        backVisible = pVisible;
        if (backButton != null) {
            backButton.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setShadowVisible(boolean pVisible) {
        shadowVisible = pVisible;
        if (shadowView != null) {
            shadowView.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCustomVisible(boolean pVisible) {
        customVisible = pVisible;
        if (customButton != null) {
            customButton.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackIcon(int pResId) {
        if (backButton != null) {
            backButton.setImageResource(pResId);
        }
    }

    public void setCustomTextVisible(boolean pVisible) {
        customTextVisible = pVisible;
        if (customTextButton != null) {
            customTextButton.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCustomTextResId(int pResId) {
        if (customTextButton != null) {
            customTextButton.setText(pResId);
        }
    }

    public TextView getCustomTextView() {
        return customTextButton;
    }

    /**
     * Sets only the TITLE color, not the custom-skin bitmap that initViews may apply, and does
     * nothing while skinLocked is true.
     */
    public void applySkinBackground() {
        if (!skinLocked) {
            if (titleBar != null) {
                titleBar.setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.TITLE));
            }
        }
    }

    /**
     * Called after a multi-tap fires and when a single tap times out.
     */
    protected void resetTapCount() {
        tapCount = 0;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by their resource id because this one listener is attached to all
        // of them.
        int id = v.getId();

        if (id == ResourceIds.Id.common_title_bar_btn_back) {
            // Runs on every back click, before either the listener or the default close.
            RingtoneUtils.traceFragmentExit(1);
            if (backListener != null) {
                backListener.onBackClick(v);
            } else {
                // Without a back listener, a fragment host is finished first; only an activity
                // host hides the soft keyboard and then finishes.
                if (fragment != null) {
                    fragment.finish(true);
                } else if (activity != null) {
                    DisplayUtils.hideSoftInput(activity);
                    activity.finish();

                }
            }

        } else if (id == ResourceIds.Id.common_title_bar_btn_menu) {
            // onMenuClick is notified before the menu is rebuilt.
            if (menuListener != null) {
                menuListener.onMenuClick(v);
            }
            if (menu != null) {
                // The menu is cleared on each click so onMenuPrepared fills it from scratch rather
                // than adding to earlier items.
                menu.clear();

                if (menuListener != null) {
                    menuListener.onMenuPrepared(menu);
                }

                // An empty menu shows no popup. Otherwise the popup's items are replaced with one
                // ActionItem per menu entry, in menu order, and the popup is anchored at the
                // clicked button.
                if (menu.size() > 0) {
                    int len = menu.size();

                    menuWindow.clearActionItems();
                    for (int i = 0; i < len; i++) {
                        menuWindow.addActionItem(new ActionItem(menu.getItem(i)));
                    }

                    menuWindow.showAt(v);
                }
            }
        } else if (id == ResourceIds.Id.common_title_bar_btn_search) {
            if (searchListener != null) {
                searchListener.onSearchClick(v);
            } else if (fragment != null) {
                    RingtoneUtils.startSearchFragment(fragment);
            }
        } else if (id == ResourceIds.Id.common_title_bar_btn_mv) {
            // The MV, edit and OK buttons have no fallback; a click without a listener is ignored.
            if (mvListener != null) {
                mvListener.onMvClick(v);
            }
        } else if (id == ResourceIds.Id.common_title_bar_btn_edit) {
            if (editListener != null) {
                editListener.onEditClick(v);
            }
        } else if (id == ResourceIds.Id.common_title_bar_btn_ok) {
            if (okListener != null) {
                okListener.onOkClick(v);
            }
        }

        // 响应分享按钮点击
        if (id == ResourceIds.Id.common_title_bar_btn_share) {
            // Share and both custom buttons are matched in this second chain, which runs after the
            // first chain.
            if (shareListener != null) {
                shareListener.onShareClick(v);
            }
        } else if (id == ResourceIds.Id.common_title_bar_btn_custom) {
            if (customListener != null) {
                customListener.onCustomClick(v);
            }
        } else if (id == ResourceIds.Id.common_title_bar_txt_btn_custom) {
            if (customTextListener != null) {
                customTextListener.onCustomTextClick(v);
            }
        }
    }

    /**
     * Passes the refresh on to the callback, if one is set.
     */
    public void refresh() {
        if(callback!=null){
            callback.refresh();
        }
    }

    @Override
    public void clearState() {
    }

    @Override
    public void setEnabledState(boolean isEnable) {
    }

}
