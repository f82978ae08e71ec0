/*
 * Adapts a list of songs into single-line rows that show each song's display name. It reuses the
 * playlist row layout with its menu toggle and icon hidden. Recycled rows are reused through a
 * ViewHolder2 kept in the view's tag.
 */
package com.zaltatro.android.share.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SongListAdapter extends AbstractKGAdapter<KGSong>  {
    static class ViewHolder2 {
        TextView title;
    }

    /**
     * Used only to obtain the LayoutInflater for new rows.
     */
    private Context context;

    public SongListAdapter(Context context, ArrayList<KGSong> songList) {
        super(songList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.weixin_playlist_item, null);
            holder = new ViewHolder2();
            holder.title = (TextView) convertView.findViewById(R.id.pl_title);

            // INVISIBLE rather than GONE keeps the space these views take, so the title stays
            // where the layout places it. They are hidden only at inflation, and recycled rows
            // keep that setting.
            View toggleMenu = convertView.findViewById(R.id.pl_toggle_menu);
            toggleMenu.setVisibility(View.INVISIBLE);
            View bbPlIcon = convertView.findViewById(R.id.pl_icon);
            bbPlIcon.setVisibility(View.INVISIBLE);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder2) convertView.getTag();
        }

        KGSong song = this.getItem(position);
        // Rows show the display name, not another song field.
        holder.title.setText(song.getDisplayName());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }
}
