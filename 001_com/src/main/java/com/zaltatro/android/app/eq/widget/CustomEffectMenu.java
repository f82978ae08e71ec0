/*
 * Runs the custom-effect flow through dialogs that are built on first use and reused: a bottom
 * menu whose modify, rename and delete entries call the CustomEffectListener, a rotate-setting
 * editor, a delete confirmation and a name input. The confirmation and the rename dialog both
 * report their positive button through onConfirm, with 1 for delete and 2 for rename. The caller
 * can then read the typed name with getNameInput and close dialogs through the dismiss methods.
 */
package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.android.app.dialog.custom.SimpleInputDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class CustomEffectMenu implements View.OnClickListener {
    private BottomDialog menuDialog;
    private CustomEffectListener listener;
    private Context context;
    private Viper3DRotateSettingDialog effectDialog;
    private MessageDialog confirmDialog;
    private SimpleInputDialog nameDialog;
    /**
     * Handed to the editor only when showEffectEditor first creates it, so
     * setRotateSettingListener must be called before the first showEffectEditor; later changes do
     * not reach the existing editor.
     */
    private Viper3DRotateSettingDialog.RotateSettingListener effectListener;
    public interface CustomEffectListener {
        void onModify();
        void onDelete();
        void onConfirm(int id);
        void onRename();
        void onRenameCancel();
    }

    public CustomEffectMenu(Context context){
        this.context = context;
    }

    //选项
    public void showOptionMenu(){
        // The title and body views are inflated and attached only on the first call; later calls
        // reopen the same dialog.
        if (null == menuDialog) {
            menuDialog = new BottomDialog(context);
            View v1 = LayoutInflater.from(context).inflate(R.layout.dialog_simple_title, null);
            View v2 = LayoutInflater.from(context).inflate(R.layout.kg_eq_custom_option_dialog_view, null);


            TextView modifyText = (TextView) v2.findViewById(R.id.eq_custom_modify);
            TextView renameText = (TextView) v2.findViewById(R.id.eq_custom_rename);
            TextView deleteText = (TextView) v2.findViewById(R.id.eq_custom_delete);
            modifyText.setOnClickListener(this);
            renameText.setOnClickListener(this);
            deleteText.setOnClickListener(this);

            ((TextView)v1).setText("自定义音效");

            menuDialog.setTitleView(v1);
            menuDialog.addBodyView(v2);
        }

        menuDialog.show();
    }

    //修改音效
    public void showEffectEditor(int v1, int v2, int v3){
        if (null == effectDialog) {
            effectDialog = new Viper3DRotateSettingDialog(context);
            effectDialog.setListener(effectListener);
        }
        // Progress values are pushed on every call, so a reused editor shows the values passed
        // now, not those from its last use.
        effectDialog.setProgress(v1, v2, v3);
        effectDialog.show();

        // Both trace events are sent on every opening of the editor, not only the first.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.EQ_CUSTOM_EDITOR_SHOW));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.EQ_CUSTOM_EFFECT_EDIT));
    }

    public void dismissEffectEditor(){
        if (null != effectDialog) {
            effectDialog.dismiss();
        }
    }

    //确认删除
    public void showDeleteConfirm(){
        if (null == confirmDialog) {
            confirmDialog = new MessageDialog(context);
            confirmDialog.setPositiveText("确定");
            confirmDialog.setNegativeText("取消");
            confirmDialog.setTitle("提示");
            confirmDialog.setMessage("确认删除该音效？");
            // Cancelling sends no callback, so the caller hears nothing when the user backs out of
            // a delete.
            confirmDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (null != listener) {
                        listener.onConfirm(1);
                    }
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
        }
        confirmDialog.show();
    }

    //重命名
    public void showRenameDialog(String defaultName){
        if (null == nameDialog) {
            nameDialog = new SimpleInputDialog(context);
            nameDialog.setPrompt("确定");
            nameDialog.setSubtitle("取消");
            nameDialog.setTitle("音效名称");
            nameDialog.getEditText().setHint("请输入音效名称");
            nameDialog.setCanceledOnTouchOutside(false);
            nameDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (null != listener) {
                        listener.onConfirm(2);
                    }
                }

                @Override
                public void onNegativeClick() {
                    if (null != listener) {
                        listener.onRenameCancel();
                    }
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
        }
        // The default name is set on every call, replacing whatever was typed the last time the
        // reused dialog was open.
        nameDialog.setInputText(defaultName);
        nameDialog.show();
    }

    /**
     * Reads the text through the input dialog's applyBlur and returns an empty string when the
     * rename dialog was never opened, so callers cannot tell an empty entry from no dialog.
     */
    public String getNameInput(){
        if (null != nameDialog) {
            return nameDialog.applyBlur();
        }

        return "";
    }

    public void dismissOptionMenu(){
        // The isShowing check makes this do nothing when the menu is closed or was never built.
        if (null != menuDialog && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    public void dismissRenameDialog(){
        if (null != nameDialog && nameDialog.isShowing()) {
            nameDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids match the three entries registered in showOptionMenu; clicks on any other view are
        // ignored.
        switch (v.getId())
        {
            case R.id.eq_custom_modify:
                if (null != listener) {
                    listener.onModify();
                }
                break;
            case R.id.eq_custom_rename:
                if (null != listener) {
                    listener.onRename();
                }
                break;
            case R.id.eq_custom_delete:
                if (null != listener) {
                    listener.onDelete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the listener for the menu, confirmation and rename callbacks. Unlike the rotate
     * listener, it takes effect at once because each callback reads the field when it fires.
     */
    public void setEffectListener(CustomEffectListener listener) {
        this.listener = listener;
    }

    public void setRotateSettingListener(Viper3DRotateSettingDialog.RotateSettingListener listener){
        effectListener = listener;
    }
}
