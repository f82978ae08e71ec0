/*
 * Shows the discovery page's tag list and opens a web page, a tag detail page or a sub-tag page
 * when a tag is clicked. The list is a recommended-tags result followed by the sections of an
 * all-tags result. DataLoadHandler runs on the looper from getWorkLooper and fetches both results
 * through DiscoveryTagApi. It records the outcome in four bits of stateFlags and then posts to
 * UpdateHandler, whose updateContent picks the loading bar, the refresh bar or the list. Loads
 * start from onSelected, from onActivityCreated, or from reload through the refresh button.
 * pendingRefresh and viewReady hold back the first load until onActivityCreated has built the
 * handlers.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.android.netmusic.discovery.TagDetailResult;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryTagAdapter;
import com.zaltatro.android.netmusic.discovery.banner.DiscoveryTagApi;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.DetailStatisticsTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

/**
 * 发现页分类标签
 */
public class DiscoveryTagFragment extends DiscoverySubFragmentBase {
    /**
     * Set only when there is no host fragment; onSkinAllChanged re-skins this background only when
     * it is non-null.
     */
    private View rootView;

    private String sourceUrl;
    private ListView tagListView;
    private View loadingBar;
    private View refreshBar;
    private RequestManager requestManager;
    private TagDetailResult tagData;
    /**
     * Starts as an empty result so the adapter has an object even before the recommended load
     * succeeds; a successful load replaces it, and updateContent appends the all-tags sections to
     * it.
     */
    private TagDetailResult recData = new TagDetailResult();
    private DiscoveryTagAdapter tagAdapter;
    private String bannerUrl;
    private String tagTitle;
    private int tagId;
    private int songTagId;
    private int albumTagId;
    private int specialTagId;


    /**
     * Set by onSelected, or in onViewCreated when there is no host; refreshIfReady clears it only
     * after it has actually started a load.
     */
    private boolean pendingRefresh = false;// 上一次reload 没有生效
    /**
     * Set by the refresh button before reload; the all-tags load reads it to report the load to
     * ApmReporter as a user refresh, then clears it.
     */
    private boolean refreshRequested;
    /**
     * True from onActivityCreated, when both handlers exist, until onDestroy; refreshIfReady needs
     * it before posting to dataHandler.
     */
    private boolean viewReady = false;// view 是否准备好

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Marks a refresh as wanted even if the view is not ready yet, so the call from
     * onActivityCreated can pick it up later.
     */
    @Override
    public void onSelected() {
        pendingRefresh = true;
        refreshIfReady();
    }


    /**
     * 刷新数据
     */
    private void refreshIfReady() {

        // Once the all-tags result has loaded, selecting the tab again does no reload.
        if (hasTagData()) {
            return;
        }

        // With a network but no logged-in user, only the login prompt and refresh bar are shown.
        // Without a network the method goes on and may still post loads.
        if (this.getContext() != null && DisplayUtils.isNetworkAvailable(this.getContext())
                && !LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            showRefresh();
            return;
        }

        // Example: onSelected before onActivityCreated leaves viewReady false, so nothing runs
        // until onActivityCreated calls this again with pendingRefresh still true.
        if (pendingRefresh && viewReady) {
            updateContent();
            ApmReporter.getInstance().startData(ApmDataEnum.APM_REC_TAG, -2);
            // 1 and 2 are MSG_LOAD_REC_TAG and MSG_LOAD_ALL_TAG; removing before sending keeps at
            // most one copy of each load queued.
            if (!hasRecData()) {
                dataHandler.removeMessages(1);
                dataHandler.sendEmptyMessage(DataLoadHandler.MSG_LOAD_REC_TAG);
            }
            // The recommended load is queued first, so on the single work looper it finishes
            // before the all-tags load posts the UI update.
            if (!hasTagData()) {
                dataHandler.removeMessages(2);
                dataHandler.sendEmptyMessage(DataLoadHandler.MSG_LOAD_ALL_TAG);
            }

            // Cleared only here, so an attempt blocked by the view not being ready is retried on
            // the next call.
            pendingRefresh = false;
        }
    }

