/*
 * Wraps a song card whose pages sit in an auto-run view pager. The constructor inflates the
 * layout, hides the more arrow and finds the pager. bind builds a fresh adapter from the given
 * data on each call. refresh only redraws the current adapter, so bind must run first or the
 * adapter is still null.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.viper.R;

import java.util.List;

public class MusicLibrarySongCard {

    private final AutoRunViewPager viewPager;
    private CardSongAdapter adapter;
    private View rootView;
    private TextView titleView;

    public MusicLibrarySongCard(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.hw_viper_music_library_song_item_layout, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        rootView.findViewById(R.id.iv_more_arrow).setVisibility(View.GONE);
        viewPager = (AutoRunViewPager) rootView.findViewById(R.id.vp_song);
    }

    public View getRootView() {
        return rootView;
    }

    public void bind(int configType, DelegateFragment fragment, String title, List<KGMusic> datas) {
        titleView.setText(title);
        adapter = new CardSongAdapter(configType, fragment, title, datas);
        viewPager.setAdapter(adapter);
        viewPager.setmAutoRunning(false);//是否自动轮播
        viewPager.setOnlyClickChildView(true); //是否只处理child事件
        //设置页面容器缓存的数量 ViewPager默认 off = 1
        viewPager.setOffscreenPageLimit(5);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
