/*
 * Provides the base logic for a screen where a new password is typed twice. The first field is
 * checked locally: it must be 6 to 16 characters long, CodeUtils.containsChinese must be false and
 * containsMatch must not hit. The confirmation must equal the first field, and a remote check runs
 * through CheckPwdProtocol with a one-second cutoff. onActivityCreated fixes the setup order
 * startCountdown, initModel, bindViews, bindListeners, so a subclass must fill the view fields in
 * bindViews. Text, focus, click and checkbox events reach the fragment through static listeners
 * that hold it weakly. Every delayed task and check is registered with subscriptionManager, which
 * onDestroy clears.
 */
package com.zaltatro.common.userinfo.msglogin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.login.CheckPwdProtocol;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.common.subscription.RequestManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaseCheckPassWordFragment extends CommonBaseAccountFragment {
    /**
     * Shared by the timeout task and the result handler in verifyPassword: whichever runs first
     * clears it and acts, and the other then sees false and does nothing. Both run on the main
     * thread, so they never act at the same moment.
     */
    protected boolean requesting = true;
    protected CheckPwdProtocol accountModel;
    protected KGInputEditText passwordInput;
    protected KGInputEditText confirmInput;
    protected CheckBox showPasswordCheckBox;
    /**
     * Holds only the most recently started task; each task is also added to subscriptionManager,
     * and that manager is what onDestroy clears.
     */
    Subscription subscription;
    RequestManager subscriptionManager;
    /**
     * Message resource of the tip last shown on passwordInput, reused when the field is clicked or
     * refocused while its tip icon is on; it is 0 until a tip is first set.
     */
    private int errorTipRes;
    /**
     * Same role as errorTipRes, but for confirmInput.
     */
    private int confirmTipRes;
    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onActivityCreated starts registering delayed tasks in
        // it.
        this.subscriptionManager = RequestManager.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back button calls bindCopyrightClicks, which does nothing here;
        // MsgLoginSetPassWordFragment overrides it to hide the keyboard and close.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseCheckPassWordFragment.this.bindCopyrightClicks(v);
            }
        });
        // Order matters: bindListeners reads passwordInput, confirmInput and showPasswordCheckBox,
        // which stay null until bindViews assigns them, and accountModel must exist before any
        // check runs.
        startCountdown();
        initModel();
        bindViews();
        bindListeners();
    }

    /**
     * Hook for subclasses to find and assign both input fields and the checkbox; nothing is
     * assigned here.
     */
    protected void bindViews() {
    }

    protected void initModel() {
        // Default model for the remote check; subclasses call super and may add their own setup.
        this.accountModel = new CheckPwdProtocol();
    }

    protected void startCountdown() {
    }

    protected void bindListeners() {
        // The wrapper layouts of both fields are made unable to take focus.
        this.passwordInput.getLinearLayout().setFocusable(false);
        this.passwordInput.getLinearLayout().setFocusableInTouchMode(false);
        this.confirmInput.getLinearLayout().setFocusable(false);
        this.confirmInput.getLinearLayout().setFocusableInTouchMode(false);

        // Both fields start with setPassword(false); PasswordToggleListener later sets both to the
        // checkbox state.
        this.passwordInput.setPassword(false);
        this.confirmInput.setPassword(false);

        // The boolean tells each listener which field it serves: false for passwordInput, true for
        // confirmInput.
        this.passwordInput.setOnFocusChangedListener(new FocusListener(this, false));
        this.passwordInput.setOnTextChanged(new TextChangeListener(BaseCheckPassWordFragment.this, false));
        this.passwordInput.getEditText().setOnClickListener(new EditClickListener(false, this));

        this.confirmInput.setOnFocusChangedListener(new FocusListener(this, true));
        this.confirmInput.setOnTextChanged(new TextChangeListener(BaseCheckPassWordFragment.this, true));
        this.confirmInput.getEditText().setOnClickListener(new EditClickListener(true,this));

        this.showPasswordCheckBox.setOnCheckedChangeListener(new PasswordToggleListener(this));
    }

    protected void bindCopyrightClicks(View v) {
    }

    protected void showKeyboardDelayed() {
        // Toggles the soft keyboard 500 ms after the call, on the main thread; if the fragment has
        // no activity by then, the task only completes.
        this.subscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                if (BaseCheckPassWordFragment.this.getActivity() != null) {
                    ((InputMethodManager) BaseCheckPassWordFragment.this.getActivity().getSystemService("input_method")).toggleSoftInput(0, 2);
                }
                subscriber.onCompleted();
            }
        }).delaySubscription(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe();
        this.subscriptionManager.add(this.subscription);
    }

    private void onPasswordTextChanged(String text, boolean isConfirm) {
        if (isConfirm) {
            validateConfirmPassword(text);
        } else {
            validateNewPassword(text);
        }
    }

    /**
     * With the error icon on, a click shows that field's stored tip again and empties the field so
     * the user retypes it; without the icon the click does nothing here.
     */
    private void onFieldClicked(View view, boolean isConfirm) {
        // The view is the KGInputEditText that EditClickListener passes in, not the clicked inner
        // EditText, so the cast holds.
        KGInputEditText input = (KGInputEditText) view;
        if (input.isShowTipIcon()) {
            if (isConfirm) {
                showPopupRes(input, this.confirmTipRes);
            } else {
                showPopupResWithMargin(input, this.errorTipRes, this.showPasswordCheckBox.getWidth());
            }
            input.setText("");
        }
    }

    /**
     * Runs on each text change. Only a containsMatch hit shows a tip while typing. A length or
     * containsChinese problem only hides a character tip still showing and leaves a length tip in
     * place. For example, typing "abc" (length 3) with no tip shown changes nothing until focus
     * leaves or the user submits. Valid or empty text hides any tip.
     */
    private void validateNewPassword(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (containsMatch(text)) {
                this.passwordInput.setShowTipIcon(true);
                this.errorTipRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart;
                showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
            } else if ((text.length() > 16) || (text.length() < 6) || CodeUtils.containsChinese(text)) {
                clearErrorTip(this.passwordInput);
            } else if (this.passwordInput.isShowTipIcon()) {
                this.passwordInput.setShowTipIcon(false);
                dismissPopup();
            }
        } else if (this.passwordInput.isShowTipIcon()) {
            this.passwordInput.setShowTipIcon(false);
            dismissPopup();
        }
    }

    /**
     * Any typing in the confirmation hides its tip; the text is not compared here, the mismatch
     * check waits for focus loss or validateInputs.
     */
    private void validateConfirmPassword(String text) {
        if (this.confirmInput.isShowTipIcon()) {
            this.confirmInput.setShowTipIcon(false);
            dismissPopup();
        }
    }

    protected void onPasswordFocusChanged(boolean hasFocus, boolean isConfirm) {
        if (isConfirm) {
            validateConfirmOnFocus(hasFocus);
        } else {
            validatePasswordOnFocus(hasFocus);
        }
    }

    /**
     * Gaining focus while the icon is on shows the old tip again and clears the text. Otherwise a
     * non-empty value is checked: outside 6 to 16 characters or with containsChinese true it gets
     * the length tip (16 passes, 17 fails). A containsMatch hit gets the character tip; anything
     * else goes to verifyPassword without the callback, so only a weak tip can follow. An empty
     * value is left as it is.
     */
    private void validatePasswordOnFocus(boolean hasFocus) {
        if (!hasFocus || !this.passwordInput.isShowTipIcon()) {
            if (!TextUtils.isEmpty(this.passwordInput.getText())) {
                if ((this.passwordInput.getText().length() <= 16) && (this.passwordInput.getText().length() >= 6) && (!CodeUtils.containsChinese(this.passwordInput.getText()))) {
                    if (containsMatch(this.passwordInput.getText())) {
                        this.passwordInput.setShowTipIcon(true);
                        this.errorTipRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart;
                        showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
                    } else {
                        verifyPassword(this.passwordInput.getText(), false);
                    }
                } else {
                    this.passwordInput.setShowTipIcon(true);
                    this.errorTipRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
                    showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
                }
            }
        } else {
            showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
            this.passwordInput.setText("");
        }
    }

    /**
     * Same pattern for the confirmation: refocusing with its icon on repeats the tip and clears
     * the field. Otherwise a non-empty value that differs from passwordInput gets the mismatch
     * tip, and a matching one hides any tip. For example, "abc123" against "abc124" shows
     * kg_reg_pwd_different.
     */
    private void validateConfirmOnFocus(boolean hasFocus) {
        if (!hasFocus || !this.confirmInput.isShowTipIcon()) {
            if (!TextUtils.isEmpty(this.confirmInput.getText())) {
                if (!this.confirmInput.getText().equals(this.passwordInput.getText())) {
                    this.confirmInput.setShowTipIcon(true);
                    this.confirmTipRes = ResourceIds.StringRes2.kg_reg_pwd_different;
                    showPopupRes(this.confirmInput, this.confirmTipRes);
                } else if (this.confirmInput.isShowTipIcon()) {
                    this.confirmInput.setShowTipIcon(false);
                    dismissPopup();
                }
            }
        } else {
            showPopupRes(this.confirmInput, this.confirmTipRes);
            this.confirmInput.setText("");
        }
    }

    /**
     * Hides the tip only when it is the character tip, so a length or weak-password tip stays
     * visible.
     */
    private void clearErrorTip(KGInputEditText input) {
        if ((input.isShowTipIcon()) && (this.errorTipRes == ResourceIds.StringRes2.kg_reg_toast_pws_err_chart)) {
            input.setShowTipIcon(false);
            dismissPopup();
        }
    }

    /**
     * Needs the network and no offline block; otherwise it shows a toast or the offline dialog and
     * stops, so with passCallback true the screen stays open. Past that point it races two tasks
     * on the main thread: a 1000 ms timeout and the remote check.
     */
    protected void verifyPassword(String password, final boolean passCallback) {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showToast(ResourceIds.StringRes2.kg_no_network);
        } else if (NetworkUtils.isBlockedByOfflineMode(appContext)) {
            DisplayUtils.showOfflineDialog(appContext);
        } else {
            // If the check has not answered after a second, cancel it and go on without its result.
            this.requesting = true;
            this.subscription = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    // The timeout acts only if no result has arrived yet: it cancels the model's
                    // request and, with passCallback, carries on as if the password had passed.
                    if (BaseCheckPassWordFragment.this.requesting) {
                        BaseCheckPassWordFragment.this.requesting = false;
                        BaseCheckPassWordFragment.this.accountModel.cancel();
                        if (passCallback) {
                            BaseCheckPassWordFragment.this.onPasswordVerified(password);
                        }
                    }
                    subscriber.onCompleted();
                }

            }).delaySubscription(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe();

            this.subscriptionManager.add(this.subscription);

            // checkPassword runs with an empty second argument on an io thread and reports on the
            // main thread. This reassigns subscription, but the timeout task is still registered
            // in subscriptionManager.
            this.subscription = Observable.just(password)
                    .map(new Func1<String,CheckPwdProtocol.CheckPwdResult>(){
                        @Override
                        public CheckPwdProtocol.CheckPwdResult call(String input) {
                            return BaseCheckPassWordFragment.this.accountModel.checkPassword(input, "");
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CheckPwdProtocol.CheckPwdResult>(){
                        @Override
                        public void call(CheckPwdProtocol.CheckPwdResult result) {
                            // A result arriving after the timeout has fired is ignored.
                            if (!BaseCheckPassWordFragment.this.requesting) {
                                return;
                            }
                            BaseCheckPassWordFragment.this.requesting = false;
                            // With status 1, data 0 goes on and data 1 shows the weak-password
                            // tip; other data values do nothing more. Any status other than 1 goes
                            // on like a pass, and without passCallback only the weak tip can
                            // appear.
                            if (result.status == 1) {
                                if (result.data == 0) {
                                    if (passCallback) {
                                        BaseCheckPassWordFragment.this.onPasswordVerified(password);
                                    }
                                } else if (result.data==1) {
                                    BaseCheckPassWordFragment.this.showWeakPasswordTip();
                                }
                            } else if (passCallback) {
                                BaseCheckPassWordFragment.this.onPasswordVerified(password);
                            }
                        }
                    });

            this.subscriptionManager.add(this.subscription);
        }
    }

    /**
     * Hook called with the password whenever verifyPassword lets it through; empty here.
     */
    protected void onPasswordVerified(String password) {
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing its tip: empty password,
     * then length or containsChinese, then containsMatch, then empty confirmation, then mismatch.
     * It makes no remote call; callers follow a true result with verifyPassword.
     */
    protected boolean validateInputs() {
        if (TextUtils.isEmpty(this.passwordInput.getText())) {
            this.passwordInput.setShowTipIcon(true);
            this.errorTipRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
            showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
            return false;
        }
        if (this.passwordInput.getText().length() > 16 ||
                (this.passwordInput.getText().length()) < 6 ||
                (CodeUtils.containsChinese(this.passwordInput.getText()))) {
            this.passwordInput.setShowTipIcon(true);
            this.errorTipRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
            showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
            return false;
        }
        if (containsMatch(this.passwordInput.getText())) {
            this.passwordInput.setShowTipIcon(true);
            this.errorTipRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart;
            showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
            return false;
        }

        // Reached only once passwordInput has passed every local check.
        if (TextUtils.isEmpty((this.confirmInput.getText()))) {
            this.confirmInput.setShowTipIcon(true);
            this.confirmTipRes = ResourceIds.StringRes2.kg_reg_input_pwd_again;
            showPopupRes(this.confirmInput, this.confirmTipRes);
            return false;
        }

        if (!this.confirmInput.getText().equals(this.passwordInput.getText())) {
            this.confirmInput.setShowTipIcon(true);
            this.confirmTipRes = ResourceIds.StringRes2.kg_reg_pwd_different;
            this.confirmInput.getEditText().requestFocus();
            showPopupRes(this.confirmInput, this.confirmTipRes);
            return false;
        }
        return true;
    }

    /**
     * Reached only from a check result with status 1 and data 1.
     */
    private void showWeakPasswordTip() {
        this.passwordInput.setShowTipIcon(true);
        this.errorTipRes = ResourceIds.StringRes2.kg_reg_toast_pws_weak;
        showPopupResWithMargin(this.passwordInput, this.errorTipRes, this.showPasswordCheckBox.getWidth());
    }

    public KGInputEditText getPasswordInput() {
        return this.passwordInput;
    }

    public KGInputEditText getConfirmInput() {
        return this.confirmInput;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so pending keyboard, timeout and check tasks registered in
        // the manager are cleared with the screen.
        this.subscriptionManager.clear();
    }

    /**
     * Forwards focus changes for one field, dropping them once the weakly held fragment is
     * collected or isAlive is false.
     */
    private static class FocusListener implements KGInputEditText.OnFocusChangedListener {
        private boolean isConfirm;
        private WeakReference<BaseCheckPassWordFragment> fragmentRef;

        private FocusListener(BaseCheckPassWordFragment fragment, boolean isConfirm) {
            fragmentRef = new WeakReference(fragment);
            this.isConfirm = isConfirm;
        }

        @Override
        public void onFocusChanged(View view, boolean hasFocus) {
            BaseCheckPassWordFragment fragment = (BaseCheckPassWordFragment) fragmentRef.get();
            if ((fragment == null) || (!fragment.isAlive())) {
                return;
            }

            fragment.onPasswordFocusChanged(hasFocus, this.isConfirm);
        }
    }

    /**
     * Forwards each text change for one field under the same weak reference and isAlive guard.
     */
    private static class TextChangeListener implements KGInputEditText.OnTextChangedListener {
        private boolean isConfirm;
        private WeakReference<BaseCheckPassWordFragment> fragmentRef;

        private TextChangeListener(BaseCheckPassWordFragment fragment, boolean isConfirm) {
            fragmentRef = new WeakReference(fragment);
            this.isConfirm = isConfirm;
        }

        @Override
        public void onTextChanged(String text) {
            BaseCheckPassWordFragment fragment = (BaseCheckPassWordFragment) fragmentRef.get();
            if ((fragment == null) || (!fragment.isAlive())) {
                return;
            }

            fragment.onPasswordTextChanged(text, this.isConfirm);
        }
    }

    /**
     * Passes the field's KGInputEditText wrapper, taken from the fragment's getters, to
     * onFieldClicked rather than the clicked view.
     */
    private static class EditClickListener implements View.OnClickListener {
        private boolean isConfirm = false;
        private WeakReference<BaseCheckPassWordFragment> fragmentRef;

        public EditClickListener(boolean isConfirm, BaseCheckPassWordFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
            this.isConfirm = isConfirm;
        }

        @Override
        public void onClick(View view) {
            BaseCheckPassWordFragment fragment = (BaseCheckPassWordFragment)this.fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.onFieldClicked(this.isConfirm ? fragment.getConfirmInput() : fragment.getPasswordInput(), this.isConfirm);
            }
        }
    }

    /**
     * Applies the checkbox state to both fields with setPassword and moves each cursor to the end
     * of its text; any exception from setSelection is ignored, so the mode change itself still
     * stands.
     */
    private static class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
        private WeakReference<BaseCheckPassWordFragment> fragmentRef;

        public PasswordToggleListener(BaseCheckPassWordFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            BaseCheckPassWordFragment fragment = (BaseCheckPassWordFragment)this.fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                fragment.getPasswordInput().setPassword(isChecked);
                fragment.getConfirmInput().setPassword(isChecked);

                try {
                    fragment.getPasswordInput().setSelection(fragment.getPasswordInput().getText().length());
                    fragment.getConfirmInput().setSelection(fragment.getConfirmInput().getText().length());
                } catch (Exception e) {
                }
            }
        }
    }
}
