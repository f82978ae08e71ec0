package com.zaltatro.android.netmusic.bills.selectedtopics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryRecListItemHolder;
import com.zaltatro.android.netmusic.discovery.adapter.card.DiscoveryRecAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.card.ItemBean;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.task.DetailStatisticsTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 精选专题：按页加载的专题列表，行和推荐页的专题卡片一样。点一行按专题类型打开歌单（1）、专辑（2）、
 * 网页（3）或外部链接（4）。
 */
public class SelectedTopicsFragment extends DelegateFragment implements DiscoveryRecAdapter.ItemCallback {
    private static final int PAGE_SIZE = 20;
    private static final int MSG_LOAD = 1;
    private static final int MSG_LOADED = 2;

    private final ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
    private TopicAdapter adapter;
    private ListView listView;
    private View loadingBar;
    private View refreshBar;
    private View emptyBar;
    private LoadHandler loadHandler;
    private ResultHandler resultHandler;
    private int nextPage = 1;
    private int total = -1;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_song_publish_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("精选专题");
        view.findViewById(R.id.common_list_header_ly).setVisibility(View.GONE);
        listView = (ListView) view.findViewById(android.R.id.list);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        emptyBar = view.findViewById(R.id.common_empty);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        adapter = new TopicAdapter(Glide.with(this));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int totalItems) {
                if (totalItems > 0 && first + visible >= totalItems && hasMore()) {
                    loadNextPage();
                }
            }
        });
        loadHandler = new LoadHandler(this);
        resultHandler = new ResultHandler(this);
        loadNextPage();
    }

    private boolean hasMore() {
        return total < 0 || topics.size() < total;
    }

    private void loadNextPage() {
        if (loading) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            showState(topics.isEmpty() ? refreshBar : null);
            return;
        }
        loading = true;
        if (topics.isEmpty()) {
            showState(loadingBar);
        }
        loadHandler.obtainMessage(MSG_LOAD, nextPage, 0).sendToTarget();
    }

    private void onLoaded(ArrayList<TopicItem> page, int totalCount) {
        loading = false;
        if (page == null) {
            showState(topics.isEmpty() ? refreshBar : null);
            return;
        }
        nextPage++;
        topics.addAll(page);
        total = page.isEmpty() ? topics.size() : totalCount;
        adapter.notifyDataSetChanged();
        showState(topics.isEmpty() ? emptyBar : null);
    }

    private void showState(View bar) {
        loadingBar.setVisibility(bar == loadingBar ? View.VISIBLE : View.GONE);
        refreshBar.setVisibility(bar == refreshBar ? View.VISIBLE : View.GONE);
        emptyBar.setVisibility(bar == emptyBar ? View.VISIBLE : View.GONE);
        listView.setVisibility(bar == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public <Bean> void onItemClick(String path, View itemView, Bean item) {
        if (item instanceof TopicItem) {
            openTopic(path, (TopicItem) item);
        }
    }

    @Override
    public <Bean> void onItemAction(String path, View itemView, Bean item) {
        onItemClick(path, itemView, item);
    }

    /** Opens a topic the way the recommend page does. */
    private void openTopic(String path, TopicItem topic) {
        DetailStatisticsTask.traceTopicClick(topic.getName(), path);
        Bundle bundle = new Bundle();
        switch (topic.getType()) {
            case 1:
                bundle.putInt("activity_index_key", 19);
                bundle.putString("title_key", topic.getTitle());
                bundle.putInt("list_id", topic.getSlid());
                bundle.putInt("specialid", topic.getId());
                bundle.putString("global_collection_id", topic.getGlobalCollectionId());
                bundle.putString("playlist_name", topic.getName());
                bundle.putInt("source_type", 3);
                bundle.putLong("list_user_id", topic.getSuid());
                bundle.putInt("list_type", 2);
                bundle.putString("extra_image_url",
                        DisplayUtils.getSizedImageUrl(getContext(), topic.getImgUrl(), 1, true));
                startFragment(SpecialDetailFragment.class, bundle);
                break;
            case 2:
                bundle.putInt("albumid", topic.getId());
                bundle.putString("time", topic.getPublishTime());
                bundle.putString("singer", topic.getSingerName());
                bundle.putString("description", topic.getIntro());
                bundle.putString("imageurl",
                        DisplayUtils.getSizedImageUrl(getContext(), topic.getImgUrl(), 1, true));
                bundle.putString("mTitle", topic.getName());
                bundle.putString("mTitleClass", topic.getName());
                bundle.putInt("singerid", topic.getSingerId());
                startFragment(AlbumDetailFragment.class, bundle);
                break;
            case 3:
                bundle.putString("web_url", topic.getUrl());
                bundle.putString("web_title", topic.getTitle());
                bundle.putBoolean("can_back_web", true);
                startFragment(KGFelxoWebFragment.class, bundle);
                break;
            case 4:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(topic.getUrl())));
                break;
            default:
                break;
        }
    }

    private class TopicAdapter extends BaseAdapter {
        private final RequestManager glide;

        TopicAdapter(RequestManager glide) {
            this.glide = glide;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public TopicItem getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicRow row;
            if (convertView == null) {
                row = new TopicRow(LayoutInflater.from(parent.getContext()), position);
                convertView = row.getView();
                convertView.setTag(R.id.list_item_name, row);
            } else {
                row = (TopicRow) convertView.getTag(R.id.list_item_name);
            }
            row.setPath(getSourcePath() + "/精选专题/专题" + (position + 1));
            row.bind(parent.getContext(), glide, getItem(position));
            return convertView;
        }
    }

    private class TopicRow extends DiscoveryRecListItemHolder<TopicItem> {
        TopicRow(LayoutInflater inflater, int index) {
            super("精选专题/专题" + (index + 1), inflater, SelectedTopicsFragment.this);
            setImageSize(400);
            setPlayIconVisible(false);
        }

        void setPath(String path) {
            this.path = path;
        }

        @Override
        protected ItemBean getItemData(TopicItem data) {
            return ItemBean.fromSelectedTopic(data);
        }
    }

    private static class LoadHandler extends WeakHandlers.LooperWeakHandler<SelectedTopicsFragment> {
        LoadHandler(SelectedTopicsFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(SelectedTopicsFragment fragment, Message msg) {
            SelectedTopicsLoader loader = new SelectedTopicsLoader(fragment.getContext());
            ArrayList<TopicItem> page = loader.loadTopics(msg.arg1, PAGE_SIZE);
            if (fragment.resultHandler != null) {
                fragment.resultHandler.obtainMessage(MSG_LOADED, loader.getTotalCount(), 0, page).sendToTarget();
            }
        }
    }

    private static class ResultHandler extends WeakHandlers.WeakFragmentHandler<SelectedTopicsFragment> {
        ResultHandler(SelectedTopicsFragment fragment) {
            super(fragment);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onFragmentMessage(SelectedTopicsFragment fragment, Message msg) {
            fragment.onLoaded((ArrayList<TopicItem>) msg.obj, msg.arg1);
        }
    }
}
