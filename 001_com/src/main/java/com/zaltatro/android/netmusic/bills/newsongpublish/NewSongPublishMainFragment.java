package com.zaltatro.android.netmusic.bills.newsongpublish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 新歌首发：华语、欧美、日韩三个标签，每个标签是一页 NewSongPublishFragment（key_request_type 1、2、3）。
 * 参数 current_tab 选开始的标签；其余参数原样交给每一页。
 */
public class NewSongPublishMainFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {
    private static final String[] TAB_TAGS = {"new_song_publish_cn", "new_song_publish_west", "new_song_publish_jk"};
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
        getTitleDelegate().setTitle("新歌首发");

        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        String identifier = arguments.getString("key_identifier");
        if (identifier == null) {
            identifier = getSourcePath();
        }
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < pages.length; i++) {
            titles.add(TAB_TITLES[i]);
            // 恢复时子页面已在 child fragment manager 里
            pages[i] = savedInstanceState == null ? null : getChildFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (pages[i] == null) {
                Bundle args = new Bundle(arguments);
                args.putInt("key_request_type", i + 1);
                args.putString("key_identifier", identifier);
                pages[i] = new NewSongPublishFragment();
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

    /** 只有选中的标签可见 */
    private void showPage(int position) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setUserVisibleHint(i == position);
            }
        }
    }
}
