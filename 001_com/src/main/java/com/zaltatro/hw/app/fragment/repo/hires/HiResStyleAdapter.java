/*
 * Backs the grid of style sections. Each row shows a style's tag name above a nested GridView of
 * that style's albums. Rows reuse the view-holder pattern through the view tag. The nested grid
 * gets a new StyleAlbumAdapter on every bind, built from the row's style and the shared image
 * loader and listener. setStyles() only replaces the list, and the owner must notify the adapter
 * afterwards.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.app.fragment.repo.hires.HiResBillAdapter.BillItemListener;
import com.zaltatro.hw.biz.repo.entity.HiResStyle;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class HiResStyleAdapter extends BaseAdapter {

  private Context context;
  private List<HiResStyle> styles = new ArrayList<>();
  private DelegateFragment fragment;
  private RequestManager imageLoader;
  private BillItemListener listener;

  public HiResStyleAdapter(Context context, DelegateFragment fragment, RequestManager loader,BillItemListener listener){
    this.context = context;
    this.fragment = fragment;
    this.imageLoader = loader;
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return styles.size();
  }

  @Override
  public Object getItem(int position) {
    return styles.get(position);
  }

  /**
   * Copies the references into the adapter's own list. A null argument makes ArrayList.addAll
   * throw, and StyleSection filters out null and empty lists first.
   */
  public void setStyles(List<HiResStyle> styles){
    this.styles.clear();
    this.styles.addAll(styles);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    StyleViewHolder holder = null;
    // A new row creates its holder and stores it as the tag. A recycled row gets its holder back
    // from the tag, which skips the findViewById lookups.
    if(convertView == null){
      convertView = LayoutInflater.from(context).inflate(R.layout.viper_hires_style_item,parent,false);
      holder = new StyleViewHolder(convertView);
      convertView.setTag(holder);
    }else {
      holder = (StyleViewHolder) convertView.getTag();
    }
    HiResStyle style = styles.get(position);
    // A null style entry leaves the row as it was bound before.
    if(style != null){
      holder.titleView.setText(style.getTagName());

      // A new adapter per bind means a recycled row always shows the albums of its current style.
      StyleAlbumAdapter adapter = new StyleAlbumAdapter(context,fragment,imageLoader,style,listener);
      holder.gridView.setAdapter(adapter);
    }
    return convertView;
  }

  private static class StyleViewHolder{
    TextView titleView;
    GridView gridView;
    StyleViewHolder(View view){
      // The title view is found with androidx.media's R.id.title, not the app's R class. The grid
      // is found with the app's R.id.item_grid.
      titleView = (TextView) view.findViewById(androidx.media.R.id.title);
      gridView = (GridView) view.findViewById(R.id.item_grid);
    }
  }
}
