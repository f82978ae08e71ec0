package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.login.MobileInfoFetcher;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Asks which accounts a mobile number and the SMS code sent to it for a login (business 5) can
 * open; the answer reaches the callback on the main thread. A new check drops the one before.
 */
public class LoginCheckHelper {

    public interface LoginCheckCallback {
        void onResult(AccountCheckResult result);

        void onError(Throwable err);
    }

    private Subscription subscription;

    public void checkAccount(final String mobile, final String code, final LoginCheckCallback callback) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.just(mobile).subscribeOn(Schedulers.io())
                .map(new Func1<String, AccountCheckResult>() {
                    @Override
                    public AccountCheckResult call(String number) {
                        return new MobileInfoFetcher().queryMobileInfo(number, code, MobileInfoFetcher.TYPE_FIVE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountCheckResult>() {
                    @Override
                    public void call(AccountCheckResult result) {
                        callback.onResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }
}
