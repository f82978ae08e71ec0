package com.zaltatro.android.netmusic.bills.newalbumpublish;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.adapter.SingerAlbumAdapter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 新碟上架：华语、欧美、日韩三个标签（请求 type 1、2、3），每个标签是一页按页加载的专辑列表。
 * 点专辑或它的播放键进入专辑详情。参数 current_tab 选开始的标签。
 */
public class NewAlbumPublishFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {
    private static final String[] TAB_TAGS = {"new_album_publish_cn", "new_album_publish_west", "new_album_publish_jk"};
    private static final String[] TAB_TITLES = {"华语", "欧美", "日韩"};
    private final Fragment[] pages = new Fragment[TAB_TAGS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_album_store_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setTitle("新碟上架");

        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < pages.length; i++) {
            titles.add(TAB_TITLES[i]);
            pages[i] = savedInstanceState == null ? null : getChildFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (pages[i] == null) {
                Bundle args = new Bundle(arguments);
                args.putInt(AlbumPage.KEY_TYPE, i + 1);
                args.putString(AlbumPage.KEY_PATH, getSourcePath() + "/新碟上架/" + TAB_TITLES[i]);
                pages[i] = new AlbumPage();
                pages[i].setArguments(args);
            }
            builder.addTab(pages[i], TAB_TITLES[i], TAB_TAGS[i]);
        }
        int currentTab = Math.max(0, Math.min(arguments.getInt("current_tab", 0), pages.length - 1));
        getSwipeDelegate().setTabs(builder, currentTab);
        getSwipeDelegate().setTabTitles(titles);
        showPage(currentTab);
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    private void showPage(int position) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setUserVisibleHint(i == position);
            }
        }
    }

    /**
     * 一个标签的专辑列表：第一次可见时载入第 1 页，滑到底再载入下一页，直到拿到服务器给的总数。
     */
    public static class AlbumPage extends DelegateFragment implements SingerAlbumAdapter.SingerAlbumListener {
        static final String KEY_TYPE = "new_album_type";
        static final String KEY_PATH = "new_album_path";
        private static final int PAGE_SIZE = 30;
        private static final int MSG_LOAD = 1;
        private static final int MSG_LOADED = 2;

        private SingerAlbumAdapter adapter;
        private ListView listView;
        private View loadingBar;
        private View refreshBar;
        private View emptyBar;
        private LoadHandler loadHandler;
        private ResultHandler resultHandler;
        private int type;
        private int nextPage = 1;
        private int total = -1;
        private boolean loading;
        private boolean started;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.new_song_publish_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            type = getArguments() == null ? 1 : getArguments().getInt(KEY_TYPE, 1);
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
            started = false;
            loading = false;
            nextPage = 1;
            total = -1;
            adapter = new SingerAlbumAdapter(this, this);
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
            if (getUserVisibleHint()) {
                start();
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && loadHandler != null) {
                start();
            }
        }

        private void start() {
            if (!started) {
                started = true;
                loadNextPage();
            }
        }

        private boolean hasMore() {
            return total < 0 || adapter.getCount() < total;
        }

        private void loadNextPage() {
            if (loading) {
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                showState(adapter.getCount() == 0 ? refreshBar : null);
                return;
            }
            loading = true;
            if (adapter.getCount() == 0) {
                showState(loadingBar);
            }
            loadHandler.obtainMessage(MSG_LOAD, type, nextPage).sendToTarget();
        }

        private void onLoaded(ArrayList<SingerAlbum> albums, int totalCount) {
            loading = false;
            if (albums == null) {
                showState(adapter.getCount() == 0 ? refreshBar : null);
                return;
            }
            nextPage++;
            total = albums.isEmpty() ? adapter.getCount() : totalCount;
            adapter.addData(albums);
            adapter.notifyDataSetChanged();
            showState(adapter.getCount() == 0 ? emptyBar : null);
        }

        /** Shows only the given state bar, or the list when it is null. */
        private void showState(View bar) {
            loadingBar.setVisibility(bar == loadingBar ? View.VISIBLE : View.GONE);
            refreshBar.setVisibility(bar == refreshBar ? View.VISIBLE : View.GONE);
            emptyBar.setVisibility(bar == emptyBar ? View.VISIBLE : View.GONE);
            listView.setVisibility(bar == null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onAlbumItemClick(SingerAlbum album) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToast(R.string.no_network);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("albumid", (int) album.getAlbumId());
            bundle.putString("time", album.getPublishTime());
            bundle.putString("singer", album.getSingerName());
            bundle.putString("description", album.getIntro());
            bundle.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), album.getImageUrl(), 1, true));
            bundle.putString("mTitle", album.getAlbumName());
            bundle.putString("mTitleClass", album.getAlbumName());
            bundle.putInt("singerid", album.getSingerId());
            if (getArguments() != null) {
                bundle.putString("key_identifier", getArguments().getString(KEY_PATH));
            }
            startFragment(AlbumDetailFragment.class, bundle);
        }

        @Override
        public void onAlbumPlayClick(View playView, SingerAlbum album) {
            // The album's songs are played from its detail page.
            onAlbumItemClick(album);
        }

        private static class LoadHandler extends WeakHandlers.LooperWeakHandler<AlbumPage> {
            LoadHandler(AlbumPage page) {
                super(page);
            }

            @Override
            protected void onFragmentMessage(AlbumPage page, Message msg) {
                NewAlbumLoader loader = new NewAlbumLoader(page.getContext());
                ArrayList<SingerAlbum> albums = null;
                try {
                    albums = loader.loadNewAlbums(msg.arg1, 1, msg.arg2, PAGE_SIZE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (page.resultHandler != null) {
                    page.resultHandler.obtainMessage(MSG_LOADED, loader.getTotalCount(), 0, albums).sendToTarget();
                }
            }
        }

        private static class ResultHandler extends WeakHandlers.WeakFragmentHandler<AlbumPage> {
            ResultHandler(AlbumPage page) {
                super(page);
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onFragmentMessage(AlbumPage page, Message msg) {
                page.onLoaded((ArrayList<SingerAlbum>) msg.obj, msg.arg1);
            }
        }
    }
}
