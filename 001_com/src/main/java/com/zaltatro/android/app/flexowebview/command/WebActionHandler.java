/*
 * Contract for a handler of one numbered web action: getActionId gives the key it is registered
 * under, and handle runs the action.
 */
package com.zaltatro.android.app.flexowebview.command;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.web.WebUrlUtils;

public interface WebActionHandler {

    int getActionId();

    void handle(DelegateFragment fragment, WebUrlUtils webUrlUtils, String data);
}
