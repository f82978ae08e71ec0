/*
 * Maps a failed push request to a numeric error category from its exception, status code and
 * message.
 */
package com.zaltatro.common.push;

import com.zaltatro.common.push.protocol.exception.PushBlockException;

/**
 * 推送请求错误分类
 */
public class PushErrorClassifier {

    public static int classifyError( // 根据错误码等信息判断归属于哪个类型的错误
            int statusCode,
            String message,
            boolean isHttpSuccess,
            Exception ex) {

        // The checks run in this order, so a PushBlockException gives 2 even with status 40001,
        // and a plain message "token error" gives 4.
        if (ex instanceof PushBlockException) {
            return 2;
        } else if (statusCode == 40001) {
            return 1;

        } else if (
                (ex instanceof IllegalArgumentException &&
                        "token error".equals(ex.getMessage()))
                        ||
                        "token error".equals(message)) {
            return 4;
        } else {
            return 3;
        }
    }
}
