/*
 * Backs an edit-mode list of local songs: each row shows title, artist and a checkbox whose ticked
 * state comes from LoginManager by row position. updateCheckedState asks PlaylistSongDao which
 * song ids pass the current filterMode, caches them in checkedIds and per-row checkedFlags, and
 * reports total and matched counts to the SelectionListener. getView then greys out those rows and
 * marks their checkbox as not checkable. setFilterMode is the entry point that reruns this and
 * redraws.
 */
package com.zaltatro.android.mymusic.playlist;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicEditAdapter extends AbstractKGAdapter<LocalMusic> {
    private final Activity activity;
    /**
     * Index of the currently playing song; it stays 0 when the list is empty, the queue is empty
     * or no song matches.
     */
    private int playingIndex;
    private SelectionListener listener;
    /**
     * Song ids returned by the last filter query; rows with these ids are drawn greyed out.
     */
    private List<Long> checkedIds = new ArrayList<>();
    private int filterMode;
    public LayoutInflater inflater;
    /**
     * One flag per data row, set when that row's id is in checkedIds; null until
     * updateCheckedState first runs.
     */
    private boolean[] checkedFlags;

    public LocalMusicEditAdapter(Activity activity, List<LocalMusic> list, SelectionListener listener) {
        super(list);
        this.activity = activity;
        this.listener = listener;
        int size;
        // The loop stops at the first match, so if the same song appears twice the earlier index
        // is kept.
        if (list != null && list.size() > 0 && !PlaybackServiceUtil.isQueueEmpty()) {// find the index of the song that is currently playing
            size = list.size();
            for (int i = 0; i < size; i++) {
                if (PlaybackServiceUtil.isCurrentSong(list.get(i))) {
                    playingIndex = i;
                    break;
                }
            }
        } else {
            playingIndex = 0;
        }
        inflater = activity.getLayoutInflater();
    }

    @Override
    public long getItemId(int i) {
        // Row ids are song ids, so getItemId matches the ids held in checkedIds.
        return getItem(i).getSongId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.kg_editmode_audio_list_item, null);
            holder = new ViewHolder2();
            holder.title = (TextView) convertView.findViewById(androidx.media.R.id.line1);
            holder.subtitle = (TextView) convertView.findViewById(R.id.line2);
            holder.checkBox = (SkinCustomCheckbox) convertView.findViewById(R.id.checkBox);
            // The subtitle's inflated colors are kept so that a recycled row can be reset after it
            // was greyed.
            holder.subtitleColors = holder.subtitle.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        LocalMusic localMusic = getItem(position);
        holder.title.setText(localMusic.getDisplayName());
        holder.subtitle.setText(localMusic.getArtistName());
        // The position is also stored as the checkbox tag, so a click handler can tell which row
        // the box belongs to.
        holder.checkBox.setChecked(LoginManager.isPositionSelected(Integer.valueOf(position)));
        holder.checkBox.setTag(Integer.valueOf(position));
        // Color and checkable state are reset on every bind; without this, a recycled view would
        // keep the grey look of a row bound to it earlier.
        holder.subtitle.setTextColor(holder.subtitleColors);
        holder.checkBox.setIsNotCheck(false);
        for (Long checkedId : checkedIds) {
            if (checkedId == localMusic.getSongId()) {
                holder.subtitle.setTextColor(activity.getResources().getColor(R.color.gray));
                holder.checkBox.setIsNotCheck(true);
            }
        }
        return convertView;
    }

    public void updateCheckedState() {
        List<String> hashList = new ArrayList<>();
        int len = getDatas().size();
        // Reallocated to the current data size on each call, so indices always line up with
        // getDatas().
        checkedFlags = new boolean[len];
        for (int i = 0; i < len; i++) {
            String hash = getItem(i).getHashValue();
            if (!TextUtils.isEmpty(hash)) {
                hashList.add(SongDao.escapeSql(hash));
            }
        }
        // The rest runs only if at least one row has a non-empty hash; otherwise checkedFlags
        // stays all false, checkedIds keeps its previous value and the listener is not called.
        if (hashList.size() > 0) {
            List<LocalMusic> musicList = getDatas();
            List<Long> allIds = new ArrayList<>();
            for (LocalMusic localMusic : musicList) {
                allIds.add(localMusic.getSongId());
            }
            // The query takes every row's id, not just the rows that have hashes.
            checkedIds = PlaylistSongDao.filterSongIds(allIds, filterMode);
            for (int i = 0; i < musicList.size(); i++) {
                LocalMusic localMusic = musicList.get(i);
                for (Long checkedId : checkedIds) {
                    if (checkedId == localMusic.getSongId()) {
                        checkedFlags[i] = true;
                    }
                }
            }
            // For example, 5 rows with 5 returned ids give onCountChanged(5, 5) followed by
            // onAllChecked; 5 rows with 3 ids give only onCountChanged(5, 3).
            listener.onCountChanged(musicList.size(),checkedIds.size());
            if (checkedIds.size() == musicList.size()) {
                listener.onAllChecked();
            }
        }
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
        // The checked state is recomputed before notifyDataSetChanged, so getView reads the new
        // checkedIds.
        updateCheckedState();
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        return checkedIds.size();
    }

    public boolean[] getCheckedFlags() {
        // Returns the adapter's own array, so later updateCheckedState calls replace it rather
        // than change the caller's copy.
        return checkedFlags;
    }

    static class ViewHolder2 {
        TextView title;
        TextView subtitle;
        SkinCustomCheckbox checkBox;
        ColorStateList subtitleColors;
    }

    public interface SelectionListener {

        void onAllChecked();

        void onCountChanged(int total,int checked);
    }
}
