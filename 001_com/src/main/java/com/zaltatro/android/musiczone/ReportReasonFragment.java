package com.zaltatro.android.musiczone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The "other reason" step of a report: the report built so far comes in REPORT_REQUEST_PARAMS;
 * the reason written here is sent with it, the service's answer is shown and the page closes.
 */
public class ReportReasonFragment extends DelegateFragment {
    /** The report reason for a reason written out by the user (after the two listed ones) */
    private static final int REASON_OTHER = 3;

    private ReportRequest report;
    private EditText reasonInput;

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
        if (getArguments() != null) {
            report = (ReportRequest) getArguments().getSerializable("REPORT_REQUEST_PARAMS");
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
        String reason = reasonInput.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            showToast(getString(R.string.lbs_report3));
            return;
        }
        if (report == null) {
            finish();
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        report.reportType = REASON_OTHER;
        report.content = reason;
        final ReportRequest request = report;
        Observable.just(request)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ReportRequest, UserStatusRequester.StatusResult>() {
                    @Override
                    public UserStatusRequester.StatusResult call(ReportRequest r) {
                        try {
                            return new UserStatusRequester().requestStatus(r.toParams());
                        } catch (Exception e) {
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserStatusRequester.StatusResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.no_network);
                    }

                    @Override
                    public void onNext(UserStatusRequester.StatusResult result) {
                        if (result == null) {
                            showToast(R.string.no_network);
                            return;
                        }
                        String text = result.status == 1 ? result.msg : result.error;
                        if (!TextUtils.isEmpty(text)) {
                            showToast(text);
                        }
                        if (result.status == 1 && isAlive()) {
                            finish();
                        }
                    }
                });
    }
}
