package com.zaltatro.android.app.msgchat.sharesong;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * The local songs to pick one to share from. Each row's tag is its LocalMusicViewHolder, which
 * holds the row's song; the song now playing is shown in the highlight colour.
 */
public class LocalMusicAdapter extends AbstractKGAdapter<LocalMusic> {

    private final Context context;
    /** Position of the song now playing, or -1; worked out by refreshItemStates. */
    private volatile int playingPosition = -1;

    /** The picker lists one kind of row, whatever the list type it is made for. */
    public LocalMusicAdapter(Context context, int listType) {
        super();
        this.context = context;
    }

    /** Takes a new list and works out again which of its songs is playing. */
    public void updateData(List<LocalMusic> data) {
        setData(data);
        refreshItemStates();
    }

    /** Asks the player which song is playing; may run off the main thread. */
    public void refreshItemStates() {
        List<LocalMusic> data = getDataList();
        int playing = -1;
        for (int i = 0; i < data.size(); i++) {
            if (PlaybackServiceUtil.isCurrentSong(data.get(i))) {
                playing = i;
                break;
            }
        }
        playingPosition = playing;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalMusicViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.kg_select_share_local_music_item, null);
            holder = new LocalMusicViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.song_name);
            holder.singerText = (TextView) convertView.findViewById(R.id.singer_name);
            convertView.setTag(holder);
        } else {
            holder = (LocalMusicViewHolder) convertView.getTag();
        }
        LocalMusic music = getItem(position);
        holder.localMusic = music;
        holder.nameText.setText(music.getSongName());
        holder.singerText.setText(music.getSingerName());
        SkinEngine skin = SkinEngine.getInstance();
        holder.nameText.setTextColor(skin.getColorByType(position == playingPosition
                ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
        holder.singerText.setTextColor(skin.getColorByType(SkinColorType.SECONDARY_TEXT));
        return convertView;
    }

    public static class LocalMusicViewHolder {
        public LocalMusic localMusic;
        TextView nameText;
        TextView singerText;
    }
}
