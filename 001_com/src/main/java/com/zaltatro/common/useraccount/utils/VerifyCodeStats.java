/*
 * Builds one timing-and-result record for the login image-code step in ApmReporter under
 * APM_LOGIN_VERIFY_CODE_SHOW. A shared instance holds verifyState, and nothing is sent unless it
 * is 3. reportShow starts the timer; reportLoginResult or reportStateChange closes it and adds te,
 * position and fs keys and a result flag. finishReport then sends the record at once or when the
 * background service connects.
 */
package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.useraccount.login.ImageCodeFetcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

public class VerifyCodeStats
{
  private static VerifyCodeStats instance;
  /**
   * Only the value 3 turns reporting on; other values are stored but change nothing here.
   */
  int verifyState;
  
  public static VerifyCodeStats getInstance()
  {
    // The outer check skips the lock once the instance exists; the inner one stops two threads
    // from both creating it.
    if (instance == null) {
      synchronized (VerifyCodeStats.class)
      {
        if (instance == null) {
          instance = new VerifyCodeStats();
        }
      }
    }
    return instance;
  }
  
  public void setState(int state)
  {
    verifyState = state;
  }
  
  public boolean isVerifyCodeMode()
  {
    return verifyState == 3;
  }
  
  public void reportShow()
  {
    if (!isVerifyCodeMode()) {
      return;
    }
    ApmReporter.getInstance().startData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, System.currentTimeMillis());
    ApmReporter.getInstance().startData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, System.currentTimeMillis());
  }
  
  public void reportLoginResult(ImageCodeFetcher.ImageCodeResult result)
  {
    if (!isVerifyCodeMode()) {
      return;
    }
    // Closes the timing before judging the outcome; a valid result stops here with no flag and no
    // send.
    ApmReporter.getInstance().endData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, System.currentTimeMillis());
    if ((result != null) && (result.valid)) {
      return;
    }
    // Status 1 with no network error but no imageUrl is recorded as E4 with fs 2001.
    if ((result != null) && (result.networkError == null) && (result.status == 1) && (TextUtils.isEmpty(result.imageUrl)))
    {
      reportStart();
      ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "te", "E4");
      ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "position", "1");
      ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "fs", "2001");
      ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, false);
      finishReport();
      return;
    }
    // A network error supplies its own code as te and its detail as fs.
    if ((result != null) && (result.networkError != null))
    {
      reportStart();
      ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "te", result.networkError.getCode());
      ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "position", "1");
      ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "fs", result.networkError.getDetail());
      ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, false);
      finishReport();
      return;
    }
    // Any other failure, a null result included, is recorded as E4 with fs 2002.
    reportStart();
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "te", "E4");
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "position", "1");
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "fs", "2002");
    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, false);
    finishReport();
  }
  
  public void reportStart()
  {
    if (!isVerifyCodeMode()) {
      return;
    }
    // Records an end time, not a start, and only in verify-code mode.
    ApmReporter.getInstance().endData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, System.currentTimeMillis());
  }
  
  public void reportStateChange(int state, boolean skipEndTime)
  {
    // Callers that have already closed the timing pass true to skip a second end time.
    if (!skipEndTime) {
      ApmReporter.getInstance().endData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, System.currentTimeMillis());
    }
    // State 1 is success, 4 a network error, 2 gives fs 2003 and any other value fs 2004; these
    // branches are not gated on verify-code mode, but finishReport is, so nothing is sent outside
    // it.
    if (state == 1)
    {
      reportSuccess();
      return;
    }
    if (state == 4)
    {
      reportNetworkError();
      return;
    }
    if (state == 2)
    {
      reportFailure("2003");
      return;
    }
    reportFailure("2004");
  }
  
  public void reportSuccess()
  {
    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, true);
    finishReport();
  }
  
  public void reportFailure(String failCode)
  {
    // Every outcome routed here gets te E6 and position 3; only fs changes.
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "te", "E6");
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "position", "3");
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "fs", failCode);
    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, false);
    finishReport();
  }
  
  public void reportNetworkError()
  {
    // Records an end time of its own before the E1 keys with fs 2005.
    ApmReporter.getInstance().endData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, System.currentTimeMillis());
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "te", "E1");
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "position", "2");
    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, "fs", "2005");
    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, false);
    finishReport();
  }
  
  // Sends the record now, or once the background service is connected (the same
  // endData(type, -2L) send as SplashManager.reportApm).
  private void finishReport()
  {
    if (!isVerifyCodeMode()) {
      return;
    }
    // Sends at once when the service is bound; otherwise a one-shot callback sends on the next
    // connect.
    if (BackgroundServiceUtil.isServiceBound())
    {
      ApmReporter.getInstance().endData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, -2L);
      return;
    }
    BackgroundServiceUtil.addServiceCallback(new BackgroundServiceUtil.ServiceCallback()
    {
      @Override
      public void onConnected()
      {
        ApmReporter.getInstance().endData(ApmDataEnum.APM_LOGIN_VERIFY_CODE_SHOW, -2L);
        // Removing itself keeps each registration to a single send.
        BackgroundServiceUtil.removeServiceCallback(this);
      }
      
      @Override
      public void onDisconnected() {}
    });
  }
}
