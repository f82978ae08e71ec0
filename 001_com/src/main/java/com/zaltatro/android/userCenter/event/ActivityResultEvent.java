package com.zaltatro.android.userCenter.event;

import android.content.Intent;

/**
 * Posted on EventBus with the result of an activity that a user centre screen started through
 * another screen (type 1: a cropped avatar), so the user centre handles it.
 */
public class ActivityResultEvent {

    public final int type;
    public final ResultData data;

    public ActivityResultEvent(int type, ResultData data) {
        this.type = type;
        this.data = data;
    }

    public static class ResultData {

        public final int requestCode;
        public final int resultCode;
        public final Intent intent;

        public ResultData(int requestCode, int resultCode, Intent intent) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.intent = intent;
        }
    }
}
