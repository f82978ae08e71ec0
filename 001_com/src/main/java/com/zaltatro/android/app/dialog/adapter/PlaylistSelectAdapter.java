package com.zaltatro.android.app.dialog.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * The rows of the add-to-playlist dialog: first a "new playlist" row (id -1), then the favourites
 * list and the user's own playlists, as MusicSelectDialog loads them (the logged-in user's cloud
 * lists, else the local ones).
 */
public class PlaylistSelectAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Playlist> playlists = new ArrayList<Playlist>();

    public PlaylistSelectAdapter(Activity activity, boolean reName, boolean isLocalTab) {
        this.inflater = LayoutInflater.from(activity);
        Playlist create = new Playlist();
        create.setPlaylistId(-1);
        create.setName(activity.getString(R.string.kg_hint_new_playlist));
        playlists.add(create);

        Playlist fav;
        ArrayList<Playlist> own;
        if (UserVipHelper.hasLoginUser()) {
            fav = KGPlayListDao.getPlaylistByName(activity.getString(R.string.navigation_my_fav), 2);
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

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(playlists.get(position).getName());
        return convertView;
    }
}
