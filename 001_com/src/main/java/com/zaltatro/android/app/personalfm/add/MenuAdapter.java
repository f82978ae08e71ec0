/*
 * Recycler adapter that shows MenuItem2 titles, one inflated row per item. setItems copies the
 * given items into the adapter's own list, and getDataCount and getItem read from that list. Each
 * bind passes the adapter itself to the row holder, so the holder can compare its position with
 * the list size and hide the divider under the last row.
 */
package com.zaltatro.android.app.personalfm.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends KGRecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;


    List<MenuItem2> items;

    public MenuAdapter(Context context) {

        this.context=context;
        this.inflater= LayoutInflater.from(context);
        items=new ArrayList<>();
    }


    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent so it gets matching layout params, but it is not
        // attached, since the recycler view attaches rows itself.
        return new MenuItemHolder(inflater.inflate(R.layout.personal_fm_add_dialog_item,parent,false),context);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((MenuItemHolder)holder).bindData(getItem(position),position,this);
    }


    @Override
    public  int getDataCount(){

        return items!=null?items.size():0;
    }


    //replace the items of MenuAdapter
    public void setItems(List<MenuItem2> list){
        // Clearing and re-adding keeps the adapter's own list instance, so later changes to the
        // caller's list do not show up here.
        items.clear();
        items.addAll(list);
    }

    public MenuItem2 getItem(int pos){
        // A position at or past the end yields null, and bindData then leaves that row untouched.
        return items!=null&&pos<items.size()?items.get(pos):null;
    }

    /**
     * ViewHolder for a menu row
     */
    private static class MenuItemHolder extends KGRecyclerView.ViewHolder<MenuItem2>{


        Context context;
        View rootView;
        TextView titleView;
        ImageView arrowView;
        View dividerView;

        MenuItemHolder(View itemView,Context activityContext) {
            super(itemView);
            titleView=(TextView)itemView.findViewById(androidx.media.R.id.title);
            dividerView=itemView.findViewById(R.id.line);
            arrowView=(ImageView)itemView.findViewById(R.id.arrow);
            rootView=itemView;
            context=activityContext;
        }


        @Override
        public void bindData(MenuItem2 t, int pos, Object extraData) {

            if(t!=null){

                // onBindItemViewHolder always passes the adapter itself as extraData.
                MenuAdapter adapter=(MenuAdapter)extraData;

                // the last row has no divider
                if(pos==adapter.items.size()-1){
                    // With the one item the dialog adds, position 0 equals size 1 minus 1, so this
                    // branch runs.
                    dividerView.setVisibility(View.GONE);
                }else{
                    dividerView.setVisibility(View.VISIBLE);
                }

                //title
                titleView.setText(t.title);
            }
        }
    }




}
