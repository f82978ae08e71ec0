/*
 * Opens the account web page by calling a static method with the context, url and title through
 * reflection. If the class or the method is absent or the call throws, the exception is only
 * logged and nothing opens.
 */
package com.zaltatro.common.useraccount.utils;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;

public class WebLauncher
{
  // Resolved by reflection; the target class lives in the app module.
  public static void openAccountWebActivity(Context context, String url, String title)
  {
    try
    {
      Class<?> webUtils = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
      // The null target works because the method is static.
      webUtils.getMethod("startAccountWebActivity", new Class[] { Context.class, String.class, String.class }).invoke(null, new Object[] { context, url, title });
    }
    catch (Exception e)
    {
      DebugLog.logException(e);
    }
  }
}
