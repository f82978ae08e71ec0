/*
 * Shows the details of one Viper sound effect on a two-tab swipe screen: tab 0 is the detail page
 * and tab 1 is its comment list. The ViperItem comes from the fragment arguments and sets the
 * title, the comment-tab count and the comments request. The starting tab comes from the argument
 * showType. onPageSelected keeps showType in step with the visible tab and switches child
 * visibility hints. Comment-list exposure tracking runs only while tab 1 is showing: it starts on
 * selection or resume and stops on leaving the tab or on pause. Incoming CommentItem events
 * refresh the comment-count tab title.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.eq.comment.EqCommentsListFragment;
import com.zaltatro.android.app.eq.comment.event.CommentItem;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.player.comment.helper.CommentTraceHelper;
import com.zaltatro.android.app.player.comment.helper.CommentTypeNames;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class ViperEqIntroFragment extends DelegateFragment implements
        DelegateListener.OnDelegateListener {

    /**
     * Index of the tab being shown (0 detail, 1 comments); first read from arguments, then updated
     * by onPageSelected and read by the resume hooks to decide whether to track comments.
     */
    private int showType;

    /**
     * Child fragment tags indexed by tab position, so fragmentTags[showType] finds the fragment
     * for the current tab in the child FragmentManager.
     */
    private final String fragmentTags[] = new String[]{
            "ViperEqDetailFragment",
            "EqCommentsFragment",
    };

    /**
     * Set in initTitle and read by setupSwipeTabs, createCommentsFragment, the event handler and
     * tracking, so it must be loaded before any of them run.
     */
    private ViperItem viperItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_eq_viper_intro, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        // Registration is paired with the EventBus unregister in onDestroyView.
        EventBusKeys.register(getActivity().getClassLoader(), this
                .getClass().getName(), this);
        Bundle bundle = getArguments();
        // Missing arguments or a missing key fall back to 0, the detail tab.
        this.showType = bundle != null ? bundle.getInt("key_viper_show_type", 0) : 0;
        // Values other than 0 and 1 still select that tab index below but send no show trace.
        if (showType == 0) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_INTRO_DETAIL_SHOW));
        } else if (showType == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.VIPER_INTRO_COMMENT_SHOW));
        }
        // initTitle must come first because setupSwipeTabs reads viperItem for the comment count
        // and the comments fragment arguments.
        initTitle();
        setupSwipeTabs(savedInstanceState);
    }

    private void initTitle() {
        viperItem = getArguments().getParcelable("key_viper_info");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitleColor(
                getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle(viperItem.getName());
    }

    private void setupSwipeTabs(Bundle savedInstanceState) {
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        builder.addTab(createDetailFragment(savedInstanceState), "", fragmentTags[0]);
        // A count of 0 leaves the comments tab title empty; 37 gives "37".
        String commentCount = idToString(viperItem.getCommentCount());
        builder.addTab(createCommentsFragment(savedInstanceState), commentCount, fragmentTags[1]);
        SwipeDelegate swipeDelegate = getSwipeDelegate();
        SwipeTabView swipeTabView = swipeDelegate.getTabView();
        swipeDelegate.setTabs(builder);
        swipeTabView.setTabStyle(R.color.kg_eq_tab, R.drawable.kg_viper_tab_text, 15);
        swipeTabView.setTabIndicatorColor(getResources().getColor(R.color.kg_viper_color_style));
        // The tab strip and the pager are both moved so that the highlighted tab and the visible
        // page agree on the initial showType.
        swipeTabView.setCurrentItem(showType);
        swipeDelegate.getViewPager().setCurrentItem(showType);
    }

    @Override
    public void onInitSoftInputMode() {
        // 设置键盘与评论输入框的交互逻辑
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int index, float percent, int offset) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 && position >= 2) return;
        // Uses the previous showType before it is overwritten below, so the outgoing child loses
        // its visible hint and the incoming child gains it.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTags[showType]);
        if (fragment != null) fragment.setUserVisibleHint(false);
        fragment = getChildFragmentManager().findFragmentByTag(fragmentTags[position]);
        if (fragment != null) fragment.setUserVisibleHint(true);
        showType = position;
        getSwipeDelegate().getTabView().setCurrentItem(showType);
        // Entering the comments tab starts exposure tracking at once (no parent check) and records
        // a tab-click event with the effect name, or an empty name when viperItem is null.
        if (position == 1) {
            trackCommentList(false);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.COMMENT_TAB_CLICK).setSh("")
                    .setSn(viperItem != null ? viperItem.getName() : "")
                    .setSty(CommentTypeNames.getTypeName("")));
        } else {
            // Any other tab ends the comment-list trace started above.
            stopCommentTracking();
        }
    }

    @Override
    public void onTabReselected(int position) {
        if (position < 0 && position >= 2) return;

    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * After a restore, the existing child is looked up by tag instead of being created again, so
     * the pager reuses it; a fresh one gets this fragment's own arguments.
     */
    private ViperEqDetailFragment createDetailFragment(Bundle savedInstanceState) {
        ViperEqDetailFragment detailFragment;
        if (savedInstanceState != null) {
            detailFragment = (ViperEqDetailFragment) getChildFragmentManager().findFragmentByTag(
                    fragmentTags[0]);
        } else {
            detailFragment = new ViperEqDetailFragment();
            detailFragment.setArguments(getArguments());
        }
        return detailFragment;
    }

    private EqCommentsListFragment createCommentsFragment(Bundle savedInstanceState) {
        EqCommentsListFragment fragment;

        if (savedInstanceState != null) {
            fragment = (EqCommentsListFragment) getChildFragmentManager().findFragmentByTag(
                    fragmentTags[1]);
        } else {
            fragment = new EqCommentsListFragment();
            Bundle bundle = new Bundle();
            // The id is stored as a string so that onEventMainThread can compare it with
            // CommentItem.getChildrenId.
            bundle.putString("request_children_id", String.valueOf(viperItem.getId()));
            bundle.putString("request_children_name", viperItem.getName());
            bundle.putString("is_from", "from_viper_eq_intro");
            bundle.putString("cmt_code_generator", "");
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Updates the comments tab title only for events whose children id matches this effect's id;
     * empty ids and other effects are ignored.
     */
    public void onEventMainThread(CommentItem event) {
        String viperId = event.getChildrenId();
        long count = event.getCommentCount();
        if (!TextUtils.isEmpty(viperId) && viperId.equals(String.valueOf(viperItem.getId()))) {
            getSwipeDelegate().getTabView().setTabTitle(1, idToString(count));
        }
    }

    /**
     * Turns a comment count into tab-title text, mapping 0 to an empty string so that no count is
     * shown.
     */
    private String idToString(long count) {
        return count == 0 ? "" : count + "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        stopCommentTracking();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Resuming while on the comments tab restarts tracking, but only if this fragment is the
        // current one.
        if (showType == 1) {
            trackCommentList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same restart as onFragmentResume, for the ordinary fragment lifecycle resume.
        if (showType == 1) {
            trackCommentList(true);
        }
    }

    /**
     * With findParent true it returns early unless getCurrentFragment() is this fragment;
     * otherwise it starts the "comment_list" trace with the effect name.
     */
    private void trackCommentList(boolean findParent) {
        if (findParent && getCurrentFragment() != this) return;
        CommentTraceHelper.getInstance().startTrace("comment_list",
                EasyTraceIds.COMMENT_LIST_EXPOSURE,
                "",
                viperItem.getName(),
                "", "");
    }

    /**
     * Stops the trace by the same "comment_list" key that trackCommentList starts.
     */
    private void stopCommentTracking() {
        CommentTraceHelper.getInstance().stopTrace("comment_list");
    }

}
