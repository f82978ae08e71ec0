/*
 * Edits one text profile field, chosen by the "clickType" extra: 0 signature, 1 company, 2 school,
 * 3 frequent place, and 6, 7 or 8 nickname. For types 0–3, the OK button posts the text to
 * workHandler on a work looper. That handler calls UpdateUserInfoProtocol and reports back to
 * uiHandler, which shows a toast and finishes with a result. Nickname types instead validate the
 * text and hand it to a ProfileEditContract presenter, which reports back through the view
 * callbacks such as onNickNameUploadSuccess. A text watcher caps the input at maxLength and
 * updates the remaining-count label.
 */
package com.zaltatro.android.musiczone.edit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.useraccount.ModifyInfoPresenter;
import com.zaltatro.android.useraccount.FanxingProfileEditPresenter;
import com.zaltatro.android.useraccount.KtvProfileEditPresenter;
import com.zaltatro.android.useraccount.ProfileEditContract;
import com.zaltatro.android.useraccount.event.ModifyUserEvent;
import com.zaltatro.android.useraccount.webbridge.ErrorMessageHelper;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.login.UpdateUserInfoProtocol;
import com.zaltatro.common.useraccount.utils.NickNameValidator;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

public class UserSignatureEditActivity extends KGSwipeBackActivity implements
        ProfileEditContract.ProfileEditView {
    private EditText signatureEdit;
    private TextView letterCountView;
    /**
     * Cap used for types 1–3. onCreate raises it to 50 for the signature and sets 12 for nickname
     * types.
     */
    private int maxLength = 40;
    private final int typeSignature = 0;
    private final int typeCompany = 1;
    private final int typeCompanyAlt = 1;
    private final int typeSchool = 2;
    private final int typeLocation = 3;
    private String initialText;
    /**
     * Both handlers are created at the end of onCreate. The OK listener touches workHandler only
     * when tapped, which happens after that.
     */
    protected WorkHandler workHandler;
    protected UiHandler uiHandler;
    /**
     * Written on the work thread in WorkHandler, and read on the UI thread when message 2 builds
     * the result.
     */
    String signatureText;
    private int clickType;
    private String typeLabel;
    private String userId;
    private int sex;
    private boolean fromSource;
    private int fromType;
    private ProfileEditContract.ProfileEditPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_base_info_edit_fragment);
        Intent intent = getIntent();
        userId = intent.getStringExtra("uid");
        clickType = intent.getIntExtra("clickType", 0);
        initialText = intent.getStringExtra("data");
        sex = intent.getIntExtra("sex", 0);
        fromType = intent.getIntExtra("fromType", 0);
        // fromSource is true only when fromType is 1; it is copied onto each UpdateUserInfo sent.
        fromSource = fromType == 1;
        // maxLength must be set before initInputViews, because setting the initial text there
        // already runs the truncating watcher.
        if (clickType == 0) {
            maxLength = 50;
        } else if (isPresenterMode()) {
            maxLength = 12;
            // A presenter exists only for types 6, 7 and 8. The OK handler uses it only under the
            // same check.
            setupPresenter();
        }
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setOkVisible(true);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setOkListener(new TitleBarDelegate.OkListener() {
            @Override
            public void onOkClick(View view) {
                // Checks run in order: network first, then the service flag, then the
                // field-specific handling below.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.showToast(context, false, context.getString(R.string.no_network));
                    return;
                }
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(getActivity());
                    return;
                }
                if (isPresenterMode()) {
                    String text = signatureEdit.getText().toString();
                    // Rejects empty or whitespace-only input; for example, "   " trims to "" and
                    // is refused.
                    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                        ToastUtils.showToast(context, false,
                                getString(R.string.v8_kg_user_nick_name_error_empty));
                        return;
                    }
                    if (NickNameValidator.isInvalid(text)) {
                        ToastUtils.showToast(context, false,
                                getString(R.string.v8_kg_user_nick_name_error_3));
                        return;
                    }
                    // The trimmed name goes to the presenter. Loading, messages and success come
                    // back through the ProfileEditView callbacks.
                    presenter.updateNickName(text.trim());
                } else {
                    // Dropping any still-queued save means only the latest tapped text is sent.
                    workHandler.removeMessages(1);
                    // The text is read on the UI thread and passed as the message object, so the
                    // work thread never touches the EditText.
                    workHandler.obtainMessage(1, signatureEdit.getText().toString()).sendToTarget();
                    showProgressDialog();
                    if (signatureEdit != null) {
                        InputMethodManager imm =
                                (InputMethodManager) getActivity().getSystemService(
                                        INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(signatureEdit.getWindowToken(), 0);
                    }
                }
            }
        });
        initInputViews();
        // The remaining-count label is hidden for types 7 and 8 and shown for every other type,
        // including nickname type 6.
        if (isCountHidden()) {
            letterCountView.setVisibility(View.GONE);
        } else {
            letterCountView.setVisibility(View.VISIBLE);
        }
        // typeLabel is set only for types 0–3, and it feeds the uiHandler toasts that only the
        // text-field path reaches.
        if (clickType == 0) {
            getTitleDelegate().setTitle("个性签名");
            typeLabel = "签名";
            signatureEdit.setHint("彰显你的个性，让周围的人更了解你");
        } else if (isPresenterMode()) {
            getTitleDelegate().setTitle("昵称");
            signatureEdit.setHint("编辑昵称");
        } else if (2 == clickType) {
            getTitleDelegate().setTitle("学校");
            typeLabel = "学校";
            signatureEdit.setHint("填写学校，发现同学");
        } else if (1 == clickType) {
            getTitleDelegate().setTitle("公司");
            typeLabel = "公司";
            signatureEdit.setHint("填写公司，发现同事");
        } else if (3 == clickType) {
            getTitleDelegate().setTitle("常出没地");
            typeLabel = "常出没地";
            signatureEdit.setHint("说不定会遇到ta");
        }
        workHandler = new WorkHandler(getWorkLooper());
        uiHandler = new UiHandler();
    }

    private void setupPresenter() {
        if (6 == clickType) {
            setPresenter(new ModifyInfoPresenter(fromType));
        } else if (7 == clickType) {
            setPresenter(new FanxingProfileEditPresenter(1));
        } else if (8 == clickType) {
            setPresenter(new KtvProfileEditPresenter(2, sex));
        }
    }

    private boolean isPresenterMode() {
        // Types 6, 7 and 8 are the nickname editors that go through a presenter.
        return 6 == clickType || 8 == clickType || 7 == clickType;
    }

    private boolean isCountHidden() {
        return 8 == clickType || 7 == clickType;
    }

    private void setSoftInputAdjust() {
        // SOFT_INPUT_STATE_VISIBLE
        getWindow().setSoftInputMode(5);
    }

    @Override
    public void onResume() {
        super.onResume();
        setSoftInputAdjust();
        signatureEdit.requestFocus();
        // Posting defers the keyboard request until after the current UI message, so the focus
        // request above has already taken effect.
        signatureEdit.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getActivity().getSystemService(
                        INPUT_METHOD_SERVICE)).showSoftInput(signatureEdit, 0);
            }
        });
    }

    private void initInputViews() {
        signatureEdit = (EditText) findViewById(R.id.signature_edit);
        if (isPresenterMode()) {
            signatureEdit.setHeight(DisplayUtils.dipToPx(getActivity(), 50.0F));
        }
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = signatureEdit.getText();
                // Example: with maxLength 12 and a 15-character paste, the first 12 characters are
                // kept. The setText call re-enters this method with length 12, which does not
                // truncate again, and the cursor is clamped to the new end.
                if (editable.length() > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, maxLength);
                    signatureEdit.setText(newStr);
                    editable = signatureEdit.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
                if (letterCountView != null) {
                    // Shows the characters left; for example, 50 − 8 typed = 42.
                    letterCountView.setText(String.valueOf(maxLength - editable.length()));
                }
            }
        });
        signatureEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moves the cursor to the end of the existing text whenever the field gains
                    // focus.
                    signatureEdit.setSelection(signatureEdit.getText().length());
                }
            }
        });
        letterCountView = (TextView) findViewById(R.id.letter_left_count);
        // Set after the watcher and the count view are in place, so overlong incoming text is cut
        // and the counter starts filled.
        signatureEdit.setText(initialText);
    }

    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onAvatarUploadSuccess(String localPath) {
    }

    @Override
    public void onNickNameUploadSuccess(String nickName) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("nickName", nickName);
        // -1 is Activity.RESULT_OK; the caller receives the new name under "nickName".
        setResult(-1, resultIntent);
        finish();
    }

    @Override
    public void showMessage(@StringRes int resId) {
        showToast(KGApplication.getContext().getResources().getString(resId));
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void setPresenter(ProfileEditContract.ProfileEditPresenter presenter) {
        this.presenter = presenter;
        // The view is attached here and detached in onDestroy.
        this.presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * Runs on the work looper, away from the UI thread. It uses the field text captured on the UI
     * thread when OK was tapped.
     */
    protected class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UpdateUserInfoProtocol protocol = new UpdateUserInfoProtocol();
                    UpdateUserInfo info = new UpdateUserInfo();
                    signatureText = (String) msg.obj;
                    info.setFromSource(fromSource);
                    UpdateUserInfoProtocol.UpdateResponse result =
                            new UpdateUserInfoProtocol.UpdateResponse();
                    switch (clickType) {
                        case 0:
                            info.setSignature(signatureText);
                            // The signature goes through updateProfile, while company, school and
                            // place go through updateExtraInfo.
                            result = protocol.updateProfile(userId, info);
                            break;
                        case 1:
                            info.setCompany(signatureText);
                            result = protocol.updateExtraInfo(userId, info);
                            break;
                        case 2:
                            info.setSchool(signatureText);
                            result = protocol.updateExtraInfo(userId, info);
                            break;
                        case 3:
                            info.setFrequentPlace(signatureText);
                            result = protocol.updateExtraInfo(userId, info);
                            break;
                    }
                    // On success, a broadcast carries the text under "signature", a
                    // ModifyUserEvent(0) is posted with it, and message 0 is queued, replacing any
                    // pending one.
                    if (result.status == 1) {
                        Intent avatarIntent =
                                new Intent("com.zaltatro.android.action.user_signature_update");
                        avatarIntent.putExtra("signature", signatureText);
                        BroadcastUtils.send(avatarIntent);
                        EventBus.getDefault().post(new ModifyUserEvent(0).setAvatar(signatureText));
                        uiHandler.removeMessages(0);
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        String errorMsg = null;
                        // Only error codes that ErrorMessageHelper recognizes yield a specific
                        // message. Otherwise obj stays null and the UI shows the generic failure
                        // toast.
                        if (ErrorMessageHelper.isKnownError(result.errorCode)) {
                            errorMsg = ErrorMessageHelper.getErrorMessage();
                        }
                        uiHandler.removeMessages(1);
                        Message message = uiHandler.obtainMessage(1);
                        message.obj = errorMsg;
                        uiHandler.sendMessage(message);
                    }
                    break;
            }
        }
    }

    protected class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    ToastUtils.showToast(context, true, "修改" + typeLabel + "成功");
                    // Finishing is delayed 500 ms so the success toast is shown before the
                    // activity closes.
                    uiHandler.sendEmptyMessageDelayed(2, 500L);
                    break;
                case 1:
                    dismissProgressDialog();
                    if (msg.obj == null) {
                        ToastUtils.showToast(context, false, "修改" + typeLabel + "失败");
                    } else {
                        ToastUtils.showToast(context, false, String.valueOf(msg.obj));
                    }
                    break;
                case 2:
                    // Returns the saved text under "data" and the field type under "type" so the
                    // caller can tell which field changed.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data", signatureText);
                    resultIntent.putExtra("type", clickType);
                    setResult(-1, resultIntent);
                    finish();
                    break;
                case 3:
                    ToastUtils.showToast(context, false,
                            "修改" + typeLabel + "失败," + "输入的" + typeLabel + "与现有相同！");
                    break;
            }
        }
    }
}
