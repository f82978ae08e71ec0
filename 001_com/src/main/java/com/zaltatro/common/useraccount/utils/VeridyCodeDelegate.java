package com.zaltatro.common.useraccount.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.useraccount.entity.AccountProfile;
import com.zaltatro.common.useraccount.login.ImageCodeFetcher;
import com.zaltatro.common.useraccount.login.ImageCodeFetcher.ImageCodeResult;
import com.zaltatro.common.utils.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The check code a login needs after the server asked for one (CloudLoginFragment, errors 30709
 * and 30791): asks the captcha service (ImageCodeFetcher) for a code of the given check type.
 * An image comes back to be typed in the image-code dialog; a page address (the service's url,
 * no image) goes to the verify page; no valid answer is a network error. The code the user gives
 * is kept in getCheckCodeInfo() for the next login request.
 */
public class VeridyCodeDelegate {

    public interface VerifyCallback {
        /** The service answered with a verify page: its address, for VerifyPageLauncher. */
        void onSuccess(String url);

        /** The service answered with an image to type in. */
        void onImageCodeRequired(ImageCodeResult imageResult);

        /** No valid answer: the request's error code, 0 when it has none. */
        void onNetworkError(int errorCode);
    }

    private final String checkCodeType;
    private final AccountProfile checkCodeInfo = new AccountProfile();
    private VerifyCallback callback;
    private Subscription subscription;

    public VeridyCodeDelegate(String checkCodeType, String errorCode) {
        this.checkCodeType = checkCodeType;
        // The login error that asked for the check is the kind of code asked for.
        this.checkCodeInfo.codeType = StringUtils.parseInt(errorCode, 0);
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    public void start(final Activity activity) {
        cancel();
        subscription = Observable.create(new Observable.OnSubscribe<ImageCodeResult>() {
            @Override
            public void call(Subscriber<? super ImageCodeResult> subscriber) {
                subscriber.onNext(new ImageCodeFetcher().fetchImageCode(activity, checkCodeType));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImageCodeResult>() {
            @Override
            public void call(ImageCodeResult result) {
                onResult(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (callback != null) {
                    callback.onNetworkError(0);
                }
            }
        });
    }

    private void onResult(ImageCodeResult result) {
        if (callback == null) {
            return;
        }
        if (result == null || !result.valid) {
            int code = 0;
            if (result != null && result.networkError != null) {
                code = StringUtils.parseInt(result.networkError.getCode(), 0);
            }
            callback.onNetworkError(code);
            return;
        }
        checkCodeInfo.sessionKey = result.verifyKey;
        checkCodeInfo.verifyKey = result.verifyKey;
        if (result.image != null) {
            callback.onImageCodeRequired(result);
        } else {
            callback.onSuccess(result.imageUrl);
        }
    }

    /** A code was given for this check (set through getCheckCodeInfo().verifyCode). */
    public boolean hasCheckCode() {
        return !TextUtils.isEmpty(checkCodeInfo.verifyCode);
    }

    public AccountProfile getCheckCodeInfo() {
        return checkCodeInfo;
    }

    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void release() {
        cancel();
        callback = null;
    }
}
