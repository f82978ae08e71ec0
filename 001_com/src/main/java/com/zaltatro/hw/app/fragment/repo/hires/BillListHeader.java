/*
 * Inflates the bill list header layout and exposes its title text view.
 */
package com.zaltatro.hw.app.fragment.repo.hires;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.viper.R;

public class BillListHeader {
    public TextView titleView;
    private View view;

    public BillListHeader(LayoutInflater inflater){
        view = inflater.inflate(R.layout.viper_hires_bill_list_header,null);
        titleView = (TextView) view.findViewById(R.id.rec_title);
        // Stores this object as the view's tag, so code that holds the view can get the header
        // back.
        view.setTag(this);
    }

    public View getView(){
        return view;
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

}
