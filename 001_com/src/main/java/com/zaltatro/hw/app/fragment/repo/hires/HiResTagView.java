/*
 * Shows four category image buttons and an empty-state view. Tapping a button maps its view id to
 * a title string resource, a numeric type and a tracking event. The tracking task is submitted
 * first, and then the title, view and type go to BillItemListener.onItemClick. updateEmptyState()
 * toggles the empty view from a HiResEntity.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.hires.HiResBillAdapter.BillItemListener;
import com.zaltatro.hw.biz.repo.entity.HiResEntity;
import com.zaltatro.viper.R;

public class HiResTagView implements View.OnClickListener {
  private DelegateFragment fragment;
  private Context context;
  private BillItemListener listener;
  private View rootView;
  private View emptyView;
  /**
   * All four buttons share this object as their click listener, and onClick tells them apart by
   * view id.
   */
  public HiResTagView(DelegateFragment fragment, LayoutInflater inflater,BillItemListener listener) {
    this.fragment = fragment;
    this.context = fragment.getContext();
    this.listener = listener;
    rootView = inflater.inflate(R.layout.viper_hires_tag_layout, null);
    ImageView feverAlbum = (ImageView) rootView.findViewById(R.id.fever_album);
    ImageView digitalAlbum = (ImageView) rootView.findViewById(R.id.digital_album);
    ImageView dsdAlbum = (ImageView) rootView.findViewById(R.id.dsd_album);
    ImageView moreAlbum = (ImageView) rootView.findViewById(R.id.more_album);
    emptyView = rootView.findViewById(R.id.empty_view);
    feverAlbum.setOnClickListener(this);
    digitalAlbum.setOnClickListener(this);
    dsdAlbum.setOnClickListener(this);
    moreAlbum.setOnClickListener(this);
  }
  
  public View getRootView() {
    return rootView;
  }
  
  /**
   * The empty view appears only when the entity and its album list both exist and the list is
   * empty. A null entity or a null list hides it.
   */
  public void updateEmptyState(HiResEntity entity) {
    if (entity != null && entity.albums != null && entity.albums.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void onClick(View v) {
    // Starts with the "more" title and type 0. An id outside the switch keeps these values, sends
    // no tracking event and still reaches the listener.
    String title = context.getResources().getString(R.string.hires_more_type);
    // album category passed on to the listener
    int type = 0;
    // Example: tapping digital_album sets the hires_figure_type title and type 95, tracks
    // EVENT_20076, and then calls the listener with these values. The "more" button keeps type 0.
    switch (v.getId()) {
      case R.id.fever_album:
        title = context.getResources().getString(R.string.hires_best_type);
        type = 87;
        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceEvent.EVENT_20073));
        break;
      case R.id.more_album:
        title = context.getResources().getString(R.string.hires_more_type);
        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceEvent.EVENT_20082));
        break;
      case R.id.digital_album:
        title = context.getResources().getString(R.string.hires_figure_type);
        type = 95;
        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceEvent.EVENT_20076));
        break;
      case R.id.dsd_album:
        title = context.getResources().getString(R.string.hires_dsd_type);
        type = 91;
        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceEvent.EVENT_20079));
        break;
    }
    // The listener may be null. The tracking event is still submitted in that case.
    if(listener != null){
      listener.onItemClick(title,v,type);
    }
  }
}
