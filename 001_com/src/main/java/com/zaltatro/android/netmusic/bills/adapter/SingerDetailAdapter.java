package com.zaltatro.android.netmusic.bills.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SingerBillInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder.TitleHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SimilarSingerItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.TitleItem;
import com.zaltatro.android.netmusic.mv.ExpandableTextView;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerRelatedItem;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;
import com.zaltatro.hw.app.ui.view.HorizontalListView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * Detail tab of the old singer page: the singer's introduction (expandable), the similar singers
 * in one horizontal row, and the entries of the extra tab. Rows are a TitleItem, the intro text
 * (String), a SimilarSingerItem or a SingerRelatedItem. Taps go to the Listener.
 */
public class SingerDetailAdapter extends AbstractKGAdapter<Object> {

    public interface Listener {
        void onKanchangClick(ArrayList<SingerRelatedItem> singerList, SingerRelatedItem singer);

        void onSimilarSingerClick(SingerSongEntity singer);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_INTRO = 1;
    private static final int TYPE_SIMILAR = 2;
    private static final int TYPE_TAB = 3;

    private final DelegateFragment fragment;
    private final Listener listener;
    private ExpandableTextView.Listener expandListener;
    private long singerId;
    private ArrayList<SingerRelatedItem> tabs;

    public SingerDetailAdapter(DelegateFragment fragment, Listener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public void setExpandListener(ExpandableTextView.Listener expandListener) {
        this.expandListener = expandListener;
    }

    /** The singer the page shows; he is left out of the similar singers. */
    public void setSingerId(long singerId) {
        this.singerId = singerId;
    }

    /** The extra tab's entries; they are shown from the next setBillInfo on. */
    public void setTabs(ArrayList<SingerRelatedItem> tabs) {
        this.tabs = tabs;
    }

    /** Builds the rows from the bill info: intro (detailIntro, else intro), similar singers, tabs. */
    public void setBillInfo(SingerBillInfo info) {
        ArrayList<Object> rows = new ArrayList<>();
        if (info != null) {
            String intro = !TextUtils.isEmpty(info.detailIntro) ? info.detailIntro : info.intro;
            if (!TextUtils.isEmpty(intro)) {
                rows.add(createTitle("\u6b4c\u624b\u4ecb\u7ecd"));
                rows.add(intro);
            }
            ArrayList<SingerSongEntity> similar = new ArrayList<>();
            if (info.relatedSingers != null) {
                for (SingerSongEntity singer : info.relatedSingers) {
                    if (singer != null && singer.getSingerId() != singerId) {
                        similar.add(singer);
                    }
                }
            }
            if (!similar.isEmpty()) {
                rows.add(createTitle("\u76f8\u4f3c\u6b4c\u624b"));
                SimilarSingerItem item = new SimilarSingerItem();
                item.setSingers(similar);
                rows.add(item);
            }
            if (tabs != null && !tabs.isEmpty()) {
                if (!TextUtils.isEmpty(info.tabExtra)) {
                    rows.add(createTitle(info.tabExtra));
                }
                rows.addAll(tabs);
            }
        }
        setData(rows);
    }

    private static TitleItem createTitle(String title) {
        TitleItem item = new TitleItem();
        item.setTitle(title);
        return item;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof TitleItem) {
            return TYPE_TITLE;
        } else if (item instanceof SimilarSingerItem) {
            return TYPE_SIMILAR;
        } else if (item instanceof SingerRelatedItem) {
            return TYPE_TAB;
        }
        return TYPE_INTRO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                return getTitleView(position, convertView);
            case TYPE_SIMILAR:
                return getSimilarView(position, convertView, parent);
            case TYPE_TAB:
                return getTabView(position, convertView, parent);
            default:
                return getIntroView(position, convertView, parent);
        }
    }

    private View getTitleView(int position, View convertView) {
        TitleHolder holder;
        View v;
        if (convertView == null) {
            holder = new TitleHolder(fragment);
            v = holder.getRootView();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (TitleHolder) v.getTag();
        }
        holder.bindTitle((TitleItem) getItem(position));
        return v;
    }

    private View getIntroView(int position, View convertView, ViewGroup parent) {
        ExpandableTextView textView;
        if (convertView == null) {
            textView = new ExpandableTextView(parent.getContext());
            int padding = SystemUtils.dip2px(parent.getContext(), 15);
            textView.setPadding(padding, padding / 3, padding, padding / 3);
        } else {
            textView = (ExpandableTextView) convertView;
        }
        textView.setListener(expandListener);
        textView.setText((String) getItem(position));
        return textView;
    }

    private View getSimilarView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.singer_detail_similar_singer_layout,
                    parent, false);
        }
        HorizontalListView listView = (HorizontalListView) v.findViewById(R.id.similar_singer_view);
        final SimilarSingerAdapter singerAdapter = new SimilarSingerAdapter(fragment);
        singerAdapter.setItems(((SimilarSingerItem) getItem(position)).getSingers());
        listView.setAdapter(singerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                if (listener != null && index >= 0 && index < singerAdapter.getCount()) {
                    listener.onSimilarSingerClick((SingerSongEntity) singerAdapter.getItem(index));
                }
            }
        });
        v.findViewById(R.id.similar_singer_container).setVisibility(View.VISIBLE);
        return v;
    }

    private View getTabView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(parent.getContext());
            int padding = SystemUtils.dip2px(parent.getContext(), 15);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
        } else {
            textView = (TextView) convertView;
        }
        final SingerRelatedItem item = (SingerRelatedItem) getItem(position);
        textView.setText(item.name);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKanchangClick(tabs, item);
                }
            }
        });
        return textView;
    }
}
