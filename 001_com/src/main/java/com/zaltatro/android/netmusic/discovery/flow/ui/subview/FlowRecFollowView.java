/*
 * Shows a horizontal row of topic items with follow state for each user in the discovery flow,
 * plus a "more" link that opens the full editor list. attachTo inflates the row, sets up the
 * horizontally scrolling RecyclerView and its adapter, and registers this object for event
 * delivery; complete() unregisters it from the default bus. FollowChangedEvent2 events keep the
 * adapter's followed users in step, and a FlowValue event with code 1 starts a follow request for
 * the user id in its payload. followUser checks the load and login state, calls the relation API
 * on an IO thread and reports the outcome on the main thread. start and stop both reset the
 * adapter to an empty state.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.discovery.flow.adapter.FlowRecFollowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowValue;
import com.zaltatro.android.netmusic.discovery.flow.presenter.FlowContract2;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ActionListener;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.android.netmusic.discovery.flow.ui.DiscoveryFlowFragment;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowEditorListFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlowRecFollowView implements ActionListener, ErrorCallback, FlowContract2.RecEditorView {

    private HScrollFixRecyclerView recyclerView;
    private FlowRecFollowAdapter adapter;
    private View rootView;

    /**
     * Holds the follow request that is in flight. followUser cancels the previous one before it
     * starts another, so only the latest result reaches the callbacks.
     */
    private Subscription subscription;

    private DiscoveryFlowFragment fragment;

    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the "more" view gets this listener, and only its id opens the editor list and
            // records the trace.
            int id = v.getId();
            if (id == R.id.kg_flow_rec_follow_more) {
                FragmentLauncher.startFragment(FlowEditorListFragment.class, null);
                TraceDispatcher.traceRecord(FlowTraceEvent.dogFollowMoreClick);
            }
        }
    };

    @Override
    public void attachTo(DiscoveryFlowFragment fragment, ViewGroup container, RequestManager requestManager) {
        Context context = container.getContext();
        this.fragment = fragment;
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.kg_discovery_flow_list_item_rec_follow_list, container, false);
        rootView.findViewById(R.id.kg_flow_rec_follow_more).setOnClickListener(moreClickListener);
        recyclerView = (HScrollFixRecyclerView) rootView.findViewById(R.id.kg_discovery_flow_list_item_rec_follow_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setDisallowIntercept(true);
        adapter = new FlowRecFollowAdapter(requestManager, fragment);
        recyclerView.setAdapter(adapter);

        // Registration happens here, and complete() later unregisters this object from the default
        // EventBus.
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    /**
     * Marks the user id as followed in the adapter and redraws the whole list.
     */
    public void addUser(long addId) {
        FollowUser newUser = new FollowUser();
        newUser.setUserId(addId);
        adapter.addFollowed(newUser);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        ErrorReporter.checkNotNull(rootView);
        return rootView;
    }

    @Override
    public void complete() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void applySkin() {
        if (adapter != null) {
            adapter.applySkin();
        }
    }

    @Override
    public void showFlows(@NonNull ArrayList<TopicExtra> extra) {
            adapter.setItems(extra);
            adapter.notifyDataSetChanged();
        // Posts a FlowValue with code 3 after every refill. This class's own FlowValue handler
        // acts only on code 1, so it ignores this post.
        EventBus.getDefault().post(new FlowValue(3));
    }

    /**
     * Action 0 is ignored, 1 adds the user to the followed set and 2 removes it; other values
     * change nothing. The event is also ignored while no adapter exists, that is, before attachTo.
     */
    public void onEventMainThread(FollowChangedEvent2 flowFollowChangeEvent) {
        int result = flowFollowChangeEvent.getAction();
        if (adapter == null || result == 0) {
            return;
        }
        if (result == 1) {
            FollowUser newUser = new FollowUser();
            newUser.setUserId(flowFollowChangeEvent.getUserId());
            adapter.addFollowed(newUser);
            adapter.notifyDataSetChanged();
        } else if (result == 2) {
            adapter.removeFollowed(flowFollowChangeEvent.getUserId());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A code-1 payload must be an Integer; it is widened to the long user id that followUser
     * takes. Other codes are ignored.
     */
    public void onEventMainThread(FlowValue value) {
        if (value.code == 1) {
            Integer position = (Integer) value.payload;
            followUser(position);
        }
    }

    protected void followUser(final long userId) {
        // Must run on the main thread, because it touches the fragment and replaces the
        // subscription field.
        ErrorReporter.checkMainThread();
        // Returns silently when the fragment refuses to load. Without a logged-in user it opens
        // the login screen and sends no request.
        if (!fragment.canLoad(true)) {
            return;
        }
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), fragment.getSourcePath(), false);
            return;
        }

        fragment.showProgressDialog();
        SubscriptionUtils.unsubscribe(subscription);
        // The relation API call runs on the IO scheduler, and the result is handled back on the
        // Android main thread.
        subscription = Observable.just(userId).subscribeOn(Schedulers.io()).map(new Func1<Long, FollowResult2>() {
            @Override
            public FollowResult2 call(Long userId) {
                FollowResult2 result = null;
                UserRelationApi api = new UserRelationApi();
                result = api.requestFollowState(0, userId);

                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
            @Override
            public void call(FollowResult2 result) {
                // Success or error code 31702 shows the success toast and records a follow trace,
                // but only the 31702 case also marks the user as followed locally. A null result
                // counts as a failure.
                if (result != null && (result.isSuccess() || result.getErrorCode() == 31702)) {
                    if (result.getErrorCode() == 31702) {
                        addUser(userId);
                    }
                    fragment.showSuccessedToast("");
                    trackFollow(userId);
                } else {
                    fragment.showFailToast("");
                }
                // The progress dialog is dismissed on both result paths, after the toast, and also
                // in the error handler below.
                fragment.dismissProgressDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any exception from the request or its mapping arrives here instead of in the
                // result callback.
                fragment.dismissProgressDialog();
                fragment.showFailToast("");
            }
        });
    }

    /**
     * Records the follow, using the fragment's source path and the user id as text.
     */
    private void trackFollow(long userId) {
        EasyTraceTask taskTrack = new EasyTraceTask(FlowTraceEvent.dogFollowMoreApplyClick);
        taskTrack.setSource(fragment.getSourcePath() + "");
        taskTrack.setSvar1(Long.toString(userId));
        TraceDispatcher.runTask(taskTrack);
    }

    @Override
    public void start() {
        if (adapter == null) {
            return;
        }
        // start and stop perform the same reset: they clear the followed users and the items and
        // then redraw. Both return early if attachTo has not created the adapter.
        adapter.clearFollowed();
        adapter.setItems(new ArrayList<TopicExtra>());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void stop() {
        if (adapter == null) {
            return;
        }
        adapter.clearFollowed();
        adapter.setItems(new ArrayList<TopicExtra>());
        adapter.notifyDataSetChanged();
    }
}
