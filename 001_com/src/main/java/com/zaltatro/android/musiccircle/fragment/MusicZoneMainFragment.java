package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.MusicZoneCallbacks;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.MusicZoneActions;
import com.zaltatro.android.musiccircle.drawable.MusicZoneLogoDrawable;
import com.zaltatro.android.musiccircle.event.MusicZoneCountEvent;
import com.zaltatro.android.musiccircle.event.MusicZoneRefreshEvent;
import com.zaltatro.android.musiccircle.event.MusicZoneReloadEvent;
import com.zaltatro.android.musiccircle.nearby.IMusicZoneNearbyView;
import com.zaltatro.android.musiccircle.nearby.LocationPresenter;
import com.zaltatro.android.musiccircle.nearby.MusicZoneBaseFragment;
import com.zaltatro.android.musiccircle.nearby.MusicZoneNearbyFragment;
import com.zaltatro.android.musiccircle.widget.MusicZoneRcmdDialog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.setting.activity.SettingMsgFragment;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@AnimationAccelerate(hasFakeContent = true, titleBarTransparent = true, fakeContentColor = R.color.kg_music_zone_fake_content, fakeContentHeight = R.dimen.kg_music_zone_main_header)
public class MusicZoneMainFragment extends MZBaseFragment implements View.OnClickListener, DelegateListener.OnDelegateListener, TitleBarDelegate.MenuListener, MusicZoneCallbacks, IMusicZoneNearbyView, MusicZoneBaseFragment.MusicZoneBaseListener {

    protected LocationPresenter nearbyController;
    private View headerView;
    private View playStateView;
    private View clearPosView;
    private TextView followCountView;
    private int scrollThreshold;
    private int headerHeightPx;
    private boolean pastThreshold;
    private MusicZoneLogoDrawable logoDrawable;

    private View newMsgView;
    private View newMsgHeaderView;
    private ImageView msgHeadImage;
    private TextView msgCountView;

    private Class<MusicZoneBaseFragment>[] fragmentClasses = new Class[]{MusicZoneRecommendFragment.class, MusicZoneFollowFragment.class, MusicZoneNearbyFragment.class};
    private MusicZoneBaseFragment[] fragments = new MusicZoneBaseFragment[fragmentClasses.length];
    private String[] fragmentTags = new String[]{"music_zone_recommend_fragment", "music_zone_follow_fragment", "music_zone_nearby_fragment"};
    private String[] fragmentTitles = new String[]{"", "", ""};

