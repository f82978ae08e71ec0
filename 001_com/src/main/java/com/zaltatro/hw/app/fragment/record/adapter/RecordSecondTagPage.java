/*
 * Hosts the second-tag section. It inflates its layout and fills a MyListView through a
 * RecordSecondTagAdapter built with the same fragment, image loader, source tag and click
 * callback. Tag lists and album updates arriving from the caller are handed to that adapter, which
 * binds the rows.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.MyListView;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSecondTagPage implements View.OnClickListener {

    private Context context;
    private View rootView;
    private DelegateFragment fragment;

    private RequestManager requestManager;

    private MyListView tagListView;
    private RecordSecondTagAdapter tagAdapter;

    private LinearLayout mainLayout;

    private static Map<Integer, RecordNewLibAdapter> adapterCache = new HashMap<>();

    private List<Integer> tagIds = new ArrayList<>();

    private List<ViperRecordTabConfigEntity.RecordSecondTag> secondTags = new ArrayList<>();


    public RecordSecondTagPage(DelegateFragment fragment,
                               String sourceTag,
                               RequestManager glideMng,
                               LayoutInflater inflater,
                               RecordAdapter.RecordClickListener callback) {
        this.context = fragment.getContext();
        this.requestManager = glideMng;
        this.fragment = fragment;

        rootView = inflater.inflate(R.layout.viper_record_second_tag_layout, null);
        mainLayout = rootView.findViewById(R.id.main_layout);

        // The adapter is attached at construction, so the list starts empty until setSecondTags
        // supplies data.
        tagListView = rootView.findViewById(R.id.record_second_tag_list);
        tagAdapter = new RecordSecondTagAdapter(fragment, glideMng, sourceTag, callback);
        tagListView.setAdapter(tagAdapter);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public View getRootView() {
        return rootView;
    }

    public void setSecondTags(List<ViperRecordTabConfigEntity.RecordSecondTag> secondTag) {
        // Null or empty input is ignored, so the rows already shown stay. Otherwise the adapter
        // copies the list and is told to redraw.
        if (secondTag != null && secondTag.size() > 0) {
            secondTags = secondTag;
            tagAdapter.setSecondTags(secondTags);
            tagAdapter.notifyDataSetChanged();
        }
    }

    public void updateAlbums(int secondTagId, List<HifiAlbum> albums) {
        if (tagAdapter != null) {
            // The adapter writes the albums into the matching RecordSecondTag objects. These are
            // the same objects listed in secondTags here, because the adapter copies the list but
            // not its entries.
            tagAdapter.updateAlbums(secondTagId, albums);
        }
    }


    public void release() {
    }
}
