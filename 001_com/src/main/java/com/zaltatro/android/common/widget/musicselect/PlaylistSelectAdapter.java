/*
 * Feeds a list dialog with one row per Playlist, showing the name, and a select mark on the row
 * whose index equals the MusicSelectDialog's selected playlist. Rows come either from a list
 * passed in together with its dialog or, in the second constructor, from the playlist database.
 * getView reuses inflated rows through a PlaylistViewHolder kept in the view's tag, and stores
 * each row's position on its select button.
 */
package com.zaltatro.android.common.widget.musicselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class PlaylistSelectAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    class PlaylistViewHolder {
        TextView title;
        ImageView icon;
        SkinBasicTransIconBtn selectButton;
        ImageView divider;
        ImageView qualityIcon;
        TextView numberText;
    }

    /**
     * Stored by reference in the first constructor, so the caller's list and this adapter share
     * one list.
     */
    private ArrayList<Playlist> playlists;
    private LayoutInflater inflater;
    /**
     * Null when the second constructor is used, and then no row shows as selected.
     */
    private MusicSelectDialog task;

    public PlaylistSelectAdapter(Context context, ArrayList<Playlist> playlists, MusicSelectDialog task) {
        this.playlists = playlists;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.task = task;
    }

    /**
     * The rows of CloudPlaylistHelper's add-to-playlist dialog, with no selection: first a "new
     * playlist" row (id -1), then the favourites list and the user's own playlists (the logged-in
     * user's cloud lists, else the local ones).
     */
    public PlaylistSelectAdapter(Context context, boolean reName, boolean isLocalTab) {
        this(context, new ArrayList<Playlist>(), null);
        Playlist create = new Playlist();
        create.setPlaylistId(-1);
        create.setName(context.getString(R.string.kg_hint_new_playlist));
        // The new-playlist row is always at position 0. Favourites follow when found, then the own
        // lists; a null lookup simply adds nothing.
        playlists.add(create);
        Playlist fav;
        ArrayList<Playlist> own;
        if (UserVipHelper.hasLoginUser()) {
            fav = KGPlayListDao.getPlaylistByName(context.getString(R.string.navigation_my_fav), 2);
            own = KGPlayListDao.getPlaylistsByListType(0, 2);
        } else {
            fav = KGPlayListDao.getPlaylistById(1L);
            own = KGPlayListDao.getPlaylistsByListType(0, 1);
        }
        if (fav != null) {
            playlists.add(fav);
        }
        if (own != null) {
            playlists.addAll(own);
        }
    }

    /** The dialog's selected playlist; none without a MusicSelectDialog. */
    private int getSelectedPlaylistIndex() {
        return task != null ? task.getSelectedPlaylistIndex() : -1;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so a row's id changes when rows are added or removed before it.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder pvh = null;
        // A fresh row is inflated and given a holder; a recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_down_select_item, null);
            pvh = new PlaylistViewHolder();
            pvh.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
            pvh.icon = (ImageView) convertView.findViewById(R.id.image);
            pvh.selectButton = (SkinBasicTransIconBtn) convertView.findViewById(R.id.select);
            pvh.qualityIcon = (ImageView) convertView.findViewById(R.id.quality_icon);
            pvh.divider = (ImageView) convertView.findViewById(R.id.divider);
            pvh.numberText = (TextView) convertView.findViewById(R.id.number);

            convertView.setTag(pvh);
        } else {
            pvh = (PlaylistViewHolder) convertView.getTag();
        }

        // The quality icon, image and count are hidden on every row, whatever the selection, so a
        // recycled row never keeps them visible.
        pvh.qualityIcon.setVisibility(View.GONE);
        pvh.icon.setVisibility(View.GONE);

        pvh.title.setText(playlists.get(position).getName());
        if (getSelectedPlaylistIndex() == position) {
            pvh.selectButton.setVisibility(View.VISIBLE);
        } else {
            pvh.selectButton.setVisibility(View.GONE);
        }

        // The last row hides its divider and every other row shows one, which also resets recycled
        // rows.
        if (position == this.getCount() - 1) {
            View divider = convertView.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        } else {
            View divider = convertView.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
        }

        if (getSelectedPlaylistIndex() == position) {
            pvh.numberText.setVisibility(View.GONE);
        } else {
            pvh.numberText.setVisibility(View.GONE);
        }

        // The row position travels on the select button, so code reading that tag can find its
        // row.
        pvh.selectButton.setTag(new Integer(position));

        return convertView;
    }

}
