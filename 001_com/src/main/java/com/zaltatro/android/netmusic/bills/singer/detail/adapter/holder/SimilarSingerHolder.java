/*
 * Renders the horizontal strip of similar singers and opens a singer's detail page when one is
 * tapped. bindSingers either builds a new SimilarSingerAdapter over the list and shows the
 * container, or hides the container when the list is null or empty. A tap is checked against the
 * bound list and passed to openSingerDetail. That method rejects placeholder names, checks the
 * network, and then starts SingerDetailFragment with the singer's name and id.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.adapter.holder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.adapter.SimilarSingerAdapter;
import com.zaltatro.hw.app.ui.view.HorizontalListView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerSongEntity;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SimilarSingerHolder extends BaseHolder {
    private View container;
    /**
     * Hides the base class field of the same name. It is set only in bindSingers, and the click
     * listener is attached there too, so a bind always comes before openSingerDetail reads it.
     */
    private DelegateFragment fragment;
    private HorizontalListView listView;
    private SimilarSingerAdapter singerAdapter;

    public SimilarSingerHolder(DelegateFragment fragment) {
        super(fragment, R.layout.singer_detail_similar_singer_layout);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        this.container = findViewInLayout(R.id.similar_singer_container);
        this.listView = (HorizontalListView) findViewInLayout(R.id.similar_singer_view);
    }

    public void bindSingers(DelegateFragment fragment, final ArrayList<SingerSongEntity> singers) {
        this.fragment = fragment;
        // A new adapter is built on every bind, so a recycled row does not keep the previous
        // singer list.
        if (singers != null && singers.size() > 0) {
            this.singerAdapter = new SimilarSingerAdapter(fragment);
            this.singerAdapter.setItems(singers);
            this.listView.setAdapter(this.singerAdapter);
            this.container.setVisibility(0);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Positions outside 0 to size-1 of the list captured at this bind are ignored.
                    if (position >= 0 && position < singers.size()) {
                        SimilarSingerHolder.this.openSingerDetail((SingerSongEntity) SimilarSingerHolder.this.singerAdapter.getItem(position));
                    }
                }
            });
            // Returns early, so the hide step below runs only for a null or empty list.
            return;
        }
        // 8 is View.GONE, so the row takes no space when there are no similar singers.
        this.container.setVisibility(8);
    }

    private void openSingerDetail(SingerSongEntity singers) {
        String singerName = singers.getSingerName();
        // A name that is empty, equals the unknown-artist string or ends with the slogan string
        // gets the "no singer" toast at the end instead of navigation.
        if (!TextUtils.isEmpty(singerName) && !singerName.equals(this.fragment.getString(R.string.unknown_artist_name)) && !singerName.endsWith(this.fragment.getString(R.string.kugou_slogan))) {
            // With no network a toast is shown and no page is opened.
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                this.fragment.showToast(R.string.no_network);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("title_key", singerName);
            bundle.putString("singer_search", singerName);
            bundle.putLong("singer_id_search", singers.getSingerId());
            bundle.putBoolean("flag_new_instance", true);
            // Writes into the current fragment's own arguments, not into the new bundle, so
            // getArguments must not be null here.
            this.fragment.getArguments().putString("key_custom_identifier", "相似歌手");
            this.fragment.startFragment(SingerDetailFragment.class, bundle);
            return;
        }
        this.fragment.showToast(R.string.kg_playingbar_no_singer);
    }
}
