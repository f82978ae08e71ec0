/*
 * Shows a flat list of playlists split into two collapsible groups, each led by a synthetic header
 * row: own playlists (any media type other than 1) under id -1, and favourited ones (media type 1)
 * under id -2. setPlaylists stores the full list, and rebuildItems derives the visible items from
 * it and the two expanded flags. Tapping a header calls rebuildItems with that header's id, which
 * flips that group. getView draws the headers itself and hands row padding, divider visibility and
 * cover loading to subclasses. Subclasses also decide, through showFavorites, whether the
 * favourites group appears.
 */
package com.zaltatro.android.kuqun.create.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.ResourceIds;

import java.util.ArrayList;

public abstract class PlaylistGroupAdapter extends BaseAdapter {
  private Context context;
  /**
   * Holds the visible rows in display order, headers included; it is rebuilt from allPlaylists on
   * every change.
   */
  private ArrayList<Playlist> items;
  private Fragment fragment;
  private boolean myExpanded = true;
  private boolean favExpanded = true;
  private ArrayList<Playlist> allPlaylists;

  /**
   * Holds the full size of each group, counted even while a group is collapsed so its header can
   * show the total.
   */
  private int myCount = 0;
  private int favCount = 0;

  @Override
  public Object getItem(int position) {
    return getPlaylist(position);
  }

  public PlaylistGroupAdapter(Fragment fragment) {
    // Inflation later uses this context, so the fragment should already be attached to an activity
    // when the adapter is built.
    context = fragment.getActivity();
    this.fragment = fragment;
    items = new ArrayList<Playlist>();
    allPlaylists = new ArrayList<Playlist>();
  }

  public void setPlaylists(ArrayList<Playlist> playlists) {
    // A null list keeps the current rows; any other list replaces them and expands both groups
    // again.
    if (playlists == null) {
      return;
    }
    allPlaylists.clear();
    allPlaylists.addAll(playlists);
    myExpanded = true;
    favExpanded = true;
    // 0 matches neither toggle value, so this call only rebuilds.
    rebuildItems(0);

    notifyDataSetChanged();
  }

