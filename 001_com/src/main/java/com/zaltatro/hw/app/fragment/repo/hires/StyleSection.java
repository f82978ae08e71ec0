/*
 * Wraps a GridView of style sections. It builds the HiResStyleAdapter once in the constructor.
 * setStyles() ignores null or empty lists, which keeps the previous rows, and otherwise copies the
 * styles in and notifies the grid.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.fragment.repo.hires.HiResBillAdapter.BillItemListener;
import com.zaltatro.hw.biz.repo.entity.HiResStyle;
import com.zaltatro.viper.R;

import java.util.List;

public class StyleSection {
  private DelegateFragment fragment;
  private Context context;
  private HiResStyleAdapter adapter;
  private View rootView;
  private RequestManager imageLoader;
  private GridView gridView;
  
  public StyleSection(DelegateFragment fragment, RequestManager imageLoader, LayoutInflater inflater,BillItemListener listener) {
    this.fragment = fragment;
    this.context = fragment.getContext();
    this.imageLoader = imageLoader;
    rootView = inflater.inflate(R.layout.viper_hires_style_album, null);
    gridView = (GridView) rootView.findViewById(R.id.style_grid);
    // The listener is not kept in a field. The adapter holds it and passes it on to each nested
    // album grid.
    adapter = new HiResStyleAdapter(context, fragment, imageLoader,listener);
    gridView.setAdapter(adapter);
  }

  public View getRootView() {
    return rootView;
  }
  
  public void setStyles(List<HiResStyle> styles) {
    if (styles != null && styles.size() > 0) {
      adapter.setStyles(styles);
      // Needed because HiResStyleAdapter.setStyles only swaps the data and does not refresh the
      // grid.
      adapter.notifyDataSetChanged();
    }
  }
}
