/*
 * Shows a "follow more" list of accounts on top of the shared relative-list base. The base class
 * gets a FlowListPresenter and a FlowEditorAdapter from this class's factory methods. Once the
 * view exists, this class wires the title and two header buttons and asks for a first refresh. Row
 * taps and follow taps are logged as trace tasks whose source is the fixed page path plus the
 * tapped row's tag name.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui;

import com.zaltatro.framework.events.EventBusKeys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.friend.FollowManager;
import com.zaltatro.android.netmusic.discovery.flow.adapter.FlowEditorAdapter;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowListPresenter;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.android.netmusic.discovery.relativelist.AbsRelativeListFragment;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItemInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListTaggedItem;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListContract;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListPresenter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class FlowEditorListFragment extends AbsRelativeListFragment implements View.OnClickListener {
    private FlowEditorAdapter adapter;

    /**
     * Registers with the event bus under this class's loader and name so onEventMainThread
     * receives follow changes, then sets up the views and loads. onLogin dereferences the adapter
     * field, so createMasterAdapter must have run before this point.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        onLogin();
        refresh(true);
    }

    /**
     * The title delegate is enabled and the delegates initialised before the title is set on it.
     */
    private void onLogin() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("关注更多");
        $(R.id.kg_flow_editor_auth).setOnClickListener(this);
        $(R.id.kg_flow_editor_mine).setOnClickListener(this);
        // Follow buttons carry their row as the view tag. Clicks whose tag is not a
        // RelativeListTaggedItem holding TopicExtra data are dropped silently. The rest report the
        // topic id with the row's tag name as the source segment.
        this.adapter.setOnFollowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag == null || !(tag instanceof RelativeListTaggedItem)) {
                    return;
                }
                RelativeListTaggedItem taggedItem = (RelativeListTaggedItem) tag;
                if (taggedItem.getData() == null || !(taggedItem.getData() instanceof TopicExtra)) {
                    return;
                }
                TopicExtra topicExtra = (TopicExtra) taggedItem.getData();
                FlowEditorListFragment.this.getItemSourcePath((int) topicExtra.getId());
                FlowEditorListFragment.this.reportFollowClick(topicExtra.getId(), FlowEditorListFragment.this.getSourcePathFromItem(taggedItem));
            }
        });
    }

    /**
     * The apply button opens the application web page, and the "my follows" button goes through
     * the login check in initViews. Each then records its own trace event.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.kg_flow_editor_auth) {
            reloadData();
            TraceDispatcher.traceRecord(FlowTraceEvent.dogFollowMoreApplyClick);
        } else if (id == R.id.kg_flow_editor_mine) {
            initViews();
            TraceDispatcher.traceRecord(FlowTraceEvent.dogMyFollowTabClick);
        }
    }

    /**
     * The event bus calls this on the main thread for each FollowChangedEvent2 and hands it to the
     * inherited applyUserChange.
     */
    public void onEventMainThread(FollowChangedEvent2 followChangedEvent) {
        applyUserChange(followChangedEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RelativeListPresenter createPresenter(RelativeListContract.RelativeListConfig relativeListConfig) {
        return new FlowListPresenter(relativeListConfig);
    }

    /**
     * Keeps the created adapter so follow clicks and skin changes can reach it directly.
     */
    @Override
    public RelativeListAdapter createMasterAdapter() {
        this.adapter = new FlowEditorAdapter();
        return this.adapter;
    }

    /**
     * Row views must carry an Integer tag. Integer.MIN_VALUE marks a row that ignores taps, a
     * non-zero id opens that user's center and logs an avatar click, and a null tag or 0 shows a
     * data-error toast. For example, tag 1024 on row 2 opens user 1024 with source "/乐库/音乐号/关注更多/"
     * + row 2's tag name + "/头像区域点击".
     */
    @Override
    public void onMasterItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Object tag = view.getTag();
        if (tag != null && ((Integer) tag).intValue() == Integer.MIN_VALUE) {
            return;
        }
        if (tag != null) {
            // The tag carries the user id of the clicked row
            int userId = ((Integer) tag).intValue();
            if (userId != 0) {
                NavigationUtils.startUserCenterOrZone(this, userId, 0, 0, "乐库/音乐号/关注更多");
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.FOLLOW_MORE_AVATAR_CLICK)
                        .setSource(getSourcePath() + getItemSourcePath(i) + "/头像区域点击"));
                return;
            }
        }
        showToast("数据异常");
    }

    private void reloadData() {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "http://m.music.example/webapp/apply.html");
        startFragment(FlowSpecialWebFragment.class, bundle);
    }

    /**
     * Without a logged-in user, the login page opens with this page's source path; otherwise the
     * follow list is shown.
     */
    private void initViews() {
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
        } else {
            FollowManager.getInstance().showFollowList(1, 3);
        }
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.adapter.updateSkin();
    }

    /**
     * For a row tagged "歌手" the source is "/乐库/音乐号/关注更多/歌手/关注按钮点击". The user id goes in svar1 as a
     * decimal string.
     */
    protected void reportFollowClick(long userId, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogFollowExposure);
        task.setSource(getSourcePath() + sourcePath + "/关注按钮点击");
        task.setSvar1(Long.toString(userId));
        TraceDispatcher.runTask(task);
    }

    @Override
    protected void onTextUpdate(String text) {
        EasyTraceTask task = new EasyTraceTask(FlowTraceEvent.dogFollowMorePageClick);
        task.setSource(getSourcePath() + text);
        TraceDispatcher.runTask(task);
    }

    /**
     * With no master adapter yet, the segment is empty.
     */
    protected String getItemSourcePath(int i) {
        return this.masterAdapter != null ? getSourcePathFromItem(this.masterAdapter.getListItem(i)) : "";
    }

    /**
     * Returns "" for a null or untagged item, or for one missing tag info or a relative tag, so
     * callers can always concatenate the result.
     */
    protected String getSourcePathFromItem(RelativeListItem relativeListItem) {
        if (relativeListItem == null || !(relativeListItem instanceof RelativeListTaggedItem)) {
            return "";
        }
        RelativeListItemInfo tagInfo = ((RelativeListTaggedItem) relativeListItem).getTagInfo();
        return (tagInfo == null || tagInfo.getRelativeTag() == null) ? "" : tagInfo.getRelativeTag().getName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.kg_discovery_flow_editor;
    }

    /**
     * Ends with a slash, so an appended tag name joins without another separator.
     */
    @Override
    public String getSourcePath() {
        return "/乐库/音乐号/关注更多/";
    }
}
