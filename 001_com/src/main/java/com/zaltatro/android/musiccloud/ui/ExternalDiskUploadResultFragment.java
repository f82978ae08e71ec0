/*
 * Shows the outcome of a batch transfer of songs from two static lists that callers fill through
 * setSuccessList and setFailList before the view is created. onViewCreated sets up the title and
 * list delegates, finds the views and builds the adapter, then fills the header and list, in that
 * order. When any song succeeded, only successes are listed at first, and a footer tip appears if
 * some failed; tapping the footer then lists successes followed by failures. The two counts are
 * also sent as a tracking event.
 */
package com.zaltatro.android.musiccloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.musiccloud.adapter.FileResultAdapter;
import com.zaltatro.android.musiccloud.bean.SongItem2;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class ExternalDiskUploadResultFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * 成功结果 list
     */
    private static List<SongItem2> successList = new ArrayList<SongItem2>();
    /**
     * 失败结果 list
     */
    private static List<SongItem2> failList = new ArrayList<SongItem2>();
    /**
     * ListView
     */
    private ListView listView;
    /**
     * footerView
     */
    private View footerView;
    /**
     * footerView 点击后隐藏
     */
    private LinearLayout footerTipLayout;
    /**
     * 结果文案
     */
    private TextView successText;
    /**
     * 结果数量文案
     */
    private TextView successNumText;
    /**
     * footerView 提示文本
     */
    private TextView footerTipText;
    /**
     * 结果adapter
     */
    private FileResultAdapter resultAdapter;
    private boolean isLoaded = false;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.external_disk_upload_result_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: updateResultViews writes to the text views, footer tip and adapter that
        // initViews creates.
        initTitleAndList();
        initViews();
        updateResultViews();
    }

    private void initTitleAndList() {
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setTitle("转存完成");
        getTitleDelegate().setRightButtonVisible(false);

        // Every list callback is a no-op, so taps and long presses on rows do nothing.
        enableListDelegate(new ListDelegate.ListDelegateCallback() {
            @Override
            public void onItemClick(ListView listView, View view, int position, long id) {

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onItemChanged(int position) {

            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {

            }
        });
    }

    /**
     * 初始化个别视图
     */
    private void initViews() {
        successText = (TextView) findViewById(R.id.suc_text);
        successNumText = (TextView) findViewById(R.id.suc_num_text);

        listView = (ListView) findViewById(android.R.id.list);
        footerView = View.inflate(getContext(), R.layout.external_disk_result_list_footview, null);
        footerTipLayout = (LinearLayout) footerView.findViewById(R.id.footview_tip);
        footerTipText = (TextView) footerView.findViewById(R.id.footview_tip_text);
        // The footer click hides the tip and swaps the list to all successes followed by all
        // failures: with 3 successes and 2 failures, the list grows from 3 rows to 5.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerTipLayout.setVisibility(View.GONE);
                List<SongItem2> back = new ArrayList<SongItem2>();
                back.addAll(successList);
                back.addAll(failList);
                resultAdapter.setItems(back);
                resultAdapter.notifyDataSetChanged();
            }
        });
        // The adapter starts empty; updateResultViews fills it once the views exist.
        resultAdapter = new FileResultAdapter(getContext());
        listView.setAdapter(resultAdapter);
        listView.addFooterView(footerView);
    }

    /**
     * 更新视图
     */
    private void updateResultViews() {
        List<SongItem2> list = new ArrayList<SongItem2>();
        // With 3 successes and 2 failures, the header reads 转存成功 and 共3首歌曲, three rows are shown,
        // and the tip is visible so the failures can be opened from the footer.
        if (successList.size() > 0) {
            successText.setText("转存成功");
            successNumText.setText("共" + successList.size() + "首歌曲");
            list.addAll(successList);

            if (failList.size() > 0) {
                footerTipLayout.setVisibility(View.VISIBLE);
            } else {
                footerTipLayout.setVisibility(View.GONE);
            }
        } else {
            // With no successes, only failures are listed and the tip stays hidden because the
            // footer would add nothing new. If both lists are empty, this still shows 转存失败 with
            // 共0首歌曲.
            successText.setText("转存失败");
            successNumText.setText("共" + failList.size() + "首歌曲");
            list.addAll(failList);
            footerTipLayout.setVisibility(View.GONE);
        }
        resultAdapter.setItems(list);
        resultAdapter.notifyDataSetChanged();

        // Sends both counts in one string, for example 成功数:3,失败数:2, each time the view is created.
        BackgroundServiceUtil.trackTask(
                new ItemTask(getContext(), EasyTraceEvent.EVENT_520276)
                        .setSvar1("成功数:" + successList.size() + ",失败数:" + failList.size()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps a reference to the caller's list rather than a copy, shared by every instance. It must
     * be non-null and set before onViewCreated, which reads its size.
     */
    public static void setSuccessList(List<SongItem2> successModelList) {
        ExternalDiskUploadResultFragment.successList = successModelList;
    }

    /**
     * Same contract as setSuccessList, applied to the songs that failed.
     */
    public static void setFailList(List<SongItem2> failModelList) {
        ExternalDiskUploadResultFragment.failList = failModelList;
    }

}
