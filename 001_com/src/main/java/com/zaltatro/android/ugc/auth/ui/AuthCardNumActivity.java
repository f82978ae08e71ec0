package com.zaltatro.android.ugc.auth.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.ugc.auth.entity.AuthResult;
import com.zaltatro.android.ugc.auth.entity.CardAuthParams;
import com.zaltatro.android.ugc.auth.event.AuthRefreshEvent;
import com.zaltatro.android.ugc.auth.protocol.UploadCardInfoProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The ID-card step of the musician authentication, opened from AuthMainActivity with the current
 * CardAuthParams under "argument_key": the real name and the ID number are sent through
 * UploadCardInfoProtocol; once the server takes them, AuthRefreshEvent makes the authentication
 * page fetch its state again, and this page closes.
 */
public class AuthCardNumActivity extends DelegateActivity implements View.OnClickListener {

    private EditText trueNameEdit;
    private EditText cardNumEdit;
    private KGProgressDialog progressDialog;
    private Subscription submitSubscription;
    private CardAuthParams authParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_ugc_auth_card_num_layout);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("身份认证");

        authParams = getIntent().getParcelableExtra("argument_key");
        if (authParams == null) {
            authParams = new CardAuthParams();
        }
        trueNameEdit = (EditText) findViewById(R.id.auth_true_name_edit);
        cardNumEdit = (EditText) findViewById(R.id.auth_card_num_edit);
        trueNameEdit.setText(authParams.getTrueName());
        cardNumEdit.setText(authParams.getCardNum());
        findViewById(R.id.auth_card_submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auth_card_submit_btn) {
            submit();
        }
    }

    private void submit() {
        String trueName = trueNameEdit.getText().toString().trim();
        String cardNum = cardNumEdit.getText().toString().trim();
        if (TextUtils.isEmpty(trueName) || TextUtils.isEmpty(cardNum)) {
            ToastUtils.show(this, "请填写姓名和身份证号");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.no_network);
            return;
        }
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            return;
        }
        authParams.setTrueName(trueName);
        authParams.setCardNum(cardNum);
        if (progressDialog == null) {
            progressDialog = new KGProgressDialog(this);
        }
        progressDialog.show();
        submitSubscription = Observable.just(authParams)
                .observeOn(Schedulers.io())
                .map(new Func1<CardAuthParams, AuthResult>() {
                    @Override
                    public AuthResult call(CardAuthParams params) {
                        return new UploadCardInfoProtocol(params).executeForResult();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AuthResult>() {
                    @Override
                    public void call(AuthResult result) {
                        onSubmitted(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        onSubmitted(null);
                    }
                });
    }

    private void onSubmitted(AuthResult result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == null) {
            ToastUtils.show(this, R.string.no_network);
            return;
        }
        if (!result.isSuccess()) {
            ToastUtils.show(this, "提交失败(" + result.getErrorCode() + ")");
            return;
        }
        ToastUtils.show(this, "已提交，请等待审核");
        EventBus.getDefault().post(new AuthRefreshEvent(true));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
