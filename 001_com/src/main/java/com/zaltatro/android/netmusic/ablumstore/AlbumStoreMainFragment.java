package com.zaltatro.android.netmusic.ablumstore;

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
 * 唱片店：蝰蛇专享唱片与已购专辑两个标签。参数 current_tab 选开始的标签，from_msg_center 表示从消息中心进入
 */
public class AlbumStoreMainFragment extends DelegateFragment implements DelegateListener.OnDelegateListener {
    private static final String[] TAB_TAGS = {"album_store_monthly", "album_store_my"};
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
        getTitleDelegate().setTitle("唱片店");

        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("蝰蛇专享");
        titles.add("已购专辑");
        for (int i = 0; i < pages.length; i++) {
            // 恢复时子页面已在 child fragment manager 里
            pages[i] = savedInstanceState == null ? null : getChildFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (pages[i] == null) {
                pages[i] = i == 0 ? new AlbumStoreMonthlyFragment() : new AlbumStoreMyFragment();
                pages[i].setArguments(new Bundle(arguments));
            }
            builder.addTab(pages[i], titles.get(i), TAB_TAGS[i]);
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

    /** 只有选中的标签可见，可见的标签第一次可见时加载 */
    private void showPage(int position) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setUserVisibleHint(i == position);
            }
        }
    }
}
