/*
 * Set-password screen built on BaseCheckPassWordFragment: it inflates its layout, assigns both
 * password fields, the confirm and skip buttons and the show-password checkbox, and opens the
 * keyboard after a delay. Confirming, by button or editor action, runs validateInputs and then
 * verifyPassword with the callback, which posts a PasswordSetEvent with the password and finishes.
 * Skip posts the event with null and finishes. The back button hides the keyboard and finishes
 * without any event.
 */
package com.zaltatro.common.userinfo.msglogin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.useraccount.widget.SkinBasicIconCheckbox;

import de.greenrobot.event.EventBus;

public class MsgLoginSetPassWordFragment extends BaseCheckPassWordFragment {
    Button confirmButton;
    Button skipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout2.kg_userinfo_msg_login_set_password_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super has bound views and listeners; the keyboard then opens 500 ms later.
        showKeyboardDelayed();
    }

    @Override
    protected void bindCopyrightClicks(View v) {
        super.bindCopyrightClicks(v);
        hideSoftInput();
        finish();
    }

    @Override
    protected void startCountdown() {
        super.startCountdown();
    }

    @Override
    protected void initModel() {
        super.initModel();
        // initModel runs once during onActivityCreated, so the title is set there.
        setTitleText("设置密码");
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // All five fields must be assigned here, since the base class calls bindListeners right
        // after and uses them.
        this.passwordInput = ((KGInputEditText) findView(ResourceIds.Id.kg_set_password));
        this.confirmInput = ((KGInputEditText) findView(ResourceIds.Id.kg_verify_password));
        this.confirmButton = ((Button) findView(ResourceIds.Id.kg_set_password_confirm));
        this.skipButton = ((Button) findView(ResourceIds.Id.kg_set_password_skip));
        this.showPasswordCheckBox = ((SkinBasicIconCheckbox) findView(ResourceIds.Id.kg_pwd_show));
    }

    @Override
    protected void bindListeners() {
        // super first wires the fields and checkbox; the buttons and editor actions are added
        // after that.
        super.bindListeners();
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgLoginSetPassWordFragment.this.submitPassword();
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgLoginSetPassWordFragment.this.skipSettingPassword();
                // Briefly disable the button to swallow repeated taps.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 50L);
            }
        });


        getPasswordInput().getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 5 and 6 are EditorInfo.IME_ACTION_NEXT and IME_ACTION_DONE; either one moves
                // focus to the confirmation and consumes the action.
                if ((actionId == 5) || (actionId == 6)) {
                    MsgLoginSetPassWordFragment.this.confirmInput.getEditText().requestFocus();
                    return true;
                }
                return false;
            }
        });

        getConfirmInput().getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The same actions submit from the confirmation field; returning false still lets
                // the editor's default handling run.
                if ((actionId == 5) || (actionId == 6)) {
                    MsgLoginSetPassWordFragment.this.submitPassword();
                }
                return false;
            }
        });
    }

    @Override
    protected void onPasswordVerified(String password) {
        super.onPasswordVerified(password);
        postPasswordSetEvent(password);
        finish();
    }

    private void skipSettingPassword() {
        // Posts the event with a null password, then closes the screen.
        postPasswordSetEvent(null);
        finish();
    }

    private void submitPassword() {
        // Only a locally valid pair reaches the remote check; the screen is closed later in
        // onPasswordVerified.
        if (validateInputs()) {
            verifyPassword(getPasswordInput().getText(), true);
        }
    }

    private void postPasswordSetEvent(String password) {
        EventBus.getDefault().post(new PasswordSetEvent(password));
    }
}
