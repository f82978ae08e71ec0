/*
 * Renders one album tile. It loads the cover with Glide and fills the name, singer and quality
 * badge, with fallbacks for empty text. A tap opens the album detail page, passing the album's ids
 * and names plus the card tag, which also forms the play path.
 */
package com.zaltatro.hw.app.fragment.repo.musiclibrary.cards.album;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil;
import com.zaltatro.hw.app.util.QualityUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

public class AlbumHolder extends RecyclerView.ViewHolder {


  private final TextView nameView;
  private final TextView singerView;
  private final ImageView coverView;
  private final ImageView qualityView;
  private final DelegateFragment fragment;

  public AlbumHolder(DelegateFragment fragment, @NonNull View itemView) {
    super(itemView);
    this.fragment=fragment;
    nameView = itemView.findViewById(R.id.tv_album_name);
    singerView = itemView.findViewById(R.id.tv_album_singer);
    coverView = itemView.findViewById(R.id.iv_album_cover);
    qualityView = itemView.findViewById(R.id.iv_album_res);
  }

  public void bind(HifiAlbum album, String tag) {
    // The listener is reset on every bind because holders are recycled; it captures this bind's
    // album and tag.
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openAlbumDetail(tag,album);
      }
    });
    Context context = itemView.getContext();
    // Requests a 400-sized cover URL; the same default drawable shows while loading and on error.
    Glide.with(context).load(StringUtils
        .getSizedImageUrl(album.getCover(), 400))
        .placeholder(R.drawable.viper_special_default_bg2)
        .error(R.drawable.viper_special_default_bg2)
        .into(coverView);

    String albumName = album.getAlbum_name();
    // An empty name falls back to a localized unknown-album string, and the singer below does the
    // same with an unknown-artist string.
    if (TextUtil.isEmpty((CharSequence) albumName)) {
      albumName = context.getString(R.string.unknown_album_name);
    }
    nameView.setText(albumName);

    String signerName = album.getSingername();
    if (TextUtil.isEmpty((CharSequence) signerName)) {
      signerName = context.getString(R.string.unknown_artist_name);
    }
    singerView.setText(signerName);
    QualityUtils.setQualityBadge(qualityView,album.getQuality());
  }

  private void openAlbumDetail(String tag, HifiAlbum album) {
    Bundle bundle = new Bundle();
    bundle.putInt("albumid", album.getAlbum_id());
    bundle.putString("time", album.getPublish_date());
    bundle.putString("singer", album.getSingername());
    bundle.putString("mTitle", album.getAlbum_name());
    bundle.putString("mTitleClass", album.getAlbum_name());
    bundle.putInt("singerid", album.getSingerid());
    // Tag and album name form the identifier tail and, with the source path in front, the play
    // path. Source "Lib", tag "New" and album "A" give "Lib/New/A".
    bundle.putString("key_identifier_tail",tag + "/" + album.getAlbum_name());
    ViperUtils.setPlayPath(fragment.getSourcePath() + "/" + tag + "/" + album.getAlbum_name());
    fragment.startFragment(AlbumDetailFragment.class, bundle);
  }

}
