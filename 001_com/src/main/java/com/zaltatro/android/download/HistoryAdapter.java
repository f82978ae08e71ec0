package com.zaltatro.android.download;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * Rows of the download history page (the songs the account downloaded on any device): the song's
 * name, its artist and the edit-mode checkbox. The page keeps its rows in edit mode, so a row
 * shows no menu; the selection lives in LoginManager, where the edit mode reads it.
 */
public class HistoryAdapter extends BaseSongAdapter<KGMusicForUI> {

    private final LayoutInflater inflater;

    public HistoryAdapter(DelegateFragment fragment, List<KGMusicForUI> items, MenuItemActionListener actionListener,
                          AdapterView.OnItemClickListener clickListener,
                          AdapterView.OnItemLongClickListener longClickListener, Menu menu) {
        super(items);
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    /** Selects the row when it is not selected, and the other way round. */
    public void toggleCheck(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        if (LoginManager.isPositionSelected(position)) {
            LoginManager.unselect(position, getItemId(position));
        } else {
            LoginManager.select(position, getItemId(position));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kg_editmode_audio_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.line1);
            holder.artist = (TextView) convertView.findViewById(R.id.line2);
            holder.checkBox = (SkinCustomCheckbox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KGMusicForUI music = getItem(position);
        // The history gives a file name; a display name, where the scan filled one, reads better.
        holder.name.setText(TextUtils.isEmpty(music.getDisplayName()) ? music.getFileName() : music.getDisplayName());
        holder.artist.setText(music.getArtistName());
        holder.checkBox.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(LoginManager.isPositionSelected(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView artist;
        SkinCustomCheckbox checkBox;
    }
}
