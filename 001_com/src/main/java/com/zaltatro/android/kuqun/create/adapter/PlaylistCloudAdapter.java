/*
 * Grouped playlist adapter that always includes the favourites group and decides each playlist
 * row's padding, divider and cover image. Padding and divider choices look at neighbouring rows
 * through getPlaylist, where an id of -2 marks the favourites header. Rows that border that
 * header, or that end the list, get extra space on that side.
 */
package com.zaltatro.android.kuqun.create.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.DeviceUtils;

public class PlaylistCloudAdapter extends PlaylistGroupAdapter {
  public PlaylistCloudAdapter(Fragment pDiscoveryDynamicFragment) {
    super(pDiscoveryDynamicFragment);
  }

  /**
   * Left padding is kept and right padding is always 0. A row gets 1dp on top at position 1, which
   * is the first row under the own header, or right after the favourites header. It gets 0.5dp at
   * the bottom just before that header or on the last row.
   */
  @Override
  protected void applyPadding(View itemView, int position) {
    Context context = itemView.getContext();
    int left = itemView.getPaddingLeft();
    if (position == 1) {
      itemView.setPadding(left, DeviceUtils.dpToPx(context, 1.0f), 0, 0);
    } else {
      // getPlaylist clamps positions that are out of range, so on the last row position + 1
      // returns that same row, and at position 0 position - 1 returns row 0.
      if (getPlaylist(position + 1) != null
              && getPlaylist(position + 1).getPlaylistId() == -2) {
        itemView.setPadding(left, 0, 0, DeviceUtils.dpToPx(context, 0.5f));
      } else if (getPlaylist(position - 1) != null
              && getPlaylist(position - 1).getPlaylistId() == -2) {
        itemView.setPadding(left, DeviceUtils.dpToPx(context, 1.0f), 0, 0);
      } else if (position == (getCount() - 1)) {
        itemView.setPadding(left, 0, 0, DeviceUtils.dpToPx(context, 0.5f));
      } else {
        itemView.setPadding(left, 0, 0, 0);
      }
    }
  }

  @Override
  protected void applyVisibility(View divider, int myCount, int position) {
    // The last row always shows its divider; position myCount hides it only when a header follows,
    // i.e. the last own list when that group is expanded.
    if (position == (getCount() - 1)) {
      divider.setVisibility(View.VISIBLE);
    } else if (position == myCount && getPlaylist(position + 1) != null
            && getPlaylist(position + 1).getPlaylistId() == -2) {
      divider.setVisibility(View.GONE);
    } else {
      divider.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A playlist whose name equals the localized favourites label gets the favourites icon: loading
   * an empty string fails, so Glide shows the error drawable instead.
   */
  @Override
  protected void loadCover(Fragment pFragment, ImageView pImageView, Playlist pPlaylist) {
    String favName = pImageView.getContext().getString(ResourceIds.StringRes2.kg_navigation_my_fav);
    String playlistName = pPlaylist.getName();
    if (favName.equals(playlistName)) {
      Glide.with(pFragment).load("").error(
          ResourceIds.DrawableRes2.playlist_fav_default_icon).into(pImageView);
    } else if (!TextUtils.isEmpty(pPlaylist
        .getIconUrl(76))) {
      String url;
      // For collection-style icons the URL is fetched with argument -1 and its {size} placeholder
      // is filled with 93. Other icons use the URL returned for 76 as it is.
      if (pPlaylist.getIconUrl(0).contains("soft/collection")) {
        url = pPlaylist
                .getIconUrl(-1)
                .replace("{size}",
                        93 + "");
      } else {
        url = pPlaylist
                .getIconUrl(76);
      }
      // The view is tagged with the final URL before the load starts.
      pImageView.setTag(url);
      Glide.with(pFragment).load(url).error(ResourceIds.DrawableRes2.playlist_zone_default_icon).into(pImageView);
    } else {
      Glide.with(pFragment).load("").error( ResourceIds.DrawableRes2.playlist_zone_default_icon).into(pImageView);

    }
  }

  @Override
  protected boolean showFavorites() {
    return true;
  }
}
