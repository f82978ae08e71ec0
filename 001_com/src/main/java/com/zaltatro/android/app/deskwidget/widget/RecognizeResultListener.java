/*
 * Receives recognition outcomes from the presenter: a result with its duration in seconds, no
 * match, or a recording error.
 */
package com.zaltatro.android.app.deskwidget.widget;

import com.zaltatro.framework.musichunter.RecognizeResult;

public interface RecognizeResultListener {

    void onResult(RecognizeResult response,
                  String file,
                  int hotwordIndex,
                  int bass,
                  double duration,
                  String authResult);

    /**
     * Not called after the presenter's stop.
     */
    void onNoMatch();

    void onRecordError();

}
