/*
 * Confirmation dialog for deleting one list item, built on CommonDialog with fixed ok and cancel
 * labels. Construction only stores the type, the handler and the list position. setData must be
 * called afterwards: it stores the item and builds the content, and the click listener reads both.
 * Ok sends a message with the position and the item to the handler; cancel sends nothing. Both
 * buttons record an OperationEvent chosen by carrier type before dismissing.
 */
package com.zaltatro.ringtone.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.moduleringtone.R;
import com.zaltatro.ringtone.statistics.OperationEvent;
import com.zaltatro.ringtone.util.CarrierUtils;

public class DeleteConfirmDialog extends CommonDialog {
  private String type;
  private TextView titleText;
  private TextView contentText;
  private Handler handler;
  protected Context context2;
  /**
   * Handles both buttons, telling them apart by view id.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        int viewId = v.getId();
        Message message;
        if(viewId == R.id.ringtone_common_dialog_btn_ok) {
            // The handler receives what 259, the list position in arg1 and the item from setData
            // in obj; the message is sent before the dialog closes.
            message = handler.obtainMessage();
            message.what = 259;
            message.arg1 = position;
            message.obj = data;
            handler.sendMessage(message);
            // The carrier type picks the event's last argument: unc gives 2, cmm gives 1, ctm
            // gives 3, and any other type records nothing. Ok uses event 36, cancel uses 37.
            if (CarrierUtils.getCarrierType(context2).equals("unc")) {
                BackgroundServiceUtil.trackTask(new OperationEvent(context2, 36, 2));
                if (DebugLog.isDebug) {
                  DebugLog.log("dev_colorringtone", "我的页面-删除-点击确定");
                }
            } else if (CarrierUtils.getCarrierType(context2).equals("cmm")) {
                BackgroundServiceUtil.trackTask(new OperationEvent(context2, 36, 1));
                if (DebugLog.isDebug) {
                  DebugLog.log("dev_colorringtone", "我的页面-删除-点击确定");
                }
            } else if (CarrierUtils.getCarrierType(context2).equals("ctm")) {
                BackgroundServiceUtil.trackTask(new OperationEvent(context2, 36, 3));
                if (DebugLog.isDebug) {
                  DebugLog.log("dev_colorringtone", "我的页面-删除-点击确定");
                }
            }
            dismiss();
        } else if(viewId == R.id.ringtone_common_dialog_btn_cancel) {
            // Cancel records event 37 with the same carrier mapping and sends no message.
            if (CarrierUtils.getCarrierType(context2).equals("unc")) {
                BackgroundServiceUtil.trackTask(new OperationEvent(context2, 37, 2));
                if (DebugLog.isDebug) {
                  DebugLog.log("dev_colorringtone", "我的页面-删除-点击取消");
                }
            } else if (CarrierUtils.getCarrierType(context2).equals("cmm")) {
                BackgroundServiceUtil.trackTask(new OperationEvent(context2, 37, 1));
                if (DebugLog.isDebug) {
                  DebugLog.log("dev_colorringtone", "我的页面-删除-点击取消");
                }
            } else if (CarrierUtils.getCarrierType(context2).equals("ctm")) {
                BackgroundServiceUtil.trackTask(new OperationEvent(context2, 37, 3));
                if (DebugLog.isDebug)
                    DebugLog.log("dev_colorringtone", "我的页面-删除-点击取消");
            }

            dismiss();
        }
    }
  };
  private int position;

    /**
     * The handler must be non-null, because the ok click uses it without a check.
     */
    public DeleteConfirmDialog(Context context, String type, Handler handler,int position) {
        super(context, R.style.dialogStyle);
        this.type = type;
        this.handler = handler;
        this.position = position;
        context2 = context;
    }

  private Object data;

  /**
   * The button listeners and labels are only attached through this call, so it must run before the
   * dialog is shown.
   */
  public void setData(Object data) {
    this.data = data;
    initContent();
  }

  public void initContent() {
    // setContentView triggers onContentChanged, which finds the buttons; the setters after it rely
    // on that.
    setContentView(R.layout.ring_color_ringtone_upgrade_dialog);
    setOkClickListener(clickListener);
    setCancelClickListener(clickListener);
    setOkText("确定");
    setCancelText("取消");
    setCanceledOnTouchOutside(false);

    contentText = (TextView) findViewById(R.id.mess);
    titleText = (TextView) findViewById(R.id.title_tx);

    if (CarrierUtils.getCarrierType(context2).equals("cmm")
      || CarrierUtils.getCarrierType(context2).equals("unc"))
    {
    }

    // Only type_color_ringtone gets a title, and then data must be a Ringtone or the cast throws;
    // other types show an empty title.
    String title = type.equals("type_color_ringtone") ?
      "确定删除：\"" + ((Ringtone) data).getName() + "\" 吗？": "";
    titleText.setText(title);
    contentText.setText("" + "(彩铃删除后将不能使用)");
  }
}
