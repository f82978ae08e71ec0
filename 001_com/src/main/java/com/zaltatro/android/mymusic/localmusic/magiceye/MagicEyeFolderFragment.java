/*
 * Folder tab of the magic eye pages, which delays inflating its real layout. onCreateView returns
 * an empty FrameLayout, and the layout is inflated either two seconds after onActivityCreated or
 * at the first refreshList, whichever comes first. Inflation builds the list, the
 * FolderGroupAdapter, click wiring, a count footer and the pinned header, and keeps the content
 * hidden until refreshList loads folder groups and picks between the empty view and the list.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.FolderGroupAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * 魔眼Fragment文件夹模式
 */
public class MagicEyeFolderFragment extends MagicEyeBaseFragment {

    /**
     * Main-thread handler for the delayed inflate; onDestroyView removes the pending runnable so
     * it cannot inflate into a destroyed view.
     */
    private final Handler inflateHandler = new Handler(Looper.getMainLooper());

    private final Runnable inflateRunnable = new Runnable() {
        @Override
        public void run() {
            inflateLayoutOnce();
        }
    };

    private ViewGroup contentContainer;
    private LayoutInflater layoutInflater;
    /** Fragment主体内容. */
    private ListView listView;

    /** 列表的适配器. */
    private FolderGroupAdapter adapter;

    /** 文件夹总数目. */
    private TextView countView;

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentContainer = new FrameLayout(getContext());
        layoutInflater = inflater;
        // A new view starts uninflated, so inflateLayoutOnce builds its widgets in the fresh
        // container.
        inflated = false;
        return contentContainer;
    }

    @Override
    public void onDestroyView() {
        inflateHandler.removeCallbacks(inflateRunnable);
        super.onDestroyView();
    }

    @Override
    public int getSourceType() {
        return 3;
    }

    private boolean inflated = false;

    private void inflateLayoutOnce() {
        // Both the delayed runnable and refreshList call this, and only the first call inflates.
        if (inflated == false) {
            layoutInflater.inflate(R.layout.kg_magic_eye_folder_fragment, contentContainer);
            initViews();
            setContentVisible(false);

            inflated = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delay defers building the list until after the fragment's activity is set up.
        inflateHandler.postDelayed(inflateRunnable, 2000);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.local_folder_listview);
        listView.setScrollbarFadingEnabled(true);
        adapter = new FolderGroupAdapter(this);
        // initClickListeners reads the list and adapter through getListView and getListAdapter, so
        // both are assigned first.
        initClickListeners();

        View countFooter = getLayoutInflater(null).inflate(R.layout.list_footer_count_text, null);
        // The footer is added before setAdapter, the order older ListView versions require.
        listView.addFooterView(countFooter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        countView = (TextView) countFooter.findViewById(R.id.count_view);
        listView.setAdapter(adapter);

        // Passing false installs a scroll listener that moves the pinned header.
        initPinnedHeader(false);
    }



    @Override
    public void refreshList() {
        if (DebugLog.isDebug) {
            DebugLog.log("david", "folder----initData");
        }
        // Inflating on demand lets a refresh work before the delayed inflate has run.
        inflateLayoutOnce();
        List<SongGroupItem> groups = getFolderItems();
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();

        updateFolderCount();

        // A count of zero means no folder group passed the filter.
        if (adapter.getCount() == 0) { // 列表为空

            setEmptyVisible(true);
            setContentVisible(false);

        } else {

            setEmptyVisible(false);
            setContentVisible(true);

        }
    }

    public void updateFolderCount() {
        // The footer shows the number of folder groups, not songs.
        String str = getContext().getString(R.string.kg_folder_count, Integer.valueOf(adapter.getGroupCount()));
        countView.setText(str);
    }



}