  // -1 toggles the own group, -2 the favourites group, anything else only rebuilds
  private void rebuildItems(int toggleState) {
    if (toggleState == -1) {
      myExpanded = !myExpanded;
    } else if (toggleState == -2) {
      favExpanded = !favExpanded;
    }

    ArrayList<Playlist> myList = new ArrayList<Playlist>();
    ArrayList<Playlist> favList = new ArrayList<Playlist>();

    favCount = 0;
    myCount = 0;

    for (Playlist playlist : allPlaylists) {
      if (playlist.getMediaType() == 1) {
        if (favExpanded) {
          favList.add(playlist);
        }
        favCount++;
      } else {
        if (myExpanded) {
          myList.add(playlist);
        }
        myCount++;
      }
    }

    // A header is added when its group has rows to show or is collapsed, so an empty expanded
    // group gets no header. For example, with 3 own and 2 favourite lists both expanded, items
    // become [-1 header, 3 own, -2 header, 2 fav], 7 rows in all; collapsing own gives [-1 header,
    // -2 header, 2 fav].
    if (myList.size() > 0 || !myExpanded) {
      Playlist head = new Playlist();
      head.setPlaylistId(-1);
      head.setTrackCount(myCount);
      myList.add(0, head);
    }

    if (favList.size() > 0 || !favExpanded) {
      Playlist head = new Playlist();
      head.setPlaylistId(-2);
      head.setTrackCount(favCount);
      favList.add(0, head);
    }

    items.clear();
    items.addAll(myList);
    // When showFavorites is false, the favourites header and rows are left out, though favCount is
    // still counted.
    if (showFavorites()) {
      items.addAll(favList);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  protected abstract boolean showFavorites();

  /**
   * Positions out of range are clamped to the nearest valid index, so only an empty list returns
   * null. With 5 rows, position 7 returns row 4 and -1 returns row 0.
   */
  public Playlist getPlaylist(int position) {
    if (position < 0) {
      position = 0;
    } else if (position >= getCount()) {
      position = getCount() - 1;
    }

    if (position >= 0 && position < getCount()) {
      return items.get(position);
    }
    return null;
  }

  @Override
  public long getItemId(int arg0) {
    return arg0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View resultView = convertView;
    final GroupViewHolder viewHolder;
    if (resultView == null) {
      resultView = LayoutInflater.from(context)
              .inflate(ResourceIds.Layout2.kg_kuqun_cloud_item, null);
      viewHolder = new GroupViewHolder(resultView);
    } else {
      // A recycled view carries its holder as its tag, which the GroupViewHolder constructor sets.
      viewHolder = (GroupViewHolder) resultView.getTag();
    }

    // A position past the end returns the view untouched, keeping whatever it showed before.
    if (position >= items.size()) {
      return resultView;
    }
    final Playlist playlist = items.get(position);
    if (playlist.getPlaylistId() == -1 || playlist.getPlaylistId() == -2) {
      // 是一个 group view
      viewHolder.groupView.setVisibility(View.VISIBLE);
      viewHolder.itemView.setVisibility(View.GONE);

      // Header rows never show the divider.
      viewHolder.divider.setVisibility(View.GONE);
      if (playlist.getPlaylistId() == -1) {
        viewHolder.groupText.setText("自建的歌单(" + playlist.getTrackCount()
                + ")");
        if (myExpanded) {
          viewHolder.groupIcon.setImageResource(ResourceIds.DrawableRes2.kg_dm_group_arrow_down);
        } else {
          viewHolder.groupIcon.setImageResource(ResourceIds.DrawableRes2.kg_dm_group_arrow_up);
        }
      } else {
        viewHolder.groupText.setText("收藏的歌单(" + playlist.getTrackCount()
                + ")");
        if (favExpanded) {
          viewHolder.groupIcon.setImageResource(ResourceIds.DrawableRes2.kg_dm_group_arrow_down);
        } else {
          viewHolder.groupIcon.setImageResource(ResourceIds.DrawableRes2.kg_dm_group_arrow_up);
        }
      }

      // A new listener is made on each bind so it captures this row's header. Its id, -1 or -2,
      // tells rebuildItems which group to flip.
      View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          rebuildItems(playlist.getPlaylistId());
        }
      };

      viewHolder.groupView.setOnClickListener(listener);
      viewHolder.groupIcon.setOnClickListener(listener);

    } else {
      viewHolder.groupView.setVisibility(View.GONE);
      viewHolder.itemView.setVisibility(View.VISIBLE);
      // Row layout details are left to the subclass; myCount lets it find the last own row.
      applyPadding(viewHolder.itemView, position);

      applyVisibility(viewHolder.divider, myCount, position);

      viewHolder.nameText.setText(playlist.getName());
      viewHolder.numberText.setText(playlist.getTrackCount() + "首");
      loadCover(fragment, viewHolder.coverImage, playlist);
    }

    return resultView;
  }

  protected abstract void applyPadding(View itemView, int position);

  protected abstract void applyVisibility(View divider, int myCount, int position);


  protected abstract void loadCover(Fragment pFragment, ImageView pImageView, Playlist pPlaylist);

  /**
   * Holds the views of one inflated item, which contains both a header part and a playlist part;
   * getView shows one and hides the other.
   */
  private class GroupViewHolder {

    public View groupView;
    private TextView groupText;
    private ImageButton groupIcon;
    public View itemView;
    public ImageView coverImage;
    public TextView nameText;
    public TextView numberText;
    public View divider;

    public GroupViewHolder(View pView) {
      pView.setTag(this);
      groupView = pView.findViewById(ResourceIds.Id.playlist_group);
      itemView = pView.findViewById(ResourceIds.Id.playlist_item);

      groupText = (TextView) pView
              .findViewById(ResourceIds.Id.playlist_group_text);
      groupIcon = (ImageButton) pView
              .findViewById(ResourceIds.Id.playlist_group_icon);

      coverImage = (ImageView) pView
              .findViewById(ResourceIds.Id.playlist_pix_image);
      nameText = (TextView) pView.findViewById(ResourceIds.Id.playlist_listname);
      numberText = (TextView) pView
              .findViewById(ResourceIds.Id.playlist_number);

      divider = pView
              .findViewById(ResourceIds.Id.divider);

      // The count text is made visible once, when the view is inflated.
      numberText.setVisibility(View.VISIBLE);

    }
  }

}
