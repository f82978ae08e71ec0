/*
 * Shows a list of related videos in a ListView and sizes that list to fit its rows, because it
 * sets the list's height itself rather than letting it scroll. The constructor wires a
 * RelativeVideoAdapter and the caller's click listener. refresh and showItems both replace the
 * adapter's data and then call updateListHeight. updateListHeight hides the whole root view when
 * there are no rows.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.sub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.relative.RelativeVideoAdapter;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MomentVideoListView implements MomentsContract.FlowListView {
    private View rootView;
    private ListView listView;
    private RelativeVideoAdapter adapter;

    public MomentVideoListView(View rootView, AdapterView.OnItemClickListener onItemClickListener) {
        this.rootView = rootView;
        listView = (ListView) ViewUtils.findView(rootView, R.id.kg_flow_moment_video_relative_list);
        adapter = new RelativeVideoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void refresh() {
        ArrayList<FlowZoneBean> list = new ArrayList<>(1);
        list.add(null);
        list.add(null);
        // A new adapter is created and set here, so the one from the constructor, and any selected
        // bean it held, is dropped; it holds two null entries, so the height is laid out for two
        // rows.
        adapter = new RelativeVideoAdapter();
        adapter.setBeans(list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateListHeight(adapter.getCount());
    }

    @Override
    public void showItems(ArrayList<FlowZoneBean> beans, FlowZoneBean selected) {
        // A null list is shown as an empty list, so updateListHeight gets count 0 and hides the
        // root view.
        if (beans == null) {
            adapter.setBeans(new ArrayList<FlowZoneBean>());
            adapter.notifyDataSetChanged();
            updateListHeight(adapter.getCount());
            return;
        }
        adapter.setBeans(beans);
        adapter.setSelectedBean(selected);
        adapter.notifyDataSetChanged();
        updateListHeight(adapter.getCount());
    }

    /**
     * Posted to rootView so it runs after the pending layout pass, when the first child has a real
     * height. Height is count rows plus a 2dp gap between each pair. With count 2 and no child
     * yet, that is 2 * 70dp + 1 * 2dp = 142dp in pixels. With count 0 the height is 0.
     */
    private void updateListHeight(int count) {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int lineHeight = DeviceUtils.dpToPx(KGApplication.getContext(), 2.0f);
                View child = listView.getChildAt(0);
                int childHeight = child == null ? DeviceUtils.dpToPx(KGApplication.getContext(), 70.0f) : child.getHeight();
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = Math.max(0, count) * childHeight + lineHeight * Math.max(0, count - 1);
                listView.setLayoutParams(params);
                rootView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void applySkin() {
        adapter.applySkin();
    }
}
