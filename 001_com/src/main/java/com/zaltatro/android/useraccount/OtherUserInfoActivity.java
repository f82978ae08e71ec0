package com.zaltatro.android.useraccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.login.UserInfoFetcher2;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 他人资料: the profile of the user whose guest page opened it ("uid" extra), as the relation
 * service's get_ta_userinfo answers it. Only the fields the user filled in are listed.
 */
public class OtherUserInfoActivity extends KGSwipeBackActivity {
    private LinearLayout container;
    private Subscription subscription;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_info_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("个人资料");
        getTitleDelegate().setMenuVisible(false);
        container = (LinearLayout) findViewById(R.id.other_user_info_container);
        final long uid = getIntent().getLongExtra("uid", 0);
        subscription = Observable.create(new Observable.OnSubscribe<UserPrivateInfoResultInfo>() {
            @Override
            public void call(Subscriber<? super UserPrivateInfoResultInfo> subscriber) {
                subscriber.onNext(new UserInfoFetcher2().fetchOtherUserInfo(getApplicationContext(), uid));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<UserPrivateInfoResultInfo>() {
            @Override
            public void call(UserPrivateInfoResultInfo info) {
                if (info == null || !info.isSuccess()) {
                    showToast("网络异常，请稍后重试");
                    return;
                }
                showInfo(info);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void showInfo(UserPrivateInfoResultInfo info) {
        container.removeAllViews();
        addRow("昵称", info.getNickName());
        // 1 is male and 0 female; any other value is not shown.
        addRow("性别", info.getSex() == 1 ? "男" : info.getSex() == 0 ? "女" : null);
        addRow("生日", info.getBirthday());
        addRow("所在地", info.getLocation());
        addRow("职业", info.getJob());
        addRow("标签", info.getTags());
        addRow("签名", info.getSignature());
    }

    private void addRow(String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        View row = LayoutInflater.from(this).inflate(R.layout.other_user_info_item, container, false);
        ((TextView) row.findViewById(R.id.other_user_info_label)).setText(label);
        ((TextView) row.findViewById(R.id.other_user_info_value)).setText(value);
        container.addView(row);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
