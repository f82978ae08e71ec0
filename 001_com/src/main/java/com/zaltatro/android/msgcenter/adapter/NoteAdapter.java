/*
 * Shows alert notes with their time and an optional jump link, reusing row views through a holder
 * stored in the view tag. The link is visible only for notes with a positive special id. Taps on
 * the link pass that id to the listener set through setListener. Skin colours and drawables are
 * reapplied on every bind.
 */
package com.zaltatro.android.msgcenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.msgcenter.entity.MsgAlertInfo;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

public class NoteAdapter extends AbstractKGAdapter<MsgAlertInfo> {

    private OnJumpListener listener = null;
    
    /**
     * Caches the row's child views, so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder2 {
        TextView timeText;
        TextView alertText;
        View jumpLayout;
        View bgLayout;
        View line;
        TextView jumpText;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder2 holder;
        if (convertView == null) {
            // Inflated with the application context, not an activity.
            convertView = LayoutInflater.from(KGApplication.getContext()).inflate(R.layout.playlist_note_item, parent, false);
            holder = new ViewHolder2();
            holder.alertText = (TextView) convertView.findViewById(R.id.tv_alert);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.jumpLayout = convertView.findViewById(R.id.ll_jumppable);
            holder.bgLayout = convertView.findViewById(R.id.ll_bg);
            holder.line = convertView.findViewById(R.id.v_line);
            holder.jumpText = (TextView) convertView.findViewById(R.id.tv_jumppable);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        
        MsgAlertInfo info = getItem(position);
        
        holder.alertText.setText(info.getAlert());
        holder.timeText.setText(info.getFormattedTime());
        
        // Ids below 1, such as 0 or -1, hide the jump link; 1 and above show it.
        if (info.getKgSpecialId() < 1) {
            holder.jumpLayout.setVisibility(View.GONE);
        } else {
            holder.jumpLayout.setVisibility(View.VISIBLE);
        }
        
        // The id is stored on the view and read back on click, so the listener reports the id of
        // the note the recycled row currently shows.
        holder.jumpLayout.setTag(Long.valueOf(info.getKgSpecialId()));
        holder.jumpLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; with none set, the tap does nothing.
                if (listener != null) {
                    Object obj = v.getTag();
                    if (obj == null || !(obj instanceof Long)) {
                        return;
                    }
                    listener.onJump((Long) obj);
                }
            }
        });
        
        // Applied on every bind so a recycled row follows the current skin; each lookup names a
        // skin key and a bundled resource as the fallback.
        SkinEngine sEngine = SkinEngine.getInstance();
        
        holder.bgLayout.setBackgroundDrawable(sEngine.getDrawable("skin_msg_box_8", R.drawable.skin_msg_box_8));
        holder.alertText.setTextColor(sEngine.getColorWithFallback("skin_primary_text", R.color.skin_primary_text));
        holder.jumpText.setBackgroundDrawable(sEngine.getDrawable("skin_list_selector", R.drawable.skin_list_selector));
        holder.jumpText.setTextColor(sEngine.getColorWithFallback("skin_headline_text", R.color.skin_headline_text));
        holder.line.setBackgroundColor(sEngine.getColorWithFallback("skin_line", R.color.skin_line));
        return convertView;
    }
    
    public void setListener(OnJumpListener listener) {
        this.listener = listener;
    }
    
    /**
     * Receives the special id of the tapped note's jump link.
     */
    public static interface OnJumpListener {
        
        public void onJump(long specialId);
    }
    
}
