/*
 * Builds a two-button prompt for MV playback with an extra unicom buy button, and decides whether
 * that button shows each time the dialog is shown. The constructor inflates the layout and labels
 * the buttons. Callers may then set listeners and call setUnicomFlags before show, which runs
 * updateUnicomButton ahead of the base show. Tapping the buy button sends a buy broadcast,
 * dismisses the dialog and records two statistics events.
 */
package com.zaltatro.android.mv.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.monthlyproxy.MonthlyProxyViewUtils;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class MvMenuDialog extends ButtonDialog
{
  /**
   * Kept from the constructor so that the buy click and the show path can reach the application
   * context for trace tasks.
   */
  private Context context;

  private TextView contentText;

  private void initView(Context context)
  {
    setContentView(R.layout.unicom_dialog_list_menu_layout);
    MonthlyProxyViewUtils.applyTitleBarStyle(findViewById(R.id.common_dialog_title_bar));
    this.context = context;
    // Relabels the inherited okButton and cancelButton. setContinueListener and setCancelListener
    // only store listeners in the inherited okListener and cancelListener fields.
    this.okButton.setText(R.string.unicom_dialog_new_mv_btn_continue_play);
    this.cancelButton.setText(R.string.unicom_dialog_new_mv_btn_cancel);

    this.contentText = ((TextView)findViewById(R.id.common_dialog_content_text));
    this.contentText.setText(R.string.unicom_dialog_new_mv_content);

    // The buy button is the layout's first additional button. Its surrounding row,
    // common_dialog_layout_additional_1, is what updateUnicomButton shows or hides.
    Button buyBtn = (Button)findViewById(R.id.common_dialog_additional_1);
    buyBtn.setText(R.string.unicom_dialog_new_mv_btn_unicom_continue_play);
    buyBtn.setOnClickListener(this.buyClickListener);
  }

  private View.OnClickListener buyClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      // Sends the buy request as a broadcast with source key 4 rather than opening a screen here.
      // The dialog is dismissed right after.
      Intent intent = new Intent("com.zaltatro.viper.action_unicom_go_to_buy");
      intent.putExtra("unicom_source_key", 4);
      BroadcastUtils.send(intent);

      MvMenuDialog.this.dismiss();
      // Counted under report code 25 with the buy-click trace id. The matching show event is
      // counted under 24 in updateUnicomButton.
      StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 25));
      BackgroundServiceUtil.trackTask(new EasyTraceTask(MvMenuDialog.this.context.getApplicationContext(), EasyTraceIds.UNICOM_MV_BUY_BUTTON_CLICK));
    }
  };

  public MvMenuDialog(Activity context)
  {
    super(context);
    // initView calls setContentView and uses the inherited button fields, so it runs after the
    // base constructor.
    initView(context);
  }

  /**
   * Takes a string resource id and replaces the default content text set in initView.
   */
  public void setContentText(int resid)
  {
    this.contentText.setText(resid);
  }

  public void setContinueListener(View.OnClickListener listener)
  {
    this.okListener = listener;
  }

  public void setCancelListener(View.OnClickListener listener)
  {
    this.cancelListener = listener;
  }

  @Override
  public void show()
  {
    // Visibility is worked out again on every show, so flags set or unicom state changed between
    // two shows take effect.
    updateUnicomButton();
    super.show();
  }

  // Shows the unicom buy button either from the flags set by the caller or from the current unicom state
  private void updateUnicomButton()
  {
    View unicom_div = findViewById(R.id.common_dialog_layout_additional_1);
    // When the caller set freeFlowOn, unicomAllowed alone decides. The values 0 and 8 are
    // View.VISIBLE and View.GONE.
    if (this.freeFlowOn)
    {
      if (this.unicomAllowed)
      {
        unicom_div.setVisibility(0);
        StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 24));
      }
      else
      {
        unicom_div.setVisibility(8);
      }
    }
    else if ((UnicomProxyHelper.isUnicomProxyOn()) || (UnicomProxyHelper.isUnicomFreeFlowCard()) || (!PeriodUtils.isUnicomSim()) || (DisplayUtils.getNetworkTypeValue(getContext()) == 2))
    {
      // Hidden if any one of these holds: the proxy is already on, the card is a free-flow card,
      // the SIM is not unicom, or the network type value is 2.
      unicom_div.setVisibility(8);
    }
    else
    {
      unicom_div.setVisibility(0);
      // This branch also posts the show trace task, which the flag-driven branch does not.
      StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 24));
      BackgroundServiceUtil.trackTask(new EasyTraceTask(this.context.getApplicationContext(), EasyTraceIds.UNICOM_MV_BUY_BUTTON_SHOW));
    }
  }

  boolean freeFlowOn = false;
  boolean unicomAllowed = false;

  /**
   * Returns this so the call can be chained before show. Both flags default to false, so without
   * this call the unicom state checks decide.
   */
  public MvMenuDialog setUnicomFlags(boolean freeFlowOn, boolean unicomAllowed)
  {
    this.freeFlowOn = freeFlowOn;
    this.unicomAllowed = unicomAllowed;
    return this;
  }
}
