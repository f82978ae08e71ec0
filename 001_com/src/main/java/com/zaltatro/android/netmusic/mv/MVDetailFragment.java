package com.zaltatro.android.netmusic.mv;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.android.netmusic.mv.entity.MvDetail;
import com.zaltatro.android.netmusic.mv.entity.MvItem;
import com.zaltatro.android.netmusic.mv.protocol.MvDetailFetcher;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * An MV list (a "V list"): the MVs of the list whose vid the arguments carry, under the list's
 * title. A tapped MV plays with the whole list as its queue.
 */
public class MVDetailFragment extends DelegateFragment {
    private int vid;
    private String title;
    private int pageEntryKey;
    private View loadingBar;
    private View refreshBar;
    private ListView listView;
    private final ArrayList<MvItem> mvList = new ArrayList<MvItem>();
    private MvListAdapter adapter;
    private LoadHandler loadHandler;
    private ResultHandler resultHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mv_detail_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        vid = args.getInt("vid");
        title = args.getString("title");
        pageEntryKey = args.getInt("mv_page_entry_key");
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(title);
        loadingBar = findViewById(R.id.loading_bar);
        refreshBar = findViewById(R.id.refresh_bar);
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new MvListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new MvPlaybackHelper(MVDetailFragment.this).playNetMvList(mvList, getSourcePath(), position,
                        true, true, title, pageEntryKey);
            }
        });
        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                load();
            }
        });
        loadHandler = new LoadHandler(this);
        resultHandler = new ResultHandler(this);
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    private void load() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadHandler.sendEmptyMessage(0);
    }

    /** Shows the list when the answer holds MVs, else the refresh bar. */
    private void onLoaded(MvDetail detail) {
        loadingBar.setVisibility(View.GONE);
        if (detail.getStatus() != 1 || detail.getMvList() == null || detail.getMvList().isEmpty()) {
            refreshBar.setVisibility(View.VISIBLE);
            return;
        }
        if (title == null || title.length() == 0) {
            title = detail.getTitle();
            getTitleDelegate().setTitle(title);
        }
        mvList.clear();
        mvList.addAll(detail.getMvList());
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    private class MvListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mvList.size();
        }

        @Override
        public MvItem getItem(int position) {
            return mvList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.search_mv_result_item, parent, false);
                row.findViewById(R.id.grid_item_mv_time).setVisibility(View.GONE);
            }
            MvItem item = getItem(position);
            ((TextView) row.findViewById(R.id.grid_item_text_title)).setText(item.getName());
            ((TextView) row.findViewById(R.id.grid_item_text_small)).setText(item.getSingerName());
            KGImageView cover = (KGImageView) row.findViewById(R.id.grid_item_image);
            Glide.with(MVDetailFragment.this).load(item.getPicUrl()).error(R.drawable.kg_ic_mv_default_icon)
                    .into(cover);
            return row;
        }
    }

    private static class LoadHandler extends WeakHandlers.LooperWeakHandler<MVDetailFragment> {
        LoadHandler(MVDetailFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(MVDetailFragment fragment, Message msg) {
            MvDetail detail = new MvDetailFetcher().requestMvDetail(fragment.vid);
            fragment.waitForFragmentFirstStart();
            fragment.resultHandler.obtainMessage(0, detail).sendToTarget();
        }
    }

    private static class ResultHandler extends WeakHandlers.WeakFragmentHandler<MVDetailFragment> {
        ResultHandler(MVDetailFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(MVDetailFragment fragment, Message msg) {
            fragment.onLoaded((MvDetail) msg.obj);
        }
    }
}
