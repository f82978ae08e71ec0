/*
 * Shows a report-reason picker in a bottom dialog. The constructor inflates a title view and a
 * view with three option rows, labels them according to the given type, and adds a negative
 * button. A click on any option row reaches onClick, which passes that row's index to the listener
 * and closes the dialog. The listener is read at click time, so setListener may be called before
 * or after show.
 */
package com.zaltatro.android.musiczone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.viper.R;

public class ReportDialog implements View.OnClickListener {

    private BottomDialog dialog;
    private Context context;
    /**
     * Chooses the labels of the first two options: 1 selects one pair of strings, and any other
     * value selects the other pair.
     */
    private int reportType;
    private OnReportListener listener;
    
    public ReportDialog(Context context, int type) {
        this.context = context;
        reportType = type;

        dialog = new BottomDialog(this.context);
        dialog.addBodyViews(createTitleView());
        dialog.addBodyView(createReportView());
        dialog.setNegativeText("取消");
    }
    
    private View createTitleView() {
        View view = null;
        
        view = LayoutInflater.from(context).inflate(R.layout.comm_share_bottom_title, null);
        TextView textView = (TextView) view.findViewById(R.id.common_share_bottom_tv_title);
        textView.setText(R.string.lbs_report);
        
        return view;
    }

    private View createReportView() {
        View view = null;
        
        view = LayoutInflater.from(context).inflate(R.layout.report_type_dlg, null);
        
        // Only the first two labels depend on reportType; the third label is the same for every
        // type.
        int resArray[] = new int[3];
        TextView textView1 = (TextView) view.findViewById(R.id.item_report1);
        textView1.setOnClickListener(this);
        TextView textView2 = (TextView) view.findViewById(R.id.item_report2);
        textView2.setOnClickListener(this);
        TextView textView3 = (TextView) view.findViewById(R.id.item_report3);
        textView3.setOnClickListener(this);
        
        if (1 == reportType) {
            resArray[0] = R.string.lbs_report1;
            resArray[1] = R.string.lbs_report2;
        } else {
            resArray[0] = R.string.lbs_list_report1;
            resArray[1] = R.string.lbs_list_report2;
        }
        resArray[2] = R.string.lbs_report3;
        
        textView1.setText(resArray[0]);
        textView2.setText(resArray[1]);
        textView3.setText(resArray[2]);
        
        return view;
    }
    
    public void show() {
        dialog.show();
    }
    
    public void setListener(OnReportListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onClick(View v) {
        // Without a listener a click is ignored and the dialog stays open, because dismiss is only
        // reached after the listener has been called.
        if (null == listener) return;
        int id = v.getId();
        // The index is fixed by row position, not by label: the first row reports 0 whatever text
        // reportType gave it.
        if (id == R.id.item_report1) {
            listener.onReport(0);
            dialog.dismiss();
        } else if (id == R.id.item_report2) {
            listener.onReport(1);
            dialog.dismiss();
        } else if (id == R.id.item_report3) {
            listener.onReport(2);
            dialog.dismiss();
        }
    }
    
    public interface OnReportListener {
        
        public void onReport(int type);
        
    }

}
