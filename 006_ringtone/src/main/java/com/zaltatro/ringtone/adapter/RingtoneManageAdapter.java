package com.zaltatro.ringtone.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.moduleringtone.R;

import java.util.List;

/**
 * Rows of one list of the ringtone manage screen (downloads, call, message, alarm or colour
 * rings): index or play state, and name. On the call, message and alarm lists the row last
 * chosen carries a check mark.
 */
public class RingtoneManageAdapter extends BaseRingtoneAdapter<Ringtone, ViewHolder> {
    private String type;
    private int selectedPosition = -1;

    public RingtoneManageAdapter(Context context, String type) {
        super(context, R.layout.ring_manage_detail_item);
        this.type = type;
    }

    public List<Ringtone> getRingtones() {
        return getItems();
    }

    public void setRingtones(List<Ringtone> ringtones) {
        selectedPosition = -1;
        setItems(ringtones);
    }

    public void setType(String type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        if (position == selectedPosition) {
            selectedPosition = -1;
        } else if (position < selectedPosition) {
            selectedPosition--;
        }
        super.removeItem(position);
    }

    private boolean isSettingList() {
        return "type_call".equals(type) || "type_message".equals(type) || "type_Alarm".equals(type);
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Ringtone ringtone, int position) {
        holder.setText(R.id.rbt_number_index_text, String.valueOf(position + 1));
        holder.setText(R.id.ringtone_title, ringtone.getName());
        holder.setVisible(R.id.img_ringtone_selected, isSettingList() && position == selectedPosition);
        updateStatusIcons(ringtone, (ImageView) holder.getView(R.id.img_player_loading),
                (ImageView) holder.getView(R.id.img_player_playing), (ImageView) holder.getView(R.id.img_player_normal),
                null, holder.getView(R.id.rbt_number_index_text));
    }
}
