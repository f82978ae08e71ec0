/*
 * Feeds the daily recommendation strip. It keeps its own list of albums and binds each one into a
 * card with cover, title, album name, artist and an optional date. setAlbums() only replaces the
 * list, so the owner must call notifyDataSetChanged afterwards, as DailyRecView does. A card tap
 * hands the album to BillItemListener.onItemClick with an empty title.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.fragment.repo.hires.HiResBillAdapter.BillItemListener;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class HiResDailyRecAdapter extends RecyclerView.Adapter<HiResDailyRecAdapter.AlbumViewHolder> {
  private DelegateFragment fragment;
  private LayoutInflater inflater;
  private RequestManager imageLoader;
  /**
   * Owned by the adapter. setAlbums copies the references in, so later changes to the caller's
   * list do not affect what is shown.
   */
  private List<HifiAlbum> albums = new ArrayList<>();
  private BillItemListener listener;
  
  public HiResDailyRecAdapter(DelegateFragment fragment, RequestManager imageLoader, LayoutInflater inflater,BillItemListener listener) {
    this.fragment = fragment;
    this.inflater = inflater;
    this.imageLoader = imageLoader;
    this.listener = listener;
  }
  @NonNull
  @Override
  public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Inflates with the fragment's context instead of the stored inflater. attachToRoot is false
    // because RecyclerView adds the view itself.
    AlbumViewHolder holder = new AlbumViewHolder(
        LayoutInflater.from(fragment.getContext()).inflate(R.layout.viper_hires_daily_rec_album_item, parent, false));
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
    HifiAlbum album = albums.get(position);
    if (album != null) {

      // Each branch sets both the margin visibility and the date text, because holders are
      // recycled. A holder reused from position 0 would otherwise keep its visible margin. The
      // first card always shows the margin and no date. Later cards hide the margin and show
      // fromTime only when it is not empty.
      if (position == 0) {
        holder.marginView.setVisibility(View.VISIBLE);
        holder.date.setText("");
      }else {
        if(TextUtil.isEmpty((CharSequence) album.getFromTime())){
          holder.marginView.setVisibility(View.GONE);
          holder.date.setText("");
        }else {
          holder.marginView.setVisibility(View.GONE);
          // Appending "" turns fromTime into a String for setText.
          holder.date.setText(album.getFromTime()+"");
        }
      }

      holder.title.setText(album.getTitle());
      // Requests the cover through StringUtils.sizeUrl at 240 and falls back to the default
      // playlist icon on a load error.
      imageLoader.load(StringUtils.sizeUrl(album.getCover(), 240)).error(R.drawable.viper_playlist_zone_default_icon).into(holder.cover);
      holder.albumName.setText(album.getAlbum_name());
      holder.artist.setText(album.getAuthorName());
      // A new click listener is set on every bind and captures this position's album, so a
      // recycled card never reports the album it showed before.
      holder.gridContent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(listener != null){
            listener.onItemClick("",v,album);
          }
        }
      });
    }

  }

  /**
   * The list must not be null, because ArrayList.addAll throws NullPointerException on null.
   * DailyRecView calls this only with a non-empty list.
   */
  public void setAlbums(List<HifiAlbum> albums) {
    this.albums.clear();
    this.albums.addAll(albums);
  }

  @Override
  public int getItemCount() {
    return albums.size();
  }

  /**
   * A non-static inner class. It looks up every child view once, when the card is created.
   */
  class AlbumViewHolder extends RecyclerView.ViewHolder {
    ImageView cover;
    TextView albumName;
    TextView artist;
    TextView title; 
    TextView date;
    View gridContent;
    View marginView;
    
    public AlbumViewHolder(View itemView) {
      super(itemView);
      gridContent = itemView.findViewById(R.id.grid_content);
      marginView = itemView.findViewById(R.id.margin_view);
      cover = itemView.findViewById(R.id.hires_daily_rec_album_cover);
      albumName = itemView.findViewById(R.id.hires_daily_rec_album_name);
      artist = itemView.findViewById(R.id.hires_daily_rec_album_artist);
      title = itemView.findViewById(R.id.hires_daily_rec_title);
      date = itemView.findViewById(R.id.hires_daily_rec_date);
    }
  }

}
