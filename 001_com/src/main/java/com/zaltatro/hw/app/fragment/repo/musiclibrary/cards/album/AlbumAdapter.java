/*
 * Feeds a horizontal list of album tiles. setAlbums replaces the whole data set and the shared
 * tag, and each created AlbumHolder is bound with one album plus that tag.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {


  /**
   * The adapter owns this list. setAlbums copies the caller's entries into it, so later edits to
   * the caller's list do not reach the adapter.
   */
  private final List<HifiAlbum> albums = new ArrayList<>();
  private final DelegateFragment fragment;
  private String tag;

  public AlbumAdapter(DelegateFragment fragment) {
    this.fragment = fragment;
  }

  public void setAlbums(List<HifiAlbum> albums, String tag) {
    this.tag = tag;
    this.albums.clear();
    // A null list leaves the adapter empty instead of failing.
    if (albums != null) {
      this.albums.addAll(albums);
    }
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new AlbumHolder(fragment, LayoutInflater.from(parent.getContext())
        .inflate(R.layout.hw_viper_music_library_album_item_item_layout, parent, false));
  }

  /**
   * The cast holds because onCreateViewHolder only builds AlbumHolder instances.
   */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ((AlbumHolder) holder).bind(albums.get(position),tag);
  }

  @Override
  public int getItemCount() {
    return albums.size();
  }
}
