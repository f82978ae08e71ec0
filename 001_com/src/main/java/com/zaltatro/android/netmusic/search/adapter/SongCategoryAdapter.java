/*
 * Lists song-category tabs by their TabInfo names and marks one as selected, with an icon and the
 * skin's headline colour; the other rows use the primary text colour. The data comes from
 * AbstractKGAdapter's getItem and getCount. setSelectedPosition only changes which row is marked
 * on the next bind, and the last row hides its divider.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.channel.TabInfo;
import com.zaltatro.viper.R;

public class SongCategoryAdapter extends AbstractKGAdapter<TabInfo> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Defaults to 0, so the first row looks selected until this is set; changing it does not
     * refresh the list by itself.
     */
    private int selectedPosition;
    
    public SongCategoryAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;

        // A convertView whose tag is not a ViewHolder2 is dropped, and a new row is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder2) {
            holder = (ViewHolder2) convertView.getTag();
        } else {
            holder = null;
        }
        if (holder == null) {
            // Inflated without a parent, so the root layout parameters of the item layout are not
            // applied.
            convertView = inflater.inflate(R.layout.song_category_item, null);
            holder = new ViewHolder2(convertView);
        }
        TabInfo item = getItem(position);
        
        // Both branches set the icon and the colour, because rows are recycled between selected
        // and unselected positions.
        if(position == this.selectedPosition){
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        }else{
            holder.selectedIcon.setVisibility(View.GONE);
            holder.textView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        }

        holder.textView.setText(item.name);
        
        // The divider is set both ways for the same recycling reason.
        if(position==getCount()-1){
           holder.divider.setVisibility(View.GONE);
        }else{
           holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Its constructor stores itself as the row's tag, which the instanceof check above depends on.
     */
    private class ViewHolder2 {
        public TextView textView;
        public ImageView selectedIcon;
        public View divider;

        public ViewHolder2(View v) {
            textView = (TextView) v.findViewById(R.id.song_search_category_text);
            selectedIcon = (ImageView) v.findViewById(R.id.song_search_selected);
            divider = (View) v.findViewById(R.id.song_search_divider);
            v.setTag(this);
        }
    }
}
