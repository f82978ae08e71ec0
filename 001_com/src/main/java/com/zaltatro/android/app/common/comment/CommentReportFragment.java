package com.zaltatro.android.app.common.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Reporting a comment: the user writes the reason, the subclass sends it for the comment given in
 * the arguments (children_id, comment_id, main_tid, content_type), the service's answer is shown
 * and the page closes once the report was taken.
 */
public abstract class CommentReportFragment extends DelegateFragment {

    protected String childrenId;
    protected String commentId;
    protected String mainTid;
    protected int contentType;

    private EditText reasonInput;

    /** Sends the report with the reason; runs off the main thread. Null when it could not be sent. */
    protected abstract CommentData createReportEntity(String reason);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_report_reason_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle(getString(R.string.lbs_report));
        Bundle args = getArguments();
        if (args != null) {
            childrenId = args.getString("children_id");
            commentId = args.getString("comment_id");
            mainTid = args.getString("main_tid");
            contentType = args.getInt("content_type");
        }
        reasonInput = (EditText) view.findViewById(R.id.kg_report_reason_input);
        view.findViewById(R.id.kg_report_reason_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String reason = reasonInput.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.lbs_report3));
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        Observable.just(reason)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, CommentData>() {
                    @Override
                    public CommentData call(String r) {
                        return createReportEntity(r);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.no_network);
                    }

                    @Override
                    public void onNext(CommentData result) {
                        if (result == null) {
                            showToast(R.string.no_network);
                            return;
                        }
                        if (!TextUtils.isEmpty(result.message)) {
                            showToast(result.message);
                        } else if (result.isSuccess()) {
                            showToast(R.string.report_success);
                        }
                        if (result.isSuccess() && isAlive()) {
                            hideSoftInput();
                            finish();
                        }
                    }
                });
    }
}
