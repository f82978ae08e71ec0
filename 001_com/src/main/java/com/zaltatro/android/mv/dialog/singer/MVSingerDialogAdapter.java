/*
 * Feeds a list of singer rows to a recycler view. setSingers copies the items into the adapter's
 * own list, getDataCount reports its size, and each row holder binds the name, the divider and the
 * enabled colors from that list. Disabled items still get a row but are drawn with the skin's
 * disable colors.
 */
package com.zaltatro.android.mv.dialog.singer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.mv.dialog.singer.data.SingerItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MVSingerDialogAdapter extends KGRecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Created in the constructor and afterwards only cleared and refilled, so it is not null here.
     */
    private ArrayList<SingerItem> singers;

    public MVSingerDialogAdapter() {
        inflater = LayoutInflater.from(KGCommonApplication.getContext());
        singers = new ArrayList<>();
    }

    /**
     * Replaces the contents instead of keeping the caller's list, so later changes to the caller's
     * list do not reach the adapter.
     */
    public void setSingers(ArrayList<SingerItem> singerItems) {
        singers.clear();
        singers.addAll(singerItems);
    }

    /**
     * An index at or past the end gives null. bindData skips null, so the row keeps whatever it
     * showed before.
     */
    public SingerItem getSinger(int index) {
        if (singers != null && index < singers.size()){
            return singers.get(index);
        }else{
            return null;
        }
    }
    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.mv_singer_dialog_item,parent,false);
        return new SingerViewHolder(view);
    }

    /**
     * Passes the adapter itself so the holder can compare the row position with the list size.
     */
    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((SingerViewHolder)holder).bindData(getSinger(position),position,this);
    }

    @Override
    public int getDataCount() {
        if (singers != null) {
            return singers.size();
        }
        return 0;
    }

    private static class SingerViewHolder extends KGRecyclerView.ViewHolder<SingerItem>{
        TextView titleView ;
        View divider;
        ImageView arrowView;
        View rootView;

        SingerViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            divider = v.findViewById(R.id.line);
            arrowView = (ImageView) v.findViewById(R.id.arrow);
            rootView = v;
        }

        @Override
        public void bindData(SingerItem item, int position,Object obj) {
            if (item != null){
                MVSingerDialogAdapter adapter = (MVSingerDialogAdapter) obj;
                titleView.setText(item.getName());
                // Hides the divider under the last row only. With 3 singers, position 2 has no
                // divider.
                if (position == adapter.singers.size()-1){
                    divider.setVisibility(View.GONE);
                }else {
                    divider.setVisibility(View.VISIBLE);
                }
                // A disabled row gets setEnabled(false), the disable text color, and a disable
                // widget tint on the arrow, looked up with a fallback color resource.
                rootView.setEnabled(item.isEnabled());
                SkinColorType textColorType;
                textColorType = item.isEnabled()?SkinColorType.PRIMARY_TEXT:SkinColorType.PRIMARY_DISABLE_TEXT;
                titleView.setTextColor(SkinEngine.getInstance().getColorByType(textColorType));
                int widgetColor = item.isEnabled()?SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET):SkinEngine.getInstance().getColorWithFallback("skin_basic_disable_widget",R.color.skin_basic_disable_widget);
                arrowView.setColorFilter(widgetColor);
            }
        }
    }
}
