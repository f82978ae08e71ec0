/*
 * Lists tip strings, inflating a row per tip and reusing its TipViewHolder through the row's tag.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

/**
 * 推荐来源歌曲的提示列表
 */
public class RecommendSourceTipAdapter extends AbstractKGAdapter<String> {

    private Context context;

    private LayoutInflater inflater;

    public RecommendSourceTipAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TipViewHolder viewHolder = null;
        // A recycled row is reused only when its tag holds a TipViewHolder; otherwise a new row is
        // inflated.
        if (convertView != null) {
            Object obj = convertView.getTag();
            if (obj instanceof TipViewHolder) {
                viewHolder = (TipViewHolder) obj;
            }
        }
        if (viewHolder == null) {
            convertView = inflater.inflate(R.layout.kg_personal_fm_recommend_source_song_tip_list_item, parent, false);
            viewHolder = new TipViewHolder(convertView);
        }
        String tipStr = getItem(position);
        // A null tip is shown as empty text and, in debug builds, logged.
        if (tipStr == null) {
            tipStr = "";
            if (DebugLog.isDebug) {
                DebugLog.log("BLUE", "SearchRecAdapter got null rec title");
            }
        }
        viewHolder.titleView.setText(tipStr);
        return convertView;
    }

    /**
     * Holds the row's title view; the constructor stores it as the row's tag for reuse in getView.
     */
    private class TipViewHolder {

        public TextView titleView;

        public TipViewHolder(View parent) {
            titleView = (TextView) parent.findViewById(R.id.tip_title);
            parent.setTag(this);
        }
    }

}
