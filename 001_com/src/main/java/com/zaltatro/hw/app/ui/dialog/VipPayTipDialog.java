/*
 * Pay-prompt dialog on top of MessageDialog that switches between two bodies: a plain message, or
 * a welfare layout with a sign button, a close button and an optional audio-quality comparison
 * row. Callers set the message, choose the body with setButtonMode and attach a VipPayTipListener.
 * In welfare mode, show fills the sign button text from the user's welfare state. The listener is
 * told when the prompt closes and when a login is needed before the VIP page can open.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

public class VipPayTipDialog extends MessageDialog {

    private static final String TAG = VipPayTipDialog.class.getSimpleName();

    private TextView contentText, noticeText, signButton, cd_text, listenText;
    private FrameLayout cancelButton;
    private LinearLayout qualityContrastLayout, payLayout, contentLayout;
    private View bottomSpacer;
    private VipPayTipListener listener;
    /**
     * Defaults to the code of AudioQuality.QUALITY_SUPER until setQualityLevel changes it.
     */
    private int qualityLevel = AudioQuality.QUALITY_SUPER.getCode();
    private TextView titleText;
    /**
     * Set by setButtonMode; show only fills the welfare button while this is true.
     */
    private boolean isWelfareMode;
    private TextView tipNoticeText;

    public VipPayTipDialog(Context context) {
        super(context);
    }

    public interface VipPayTipListener {
        void onPayTipClosed();
        void onLoginRequired();
    }

    @Override
    protected View createBodyView() {
        // Binds every view the other methods touch, including the base-class messageView;
        // setButtonMode, setMessage, setButtonText and show dereference these fields, so they
        // depend on this having run.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.viper_vip_pay_tip_view, null);

        titleText = (TextView) view.findViewById(R.id.vip_tip_title);
        messageView = (TextView) view.findViewById(R.id.mText);

        contentLayout = (LinearLayout) view.findViewById(R.id.ly);
        contentText = (TextView) view.findViewById(R.id.vip_tip_content);
        noticeText = (TextView) view.findViewById(R.id.vip_tip_content_notice);
        cancelButton = (FrameLayout) view.findViewById(R.id.img_cancel);
        signButton = (TextView) view.findViewById(R.id.viper_go_to_sign);
        tipNoticeText = (TextView) view.findViewById(R.id.vip_tip_notice);

        payLayout = (LinearLayout) view.findViewById(R.id.go_pay_layout);
        qualityContrastLayout = (LinearLayout) view.findViewById(R.id.vip_quality_contrast);
        bottomSpacer = view.findViewById(R.id.empty_bottom);

        cd_text = (TextView) view.findViewById(R.id.cd_text);
        // The label joins the super and hi-res quality names with a slash and appends the 音质
        // suffix.
        cd_text.setText(StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode())
                + "/" + StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode()) + "音质");
        listenText = (TextView) view.findViewById(R.id.viper_listen_text);
        listenText.setText("体验" + StringUtils.getQualityDisplayName(AudioQuality.QUALITY_HI_RES.getCode()));
        return view;
    }



    /**
     * Only registered in welfare mode, where setButtonMode attaches it to the sign button, the
     * close button and the quality-comparison row.
     */
    private View.OnClickListener clickListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.viper_go_to_sign){
                if(listener != null) {
                    // A logged-in new user closes the prompt, records the charge source (source
                    // type 5, with an empty song hash and id) and goes to the VIP info page;
                    // anyone else triggers the listener's login request instead. Without a
                    // listener the sign button does nothing.
                    if (UserVipHelper.hasLoginUser() && UserVipHelper.isNewUser()) {
                        listener.onPayTipClosed();
                        final EasyTraceReporter reporter = new EasyTraceReporter(new TraceType2(ViperChargeSource.getSourceIdByType(5), "1016",
                                    "3021", "点击"));

                        ViperChargeSource.setEasyTraceTask(reporter);
                        ViperChargeSource.setSongHash("");
                        ViperChargeSource.setSongId("");
                        ViperChargeSource.sendSourceRecord(reporter);

                        // 记录会员充值来源
                        ViperChargeSource.getSourceIdByType(5);
                        NavigationUtils.startHiFiVipInfo((Context) context, "", false);

                    } else {
                        listener.onLoginRequired();
                    }
                }
            } else if (v.getId() == R.id.img_cancel){
                if(listener != null)
                    listener.onPayTipClosed();
            } else if (v.getId() == R.id.vip_quality_contrast){
                ViperUtils.openHifiTestPage(context, "切换音质弹窗");
            }
        }
    };

    @Override
    public void setButtonMode(int mode) {
        // Mode 4 is the welfare layout: it shows the welfare body, hides the plain message and
        // attaches the click handler, then reaches the base class as mode 3. Any other mode passes
        // through unchanged and shows the plain message.
        if(mode == 4){
            mode = 3;
            isWelfareMode = true;
            skinBackgroundEnabled = false;
            contentLayout.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            signButton.setOnClickListener(clickListener4);
            cancelButton.setOnClickListener(clickListener4);
            qualityContrastLayout.setOnClickListener(clickListener4);
        } else {
            contentLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            isWelfareMode = false;
        }
        super.setButtonMode(mode);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.viper_vip_pay_tip_view;
    }

    public void setQualityLevel(int level){
        qualityLevel = level;
    }

    public int getQualityLevel(){
        return qualityLevel;
    }

    /**
     * The bottom spacer always takes the opposite visibility, so exactly one of the two shows;
     * before the views are bound nothing changes.
     */
    public void setQualityContrastVisible(boolean visible){
        if(qualityContrastLayout != null) {
            qualityContrastLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if(bottomSpacer != null)
                bottomSpacer.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /** Label of the sign button that the welfare mode (button mode 4) shows. */
    public void setButtonText(String text) {
        signButton.setText(text);
    }

    /**
     * Null or empty text leaves the current title in place.
     */
    public void setTitleText(String text){
        if(!com.zaltatro.hw.app.fragment.listenslide.dlna.util.TextUtil.isEmpty((CharSequence) text)){
            titleText.setText(text);
        }
    }

    /**
     * Both bodies get the same text, and the notice under the welfare body is chosen from it: text
     * containing 下载 gets the download notice, text equal to the quality-setting message gets a
     * fixed prompt, and anything else gets the listening notice. Null is ignored and leaves all
     * three views unchanged.
     */
    @Override
    public void setMessage(CharSequence msg) {
        if (msg == null)
            return;
        if (msg.toString().contains("下载")) {
            noticeText.setText(getContext().getResources().getString(R.string.viper_vip_pay_tip_dialog_content_notice_down));
        } else if (msg.toString().equals(getContext().getResources().getString(R.string.viper_quality_setting_dialog_message))){
            noticeText.setText("请先开通会员哦");
        } else {
            noticeText.setText(getContext().getResources().getString(R.string.viper_vip_pay_tip_dialog_content_notice_ting));
        }

        messageView.setText(msg);
        contentText.setText(msg);
    }

    @Override
    public void show() {
        // The welfare button text is rebuilt on every show, after the base class has shown the
        // dialog, so it reflects the welfare state at that moment.
        super.show();

        if(isWelfareMode){
            contentText.setTextColor(getContext().getResources().getColor(R.color.viper_vip_pay_text_color));
            int isUserHadWelfare = UserVipHelper.getUserHadWelfare();
            int welfarePrice = UserVipHelper.getWelfarePrice();
            if(DebugLog.isDebug)
                DebugLog.logDebug(TAG, "show()-->isUserHadWelfare:" + isUserHadWelfare + "    welfarePrice:" + welfarePrice);

            String btnText = getContext().getResources().getString(R.string.viper_vip_pay_tip_dialog_click_text);
            String btnNotice = getContext().getResources().getString(R.string.viper_vip_pay_tip_dialog_click_notice_text2);

            // The price is prefixed only when the user has had no welfare (0) and the price is
            // non-zero; for example, price 6 gives "¥6 " in front of the resource text.
            if (isUserHadWelfare == 0 && welfarePrice != 0){
                btnText = "¥" + String.valueOf(welfarePrice) + " " + btnText;
                btnNotice = getContext().getResources().getString(R.string.viper_vip_pay_tip_dialog_click_notice_text1);
            }

            // A logged-in new user gets the new-user label, which replaces the text built above
            // whether it was priced or not.
            if(UserVipHelper.hasLoginUser() && UserVipHelper.isNewUser()){
                btnText = getContext().getResources().getString(R.string.viper_new_user_btn_text);
            }

            signButton.setText(btnText);
            tipNoticeText.setText(" ");
        }

        // Reapplied on every show, in both modes.
        messageView.setTextColor(getContext().getResources().getColor(R.color.skin_primary_text));
    }

    public void setActionListener(VipPayTipListener listener) {
        this.listener = listener;
    }

}
