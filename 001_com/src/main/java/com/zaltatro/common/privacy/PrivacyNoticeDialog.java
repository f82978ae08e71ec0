/*
 * A modal privacy consent dialog built from a PrivacyInfo. onCreate shows the title and the
 * formatted agree text, which PrivacyUtil turns into clickable links according to showContentLinks
 * and showDetail, and it sets up the buttons from the notice type. Agreeing records the accepted
 * version and clears the new-install flag through PrivacyPolicyManager, then runs the caller's
 * action. Disagreeing only runs its action. Both paths dismiss the dialog.
 */
package com.zaltatro.common.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog.control.DialogAuthorityAnnotation;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.utils.DeviceUtils;

@DialogAuthorityAnnotation(authority = 102)
public class PrivacyNoticeDialog extends DialogControl implements View.OnClickListener {
    public final Activity activity;
    private TextView titleView;
    private TextView contentView;
    private Button agreeButton;
    private TextView disagreeButton;

    private Runnable agreeAction;

    private PrivacyInfo privacyInfo;

    private Runnable disagreeAction;
    private boolean showContentLinks;
    private boolean showDetail = false;

    public PrivacyNoticeDialog(@NonNull Activity context, PrivacyInfo privacyInfo, Runnable agreeAction, Runnable disagreeAction, boolean showContentLinks, boolean showDetail) {
        super(context, R.style.PopDialogTheme);
        this.activity = context;
        this.privacyInfo = privacyInfo;
        this.agreeAction = agreeAction;
        this.disagreeAction = disagreeAction;
        // Neither outside taps nor the back key close the dialog, so it ends only through one of
        // its buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.showContentLinks = showContentLinks;
        this.showDetail = showDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_notice_dialog_layout);
        titleView = findViewById(R.id.privacy_notice_dialog_title);
        titleView.setText(privacyInfo.getTitle());
        contentView = findViewById(R.id.privacy_notice_dialog_content);
        contentView.setText(PrivacyUtil.parseHtmlWithLinks(getContext(), privacyInfo.getAgreeText(), showContentLinks, showDetail));
        // A transparent highlight stops a tapped link from painting a colored background.
        contentView.setHighlightColor(Color.TRANSPARENT);
        // Caps the text at 60% of screen height, e.g. 1200 px on a 2000 px screen. Longer text
        // scrolls inside it through the movement method set next.
        contentView.setMaxHeight((int) (DeviceUtils.getScreenHeight(getContext()) * 0.6));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        agreeButton = findViewById(R.id.privacy_notice_dialog_agree);
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        agreeButton.setOnClickListener(this);
        disagreeButton = findViewById(R.id.privacy_notice_dialog_disagree);
        disagreeButton.setOnClickListener(this);
        // Type 1 asks for a choice, with an agree button and a basic-mode disagree button. Any
        // other type shows a single acknowledgement button and hides the disagree button.
        if (privacyInfo.getType() == 1) {
            agreeButton.setText("同意");
            disagreeButton.setText("不同意并进入基本功能模式");
            disagreeButton.setVisibility(View.VISIBLE);
        } else {
            agreeButton.setText("我知道了");
            disagreeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacy_notice_dialog_agree) {
            // Both preferences are written before agreeAction runs, so the action already sees the
            // new version and flag.
            PrivacyPolicyManager.getInstance().setNewInstallPrevAgree(false);
            PrivacyPolicyManager.getInstance().setShownVersion(privacyInfo.getVersion());
            if (agreeAction != null) {
                agreeAction.run();
            }
            dismiss();
        } else if (v.getId() == R.id.privacy_notice_dialog_disagree) {
            if (disagreeAction != null) {
                disagreeAction.run();
            }
            dismiss();
        }
    }

}
