/*
 * Bottom dialog for picking a music source. Each of the two source rows reports a mode through
 * OnSourceSelectListener: 0 for the local row and 1 for the other row. The close view dismisses
 * the dialog.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.viper.R;

public class SourceSelectDialog extends BottomDialog implements View.OnClickListener {
    private View localLayout;
    private View baiduLayout;
    private View closeView;

    public SourceSelectDialog(Context context) {
        super(context);
        setTitleVisible(false);
        hideNegativeButton();
        addBodyViews(new View[]{getLayoutInflater().inflate(R.layout.kg_music_cloud_source_select_dialog, null)});
        initViews();
    }

    private void initViews() {
        localLayout=findViewById(R.id.local_music_layout);
        localLayout.setOnClickListener(this);
        baiduLayout=findViewById(R.id.baidu_disk_music_layout);
        baiduLayout.setOnClickListener(this);
        closeView=findViewById(R.id.close_view);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Picking a source leaves the dialog open, so closing it is up to the listener. With no
        // listener set, taps on the source rows do nothing.
        if(id==R.id.local_music_layout){
            if(listener!=null){
                listener.onSelect(0);
            }
        }else if(id==R.id.baidu_disk_music_layout){
            if(listener!=null){
                listener.onSelect(1);
            }
        }else if(id==R.id.close_view){
            dismiss();
        }
    }

    public interface OnSourceSelectListener {
        void onSelect(int mode);
    }

    private OnSourceSelectListener listener;

    /**
     * The listener may be set at any time after construction; source taps made before then are
     * ignored.
     */
    public void setListener(OnSourceSelectListener listener) {
        this.listener = listener;
    }
}
