/*
 * Shows a non-dismissable image-code dialog and, on a positive click that passes
 * dialog.applyBlur(), sends the code and its guid through the subclass's requestWithImageCode. The
 * result is observed on the Android main thread, then either the dialog closes and onVerifySuccess
 * runs, or a new image loads with the error shown inline. Only the latest request is kept in the
 * subscription field, and it is cancelled when the view is destroyed.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.utils.ImageCodeDialog;
import com.zaltatro.common.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;

public abstract class AccountFragmentWithImageCodeDialog extends CommonBaseAccountFragment {
    /**
     * A new positive click unsubscribes the previous request, so a stale result cannot reach the
     * dialog.
     */
    private Subscription subscription;

    protected void showImageCodeDialog() {
        hideSoftInput();
        final ImageCodeDialog dialog = new ImageCodeDialog(getHostContext(), null);
        dialog.setDismissable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getDialogMessage());
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(com.zaltatro.common.dialog8.DialogOption option) {

            }

            @Override
            public void onPositiveClick() {
                // When applyBlur() returns false nothing is sent and the dialog stays open.
                if (dialog.applyBlur()) {
                    showLoading(R.string.loading_tips);
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                    String imageCode = dialog.releaseBlur();
                    String imageGuid = dialog.getVerifyCode();
                    subscription = requestWithImageCode(imageCode, imageGuid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                        @Override
                        public void call(Object result) {
                            onRequestResult((Account) result);
                        }

                        public void onRequestResult(Account entity) {
                            // A null entity maps to Integer.MIN_VALUE, so it takes the error
                            // branch and is looked up by Account.getErrorMessage like any other
                            // code.
                            int statusCode = entity != null ? entity.getErrorCode() : Integer.MIN_VALUE;
                            dismissProgressDialog();
                            // Success needs status 1 and error code 0 together; for example,
                            // status 1 with code 5 still reloads the image and shows the message.
                            if (entity != null && entity.getStatus() == 1 && statusCode == 0) {
                                dialog.dismiss();
                                onVerifySuccess();
                            } else {
                                String msg = Account.getErrorMessage(getHostContext(), statusCode);
                                // This error closes the dialog and is shown as a toast instead of inline
                                if (statusCode == 20015) {
                                    dialog.dismiss();
                                    ToastUtils.showToast(getHostContext(), msg);
                                } else {
                                    // A fresh image is loaded before the error is shown, so each
                                    // failed attempt requires reading a new code.
                                    dialog.loadImageCode();
                                    dialog.showErrorMessage(msg);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On a stream error only the loading indicator is removed; the dialog
                            // keeps the same image and shows no message.
                            dismissProgressDialog();
                        }
                    });
                }
            }

            @Override
            public void onNegativeClick() {
                // Dismissing does not cancel a request already in flight; that happens on the next
                // positive click or in onDestroyView.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    protected abstract String getDialogMessage();

    /**
     * The Observable may work on any scheduler, because its result is moved to the main thread
     * before the dialog is touched.
     */
    protected abstract Observable<Account> requestWithImageCode(String imageCode, String imageGuid);

    protected abstract void onVerifySuccess();
}
