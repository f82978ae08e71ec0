package com.zaltatro.android.mv.comment;

import com.zaltatro.android.mv.comment.entity.MVComment;

/**
 * Reporting an MV comment: the view shows a message and learns that a report was sent; the
 * presenter checks the report's text and sends it for a comment.
 */
public interface MVReportContract {

    interface ReportView {
        void showMessage(String message);

        void onSubmitted();
    }

    interface Presenter {
        void sendComment(MVComment comment, String content);
    }
}
