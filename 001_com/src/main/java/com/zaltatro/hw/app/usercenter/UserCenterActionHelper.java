/*
 * Turns taps in the account section of the user-center screen into dialogs, activity launches and
 * numbered messages on the handler that ViperUserCenterFragment supplies, and work happens
 * wherever that handler processes them. showAccountActionDialog builds a phone or an email option
 * dialog. The email items depend on the fragment's refreshState and on whether the user has a
 * mobile number. Item clicks run service-flag and network checks first, show the fragment's
 * progress dialog, then post a message. Each post first removes any queued message with the same
 * code, so at most one stays pending. The helper reads the fragment's refreshState and sets its
 * pendingRefresh directly, sharing that state with the fragment.
 */
package com.zaltatro.hw.app.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiczone.edit.CityPickerDialog;
import com.zaltatro.android.useraccount.dialog.BirthdayPickerDialog;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.dialog8.optionlist.SimpleListDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class UserCenterActionHelper
{
    // Handles the items of the dialog shown while the email is not verified yet.
    class VerifyItemClickListener
        implements AdapterView.OnItemClickListener
    {

        /**
         * Position i indexes the three-item list built for refreshState 1 or 3. Item 0 goes to
         * verifyEmail, item 1 re-checks through scheduleRefresh, and item 2 logs a trace event and
         * posts 3013 or 3014.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
        {
            switch(i)
            {
            case 0:
                verifyEmail();
                break;
            case 1:
                // The service flag is tested before the network, so when both fail only the
                // service-unavailable notice appears.
                if(!UserVipHelper.isServiceFlag())
                {
                    DisplayUtils.showServiceUnavailable(fragment.getContext());
                    return;
                }
                if(!DisplayUtils.isNetworkAvailable(fragment.getContext()))
                {
                    fragment.getContext().showToast("\u60A8\u7684\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u4E86, \u8BF7\u91CD\u8BD5");
                    return;
                }
                scheduleRefresh();
                break;
            case 2:
                // The trace task starts before the checks, so the click is counted even when a
                // check below stops it.
                CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(fragment.getContext(), CommonEasyTraceIds.CLICK_RESEND_VERIFY_EMAIL));
                if(!UserVipHelper.isServiceFlag())
                {
                    DisplayUtils.showServiceUnavailable(fragment.getContext());
                    return;
                }
                if(!DisplayUtils.isNetworkAvailable(fragment.getContext()))
                {
                    fragment.getContext().showToast("\u60A8\u7684\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u4E86, \u8BF7\u91CD\u8BD5");
                    return;
                }
                fragment.getContext().showProgressDialog();
                // refreshState 3 selects message 3013. Every other state, including 1, the only
                // other state that shows this list, selects 3014.
                if(fragment.refreshState == 3)
                {
                    handler.removeMessages(3013);
                    handler.sendEmptyMessage(3013);
                } else
                {
                    handler.removeMessages(3014);
                    handler.sendEmptyMessage(3014);
                }
                break;
            default:
                break;
            }
            // Only the break paths reach this. A failed check returns early and leaves the dialog
            // showing.
            if(emailDialog != null && emailDialog.isShowing())
                emailDialog.dismiss();
        }
    }


    boolean pending;
    private OptionListDialog dialog;
    private CityPickerDialog editDialog;
    private BirthdayPickerDialog accountDialog;
    private ViperUserCenterFragment fragment;
    private Handler handler;
    SimpleListDialog phoneDialog;
    SimpleListDialog emailDialog;

    /**
     * Keeps the fragment and handler for the helper's lifetime. Every method below dereferences
     * both, so neither may be null.
     */
    public UserCenterActionHelper(ViperUserCenterFragment viperusercenterfragment, Handler handler1)
    {
        pending = false;
        fragment = viperusercenterfragment;
        handler = handler1;
    }

    /**
     * Posts message 3004 at once. Removing queued copies first means repeated calls collapse into
     * one pending message.
     */
    public void sendRefresh()
    {
        handler.removeMessages(3004);
        handler.obtainMessage(3004).sendToTarget();
    }

    /**
     * Uses the same collapse pattern as sendRefresh, for message 3018.
     */
    public void sendPendingUpdate()
    {
        handler.removeMessages(3018);
        handler.obtainMessage(3018).sendToTarget();
    }

    /**
     * The info is dereferenced unconditionally, so it must be non-null. Only when getRiskLevel()
     * is 2 and flag is true does the intent carry is_low_risk plus the mobile number as
     * verify_mobile. With risk level 1, or with flag false, the page opens with no extras.
     */
    public void openModifyPassword(UserPrivateInfoResultInfo userprivateinforesultinfo, boolean flag)
    {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.CLICK_MODIFY_PASSWORD));
        Intent intent = new Intent(fragment.getContext(), ModifyPasswordActivity.class);
        if(userprivateinforesultinfo.getRiskLevel() == 2 && flag)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_low_risk", true);
            bundle.putString("verify_mobile", userprivateinforesultinfo.getMobile());
            intent.putExtras(bundle);
        }
        fragment.getContext().startActivity(intent);
    }

    /**
     * is_jump_once is always true here, and the only caller is verifyEmail when refreshState is 1
     * or 3.
     */
    private void openBindEmail()
    {
        Intent intent = new Intent(fragment.getContext(), ModifyOrSetBindEmailActivity.class);
        intent.putExtra("is_jump_once", true);
        fragment.getContext().startActivity(intent);
    }

    /**
     * type 0 builds the one-item phone dialog and type 1 the email dialog; any other type shows
     * nothing. Only the email path reads maybeInfo, and a null there counts as having no mobile.
     */
    public void showAccountActionDialog(final UserPrivateInfoResultInfo maybeInfo, final int type, final boolean isChangeBind)
    {
        if(type == 0)
        {
            String s;
            if(isChangeBind)
                s = "\u66F4\u6539\u7ED1\u5B9A";
            else
                s = KGApplication.getContext().getString(R.string.kg_userinfo_bottom_unbind_phone);
            // The dialog is kept in a field so the anonymous listener below can cancel it.
            phoneDialog = new SimpleListDialog(fragment.getContext());
            phoneDialog.setTitleResId(isChangeBind ? R.string.chang_phone_tips : R.string.unbind_phone_tips);
            phoneDialog.setTitleVisible(true);
            phoneDialog.setItems(new String[] {
                s
            });
            phoneDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
                {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(view.getContext(), EasyTraceIds.CLICK_PHONE_BIND_OPTION));
                    // The dialog closes before the network check, so it is gone even when the
                    // toast shows. This path does not test the service flag.
                    if(phoneDialog.isShowing())
                        phoneDialog.cancel();
                    if(!DisplayUtils.isNetworkAvailable(fragment.getContext()))
                    {
                        fragment.getContext().showToast("\u60A8\u7684\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u4E86, \u8BF7\u91CD\u8BD5");
                        return;
                    }
                    fragment.getContext().showProgressDialog();
                    handler.removeMessages(3011);
                    int j;
                    if(isChangeBind)
                        j = RegBaseFragment.TYPE_THIRD;
                    else
                        j = RegBaseFragment.TYPE_FIRST;
                    // The bind type travels as the message's obj. isChangeBind selects
                    // TYPE_THIRD (change the bound mobile), otherwise TYPE_FIRST.
                    handler.obtainMessage(3011, Integer.valueOf(j)).sendToTarget();
                }
            });
            phoneDialog.show();
        } else
        if(type == 1)
        {
            emailDialog = new SimpleListDialog(fragment.getContext());
            final boolean canUnbindEmail;
            String as[];
            // States 1 and 3 both get the three-item list. Any other state, such as 0 or 2, gets
            // the change/unbind list.
            if(fragment.refreshState == 1 || fragment.refreshState == 3)
            {
                emailDialog.setTitleText("\u8BE5\u90AE\u7BB1\u672A\u9A8C\u8BC1\uFF0C\u8BF7\u767B\u5F55\u90AE\u7BB1\u67E5\u6536\u9A8C\u8BC1\u90AE\u4EF6");
                emailDialog.setTitleVisible(true);
                emailDialog.setItems(new String[] {
                    "\u66F4\u6539\u90AE\u7BB1", "\u5237\u65B0\u9A8C\u8BC1\u72B6\u6001", "\u91CD\u65B0\u53D1\u9001\u9A8C\u8BC1\u90AE\u4EF6"
                });
                emailDialog.setOnItemClickListener(new VerifyItemClickListener());
            } else
            {
                emailDialog.setTitleVisible(false);
                // Unbind is offered only when a non-empty mobile number is present, and null info
                // counts as none.
                if(maybeInfo != null && !TextUtils.isEmpty(maybeInfo.getMobile()))
                    canUnbindEmail = true;
                else
                    canUnbindEmail = false;
                as = new String[] {
                    "\u66F4\u6539\u90AE\u7BB1"
                };
                // With a mobile number the list is [unbind, change]; without one it is just
                // [change]. Index 0 therefore means different actions in the two cases.
                if(canUnbindEmail)
                    as = (new String[] {
                        "\u89E3\u7ED1\u90AE\u7BB1", "\u66F4\u6539\u90AE\u7BB1"
                    });
                emailDialog.setItems(as);
                emailDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterview, View view, int j, long l)
                    {
                        // Index 0 with unbind offered posts 3011 carrying TYPE_SECOND. Every other
                        // click goes to verifyEmail. Example: with no mobile, tapping 0 finds
                        // canUnbindEmail false, so verifyEmail runs.
                        if(j == 0 && canUnbindEmail)
                        {
                            // A failed check returns before the dismiss below, so the dialog stays
                            // open.
                            if(!checkNetworkAndLogin())
                                return;
                            fragment.getContext().showProgressDialog();
                            handler.removeMessages(3011);
                            handler.obtainMessage(3011, Integer.valueOf(RegBaseFragment.TYPE_SECOND)).sendToTarget();
                        } else
                        {
                            verifyEmail();
                        }
                        emailDialog.dismiss();
                    }
                });
            }
            emailDialog.show();
        }
    }

    /**
     * Returns true only when the network is available and the service flag is set. The network is
     * tested first, and its toast uses the no_network resource rather than a literal text.
     */
    private boolean checkNetworkAndLogin()
    {
        boolean flag;
        if(!DisplayUtils.isNetworkAvailable(fragment.getContext()))
        {
            fragment.getContext().showToast(R.string.no_network);
            flag = false;
        } else
        if(!UserVipHelper.isServiceFlag())
        {
            DisplayUtils.showServiceUnavailable(fragment.getContext());
            flag = false;
        } else
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Checks the service flag, then the network. Once both pass, refreshState 2 posts 3012 behind
     * a progress dialog, states 1 and 3 open the bind-email activity, and any other state does
     * nothing.
     */
    private void verifyEmail()
    {
        if(!UserVipHelper.isServiceFlag())
            DisplayUtils.showServiceUnavailable(fragment.getContext());
        else
        if(!DisplayUtils.isNetworkAvailable(fragment.getContext()))
            fragment.getContext().showToast("\u60A8\u7684\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u4E86, \u8BF7\u91CD\u8BD5");
        else
        if(fragment.refreshState == 2)
        {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.CHANGE_EMAIL_REQUEST));
            fragment.getContext().showProgressDialog();
            handler.removeMessages(3012);
            handler.sendEmptyMessage(3012);
        } else
        if(fragment.refreshState == 3 || fragment.refreshState == 1)
        {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.CHANGE_EMAIL_OPEN_PAGE));
            openBindEmail();
        }
    }

    /**
     * Unlike sendRefresh, this shows progress and sets the fragment's pendingRefresh before
     * posting 3004 after 100 ms. A second call within that window replaces the queued message and
     * restarts the delay.
     */
    private void scheduleRefresh()
    {
        fragment.getContext().showProgressDialog();
        fragment.pendingRefresh = true;
        handler.removeMessages(3004);
        handler.sendEmptyMessageDelayed(3004, 100L);
    }

    /**
     * Each field is set to null after dismiss, so a second call is a no-op.
     */
    public void dismissDialogs()
    {
        if(dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
        if(editDialog != null)
        {
            editDialog.dismiss();
            editDialog = null;
        }
        if(accountDialog != null)
        {
            accountDialog.dismiss();
            accountDialog = null;
        }
    }
}
