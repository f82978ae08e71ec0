/*
 * Read-only source of session details: session and refresh token strings, expiry, start and end
 * times as longs, plus two string ids.
 */
package com.zaltatro.common.event;

public abstract interface TokenInfoProvider
{
  public abstract String getSessionToken();
  
  public abstract String getRefreshToken();
  
  public abstract long getExpireTime();
  
  public abstract String getWorkId();
  
  public abstract String getDeviceId();
  
  public abstract long getStartTime();
  
  public abstract long getEndTime();
}
