package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;

/**
 * 一个歌单标签下的歌单（从歌单详情的标签进入）：参数 tag_id 为标签，title_key 为标题。
 * 歌单按标签分页加载，与歌单页按分类加载相同，只是固定在这一个标签上
 */
public class SpecialSimilarTagFragment extends DiscoverySpecialFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        categoryId = arguments.getInt("tag_id");
        categoryName = arguments.getString("title_key");
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle(categoryName);
    }

    /** 标签固定，不打开分类面板 */
    @Override
    public void onHide() {
    }
}
