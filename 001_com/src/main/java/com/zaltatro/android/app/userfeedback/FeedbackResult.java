/*
 * Holds the feedback id returned by the server after a feedback post.
 */
package com.zaltatro.android.app.userfeedback;

public class FeedbackResult {
    private String fid;

    public void setFid(String str) {
        this.fid = str;
    }

    public String getFid() {
        return this.fid;
    }
}
