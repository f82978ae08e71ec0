/*
 * Footer that lists recommended albums horizontally under an album page. The constructor inflates
 * the footer into this view, wires the title text and the arrow to the listener's onMoreClicked,
 * and sets up a horizontal list with 10dp gaps between items. showAlbums later attaches a fresh
 * AlbumRecAdapter. setAlbumBottomRecListener has to be called before the title or arrow is tapped,
 * because both handlers call the listener directly.
 */
package com.zaltatro.android.netmusic.discovery.advertise.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumRecAdapter;
import com.zaltatro.android.netmusic.bills.classfication.AlbumRecyclerView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 专辑底部推荐专辑
 */
public class AlbumRecBottomLayout extends RelativeLayout {

    private Context context;
    private AlbumRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private View footerView;
    private ImageView moreArrow;
    private AlbumRecAdapter adapter;
    /**
     * Becomes true on the first showAlbums call and is not reset. isAdapterReady reports it.
     */
    private boolean adapterReady;
    private AlbumRecListener listener;

    public AlbumRecBottomLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // With attachToRoot true, inflate returns this layout itself, so footerView is this view
        // and the lookups below search its newly added children.
        footerView = inflater.inflate(R.layout.album_detail_rec_footer, this, true);
        moreArrow = footerView.findViewById(R.id.iv_more_arrow);
        TextView tvTitle = footerView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.kg_singer_album_rec);
        tvTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClicked();
            }
        });
        moreArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClicked();
            }
        });
        recyclerView = footerView.findViewById(R.id.singer_albums);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // HPaddingDecoration puts the gap to the right of every item except the last.
        recyclerView.addItemDecoration(new HPaddingDecoration(DisplayUtils.dp2px(10.0F)));

    }


    public void showAlbums(DelegateFragment fragment, ArrayList<SingerAlbum> albums) {
        // Each call builds a new adapter for the given fragment and replaces the previous one.
        adapter = new AlbumRecAdapter(fragment);
        adapter.setAlbums(albums);
        adapterReady = true;
        recyclerView.setAdapter(adapter);
    }

    public void setAlbumBottomRecListener(AlbumRecListener listener) {
        this.listener = listener;
    }

    public boolean isAdapterReady() {
        return adapterReady;
    }


    public interface AlbumRecListener {
        void onMoreClicked();
    }

}
