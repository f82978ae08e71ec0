/*
 * Sends a report about an MV comment. sendComment checks the text, the network and the login
 * state, then runs ReportCommentRequest on an io thread and shows the outcome through
 * KGApplication.showMsg on the main thread. The MV hash and source id given at construction go
 * into every request, together with the reported comment's id. The view is told of submission as
 * soon as the request is scheduled, before any result arrives.
 */
package com.zaltatro.android.mv.comment;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.mv.comment.entity.CommentResult;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.mv.comment.request.ReportCommentRequest;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.viper.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * MV 评论举报
 */
public class MVCommentSender implements MVReportContract.Presenter {

    private Context context;
    private MVReportContract.ReportView view;
    private String mvHash;
    private String sourceId;

    public MVCommentSender(Context context, MVReportContract.ReportView view, String mvHash, String sourceId) {
        this.context = context;
        this.view = view;
        this.mvHash = mvHash;
        this.sourceId = sourceId;
    }

    @Override
    public void sendComment(final MVComment comment, String content) {
        // Checks run in order and the first failure returns, so the login tip appears only once
        // the text and network checks pass. The limit counts UTF-16 chars, so 141 chars are
        // refused.
        if (TextUtils.isEmpty(content)) {
            view.showMessage("请输入信息");
            return;
        }

        if (content.length() > 140) {
            view.showMessage("输入字数超过限制");
            return;
        }

        if (!NetworkUtils.isAvailable(context)) {
            view.showMessage(context.getString(R.string.no_network));
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            SystemUtils.showLoginTip(context);
            return;
        }

        rx.Observable.just(content)
                .map(new rx.functions.Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String content) {
                        // comment must be non-null, since its id is read here on the io thread.
                        ReportCommentRequest request = new ReportCommentRequest(mvHash, sourceId, comment.id, content);
                        CommentResult result = request.load(new CommentResult());
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult result) {
                        if (result.isSuccess()) {
                            KGApplication.showMsg("举报成功");
                        } else {
                            // On failure the message comes from the server result as it stands.
                            KGApplication.showMsg(result.message);
                        }
                    }
                });

        // Runs right after subscribing, not after the response, so the view is told before the
        // result is known and a failed report still counts as submitted for it.
        view.onSubmitted();

    }
}
