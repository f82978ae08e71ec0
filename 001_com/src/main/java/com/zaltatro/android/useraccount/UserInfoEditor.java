/*
 * Opens the dialogs and activities for editing a user's profile and account bindings on a
 * ModifyInfoActivityBase. Each choice becomes a handler message code that the activity's Handler
 * acts on. Picker dialogs send their value as msg.obj: gender goes out as 3001, tags as 3002 and
 * birthday as 3006. Most senders first remove pending messages with the same code, so only the
 * newest one waits. Text, job and interest-tag edits start activities for results with request
 * codes 4002, 4003 and 4004. Phone and email choices read the activity's mPhoneBindStatus and
 * mEmailBindStatus and check network and service availability. They then show a progress dialog
 * and send a code from 3011 to 3014.
 */
package com.zaltatro.android.useraccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiczone.util.TagParser;
import com.zaltatro.android.musiczone.edit.CityPickerBuilder;
import com.zaltatro.android.musiczone.edit.CityPickerDialog;
import com.zaltatro.android.musiczone.edit.UserInfoInterestTagsEditActivity;
import com.zaltatro.android.musiczone.edit.UserSignatureEditActivity;
import com.zaltatro.android.useraccount.dialog.BirthdayPickerDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.dialog8.optionlist.SimpleListDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.userinfo.SetPasswordActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class UserInfoEditor {
    SimpleListDialog phoneDialog;
    SimpleListDialog emailDialog;
    private OptionListDialog genderDialog;
    /**
     * Typed as the city picker from CityPickerBuilder; showTagsDialog uses it to pick tags.
     */
    private CityPickerDialog tagsDialog;
    /**
     * Holds the birthday picker opened by showNickNameDialog; while it is showing, a second call
     * does not open another one.
     */
    private BirthdayPickerDialog nickNameDialog;
    ModifyInfoActivityBase activity;
    Handler handler;
    /**
     * Recomputed by refreshLowRiskFlag on each phone item click: true when the stored
     * third-platform value is nonzero, false when it is 0.
     */
    boolean lowRiskEnabled = false;


    public UserInfoEditor(ModifyInfoActivityBase activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

    }

    public void notifyInfoRefresh() {
        // Removing any queued 3004 before sending leaves only one pending refresh, so a burst of
        // calls collapses into a single refresh.
        handler.removeMessages(3004);
        handler.obtainMessage(3004).sendToTarget();
    }

    public void notifyInfoReset() {
        // Same collapsing as the refresh above, but for the reset code 3018.
        handler.removeMessages(3018);
        handler.obtainMessage(3018).sendToTarget();
    }

    /** Posts the picked job (3016); the handler sends it as the occupation. */
    public void sendSignature(String data) {
        Message msg = Message.obtain();
        msg.obj = data;
        msg.what = 3016;
        // Only the newest value stays queued; an earlier 3016 that has not been handled yet is
        // discarded along with its data.
        handler.removeMessages(3016);
        handler.sendMessage(msg);
    }

    public void showNickNameDialog(UserPrivateInfoResultInfo info) {
        //避免重复弹出
        if (nickNameDialog != null && nickNameDialog.isShowing()) {
            return;
        }
        // A new picker is built on each open, seeded from info's getBirthday and getBirthDate
        // values.
        nickNameDialog = new BirthdayPickerDialog(activity);
        nickNameDialog.addOption(new DialogOption("确定"));
        nickNameDialog.setBirthday(info.getBirthday());
        nickNameDialog.showAgeAndConstellation(info.getBirthDate());
        nickNameDialog.setDate(info.getBirthDate());
        nickNameDialog.setDialogListener(new DialogListener() {

            @Override
            public void onOptionClick(DialogOption option) {

                // releaseBlur returns the picked date string and is read before dismiss. It is
                // sent as 3006 without removing earlier 3006 messages, so each confirm is
                // delivered.
                String date = nickNameDialog.releaseBlur();
                nickNameDialog.dismiss();

                Message msg = Message.obtain();
                msg.what = 3006;
                msg.obj = date;
                handler.sendMessage(msg);

            }

            @Override
            public void onNegativeClick() {

            }


        });
        nickNameDialog.show();
    }

    public void showGenderDialog(UserPrivateInfoResultInfo info) {
        // A null info opens nothing, because the preselected value comes from info.getGender().
        if (info == null) {
            return;
        }
        genderDialog = new OptionListDialog(activity, new CharSequence[]{"女", "男", "保密"},
                new CharSequence[]{"0", "1", "2"}, info.getGender());
        genderDialog.setTitleText("性别");

        genderDialog.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                genderDialog.setSelectedIndex(position);
                // The clicked row index is the value itself, since the labels are listed in value
                // order 0, 1, 2; for example, tapping the second row sends "1".
                String gender = String.valueOf(position);
                Message msg = new Message();
                msg.what = 3001;
                msg.obj = gender;
                handler.removeMessages(3001);
                handler.sendMessage(msg);
                genderDialog.dismiss();
            }
        });
        genderDialog.show();
    }

    public void showTagsDialog(UserPrivateInfoResultInfo info) {
        // Builds a new picker on every call and replaces the field.
        tagsDialog = new CityPickerBuilder().createPicker(activity);
        tagsDialog.addOption(new DialogOption("确定"));
        tagsDialog.setDialogListener(new DialogListener() {

            @Override
            public void onOptionClick(DialogOption option) {
                // The confirmed selection array goes out as msg.obj of 3002, and any queued 3002
                // is removed first.
                String tags[] = tagsDialog.releaseBlur();
                Message msg = new Message();
                msg.what = 3002;
                msg.obj = tags;
                handler.removeMessages(3002);
                handler.sendMessage(msg);
            }

            @Override
            public void onNegativeClick() {

            }

        });
        tagsDialog.show();
    }

    /**
     * @param info
     * @param clickType 决定编辑哪一项文本资料
     */
    public void openSignatureEdit(UserPrivateInfoResultInfo info, int clickType, int fromType) {
        // Without info there is no uid or text to pass to the edit screen.
        if (info == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("clickType", clickType);
        args.putString("uid", info.getUserId());
        args.putInt("fromType", fromType);
        // clickType chooses the prefilled text: 0 is the signature, 1 the introduction, 2 the
        // description and 3 the short introduction. Any other value adds no "data" extra.
        if (clickType == 0) {
            args.putString("data", info.getSignature());
        }
        if (clickType == 2) {
            args.putString("data", info.getDescription());
        }
        if (clickType == 1) {
            args.putString("data", info.getIntroduction());
        }
        if (clickType == 3) {
            args.putString("data", info.getShortIntroduction());
        }
        Intent intent = new Intent(activity, UserSignatureEditActivity.class);
        intent.putExtras(args);
        // The result of the text edit comes back under request code 4002, separate from the job
        // edit (4003) and the tags edit (4004).
        activity.startActivityForResult(intent, 4002);
    }

    private void refreshLowRiskFlag() {
        // Any nonzero third-platform value counts: 0 gives false, and 1 or any other value gives
        // true.
        if (CommonSettingPrefs.getInstance().getUserThirdPlatform() != 0) {
            lowRiskEnabled = true;
        } else {
            lowRiskEnabled = false;
        }
    }

    /**
     * info must not be null. The low-risk extras and the bound mobile are passed only when the
     * phone bind status is 2 (the screen's status for info, set in refreshPhoneInfo) and lowRisk
     * is true.
     */
    public void openModifyPassword(UserPrivateInfoResultInfo info,boolean lowRisk) {
        // The click trace is recorded before the intent is built, whatever the bind status is.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.MODIFY_PASSWORD_CLICK));
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        if (activity.mPhoneBindStatus == 2 && lowRisk) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_low_risk", true);
            bundle.putString("verify_mobile", info.getMobile());
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public void onEmailItemClick(UserPrivateInfoResultInfo info) {
        // Status 0 goes straight to the email bind screen after a trace; any other status opens
        // the email options dialog (tag 1).
        if (activity.mEmailBindStatus == 0) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.BIND_EMAIL_CLICK));
            openEmailBind();
        } else {
            showBindDialog(info,1);
        }

    }

    public void onPhoneItemClick(UserPrivateInfoResultInfo info,boolean isOpenBindVipIntro) {
        // Brings lowRiskEnabled up to date with the current settings before the click is handled.
        refreshLowRiskFlag();
        if (activity.mPhoneBindStatus == 0) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.BIND_PHONE_CLICK));
            Intent intent_bind_phone = new Intent(activity,
                    SetOrBindPhoneActivity.class);
            // is_jump_once is also set by openEmailBind; show_bind_mobile_intro carries the
            // caller's flag through to the bind screen.
            intent_bind_phone.putExtra("is_jump_once", true);
            intent_bind_phone.putExtra("show_bind_mobile_intro",isOpenBindVipIntro);
            activity.startActivity(intent_bind_phone);
        } else {
            // Any nonzero phone status opens the unbind dialog (tag 0).
            showBindDialog(info, 0);
        }
    }

    private void openEmailBind() {
        Intent intent_email = new Intent(activity,
                ModifyOrSetBindEmailActivity.class);
        intent_email.putExtra("is_jump_once", true);
        activity.startActivity(intent_email);
    }

    public void openSetPassword(String thirdKey) {
        Intent setPwd = new Intent(activity, SetPasswordActivity.class);
        // thirdKey becomes the extra's name with the value true, so the caller chooses which
        // boolean extra is set.
        setPwd.putExtra(thirdKey, true);
        activity.startActivity(setPwd);
    }

    // tag 0: 手机解绑，tag 1: 邮箱操作
    private void showBindDialog(UserPrivateInfoResultInfo info, int tag) {

        // Tag 0 builds the phone menu and tag 1 the email menu; any other tag shows nothing.
        if (tag == 0) {
            phoneDialog = new SimpleListDialog(activity);
            phoneDialog.setTitleVisible(false);
            String[] items = new String[]{KGApplication.getContext().getString(R.string.kg_userinfo_bottom_unbind_phone)};
            phoneDialog.setItems(items);
            phoneDialog.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask
                            (view.getContext(), EasyTraceIds.UNBIND_PHONE_CLICK));
                    // The menu is closed before the network check, so when there is no network the
                    // user sees only the toast.
                    if (phoneDialog.isShowing()) {
                        phoneDialog.cancel();
                    }


                    if (!DisplayUtils.isNetworkAvailable(activity)) {
                        activity.showToast("您的网络连接不了, 请重试");
                        return;
                    }

                    activity.showProgressDialog();
                    handler.removeMessages(3011);
                    // Phone unbind sends 3011 with no obj, while email unbind sends 3011 with
                    // RegBaseFragment.TYPE_SECOND; the obj is what tells the two requests apart.
                    handler.sendEmptyMessage(3011);

                }

            });
            phoneDialog.show();
        } else if (tag == 1) {
            emailDialog = new SimpleListDialog(activity);
            // Statuses 1 and 3 get the three-item menu handled by BindDialogListener; any other
            // status gets the shorter menu built below.
            if (activity.mEmailBindStatus == 1 || activity.mEmailBindStatus == 3) {
                emailDialog.setTitleText("该邮箱未验证，请登录邮箱查收验证邮件");
                emailDialog.setTitleVisible(true);
                String[] items = new String[]{"更改邮箱", "刷新验证状态", "重新发送验证邮件"};
                emailDialog.setItems(items);
                emailDialog.setOnItemClickListener(new BindDialogListener());
            } else {
                emailDialog.setTitleVisible(false);
                String[] itemss;

                boolean hasEmail = false;
                // hasEmail is decided from info's mobile field: a non-null info with a non-empty
                // mobile adds the unbind item ahead of the change item.
                if (info != null && !TextUtils.isEmpty(info.getMobile())) {
                    hasEmail = true;
                }

                if (hasEmail) {
                    itemss = new String[]{"解绑邮箱", "更改邮箱"};
                } else {
                    itemss = new String[]{"更改邮箱"};
                }
                emailDialog.setItems(itemss);
                // A final copy so the anonymous listener below can read it.
                final boolean emailBound = hasEmail;
                emailDialog.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // With emailBound false, the only item sits at position 0 and falls
                        // through into case 1, calling resendEmailVerify. With it true, position 0
                        // unbinds and position 1 calls resendEmailVerify.
                        switch (position) {
                            case 0:
                                if (emailBound) {
                                    // A failed check returns before dismiss, so the menu stays
                                    // open after its toast or notice.
                                    if (!isNetworkReady())
                                        return;

                                    activity.showProgressDialog();
                                    handler.removeMessages(3011);
                                    // Carries TYPE_SECOND as the obj so the handler treats this
                                    // 3011 as the email unbind.
                                    handler.obtainMessage(3011,
                                            Integer.valueOf(RegBaseFragment.TYPE_SECOND)).sendToTarget();
                                    break;
                                }
                            case 1:
                                resendEmailVerify();
                                break;
                            default:
                        }
                        emailDialog.dismiss();
                    }
                });
            }
            emailDialog.show();
        }

    }

    private boolean isNetworkReady() {

        // Checks the network first and the service flag second; resendEmailVerify and
        // BindDialogListener check in the reverse order.
        if (!DisplayUtils.isNetworkAvailable(activity)) {
            activity.showToast(R.string.no_network);
            return false;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(activity);
            return false;
        }
        return true;
    }

    private void resendEmailVerify() {
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(activity);
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(activity)) {
            activity.showToast("您的网络连接不了, 请重试");
            return;
        }


        // Status 2 sends 3012 with a progress dialog, and statuses 1 and 3 open the email bind
        // screen. Any other status does nothing after the checks.
        if (activity.mEmailBindStatus == 2) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.CHANGE_BOUND_EMAIL_CLICK));
            activity.showProgressDialog();
            handler.removeMessages(3012);
            handler.sendEmptyMessage(3012);
        } else if (activity.mEmailBindStatus == 3 || activity.mEmailBindStatus == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.CHANGE_UNVERIFIED_EMAIL_CLICK));
            openEmailBind();
        }
    }


    /**
     * Handles the three-item menu shown for statuses 1 and 3; positions 0 to 2 follow the item
     * order set in showBindDialog.
     */
    class BindDialogListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:// 更改邮箱
                    resendEmailVerify();
                    break;
                case 1:// 刷新验证状态
                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showServiceUnavailable(activity);
                        return;
                    }

                    if (!DisplayUtils.isNetworkAvailable(activity)) {
                        activity.showToast("您的网络连接不了, 请重试");
                        return;
                    }
                    refreshAfterDelay();
                    break;
                case 2:// 重新发送验证邮件
                    // The trace is recorded before the checks, so it counts taps even when a check
                    // then blocks the resend.
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(activity, CommonEasyTraceIds.RESEND_VERIFY_EMAIL_CLICK));
                    if (!UserVipHelper.isServiceFlag()) {
                        DisplayUtils.showServiceUnavailable(activity);
                        return;
                    }

                    if (!DisplayUtils.isNetworkAvailable(activity)) {
                        activity.showToast("您的网络连接不了, 请重试");
                        return;
                    }

                    activity.showProgressDialog();
                    // Status 3 sends 3013 and any other status sends 3014; pending copies are
                    // removed first.
                    if (activity.mEmailBindStatus == 3) {
                        handler.removeMessages(3013);
                        handler.sendEmptyMessage(3013);
                    } else {
                        handler.removeMessages(3014);
                        handler.sendEmptyMessage(3014);
                    }

                    break;
                default:
                    break;
            }
            // The early returns above skip this step, so a blocked action leaves the menu on
            // screen.
            if (emailDialog != null && emailDialog.isShowing()) {
                emailDialog.dismiss();
            }
        }

    }


    private void refreshAfterDelay() {
        activity.showProgressDialog();
        // hasLoaded is set before the refresh is queued. Removing any pending 3004 and adding a
        // 100 ms delay collapse repeated taps into one refresh.
        activity.hasLoaded = true;
        handler.removeMessages(3004);
        handler.sendEmptyMessageDelayed(3004, 100);
    }

    /**
     * There is no null check here: info must be non-null, unlike the text and tag openers, which
     * return on null.
     */
    public void openJobEdit(UserPrivateInfoResultInfo info) {
        Intent intent = new Intent(activity,
                ModifyUserJobActivity.class);
        intent.putExtra("data", info.getJob());
        intent.putExtra("uid", info.getUserId());
        activity.startActivityForResult(intent, 4003);
    }


    public void openInterestTagsEdit(UserPrivateInfoResultInfo info, int fromType) {

        if (info == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("uid", info.getUserId());
        // TagParser splits info's tag data into a list for the edit screen.
        args.putStringArrayList("tags", TagParser.parseTags(info.getTags()));
        args.putInt("fromType", fromType);
        Intent intent = new Intent(activity, UserInfoInterestTagsEditActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, 4004);
    }

    public void dismissDialogs() {
        // Each of the three picker dialogs is dismissed and nulled, so showNickNameDialog's repeat
        // guard finds no dialog and builds a fresh one next time.
        if (genderDialog != null) {
            genderDialog.dismiss();
            genderDialog = null;
        }
        if (tagsDialog != null) {
            tagsDialog.dismiss();
            tagsDialog = null;
        }
        if (nickNameDialog != null) {
            nickNameDialog.dismiss();
            nickNameDialog = null;
        }
    }
}