    private int pendingTab = 0;
    private int currentTab = 0;
    private boolean nearbyEnabled = false;
    private TitleAlphaHelper statusBarHelper = new TitleAlphaHelper();
    private int titleOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_zone_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApmForegroundModel.getInstance().begin("41039");
        nearbyEnabled = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_MUSICHUB_LBS_TAB) == 1;
        initHeaderViews();
        initTitleDelegate();
        initChildFragments(savedInstanceState);
        nearbyController = new LocationPresenter(this);
        if (nearbyEnabled) {
            nearbyController.release();
            if (!MusicZoneUtils.checkLocation(false, getContext()) && nearbyController.isNeedUpload()) {
                nearbyController.hideLocation();
            }
        }

        setupTitleBar();
        EventBusKeys.register(getContext().getClassLoader(), MusicZoneMainFragment.class.getName(), this);
        updateUnreadCount(SettingPreferences.getInstance().getMusicZoneUnreadCount());

        if (MusicZoneActions.isSettingDisabled()) {
            selectTab(1);
        }

        if(!MusicZoneActions.isSettingDisabled()) refreshFollowTitle();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragments == null || currentTab!=0) {
                        return;
                    }
                    fragments[currentTab].onFragmentResume();
                }
            }, 10L);
        } else {
            if (fragments != null && currentTab==0) {
                fragments[currentTab].onFragmentResume();
            }
        }
    }

    private void setupTitleBar() {
        getTitleDelegate().resetTitleAlpha();
        int statusBarPadding = DisplayUtils.getStatusBarHeight();
        int minOffset = DisplayUtils.dipToPx(getContext(), 30.0F);
        int maxOffset = MusicZoneActions.isSettingDisabled()?DisplayUtils.dipToPx(getContext(), 130.0F):DisplayUtils.dipToPx(getContext(), 170.0F);
        titleOffset = minOffset;
        statusBarHelper.setScrollRange(maxOffset - minOffset - statusBarPadding);
        statusBarHelper.setBackgroundView(getTitleDelegate().getTitleBar());
        statusBarHelper.setTargetView(getTitleDelegate().getTitleTextView());
    }

    private void initTitleDelegate() {
        enableTitleDelegate();
        enableSwipeDelegate(this);

        initDelegates();

        getTitleDelegate().setTitle("");
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(true);
        getTitleDelegate().setMenuListener(this);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                if (fragments[currentTab] != null && fragments[currentTab].getListView() != null)
                    fragments[currentTab].getListView().setSelection(0);
            }
        });
    }

    private void initHeaderViews() {
        headerView = $(R.id.main_header);
        initMsgViews();
        followCountView = (TextView) $(R.id.followCount);
        logoDrawable = new MusicZoneLogoDrawable();
        $(R.id.imgKgMusicCircleLogo).setBackgroundDrawable(logoDrawable);
        playStateView = $(R.id.imgKgMusicCirclePlayState);
        clearPosView = $(R.id.imgClearPos);
        playStateView.setOnClickListener(this);
        clearPosView.setOnClickListener(this);
        scrollThreshold = MusicZoneUtils.dipToPx(125);
        headerHeightPx = MusicZoneActions.isSettingDisabled()?DisplayUtils.dipToPx(getContext(), 170.0F):DisplayUtils.dipToPx(getContext(), 210.0F);

        noteEntryView = $(R.id.iv_anq_note_entry);
        noteEntryView.setOnClickListener(this);
        refreshNoteEntry();

    }

    private void initMsgViews() {
        newMsgHeaderView = findViewById(R.id.newMsgHeader);
        msgHeadImage = (ImageView) findViewById(R.id.msgHead);
        msgCountView = (TextView) findViewById(R.id.msgCount);
        newMsgView = findViewById(R.id.newMsg);
        newMsgView.setOnClickListener(this);

    }

    private void initChildFragments(Bundle bundle) {
        SwipeDelegate.SwipeTabBuilder tabBuilder = new SwipeDelegate.SwipeTabBuilder();
        // The nearby tab (last one) is only added when it is switched on
        for (int i = 0; i < (nearbyEnabled?fragmentTitles.length:fragmentTitles.length-1); i++) {
            try {
                if (bundle != null) {
                    fragments[i] = (MusicZoneBaseFragment) getChildFragmentManager().findFragmentByTag(fragmentTags[i]);
                } else {
                    fragments[i] = fragmentClasses[i].newInstance();
                    fragments[i].setArguments(getArguments());
                }
                if (fragments[i] != null) {
                    fragments[i].setBaseListener(this);
                    tabBuilder.addTab(fragments[i], fragmentTitles[i], fragmentTags[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getSwipeDelegate().setTabs(tabBuilder);
        getSwipeDelegate().getTabView().setVisibility(View.VISIBLE);
        if (MusicZoneActions.isSettingDisabled()) {
            getSwipeDelegate().getViewPager().lockSwipe();
            getSwipeDelegate().getTabView().setVisibility(View.GONE);
        }

    }

    public void onEventMainThread(MusicZoneRefreshEvent event) {

        setTabIndicatorVisible(MusicZoneRefreshEvent.showDot, SettingPreferences.getInstance().getMusicZoneUnreadCount());
    }

    public void onEventMainThread(MusicZoneCountEvent event) {
        updateUnreadCount(event.count);
    }

    private void setTabIndicatorVisible(boolean forceDisplay, int unreadCount) {
        if (forceDisplay || unreadCount > 0) {
            getSwipeDelegate().getTabView().setTabDotVisible(1, true);
        } else {
            getSwipeDelegate().getTabView().setTabDotVisible(1, false);
        }
    }

    private void updateUnreadCount(int count) {
        setTabIndicatorVisible(MusicZoneRefreshEvent.showDot, count);

    }

    @Override
    public void onPageSelected(int position) {
        hideSoftInput();
        onRefreshComplete(currentTab);
        currentTab = position;
        fragments[currentTab].setHeaderOffset(-(int) headerView.getTranslationY(), scrollThreshold);
        if (position == 2) {
            clearPosView.setVisibility(View.VISIBLE);
            playStateView.setVisibility(View.GONE);
            followCountView.setText("");
        } else {
            clearPosView.setVisibility(View.GONE);
            playStateView.setVisibility(View.VISIBLE);
            refreshFollowTitle();
        }
    }

    private int computeScrollOffset(AbsListView listView, int firstVisibleItem) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = firstVisibleItem;
        int top = c.getTop();
        int headerHeight = 0;
        if (firstVisiblePosition > 0) {
            headerHeight = headerHeightPx;
        }
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void onListScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pageIndex) {
        if (currentTab != pageIndex) return;
        int diff = computeScrollOffset(listView, firstVisibleItem);
        if(diff > titleOffset){
            statusBarHelper.onScrollChanged(diff-titleOffset);
        }else{
            statusBarHelper.setAlpha(0.0F);
        }
        if (diff > 100) {
            pastThreshold = true;
        } else {
            pastThreshold = false;
        }
        if (diff >= scrollThreshold) {
            if (getSwipeDelegate() != null && getSwipeDelegate().getTabView() != null) {
                getSwipeDelegate().getTabView().onHeaderScrolled(diff, scrollThreshold, true);
            }
        } else {
            if (getSwipeDelegate() != null && getSwipeDelegate().getTabView() != null) {
                getSwipeDelegate().getTabView().onHeaderScrolled(diff, scrollThreshold, false);
            }
        }
        headerView.setTranslationY(Math.max(-diff, -scrollThreshold));
        // Keep the header offset of the other tabs in sync with the current one
        for (int i = 0; i < (nearbyEnabled?fragmentTitles.length:fragmentTitles.length-1); i++) {
            if (diff == 0 || i == currentTab || fragments[i] == null) continue;
            fragments[i].setHeaderOffset(-(int) headerView.getTranslationY(), scrollThreshold);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().setTitleBarAlphaReset((int) (statusBarHelper.getAlpha() * 255));

        for (MusicZoneBaseFragment fragment : fragments) {
            if (fragment == null) continue;
            fragment.onSkinAllChanged();
        }
    }

    @Override
    public MusicZoneLogoDrawable getLogoDrawable() {
        return logoDrawable;
    }

    @Override
    public void setPendingTab(int type) {
        pendingTab = type;
        refreshFollowTitle();
    }

    private void refreshFollowTitle(){
        followCountView.setText(getString(currentTab==0 && !MusicZoneActions.isSettingDisabled()?R.string.kg_music_zone_recommend_title:R.string.kg_music_zone_follow_title));
        refreshNoteEntry();
    }

    private View noteEntryView = null;
    private void refreshNoteEntry(){
        if(noteEntryView==null) return;
        if(MusicZoneActions.isSettingDisabled()){
            noteEntryView.setVisibility(View.GONE);
            return;
        }
        noteEntryView.setVisibility(currentTab==0?View.VISIBLE:View.GONE);
        if(followCountView!=null){
            if(noteEntryView.getVisibility() == View.VISIBLE){
                followCountView.setOnClickListener(this);
            }else{
                followCountView.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onTabSelected(int type) {
    }

    @Override
    public void onPageScrollStateChanged(int type) {
    }

    public void selectTab(int tab) {
        getSwipeDelegate().setCurrentItem(tab, false);
    }

    @Override
    public void onRefreshComplete(int type) {
        if (currentTab == type) {
            logoDrawable.stop();
        }
    }

    @Override
    public LocationPresenter getLocationPresenter() {
        return nearbyController;
    }

    @Override
    public void openMessageCenter() {
        EventBus.getDefault().post(new MusicZoneReloadEvent());
        newMsgHeaderView.setVisibility(View.GONE);
        EventBus.getDefault().post(new MusicZoneCountEvent(0));
        startFragment(MZMessageFragment.class, null);
    }

    @Override
    public void onNewMessages(boolean isLogin, ArrayList<MsgCommentEntity> entities, int msgCount) {
        if (msgCount > 0) {
            newMsgHeaderView.setVisibility(View.VISIBLE);
            Glide.with(this).load(entities.get(0).content).error(R.drawable.icon_user_image_default).transform(new BitmapTransformation[]{new CircleCropTransformation(getContext())}).into(msgHeadImage);
            if (msgCount > 99) {
                msgCountView.setText("");
            } else {
                msgCountView.setText(msgCount + "");
            }

        } else {
            newMsgHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuPrepared(Menu menu) {
        menu.add(0, R.id.kg_menu_music_zone_list, 0, R.string.kg_msg_music_zone_list);
        menu.add(0, R.id.pop_munu_forward_msg_setting, 0, R.string.kg_msg_music_zone_msg_setting);
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.kg_menu_music_zone_list) {
            BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_LIST_MENU);
            fragments[1].openZoneList();
        } else if (id == R.id.pop_munu_forward_msg_setting) {
            Intent intent = new Intent(getContext(), SettingMsgFragment.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.followCount:
            case R.id.iv_anq_note_entry:
                openNoteWidget();
                break;
            case R.id.imgClearPos:
                showClearPositionDialog();
                break;
            case R.id.imgKgMusicCirclePlayState:
                fragments[currentTab].onPlayAllClick(view);
                break;
            case R.id.newMsg:
                BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_NEW_MSG);
                openMessageCenter();
                break;
        }
    }

    @Override
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        nearbyController.cancelTasks();
    }

    @Override
    public void onPageScrolled(int type, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onMenuOpen(View view) {

    }

    @Override
    public void onClearLocationResult(int type) {
        if (type == 1) {
            dismissProgressDialog();
            nearbyController.markNeedUpload();
            fragments[2].onLocationCleared();
            showClearSuccessDialog();
        } else {
            dismissProgressDialog();
            CustomToast.showIconToast(getContext(), R.drawable.common_toast_fail, "", Toast.LENGTH_SHORT).show();
        }
    }

    private void showClearSuccessDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage("\u5df2\u7ecf\u6e05\u9664\u5b8c\u6bd5");
        dialog.setButtonMode(1);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                selectTab(1);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        dialog.show();
    }

    private void showClearPositionDialog() {
        BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_CLEAR_POSITION);
        MessageDialog dialog = (MessageDialog) new MessageDialog.Builder(getContext())
            .setTitle("")
            .setMessage("\uff08\u6e05\u9664\u4f4d\u7f6e\u4fe1\u606f\u540e\uff0c\u522b\u4eba\u5c06\u4e0d\u80fd\u67e5\u770b\u5230\u4f60\uff09")
            .setPositiveText("")
            .setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
                        return;
                    }
                    BackgroundServiceUtil.trackEvent(EasyTraceIds.MUSIC_ZONE_CLEAR_POSITION_CONFIRM);
                    showProgressDialog(false, "");
                    nearbyController.clearLocation();
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }
            }).getDialog();
        dialog.setNegativeText("");
        dialog.show();
    }

    public boolean isRecommendTab(){
        return currentTab == 0;
    }

    public void openNoteWidget(){
        MusicZoneRcmdDialog dlg = new MusicZoneRcmdDialog(getContext(), false);
        dlg.show();
    }

}
