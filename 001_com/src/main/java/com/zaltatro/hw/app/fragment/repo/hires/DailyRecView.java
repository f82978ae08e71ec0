/*
 * Builds a horizontally scrolling strip of daily recommended albums with a "more" button. The
 * constructor inflates the layout and attaches a HiResDailyRecAdapter with a horizontal
 * LinearLayoutManager. setAlbums() later fills the adapter and rewinds the strip. Item clicks go
 * from the adapter straight to the BillItemListener, and the "more" click goes through onClick to
 * the same listener.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.hw.app.fragment.repo.hires.HiResBillAdapter.BillItemListener;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.List;

public class DailyRecView implements View.OnClickListener {
  private DelegateFragment fragment;
  private Context context;
  private HScrollFixRecyclerView recyclerView;
  private HiResDailyRecAdapter adapter;
  private View rootView;
  private RequestManager imageLoader;
  private LinearLayout moreButton;
  private BillItemListener listener;
  
  public DailyRecView(DelegateFragment fragment, RequestManager imageLoader, LayoutInflater inflater,BillItemListener listener) {
    this.fragment = fragment;
    this.context = fragment.getContext();
    this.imageLoader = imageLoader;
    rootView = inflater.inflate(R.layout.viper_hires_daily_rec_album, null);
    recyclerView = (HScrollFixRecyclerView) rootView.findViewById(R.id.rec_album_layout);
    moreButton = (LinearLayout) rootView.findViewById(R.id.rec_more);
    moreButton.setOnClickListener(this);
    // The adapter receives the listener parameter directly. The field is assigned at the end of
    // the constructor, and onClick reads it at click time.
    adapter = new HiResDailyRecAdapter(this.fragment, imageLoader, inflater,listener);
    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(manager);
    recyclerView.setAdapter(adapter);
    recyclerView.setDisallowIntercept(true);
    recyclerView.addOnScrollListener(scrollListener);
    this.listener = listener;
  }
  
  /**
   * Both callbacks only defer to the base class, so scrolling adds no behaviour of its own here.
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
    }
    
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }
  };

  @Override
  public void onClick(View v) {
    // Only the "more" button is registered with this listener. It reports an empty string as the
    // title.
    if(v.getId() == R.id.rec_more){
      if(listener != null){
        listener.onMoreClick("",v);
      }
    }
  }

  public View getRootView() {
    return rootView;
  }
  
  /**
   * A null or empty list is ignored, and the strip keeps the albums it already shows.
   */
  public void setAlbums(List<HifiAlbum> albums, int total) {
    if (albums != null && albums.size() > 0) {
      adapter.setAlbums(albums);
      adapter.notifyDataSetChanged();
      // Returns to the first card so that new data does not open at the previous scroll offset.
      recyclerView.scrollToPosition(0);
    }
  }
}
