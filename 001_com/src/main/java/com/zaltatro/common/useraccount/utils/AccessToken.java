package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

public class AccessToken
{
  private String accessToken = "";
  private long expiresAt = 0L;
  private String phoneNum = "";
  private String refreshToken = "";
  private String uid = "";
  
  public AccessToken() {}
  
  // expiresIn is given in seconds from now.
  public AccessToken(String accessToken, String expiresIn)
  {
    this.accessToken = accessToken;
    expiresAt = System.currentTimeMillis();
    if (expiresIn != null) {
      expiresAt += Long.parseLong(expiresIn) * 1000L;
    }
  }
  
  public boolean hasAccessToken()
  {
    return !TextUtils.isEmpty(accessToken);
  }

  /** A token is valid while it is present and not yet expired. */
  public boolean isValid()
  {
    return hasAccessToken() && System.currentTimeMillis() < expiresAt;
  }
  
  @Override
  public String toString()
  {
    return "uid: " + uid + ", access_token: " + accessToken + ", refresh_token: " + refreshToken + ", phone_num: " + phoneNum + ", expires_in: " + Long.toString(expiresAt);
  }
  
  public String getAccessToken()
  {
    return accessToken;
  }
  
  public long getExpiresAt()
  {
    return expiresAt;
  }

  /** The expiry time in milliseconds, as saved by ThirdPartyTokenStore. */
  public void setExpiresAt(long expiresAt)
  {
    this.expiresAt = expiresAt;
  }

  public void setUid(String uid)
  {
    this.uid = uid == null ? "" : uid;
  }
}
