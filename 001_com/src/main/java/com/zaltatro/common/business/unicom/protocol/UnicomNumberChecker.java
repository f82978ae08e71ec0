/*
 * Checks a phone number's Unicom status by passing it to UnicomStatusRequest with false as the
 * second argument.
 */
package com.zaltatro.common.business.unicom.protocol;

import android.text.TextUtils;

import com.zaltatro.common.business.unicom.config.UnicomException;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.utils.DebugLog;

public class UnicomNumberChecker {
  public UnicomResult checkNumber(String number) throws Exception {
    if (DebugLog.isEnabled()) {
      // The empty-number UnicomException is thrown only while DebugLog is enabled; otherwise an
      // empty number is passed on as given.
      if (TextUtils.isEmpty(number)) {
        throw new UnicomException("number is empty");
      }
    }

    UnicomResult result = new UnicomResult();
    UnicomStatusRequest request = new UnicomStatusRequest();
    result = request.request(number,false);
    return result;
  }
}
