package com.zaltatro.android.mv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.viper.R;

/**
 * The rows of the related-MV popup: each MV's name and singer, the highlighted one (the MV
 * playing) in the highlight colour.
 */
public class MvRelatedListPopAdapter extends AbstractKGAdapter<MV> {

    private final Context context;
    private int highlightPosition = -1;

    public MvRelatedListPopAdapter(Context context) {
        super();
        this.context = context;
    }

    public int getHighlightPosition() {
        return highlightPosition;
    }

    public void setHighlightPosition(int position) {
        this.highlightPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.kg_mv_related_list_pop_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.mv_item_text_title);
            holder.singer = (TextView) convertView.findViewById(R.id.mv_item_text_small);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MV mv = getItem(position);
        holder.title.setText(mv.getFileName());
        holder.singer.setText(mv.getSingerName());
        SkinEngine skin = SkinEngine.getInstance();
        holder.title.setTextColor(skin.getColorByType(position == highlightPosition
                ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
        holder.singer.setTextColor(skin.getColorByType(SkinColorType.SECONDARY_TEXT));
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView singer;
    }
}
