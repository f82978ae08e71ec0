package com.zaltatro.android.app.common.comment;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * APM records of the comment requests: start opens the record of a source, end closes it with the
 * request's network info, fail closes it as failed. type tells the calling loader apart.
 */
public class CommentApmHelper {

    public static void start(String source) {
        if (!TextUtils.isEmpty(source)) {
            ApmForegroundModel.getInstance().begin(source);
        }
    }

    public static void end(String source, NetTaskInfo info, int type) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        ApmForegroundModel model = ApmForegroundModel.getInstance();
        model.addBusinessParam(source, "para", String.valueOf(type));
        if (info == null || TextUtils.isEmpty(info.getCode())) {
            model.addBusinessParam(source, "state", String.valueOf(1));
        } else {
            model.addBusinessParam(source, "state", String.valueOf(0));
            model.addBusinessParam(source, "te", info.getCode());
            model.addBusinessParam(source, "fs", info.getDetail());
            model.addBusinessParam(source, "position", String.valueOf(info.getRetryCount()));
        }
        model.finish(source);
    }

    public static void fail(String source, int type) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        ApmForegroundModel model = ApmForegroundModel.getInstance();
        model.addBusinessParam(source, "para", String.valueOf(type));
        model.addBusinessParam(source, "state", String.valueOf(0));
        model.finish(source);
    }

    /** A failed reply's code as network info, the way server-side errors are reported (code E4). */
    public static NetTaskInfo buildNetTaskInfo(int replyCode) {
        NetTaskInfo info = new NetTaskInfo();
        info.setCode("E4");
        info.setDetail(String.valueOf(replyCode));
        return info;
    }
}
