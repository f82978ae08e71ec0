/*
 * Drives a play-mode picker and a sort picker that hang off views the host fragment hands in. The
 * constructor builds the play-mode menu and popup and registers a local receiver for play-mode
 * changes, and initSortMenu builds the sort menu and popup that the header opens. The bind methods
 * scan the given groups for their text and icon children, attach click listeners and show the
 * current mode read from PlayModeSetting. Picking a mode sends a play order to the playback
 * service, and picking a sort item hands its id to SortCallback. Show and dismiss listeners flip
 * arrow icons and keep track of the view each popup was opened from.
 */
package com.zaltatro.android.common.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.common.widget.PlayModeActionWindow;
import com.zaltatro.android.mymusic.playlist.PlaylistSortType;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class PlayModeSortDelegate extends BaseDelegate {

    /**
     * Holds an index into the sort popup, not a raw mode; 3 means no item is checked yet, so
     * headerClickListener skips setCheckedItem. mapSortMode turns mode 2 into 0, the first item
     * added (SORT_DESC).
     */
    private int sortType = 3;
    /**
     * Set only by bindModeGroup and cleared by initPlayModeMenu; while true, updateModeDisplay and
     * refresh recolor the mode icon when the mode is repeat-all.
     */
    private boolean qGroupActive = false;
    /**
     * Set by bindModeIcon; makes updateModeDisplay recolor the bare icon even when no text view
     * was found.
     */
    private boolean iconActive = false;
    private ViewGroup headerGroup;
    private ViewGroup modeGroup;
    private ViewGroup rightGroup;
    private ViewGroup leftGroup;
    private SkinBasicIconBtn modeIconBtn;
    private SkinBasicIconBtn addSongIconBtn;
    private SkinBasicIconBtn rightIconBtn;
    private SkinBasicIconBtn groupArrowBtn;
    private SkinBasicIconBtn rightGroupArrowBtn;
    private SkinBasicIconBtn headerArrowBtn;
    private TextView modeTextQ;
    private TextView sortTextW;
    private TextView sortTextHeader;
    private TextView modeTextR;
    /**
     * Kept from initSortMenu so bindHeaderGroup can apply it once the header text view exists.
     */
    private int sortModeValue;
    private Menu playModeMenu;
    private Menu sortMenu;
    private PlayModeActionWindow playModeWindow;
    private PlayModeActionWindow sortWindow;
    private String source;
    /**
     * View the play-mode popup was opened from; it is non-null only between a click and the next
     * dismiss, which lets the broadcast receiver redraw a popup that is open.
     */
    private View anchorViewQ;
    /**
     * View the sort popup was opened from; cleared again by sortDismissListener.
     */
    private View anchorViewT;
    /**
     * zeroIndex and oneIndex serve both as menu positions and as arrow states, where 0 means up
     * (popup showing) and 1 means down.
     */
    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    /**
     * Position in playModeMenu of the current play mode; every currentPlayModeItem call rewrites
     * it, and the popups use it to check the matching item.
     */
    int currentModeIndex = zeroIndex;
    /**
     * sortClickListener calls this without a null check, so it must be set before the user can
     * pick a sort item.
     */
    SortCallback sortListener;

    /**
     * Receives the picked menu item id, which addSortItems sets to the PlaylistSortType title
     * resource.
     */
    public interface SortCallback {
        void onSortSelected(int sortType);
    }

    /**
     * Optional; when set, it is told about a play-mode click before the popup opens.
     */
    private ClickCallback clickListener;

    public interface ClickCallback {
        void onClick();
    }

    /**
     * Building the delegate already registers modeChangeReceiver through initPlayModeMenu, so
     * unregisterModeReceiver must be called later to balance it.
     */
    public PlayModeSortDelegate(DelegateFragment host) {
        super(host);
        initPlayModeMenu();
    }

    /**
     * 绑定排序按钮所在的头部视图
     */
    public void bindHeaderGroup(View group) {
        // A view that is not a ViewGroup is ignored. If several TextView children exist, the last
        // one becomes the sort label.
        if (group instanceof ViewGroup) {
            headerGroup = (ViewGroup) group;
            for (int i = 0; i < headerGroup.getChildCount(); i++) {
                if (headerGroup.getChildAt(i) instanceof TextView) {
                    sortTextHeader = (TextView) headerGroup.getChildAt(i);
                }
            }
            if (headerGroup != null) {
                headerGroup.setOnClickListener(headerClickListener);
                // The add-song icon is looked up only once, made visible and given the down-arrow
                // image, since updateHeaderArrows treats it as the header's arrow.
                if (addSongIconBtn == null) {
                    addSongIconBtn = (SkinBasicIconBtn) headerGroup.findViewById(
                            ResourceIds.Id.ic_list_common_bar_header_addsong_icon);
                    addSongIconBtn.setVisibility(View.VISIBLE);
                    updateHeaderArrows(1);
                }
                // Applies the value stored by initSortMenu; before initSortMenu runs, this is 0,
                // which mapSortMode leaves unmapped.
                setSortMode(sortModeValue);
            }
        }
    }

    /**
     * 绑定播放模式按钮组，隐藏组内的文字
     */
    public void bindModeGroup(View group, String src) {
        source = src;
        // Child scan keeps the last TextView and the last SkinBasicIconBtn; TextView is tested
        // first, so an icon button that is also a TextView subclass would be taken as text.
        if (group instanceof ViewGroup) {
            modeGroup = (ViewGroup) group;
            for (int i = 0; i < modeGroup.getChildCount(); i++) {
                if (modeGroup.getChildAt(i) instanceof TextView) {
                    modeTextQ = (TextView) modeGroup.getChildAt(i);
                } else if (modeGroup.getChildAt(i) instanceof SkinBasicIconBtn) {
                    modeIconBtn = (SkinBasicIconBtn) modeGroup.getChildAt(i);
                }
            }
            // The group shows only the icon, so the title text is hidden.
            if (modeTextQ != null) {
                modeTextQ.setVisibility(View.GONE);
            }
            if (modeGroup != null) {
                qGroupActive = true;
                modeGroup.setOnClickListener(groupClickListener);
                updateModeDisplay(currentPlayModeItem());
            }
        }
    }

    /**
     * 绑定播放模式按钮组，并在组内添加箭头图标
     */
    public void bindModeGroupWithArrow(View group, String src) {
        // Unlike bindModeGroup, this keeps the text visible and does not set qGroupActive, so the
        // repeat-all coloring is not applied here.
        source = src;
        if (group instanceof ViewGroup) {
            modeGroup = (ViewGroup) group;
            for (int i = 0; i < modeGroup.getChildCount(); i++) {
                if (modeGroup.getChildAt(i) instanceof TextView) {
                    modeTextQ = (TextView) modeGroup.getChildAt(i);
                } else if (modeGroup.getChildAt(i) instanceof SkinBasicIconBtn) {
                    modeIconBtn = (SkinBasicIconBtn) modeGroup.getChildAt(i);
                }
            }
            if (modeGroup != null) {
                modeGroup.setOnClickListener(groupClickListener);
                // The arrow is created once; binding a second group later reuses the flag and adds
                // no arrow to it.
                if (groupArrowBtn == null) {
                    groupArrowBtn = createArrowButton();
                    modeGroup.addView(groupArrowBtn);
                    updateGroupArrows(1);
                }
                updateModeDisplay(currentPlayModeItem());
            }
        }
    }

    /**
     * 仅绑定播放模式图标按钮
     */
    public void bindModeIcon(View icon, String src) {
        // Binds a lone icon; a view that is not a SkinBasicIconBtn leaves only the source updated.
        source = src;
        if (icon instanceof SkinBasicIconBtn) {
            modeIconBtn = (SkinBasicIconBtn) icon;
            modeIconBtn.setOnClickListener(groupClickListener);
            iconActive = true;
            updateModeDisplay(currentPlayModeItem());
        }
    }

    /**
     * 绑定带图标和文字的播放模式按钮组，并在组内添加箭头图标
     */
    public void bindRightGroup(View group, String src) {
        source = src;
        if (group instanceof ViewGroup) {
            rightGroup = (ViewGroup) group;
            // Here the SkinBasicIconBtn test comes before the TextView test, the reverse of the
            // mode group scan.
            for (int i = 0; i < rightGroup.getChildCount(); i++) {
                if (rightGroup.getChildAt(i) instanceof SkinBasicIconBtn) {
                    rightIconBtn = (SkinBasicIconBtn) rightGroup.getChildAt(i);
                } else if (rightGroup.getChildAt(i) instanceof TextView) {
                    modeTextR = (TextView) rightGroup.getChildAt(i);
                }
            }
            if (rightGroup != null) {
                rightGroup.setOnClickListener(groupClickListener);
                if (rightGroupArrowBtn == null) {
                    rightGroupArrowBtn = createArrowButton();
                    rightGroup.addView(rightGroupArrowBtn);
                    updateGroupArrows(1);
                }
                updateModeDisplay(currentPlayModeItem());
            }
        }
    }

    /**
     * Builds a 20dp-wide arrow icon with no background; it is not clickable, so taps fall through
     * to the group's own listener.
     */
    private SkinBasicIconBtn createArrowButton() {
        SkinBasicIconBtn arrow = new SkinBasicIconBtn(getContext());
        arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        arrow.setLayoutParams(new ViewGroup.LayoutParams(
                CommonUtils.dpToPx(getContext(), 20.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        arrow.setBackgroundDrawable(null);
        arrow.setClickable(false);
        arrow.applySkin();
        return arrow;
    }

    /**
     * Reapplies the skin to each created icon and redraws the mode display, for use after the skin
     * colors change.
     */
    public void refresh() {
        if (rightGroupArrowBtn != null) {
            rightGroupArrowBtn.applySkin();
        }

        if (groupArrowBtn != null) {
            groupArrowBtn.applySkin();
        }

        if (addSongIconBtn != null) {
            addSongIconBtn.applySkin();
        }

        if (headerArrowBtn != null) {
            headerArrowBtn.applySkin();
        }

        updateModeDisplay(currentPlayModeItem());

        // Repeats the updateModeIcon coloring so the icon keeps its repeat-all highlight after the
        // skin is reapplied.
        if (modeIconBtn != null && (qGroupActive || iconActive)) {
            if (currentPlayModeItem().getItemId() == ResourceIds.Id.playmode_repeat_all) {
                modeIconBtn.setColorTypes(SkinColorType.BASIC_WIDGET, SkinColorType.COMMON_WIDGET);
            } else {
                modeIconBtn.setColorTypes(SkinColorType.COMMON_WIDGET, SkinColorType.COMMON_WIDGET);
            }
        }
    }

    /**
     * Menu order fixes the popup positions: 0 repeat-all, 1 random, 2 single. currentPlayModeItem
     * depends on that order, and each call registers the receiver again.
     */
    public void initPlayModeMenu() {
        qGroupActive = false;
        // 监听模式变化
        IntentFilter modeFilter = new IntentFilter();
        modeFilter.addAction("com.zaltatro.android.music.playmodechanged");
        BroadcastUtils.registerLocal(modeChangeReceiver, modeFilter);

        playModeMenu = DisplayUtils.createMenu(getContext());
        addPlayModeItems(playModeMenu);
        playModeWindow = new PlayModeActionWindow(getContext(), playModeClickListener);
        playModeWindow.setGravity(Gravity.LEFT);
        playModeWindow.setOnDismissListener(modeDismissListener);
        playModeWindow.setOnShowListener(modeShowListener);
        if (playModeMenu.size() > 0) {
            for (int i = 0, size = playModeMenu.size(); i < size; i++) {
                playModeWindow.addActionItem(new ActionItem(playModeMenu.getItem(i)));
            }
        }
    }

    public void setSortType(int type) {
        this.sortType = type;
    }

    public void setSortListener(SortCallback callback) {
        this.sortListener = callback;
    }

    public void setClickListener(ClickCallback callback) {
        this.clickListener = callback;
    }

    /**
     * Pushes the mode's icon and title into every bound view; an unknown item id yields image
     * resource 0.
     */
    private void updateModeDisplay(MenuItem item) {
        int iconRes = iconResFor(item);
        if (modeIconBtn != null) {
            modeIconBtn.setImageResource(iconRes);
            if (iconActive) {
                updateModeIcon(item);
            }
        }
        if (modeTextQ != null) {
            modeTextQ.setText(item.getTitle());
        }
        // The tint call with false makes the icon follow its drawable state and gives the text the
        // PRIMARY_TEXT color list.
        if (modeIconBtn != null && modeTextQ != null) {
            applyTint(false, modeIconBtn, modeTextQ);
            if (qGroupActive) {
                updateModeIcon(item);
            }
        }
        if (rightIconBtn != null && modeTextR != null) {
            rightIconBtn.setImageResource(iconRes);
            modeTextR.setText(item.getTitle());
            applyTint(false, rightIconBtn, modeTextR);
        }
    }

    /**
     * Repeat-all gets BASIC_WIDGET as its first color type, while single and random use
     * COMMON_WIDGET for both.
     */
    private void updateModeIcon(MenuItem item) {
        if (item.getItemId() == ResourceIds.Id.playmode_repeat_all) {
            modeIconBtn.setColorTypes(SkinColorType.BASIC_WIDGET, SkinColorType.COMMON_WIDGET);
        } else {
            modeIconBtn.setColorTypes(SkinColorType.COMMON_WIDGET, SkinColorType.COMMON_WIDGET);
        }
    }

    /**
     * Maps the three play-mode ids to the small icon variants; any other id returns 0.
     */
    private int iconResFor(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.Id.playmode_repeat_all) {
            return ResourceIds.DrawableRes2.ic_player_mode_all_default_1;
        } else if (id == ResourceIds.Id.playmode_repeat_single) {
            return ResourceIds.DrawableRes2.ic_player_mode_single_default_1;
        } else if (id == ResourceIds.Id.playmode_repeat_random) {
            return ResourceIds.DrawableRes2.ic_player_mode_random_default_1;
        }
        return 0;
    }

    /**
     * With false, the icon refreshes on state changes and the text takes the PRIMARY_TEXT state
     * list. With true, the COMMON_WIDGET color is fixed on the drawable via a tint filter and on
     * the text.
     */
    private void applyTint(boolean isQgroupMode, SkinBasicIconBtn icon, TextView text) {
        int defaultColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        ColorFilter glColor = SkinEngine.createTintFilter(defaultColor);
        if (!isQgroupMode) {
            icon.setRefreshOnDrawableStateChanged(true);
            text.setTextColor(SkinEngine.getInstance().getColorStateListByType(SkinColorType.PRIMARY_TEXT));
            return;
        }
        icon.setRefreshOnDrawableStateChanged(false);
        icon.getDrawable().setColorFilter(glColor);
        text.setTextColor(defaultColor);
    }

    /**
     * Both labels always show the generic sort string, whatever sort was chosen.
     */
    private void resetSortText() {
        if (sortTextW != null) {
            sortTextW.setText(getContext().getResources().getString(ResourceIds.StringRes2.pop_rightmenu_sort));
        }
        if (sortTextHeader != null) {
            sortTextHeader.setText(getContext().getResources().getString(ResourceIds.StringRes2.pop_rightmenu_sort));
        }
    }

    /**
     * State 0 (popup showing) gives the up arrow, and any other value gives the down arrow, on
     * each group arrow that exists.
     */
    private void updateGroupArrows(int state) {
        if (groupArrowBtn != null) {
            if (state == 0) {
                groupArrowBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_up);
            } else {
                groupArrowBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_down);
            }
        }
        if (rightGroupArrowBtn != null) {
            if (state == 0) {
                rightGroupArrowBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_up);
            } else {
                rightGroupArrowBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_down);
            }
        }
    }

    /**
     * Same arrow switch for the header, also applied to the add-song icon that carries the header
     * arrow.
     */
    private void updateHeaderArrows(int state) {
        if (headerArrowBtn != null) {
            if (state == 0) {
                headerArrowBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_up);
            } else {
                headerArrowBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_down);
            }
        }

        if (addSongIconBtn != null) {
            if (state == 0) {
                addSongIconBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_up);
            } else {
                addSongIconBtn.setImageResource(ResourceIds.DrawableRes2.playmode_change_btn_arrow_down);
            }
        }
    }

    /**
     * Item ids come from PlayMode name resources, and the insertion order sets positions 0, 1 and
     * 2.
     */
    private void addPlayModeItems(Menu menu) {
        menu.add(Menu.NONE, PlayMode.REPEAT_ALL.getNameRes(), Menu.NONE, PlayMode.REPEAT_ALL.getLabel())
                .setIcon(getContext().getResources().getDrawable(ResourceIds.DrawableRes2.ic_player_mode_all_default));
        menu.add(Menu.NONE, PlayMode.RANDOM.getNameRes(), Menu.NONE, PlayMode.RANDOM.getLabel())
                .setIcon(getContext().getResources().getDrawable(ResourceIds.DrawableRes2.ic_player_mode_random_default));
        menu.add(Menu.NONE, PlayMode.REPEAT_SINGLE.getNameRes(), Menu.NONE, PlayMode.REPEAT_SINGLE.getLabel())
                .setIcon(getContext().getResources().getDrawable(ResourceIds.DrawableRes2.ic_player_mode_single_default));
    }

    /**
     * Can run before or after bindHeaderGroup; the value is only mapped to an index when
     * setSortMode runs.
     */
    public void initSortMenu(int sortModeValue) {
        // 保存值，在TextView初始化完成时使用
        this.sortModeValue = sortModeValue;
        sortMenu = DisplayUtils.createMenu(getContext());
        addSortItems(sortMenu);
        sortWindow = new PlayModeActionWindow(getContext(), sortClickListener);
        sortWindow.setSideMarginEnabled(true);
        sortWindow.setGravity(Gravity.LEFT);
        sortWindow.setOnDismissListener(sortDismissListener);
        sortWindow.setOnShowListener(sortShowListener);
        if (sortMenu.size() > 0) {
            for (int i = 0, size = sortMenu.size(); i < size; i++) {
                sortWindow.addActionItem(new ActionItem(sortMenu.getItem(i)));
            }
        }
    }

    /**
     * Order matters little here, because resetSortText does not read sortType.
     */
    public void setSortMode(int mode) {
        // 根据传入的mode值选择对应的排序类型
        mapSortMode(mode);
        // 重置文本为默认排序文本
        resetSortText();
    }

    /**
     * Positions 0, 1 and 2 are SORT_DESC, SORT_ASC and SORT_CUSTOM, matching the indices
     * mapSortMode produces.
     */
    private void addSortItems(Menu menu) {
        menu.add(Menu.NONE, PlaylistSortType.SORT_DESC.getTitleRes(), Menu.NONE,
                PlaylistSortType.SORT_DESC.getTitle());
        menu.add(Menu.NONE, PlaylistSortType.SORT_ASC.getTitleRes(), Menu.NONE,
                PlaylistSortType.SORT_ASC.getTitle());
        menu.add(Menu.NONE, PlaylistSortType.SORT_CUSTOM.getTitleRes(), Menu.NONE,
                PlaylistSortType.SORT_CUSTOM.getTitle());
    }

    /**
     * Setting 1 maps to position 0 (repeat-all), 3 to position 1 (random) and 2 to position 2
     * (single), which mirrors the orders playModeClickListener sends. Any other value falls back
     * to position 0.
     */
    private MenuItem currentPlayModeItem() {
        MenuItem item;
        int current = PlayModeSetting.getInstance().getPlayMode();
        switch (current) {
            case 1:
                currentModeIndex = zeroIndex;
                item = playModeMenu.getItem(zeroIndex);
                break;
            case 3:
                currentModeIndex = oneIndex;
                item = playModeMenu.getItem(oneIndex);
                break;
            case 2:
                currentModeIndex = 2;
                item = playModeMenu.getItem(2);
                break;
            default:
                currentModeIndex = zeroIndex;
                item = playModeMenu.getItem(zeroIndex);
                break;
        }
        return item;
    }

    /**
     * Mode 1 maps to position 1 (SORT_ASC), 2 to 0 (SORT_DESC) and 3 to 2 (SORT_CUSTOM); any other
     * mode leaves sortType as it was.
     */
    private void mapSortMode(int mode) {
        switch (mode) {
            case 1:
                sortType = 1;
                break;
            case 2:
                sortType = 0;
                break;
            case 3:
                sortType = 2;
                break;
        }
    }

    /**
     * Sends order 1, 2 or 3 for repeat-all, single or random, then redraws at once instead of
     * waiting for the broadcast. Dismissing also fires modeDismissListener.
     */
    private TitleQuickActionWindow.TitleMenuItemClickListener playModeClickListener
            = new TitleQuickActionWindow.TitleMenuItemClickListener() {

        @Override
        public void onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == ResourceIds.Id.playmode_repeat_all) {
                PlaybackServiceUtil.setPlayOrder(1);
            } else if (id == ResourceIds.Id.playmode_repeat_single) {
                PlaybackServiceUtil.setPlayOrder(2);
            } else if (id == ResourceIds.Id.playmode_repeat_random) {
                PlaybackServiceUtil.setPlayOrder(3);
            }
            updateModeDisplay(item);
            playModeWindow.dismiss();
        }
    };

    /**
     * Forwards the raw item id rather than a position; resetSortText puts the generic label back.
     */
    private TitleQuickActionWindow.TitleMenuItemClickListener sortClickListener
            = new TitleQuickActionWindow.TitleMenuItemClickListener() {

        @Override
        public void onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            sortListener.onSortSelected(id);
            resetSortText();
            sortWindow.dismiss();
        }
    };

    /**
     * Created without a looper argument, so it runs on the thread that built the delegate. It
     * shows a short toast only for messages whose what is 1.
     */
    Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(fragment.getContext(), "播放模式对电台无效", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Checks the current mode's item before showing, then records the click with the source from
     * the last bind call.
     */
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick();
            }
            playModeWindow.setCheckedItem(currentModeIndex);
            anchorViewQ = v;
            showModeWindow(anchorViewQ);
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(KGCommonApplication.getContext(),
                            EasyTraceIds.PLAY_MODE_CLICK).setSource(source));
        }
    };

    /**
     * The popup is shown even when sortType is 3; it just opens with no item checked.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sortType != 3) {
                sortWindow.setCheckedItem(sortType);
            }
            anchorViewT = v;
            showSortWindow(anchorViewT);
        }
    };

    /**
     * Re-reads the setting so the views and the check mark follow mode changes made elsewhere. If
     * the popup is open (anchor still set), it is shown again to reflect the new check.
     */
    private BroadcastReceiver modeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.music.playmodechanged".equals(intent.getAction())) {
                MenuItem item = currentPlayModeItem();
                updateModeDisplay(item);
                playModeWindow.setCheckedItem(currentModeIndex);
                if (anchorViewQ != null) {
                    showModeWindow(anchorViewQ);
                }
            }
        }
    };

    /**
     * Puts the arrows back to down and clears the anchor, so later broadcasts no longer reopen the
     * popup.
     */
    PopupWindow.OnDismissListener modeDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            updateGroupArrows(oneIndex);
            anchorViewQ = null;
        }
    };
    TitleQuickActionWindow.OnShowListener modeShowListener = new TitleQuickActionWindow.OnShowListener() {
        @Override
        public void onShow() {
            updateGroupArrows(zeroIndex);
        }
    };
    PopupWindow.OnDismissListener sortDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            updateHeaderArrows(oneIndex);
            anchorViewT = null;
        }
    };
    TitleQuickActionWindow.OnShowListener sortShowListener = new TitleQuickActionWindow.OnShowListener() {
        @Override
        public void onShow() {
            updateHeaderArrows(zeroIndex);
        }
    };

    /**
     * Opens the play-mode popup 8dp away from the anchor.
     */
    private void showModeWindow(View anchor) {
        if (playModeWindow != null) {
            playModeWindow.showWithOffset(anchor, CommonUtils.dpToPx(getContext(), 8.0F));
        }
    }

    /**
     * Shows only once the left or header group has a non-zero right edge, meaning it has been laid
     * out; before that, a click shows nothing.
     */
    private void showSortWindow(View anchor) {
        if (sortWindow != null) {
            if (leftGroup != null && leftGroup.getRight() != 0) {
                sortWindow.showAt(anchor);
            } else if (headerGroup.getRight() != 0) {
                sortWindow.showAt(anchor);
            }
        }
    }

    /**
     * 解除播放模式变化广播接收器。
     */
    public void unregisterModeReceiver() {
        // Balances the registration made in initPlayModeMenu.
        BroadcastUtils.unregisterReceiver(modeChangeReceiver);
    }

    /**
     * 关闭所有弹窗。
     */
    public void dismissWindows() {
        // Each dismiss also runs its dismiss listener, which resets the arrows and the stored
        // anchor.
        if (playModeWindow != null && playModeWindow.isShowing()) {
            playModeWindow.dismiss();
        }
        if (sortWindow != null && sortWindow.isShowing()) {
            sortWindow.dismiss();
        }
    }
}
