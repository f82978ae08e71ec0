/*
 * Adapts a list of playlists into single-line rows that show each playlist's name. Recycled rows
 * are reused through a ViewHolder2 kept in the view's tag.
 */
package com.zaltatro.android.share.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class PlaylistAdapter extends AbstractKGAdapter<Playlist> {
    static class ViewHolder2 {
        TextView title;
    }

    /**
     * Used only to obtain the LayoutInflater for new rows.
     */
    private Context context;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlist) {
        super(playlist);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        // A new row is inflated once and its holder stored as the tag. A recycled row gets its
        // title view back from that tag instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.weixin_playlist_item, null);
            holder = new ViewHolder2();
            holder.title = (TextView) convertView.findViewById(R.id.pl_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        Playlist playlist = this.getItem(position);
        holder.title.setText(playlist.getName());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }
}