    /**
     * Forces both loads again, whatever was loaded before; it does nothing until onActivityCreated
     * has created dataHandler.
     */
    public void reload() {
        if (dataHandler != null) {
            // Clearing all four bits makes updateContent treat both results as missing. With
            // pendingRefresh false and no loading bit, it shows the loading bar.
            setTagFlag(false);
            setErrorFlag(false);
            setRecFlag(false);
            setLoadingFlag(false);
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showRefresh();
                return;
            } else {
                updateContent();
            }

            // Unlike refreshIfReady, both loads are always re-sent here, recommended first.
            dataHandler.removeMessages(1);
            dataHandler.removeMessages(2);
            dataHandler.sendEmptyMessage(DataLoadHandler.MSG_LOAD_REC_TAG);
            dataHandler.sendEmptyMessage(DataLoadHandler.MSG_LOAD_ALL_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.kg_discovery_tag_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sourceUrl = CommonConstants.TAG_SOURCE_URL;
        requestManager = Glide.with(this);

        // With no host fragment the page stands alone, so it shows its own title bar and skinned
        // background and sets pendingRefresh to load without waiting for onSelected.
        if (hostFragment == null) {
            findViewById(R.id.common_title_bar).setVisibility(View.VISIBLE);
            enableTitleDelegate();

            initDelegates();
            getTitleDelegate().setTitle("分类");
            // A multi-tap on the title scrolls the list back to the first row.
            getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
                @Override
                public void onTitleMultiTap(View view) {
                    if (tagListView != null && tagListView.getCount() > 0) {
                        tagListView.setSelection(0);
                    }
                }
            });
            pendingRefresh = true;

            rootView = view.findViewById(R.id.root_layout);
            rootView.setBackgroundDrawable(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN));
            view.findViewById(R.id.kg_bg_view).setVisibility(View.VISIBLE);
        }

        tagListView = (ListView) view.findViewById(R.id.class_list);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        // The refresh button checks the network and the login state before reload, mirroring the
        // checks in refreshIfReady.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(DiscoveryTagFragment.this.getContext())) {
                    ToastUtils.show(DiscoveryTagFragment.this.getContext(), R.string.no_network);
                    return;
                }
                if (!LoginManager.isLoggedIn()) {
                    DisplayUtils.showLoginDialog(getContext());
                    return;
                }
                refreshRequested = true;
                reload();
            }
        });

        // A blank footer as tall as the playing bar adds that much space after the last row.
        int playingbarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.playing_bar_height);
        View paddingFooter1 = new View(getContext());
        paddingFooter1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, playingbarHeight));
        tagListView.addFooterView(paddingFooter1);

        tagAdapter = new DiscoveryTagAdapter(getActivity(), requestManager);
        tagAdapter.setListener(new DiscoveryTagAdapter.OnTagClickListener() {

            @Override
            public void onTagClick(TagDetailResult.TagCell data, int position, String label) {
                // Expects every clicked cell to be a TagItem, since its fields are read after the
                // cast below.
                if (data == null) {
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                // The clicked tag's fields are stored on the fragment before one of three routes
                // is chosen: a web page, a detail page or a sub-tag page.
                tagTitle = data.getName();
                tagId = data.getId();
                TagDetailResult.TagItem detail = (TagDetailResult.TagItem) data;
                bannerUrl = detail.bannerUrl;
                songTagId = detail.songTagId;
                specialTagId = detail.specialTagId;
                albumTagId = detail.albumTagId;

                // 带网页地址的标签直接打开网页
                if (detail.hasChild == 1 && !StringUtils.isEmpty(detail.jumpUrl)) {
                    // Chosen when hasChild is 1 and jumpUrl is set; hasChild 1 without a jumpUrl
                    // falls to the sub-tag page below.
                    Bundle bundle = new Bundle(2);
                    bundle.putString("web_url", detail.jumpUrl);
                    bundle.putString("web_title", detail.name);
                    bundle.putBoolean("is_tag_page", true);
                    // Example: label "语种" gives "/语种" and the identifier "分类/语种"; a null or empty
                    // label gives just "分类".
                    String labelSuffix = !TextUtils.isEmpty(label) ? "/" + label : "";
                    // The identifier is written into the host fragment's own arguments, so it is
                    // only set when a host exists.
                    if (hostFragment != null) {
                        hostFragment.getFragment().getArguments()
                                .putString("key_custom_identifier", "分类" + labelSuffix);
                    }
                    startFragment(KGImmersionWebFragment.class, bundle);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.TAG_CLICK).setSource(tagTitle));
                    return;
                }

                // Leaf tags (hasChild not 1) open TagDetailFragment with the stored id, banner and
                // song, special and album tag ids.
                if (detail.hasChild != 1) {
                    if (DebugLog.isDebug) {
                        DebugLog.d("DiscoveryTag", "跳转到分类详情");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title_key", tagTitle);
                    bundle.putInt("current_tag_id", tagId);
                    bundle.putString("current_banner_url", bannerUrl);
                    bundle.putInt("current_song_tag", songTagId);
                    bundle.putInt("current_special_tag", specialTagId);
                    bundle.putInt("current_album_tag", albumTagId);
                    // Position 0 is the recommended slot: it gets its own identifier and is traced
                    // with traceRecommendTag instead of traceTag.
                    if (hostFragment == null) {
                        // 独立运行时没有父页面参数
                    } else if (position == 0) {
                        hostFragment.getFragment().getArguments()
                                .putString("key_custom_identifier", "分类/推荐位");
                    } else {
                        String labelSuffix = !TextUtils.isEmpty(label) ? "/" + label : "";
                        hostFragment.getFragment().getArguments()
                                .putString("key_custom_identifier", "分类" + labelSuffix);
                    }
                    startFragment(TagDetailFragment.class, bundle);
                    if (position == 0) {
                        DetailStatisticsTask.traceRecommendTag(tagTitle);
                    } else {
                        DetailStatisticsTask.traceTag(tagTitle, label);
                    }
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.d("DiscoveryTag", "跳转到子分类界面");
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.TAG_CLICK).setSource(detail.name));
                    // Parent tags without a jumpUrl open SpecialTagFragment, keyed by the tag's id
                    // as "pid".
                    Bundle bundle = new Bundle();
                    bundle.putInt("pid", detail.id);
                    bundle.putString("name", detail.name);
                    String labelSuffix = !TextUtils.isEmpty(label) ? "/" + label : "";
                    if (hostFragment != null) {
                        hostFragment.getFragment().getArguments()
                                .putString("key_custom_identifier", "分类" + labelSuffix);
                    }
                    startFragment(SpecialTagFragment.class, bundle);
                }
            }
        });

        tagListView.setAdapter(tagAdapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // UpdateHandler uses the no-looper Handler constructor, so it binds to the looper of the
        // thread running this callback, where updateContent then runs.
        updateHandler = new UpdateHandler(this);
        // The loads run on the looper from getWorkLooper, not on UpdateHandler's looper.
        dataHandler = new DataLoadHandler(getWorkLooper(), this);
        // Set only after both handlers exist, because refreshIfReady posts to dataHandler once
        // this is true.
        viewReady = true;

        // Loading is shown first; refreshIfReady may switch to the refresh bar right away when
        // there is a network but no login.
        showLoading();
        refreshIfReady();
    }


    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        tagListView.setVisibility(View.GONE);
    }


    public void showRefresh() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        tagListView.setVisibility(View.GONE);
    }


    public void showList() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        tagListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Queued loads and UI updates are dropped before the view goes, so no update reaches the
        // views after the view is destroyed.
        cancleHandler(dataHandler);
        cancelPendingUpdates();
        super.onDestroyView();
    }

    public void cancelPendingUpdates() {
        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing this makes later refreshIfReady calls skip loading.
        viewReady = false;
    }

    /**
     * Picks one of three screens from the flags, and merges the all-tags sections into the
     * recommended result when they are ready.
     */
    private void updateContent() {
        // FLAG_LOADING is set by the recommended load when its result is empty, so here it selects
        // the refresh bar rather than the loading bar.
        if (!hasRecData() && !pendingRefresh) {
            if (!hasLoadingFlag()) {
                showLoading();
            } else {
                showRefresh();
            }
        } else if (!hasTagData()) {
            if (hasErrorFlag() && !pendingRefresh) {
                showRefresh();
            } else {
                showLoading();
            }
        } else {
            // Example: recData has 2 sections and tagData has 5, so the list shows 7 and tagData
            // is left empty.
            if (tagData != null && tagData.sections != null && tagData.sections.size() > 0) {
                for (int i = 0; i < tagData.sections.size(); i++) {
                    recData.sections.add(tagData.sections.get(i));
                }
                // Emptying tagData after the copy means a second updateContent appends nothing,
                // and the sections are not duplicated.
                tagData.sections.clear();
            }

            // Reaching this branch needs only the all-tags bit. If the recommended load failed
            // while pendingRefresh was set, the all-tags sections go into the initial empty
            // recData.
            tagAdapter.setData(recData);
            tagAdapter.notifyDataSetChanged();
            showList();

            ViewUtils.refreshListView(tagListView);
        }
    }

    /**
     * Runs updateContent for the fragment. The weak reference lets queued messages not keep a
     * finished fragment in memory, and the isAlive check drops messages for a fragment no longer
     * alive.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<DiscoveryTagFragment> fragmentRef;

        public static final int MSG_UPDATE_CONTENT = 1;

        public UpdateHandler(DiscoveryTagFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final DiscoveryTagFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;
            switch (msg.what) {

                case MSG_UPDATE_CONTENT:
                    fragment.updateContent();
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Does the network loads one message at a time on the work looper, records the results in the
     * fragment's fields and flags, and hands UI work to UpdateHandler.
     */
    private static class DataLoadHandler extends Handler {
        public static final int MSG_LOAD_REC_TAG = 1;
        public static final int MSG_LOAD_ALL_TAG = 2;

        private final WeakReference<DiscoveryTagFragment> fragmentRef;

        public DataLoadHandler(Looper looper, DiscoveryTagFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final DiscoveryTagFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Called before the isAlive check, so a message may wait here for the fragment's
                // first start.
                fragment.waitForFragmentFirstStart();
            }
            if (fragment == null || !fragment.isAlive()) {
                DebugLog.e("BLUE", "fragment == null? " + (fragment == null) + ", fragment.isAlive? " + (fragment != null && fragment.isAlive()));
                return;
            }
            switch (msg.what) {
                // Only a non-empty result replaces recData; on an empty result the previous
                // recData stays and FLAG_LOADING is set instead of FLAG_TAG_REC.
                case MSG_LOAD_REC_TAG:
                    DiscoveryTagApi tagApi = new DiscoveryTagApi(fragment.getActivity());
                    TagDetailResult recTagData = tagApi.getRecTagDetail();
                    boolean recTagDataResult = false;
                    if (recTagData != null && recTagData.sections != null && recTagData.sections.size() > 0) {
                        recTagDataResult = true;
                        fragment.recData = recTagData;
                    }
                    fragment.setRecFlag(recTagDataResult);
                    fragment.setLoadingFlag(!recTagDataResult);
                    break;

                case MSG_LOAD_ALL_TAG:
                    // A user refresh restarts the APM record and tags it with state_1, while a
                    // normal load only updates the one started in refreshIfReady.
                    if (fragment.refreshRequested) {//用户主动刷新
                        fragment.refreshRequested = false;
                        ApmReporter.getInstance().startData(ApmDataEnum.APM_REC_TAG, -2);
                        ApmReporter.getInstance().updateTimes(ApmDataEnum.APM_REC_TAG, -2);
                        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_TAG, "state_1", String.valueOf(5));
                    } else {//正常
                        ApmReporter.getInstance().updateTimes(ApmDataEnum.APM_REC_TAG, -2);
                    }

                    DiscoveryTagApi tagApi2 = new DiscoveryTagApi(fragment.getActivity());
                    TagDetailResult tagData = tagApi2.getAllTagDetail();
                    boolean tagDataResult = false;
                    // As with the recommended load, an empty or null result leaves the previous
                    // tagData in place and sets FLAG_ERROR instead of FLAG_TAG_NEW.
                    if (tagData != null && tagData.sections != null && tagData.sections.size() > 0) {
                        tagDataResult = true;
                        fragment.tagData = tagData;
                    }
                    if(!tagDataResult){//网络结果为空
                        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_TAG, "fs", String.valueOf(2));
                    }

                    // The APM record for this load is closed here, whether or not the result has
                    // data.
                    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_REC_TAG, tagDataResult);
                    ApmReporter.getInstance().recordRaw(ApmDataEnum.APM_REC_TAG, -2);
                    ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_TAG, -2);

                    fragment.setTagFlag(tagDataResult);
                    fragment.setErrorFlag(!tagDataResult);

                    // Only the all-tags load posts the UI update; any queued update is removed
                    // first, so one updateContent covers both results.
                    if (fragment.isAlive() && fragment.updateHandler != null) {
                        fragment.updateHandler.removeMessages(UpdateHandler.MSG_UPDATE_CONTENT);
                        fragment.updateHandler.sendEmptyMessage(UpdateHandler.MSG_UPDATE_CONTENT);
                    }

                    break;

                default:
                    break;

            }
        }

    }

    private boolean hasRecData() {
        return hasFlag(FLAG_TAG_REC);
    }

    private boolean hasTagData() {
        return hasFlag(FLAG_TAG_NEW);
    }

    private boolean hasLoadingFlag() {
        return hasFlag(FLAG_LOADING);
    }

    private boolean hasErrorFlag() {
        return hasFlag(FLAG_ERROR);
    }

    private void setRecFlag(boolean hasData) {
        setFlag(FLAG_TAG_REC, hasData);
    }

    private void setTagFlag(boolean hasData) {
        setFlag(FLAG_TAG_NEW, hasData);
    }

    private void setLoadingFlag(boolean isShown) {
        setFlag(FLAG_LOADING, isShown);
    }

    private void setErrorFlag(boolean isShown) {
        setFlag(FLAG_ERROR, isShown);
    }

    /**
     * Tests one bit of stateFlags; each FLAG_ constant is a distinct power of two, so bits are
     * independent.
     */
    private boolean hasFlag(byte flag) {
        return (this.stateFlags & flag) != 0;
    }

    /**
     * Example: stateFlags 0b0011 with FLAG_LOADING (0b0100) set gives 0b0111; clearing it with &=
     * ~flag gives 0b0011 again.
     */
    private void setFlag(byte flag, boolean show) {
        if (show) {
            stateFlags |= flag;
        } else {
            stateFlags &= ~flag;
        }
    }

    /**
     * Bits 1, 2, 4 and 8 of stateFlags: recommended loaded, all tags loaded, recommended load
     * failed, all-tags load failed.
     */
    private static final byte FLAG_TAG_REC = 1; // 推荐标签
    private static final byte FLAG_TAG_NEW = 1 << 1;// 全部标签
    private static final byte FLAG_LOADING = 1 << 2;
    private static final byte FLAG_ERROR = 1 << 3;

    /**
     * Written by DataLoadHandler on the work looper and by reload, and read by updateContent and
     * refreshIfReady.
     */
    private byte stateFlags = 0;

    private UpdateHandler updateHandler;
    private DataLoadHandler dataHandler;

    /**
     * Puts the adapter's selection back on index 0 when the page pauses.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (tagAdapter != null && tagAdapter.getSelectedIndex() != 0) {
            tagAdapter.setSelectedIndex(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ApmReporter.getInstance().updateTimes(ApmDataEnum.APM_REC_TAG, -2);
    }

    @Override
    public ListView getListView() {
        return tagListView;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Clearing the adapter's view cache makes rows be built again with the new skin instead of
        // reusing old views.
        tagAdapter.viewCache.clear();
        tagAdapter.notifyDataSetChanged();

        // With a host the background is not set by this fragment, so only the standalone page
        // re-applies it.
        if (hostFragment == null && rootView != null) {
            rootView.setBackgroundDrawable(SkinEngine.getInstance().getPageBackground(SkinPage.MAIN));
        }

    }

    @Override
    public int getTabIndex() {
        return 4;
    }

    @Override
    public int getThisPage() {
        return 8;
    }


}
