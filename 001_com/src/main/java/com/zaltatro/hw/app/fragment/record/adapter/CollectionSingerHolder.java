/*
 * Inflates a titled, horizontally scrolling singer list and keeps its adapter in step with singer
 * data handed in later. The constructor wires the list and adapter once. setSingers then swaps in
 * new data, redraws and jumps back to the first item, and clear tells the adapter to stop its blur
 * work. Click events go to the listener given at construction.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.viper.R;

import java.util.List;

public class CollectionSingerHolder {

    private View rootView;
    private Context context;
    private HScrollFixRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ViperColSingerAdapter adapter;
    private ViperSingerActionListener listener;
    private RequestManager imageLoader;
    private List<HiFiSinger> singers;
    /**
     * Static, so every instance shares it; each construction overwrites it with 16dp converted to
     * pixels for the current context.
     */
    private static int itemSpacing;

    public CollectionSingerHolder(DelegateFragment fragment, RequestManager imageLoader, LayoutInflater inflater,
            ViperSingerActionListener listener) {
        this.context = fragment.getContext();
        this.imageLoader = imageLoader;
        this.listener = listener;
        rootView = inflater.inflate(R.layout.viper_collection_singer_holder_layout, null);
        TextView tab = rootView.findViewById(R.id.title_text);
        tab.setText("");

        recyclerView = rootView.findViewById(R.id.singer_list_view);
        // singers is still null here, so the adapter starts with no data until setSingers supplies
        // some.
        adapter = new ViperColSingerAdapter(context, imageLoader, singers, listener);
        layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setDisallowIntercept(true);

        itemSpacing = DeviceUtils.dpToPx(context, 16.0F);
    }

    public void clear() {
        if (adapter != null) {
            adapter.cancelBlur();
        }
    }

    public void setSingers(List<HiFiSinger> singers) {
        // Null or empty input returns early, so the list keeps showing what it had.
        if (singers == null || singers.size() <= 0) {
            return;
        }
        this.singers = singers;
        adapter.setSingers(singers);
        adapter.notifyDataSetChanged();
        // Return to the start so a new set does not open at the old scroll position.
        recyclerView.scrollToPosition(0);
    }

    public View getView() {
        return rootView;
    }

    public interface ViperSingerActionListener {

        <Bean> void onItemClick(View v, Bean data);

        <Bean> void onItemLongClick(View v, Bean data);
    }

}
