/*
 * Shows VIP notice dialogs whose text, buttons and actions depend on the current user's VIP level
 * from UserVipHelper and on LoginManager.canReceiveVipService. When the service can be received,
 * both methods send the receive_vip_service broadcast and return without showing a dialog. Levels
 * 65530 and 0 get a path to the login screen, and other levels get a plain acknowledgement.
 */
package com.zaltatro.android.useraccount.dialog;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.common.utils.DownloadQualityManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class VipDialogHelper {

  public static void showVipDialog(final Activity activity, String remark) {
    String vipmessage = activity.getString(R.string.messagedialog_vipmessage1);
    String vipwelfare = activity.getString(R.string.dialog_ok);
    // Only a null or empty remark picks a default message from the level, so a caller-supplied
    // remark skips the receive-service check and always leads to a dialog.
    if (remark == null || "".equals(remark)) {
      if (UserVipHelper.getVipLevel() == 65530) {
        remark = activity.getString(R.string.messagedialog_vipmessage4);
        vipwelfare = activity.getString(R.string.common_dialog_login);
      } else if (LoginManager.canReceiveVipService()) {
        Intent intent = new Intent("com.zaltatro.android.action.receive_vip_service");
        com.zaltatro.common.broadcast.BroadcastUtils.send(intent);
        return;
      } else if (UserVipHelper.getVipLevel() == 0) {
        remark = activity.getString(R.string.messagedialog_vipmessage2);
        vipwelfare = activity.getString(R.string.dialog_ok);
      } else if (UserVipHelper.getVipLevel() == 3
          || UserVipHelper.getVipLevel() == 4) {
        remark = activity.getString(R.string.messagedialog_vipmessage3);
        vipwelfare = activity.getString(R.string.dialog_ok);
      } else {
        remark = vipmessage;
      }
    }

    // The dialog attaches to the parent activity when this activity is embedded in another, and
    // otherwise to the activity itself.
    CommonDialog dialog = new CommonDialog(activity.getParent() == null ? activity : activity.getParent());
    dialog.showTitle(activity.getString(R.string.common_alert_title));
    dialog.setContentText(remark);
    dialog.setOkButtonVisibility(android.view.View.GONE);
    dialog.setCancelButtonLabel(activity.getString(R.string.commond_cancle));
    // For level 65530 or 0, the OK button is shown as a login button and a VIP_LOGIN_PROMPT trace
    // task is recorded; any other level leaves only the cancel button, relabelled as OK.
    if (UserVipHelper.getVipLevel() == 65530
        || UserVipHelper.getVipLevel() == 0) {
      String vipbuy = activity.getString(R.string.common_dialog_login);
      dialog.setOkButtonVisibility(android.view.View.VISIBLE);
      dialog.setOkButtonLabel(vipbuy);
      dialog.setOkListener(v -> {
        KGSystemUtil.startLoginFragment(activity, false, false);
      });
      BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.VIP_LOGIN_PROMPT));
      dialog.show();
    } else {
      dialog.setCancelButtonLabel(activity.getString(R.string.dialog_ok));
      dialog.show();
    }
  }

  public static void showVipDownloadDialog(final Activity activity, String remark, final DownloadQualityManager.DoneListener done) {
    String vipwelfare = activity.getString(R.string.dialog_ok);
    // Picks the cancel button label: login for 65530, cancel for 0, 3 and 4, and OK for any other
    // level; the receive-service check runs for every level except 65530.
    if (UserVipHelper.getVipLevel() == 65530) {
      vipwelfare = activity.getString(R.string.common_dialog_login);
    } else if (LoginManager.canReceiveVipService()) {
      Intent intent = new Intent("com.zaltatro.android.action.receive_vip_service");
      com.zaltatro.common.broadcast.BroadcastUtils.send(intent);
      return;
    } else if (UserVipHelper.getVipLevel() == 0) {
      vipwelfare = activity.getString(R.string.commond_cancle);
    } else if (UserVipHelper.getVipLevel() == 3
        || UserVipHelper.getVipLevel() == 4) {
      vipwelfare = activity.getString(R.string.commond_cancle);
    }
    CommonDialog dialog = new CommonDialog(activity.getParent() == null ? activity : activity.getParent());
    dialog.showTitle(activity.getString(R.string.common_alert_title));
    dialog.setContentText(remark);
    dialog.setCancelButtonLabel(vipwelfare);
    dialog.setOkButtonVisibility(android.view.View.VISIBLE);
    dialog.setOkButtonLabel(activity.getString(R.string.dialog_download_other));
    // The OK button, labelled to download another way, hands control back to the caller through
    // done.onDone().
    dialog.setOkListener(v -> {
      done.onDone();
    });

    // For levels 65530 and 0, the cancel button opens the login screen instead of only closing.
    if (UserVipHelper.getVipLevel() == 65530 || UserVipHelper.getVipLevel() == 0) {
      dialog.setCancelListener(v -> {
        KGSystemUtil.startLoginFragment(activity, false, false);
      });
    }
    dialog.show();
  }
}
