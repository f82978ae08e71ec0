/*
 * Wraps an existing Dialog so that subclasses can react to showing and hiding, while the common
 * close controls are wired once at construction. The constructor stores the dialog and looks up
 * the close view, the back view and the container view by id. It attaches listeners only to the
 * views present in the dialog's layout. An optional Bundle can be attached afterwards and read
 * back by subclasses.
 */
package com.zaltatro.android.share.countersign.delegate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.viper.R;

/**
 * 对话框代理类
 */

public abstract class DialogDelegate{

    private Dialog  dialog = null;
    private Bundle  arguments = null;

    public DialogDelegate(Dialog dialog){
        this.dialog = dialog;

        // Runs after the field is set because the listeners dismiss through it; the dialog's
        // content must already be in place, or each lookup finds nothing and no listener is bound.
        bindButtons();
    }

    /**
     * 绑定关闭按钮
     */
    private void bindButtons(){
        View ivClose =  dialog.findViewById(R.id.iv_close);
        if ( ivClose != null ){
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        View ivBack =  dialog.findViewById(R.id.ff_back);
        if ( ivBack != null ){
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        View container =  dialog.findViewById(R.id.fl_dialog);
        if ( container != null ){
            // Giving the container a listener that does nothing makes it clickable, so taps on it
            // are consumed there and do not pass on to the views beneath it.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //啥事不干
                }
            });
        }
    }

    public Dialog getDialog(){
        return dialog;
    }

    public void setArguments(Bundle args){
        arguments = args;
    }

    public Bundle getArguments(){
        return arguments;
    }

    abstract public void onShow();
    abstract public void onHide();
}
