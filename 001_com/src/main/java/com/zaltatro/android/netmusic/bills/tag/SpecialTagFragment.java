/*
 * Shows one level of a tag hierarchy as a grid, loading its tags for the parent id passed in the
 * arguments. onActivityCreated shows the loading bar and, if the network is up, posts message 1 to
 * WorkHandler. WorkHandler runs on the work looper, fetches the TagDetailResult and hands it to
 * FragmentHandler on the main thread, which either fills TagListAdapter or shows the retry bar.
 * Tapping a tag with children opens another SpecialTagFragment one level deeper; any other tag
 * opens a TagDetailFragment. Both handlers hold the fragment weakly and do nothing once it is gone
 * or no longer alive.
 */
package com.zaltatro.android.netmusic.bills.tag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.discovery.TagDetailResult;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryTagAdapter;
import com.zaltatro.android.netmusic.discovery.banner.DiscoveryTagApi;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class SpecialTagFragment extends DelegateFragment {
    private LinearLayout loadingBar;
    private LinearLayout refreshBar;
    private ListView classList;
    private TagListAdapter adapter;
    /**
     * Parent id sent to the tag API. It stays -1 only when there are no arguments at all, because
     * Bundle.getInt returns 0 for a missing key.
     */
    private int tagPid = -1;
    private String tagName;
    /**
     * Runs the network fetch off the main thread. It is created in initData, so it is null until
     * onActivityCreated has run.
     */
    private WorkHandler workHandler;
    private FragmentHandler uiHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kg_rec_specialtag_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first because it creates workHandler, which the lines below use. The
        // views that showLoading touches already exist, since initViews ran in onViewCreated.
        initData();
        showLoading();
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            // Dropping any queued request before posting keeps at most one fetch pending. The
            // retry listener does the same.
            workHandler.removeMessages(1);
            workHandler.sendEmptyMessage(1);
        } else {
            showRetry();
        }
    }

    private void initViews(View rootView) {
        // One listener serves both the whole retry bar and its button, so a tap anywhere on the
        // bar retries the load.
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DisplayUtils.checkNetworkAvailable(getActivity())) {
                    showLoading();
                    workHandler.removeMessages(1);
                    workHandler.sendEmptyMessage(1);
                } else {
                    showRetry();
                }
            }
        };
        loadingBar = (LinearLayout) rootView.findViewById(R.id.loading_bar);
        refreshBar = (LinearLayout) rootView.findViewById(R.id.refresh_bar);
        refreshBar.setOnClickListener(btnClickListener);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(btnClickListener);

        classList = (ListView) rootView.findViewById(R.id.class_list);
        adapter = new TagListAdapter(this);
        adapter.setItemClickListener(new DiscoveryTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(TagDetailResult.TagCell item, int parentCategoryId, String parentCategoryName) {
                if (item == null || !DisplayUtils.checkNetworkAvailable(getActivity())) {
                    return;
                }
                // The cast holds for clicks coming from TagListAdapter, which tags its grid views
                // with TagItem objects.
                TagDetailResult.TagItem tagItem = (TagDetailResult.TagItem) item;

                // A tag with children opens another level of this same screen, using the tag's id
                // as the new pid. The click is traced with the current level's name as source only
                // when that name is known.
                if (tagItem.hasChild == 1) {
                    Bundle params = new Bundle();
                    params.putInt("pid", tagItem.id);
                    params.putString("name", tagItem.name);
                    params.putBoolean("flag_new_instance", true);
                    startFragment(SpecialTagFragment.class, params);
                    if (!TextUtils.isEmpty(tagName)) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SPECIAL_TAG_CLICK).setSource(tagName));
                    }
                } else {
                    // A leaf tag opens the detail screen with the tag's own ids and banner, plus
                    // this level's name as the parent name.
                    Bundle params = new Bundle();
                    params.putString("title_key", tagItem.name);
                    params.putInt("current_tag_id", tagItem.id);
                    params.putString("current_banner_url", tagItem.bannerUrl);
                    params.putInt("current_song_tag", tagItem.songTagId);
                    params.putInt("current_special_tag", tagItem.specialTagId);
                    params.putInt("current_album_tag", tagItem.albumTagId);
                    params.putString(" tag_parent_name", tagName);
                    params.putBoolean("from_special_region", true);
                    startFragment(TagDetailFragment.class, params);
                }
            }
        });
        classList.setAdapter(adapter);
        ViewUtils.refreshListView(classList);
        // The title delegate is enabled here, during onViewCreated, so initData can set the title
        // later in onActivityCreated.
        setupDelegates();
    }

    private void initData() {
        // Created on the main thread during onActivityCreated, so the no-argument Handler
        // constructor binds it to the main looper and FragmentHandler may touch views.
        uiHandler = new FragmentHandler(this);
        workHandler = new WorkHandler(getWorkLooper(), this);

        if (getArguments() != null) {
            tagPid = getArguments().getInt("pid");
            tagName = getArguments().getString("name");
            // The title is set only for a non-empty name, and only when a title delegate exists.
            if (!TextUtils.isEmpty(tagName)) {
                if (getTitleDelegate() != null) {
                    getTitleDelegate().setTitle(tagName);
                }
            }
        }
    }

    private int getTagPid() {
        return tagPid;
    }

    private void setupDelegates() {
        enableTitleDelegate(null);
        initDelegates();
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        classList.setVisibility(View.GONE);
    }


    private void showRetry() {
        refreshBar.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        classList.setVisibility(View.GONE);
    }

    /**
     * With null data or no adapter, the list contents stay as they were, but the list is still
     * made visible.
     */
    private void showData(TagDetailResult data) {
        if (data != null && adapter != null) {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
        refreshBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        classList.setVisibility(View.VISIBLE);
    }

    private FragmentHandler getUiHandler() {
        return uiHandler;
    }


    /**
     * Fetches tag data on the work looper and handles only what == 1. It calls the API
     * synchronously for the fragment's pid and calls waitForFragmentFirstStart. It then removes
     * any pending result from the UI handler before posting the new one, so only the latest fetch
     * is shown.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<SpecialTagFragment> ref;

        public WorkHandler(Looper looper, SpecialTagFragment fragment) {
            super(looper);
            ref = new WeakReference<SpecialTagFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpecialTagFragment fragment = ref.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if (fragment.getUiHandler() != null) {
                if (msg.what == 1) {
                    final DiscoveryTagApi api = new DiscoveryTagApi(fragment.getActivity());
                    TagDetailResult discoveryData = api.getTagDetailByPid(fragment.getTagPid());
                    Message msgData = new Message();
                    msgData.what = 1;
                    msgData.obj = discoveryData;
                    fragment.waitForFragmentFirstStart();
                    fragment.getUiHandler().removeMessages(1);
                    fragment.getUiHandler().sendMessage(msgData);
                }
            }

        }
    }

    /**
     * Applies fetch results on the main thread. A result with at least one section goes to
     * showData; a null result or an empty or null section list shows the retry bar.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<SpecialTagFragment> ref;

        public FragmentHandler(SpecialTagFragment fragment) {
            ref = new WeakReference<SpecialTagFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpecialTagFragment fragment = ref.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            if (msg.what == 1) {
                TagDetailResult discoveryData = (TagDetailResult) msg.obj;
                if (discoveryData != null && discoveryData.sections != null && discoveryData.sections.size() > 0) {
                    fragment.showData(discoveryData);
                } else {
                    fragment.showRetry();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears queued results so no pending message reaches the destroyed views, then hands the
        // work handler to cancleHandler.
        cancelPending();
        cancleHandler(workHandler);
    }

    public void cancelPending() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int getThisPage() {
        return 100;
    }
}
