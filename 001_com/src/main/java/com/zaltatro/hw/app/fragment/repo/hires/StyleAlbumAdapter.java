/*
 * Fills the nested grid with one style's albums, one cell per album with its cover. The last cell
 * also shows a "more" image and text, and tapping it passes the whole style to the listener.
 * Tapping any other cell sets the play path from the style tag name plus the album name, passes
 * the album to the listener and tracks the same string. HiResStyleAdapter creates one of these for
 * every row it binds.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.hires.HiResBillAdapter.BillItemListener;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.HiResStyle;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

public class StyleAlbumAdapter extends BaseAdapter {

  private Context context;
  /**
   * The constructor always replaces this default with the argument. The style passed in and its
   * album list must therefore be non-null, or getCount throws.
   */
  private HiResStyle style = new HiResStyle();
  private DelegateFragment fragment;
  private RequestManager imageLoader;
  private BillItemListener listener;

  public StyleAlbumAdapter(Context context, DelegateFragment fragment, RequestManager loader, HiResStyle style,
      BillItemListener listener){
    this.context = context;
    this.fragment = fragment;
    this.style = style;
    this.imageLoader = loader;
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return style.getAlbums().size();
  }

  @Override
  public Object getItem(int position) {
    return style.getAlbums().get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new cell is inflated on every call, so nothing from a recycled view carries over into it.
    convertView = LayoutInflater.from(context).inflate(R.layout.viper_hires_style_item_item,parent,false);
    ImageView imageView = (ImageView) convertView.findViewById(R.id.item_album_image);
    ImageView image = (ImageView) convertView.findViewById(R.id.item_more_image);
    TextView  text = (TextView) convertView.findViewById(R.id.item_more_text);
    HifiAlbum album = (HifiAlbum) style.getAlbums().get(position);
    if(album != null){
      // Tags the image view with its album, so code holding the view can recover the album.
      imageView.setTag(album);
      imageLoader.load(StringUtils.sizeUrl(album.getCover(), 240)).error(R.drawable.viper_playlist_zone_default_icon).into(imageView);
      // the last cell also shows the "more" entry
      if(position == style.getAlbums().size() - 1){
        image.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
      }else {
        image.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
      }
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(listener != null){
            // Decides against the list size at click time. With four albums, position 3 passes the
            // style and positions 0 to 2 pass their album.
            if(position == style.getAlbums().size() - 1){
              listener.onItemClick("",v,style);
            }else {
              // The tag name and album name are joined with no separator. The leading "" makes a
              // null tag name appear as "null".
              ViperUtils.setPlayPath(""+style.getTagName() + album.getAlbum_name());
              listener.onItemClick("",v,album);
              // Tracks the same joined string after the listener has run. The last cell sends no
              // tracking event.
              BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceEvent.EVENT_20085).setFo("" + style.getTagName() + album.getAlbum_name()));
            }
          }
        }
      });
    }
    return convertView;
  }
}
