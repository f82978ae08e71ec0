/*
 * Turns relative image paths into full URLs on one of three numbered image hosts, and decodes
 * percent-encoded URLs.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.FxPreferences;

import java.net.URLDecoder;
import java.util.Locale;

public class ImageUrlUtil
{
  private static String imageBaseUrl;
  private static int imageServerIndex = -1;

  public static String toImageUrl(String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      if (DebugLog.isDebug)
        DebugLog.debug("UrlUtil", "url is empty");
      return "";
    }
    if (imageServerIndex == -1)
    {
      imageServerIndex = FxPreferences.getInstance().getInt("FX_IMAGE_URL_KEY", -1);
      if (imageServerIndex == -1)
      {
        // Math.random()*3 lies in [0,3), so the index is 1, 2 or 3. It is stored so the same host
        // is used on later runs.
        imageServerIndex = 1 + (int)(Math.random() * 3.0D);
        FxPreferences.getInstance().putInt("FX_IMAGE_URL_KEY", imageServerIndex);
      }
    }
    if (imageBaseUrl == null)
      imageBaseUrl = String.format(Locale.CHINA, "http://s%d.images.example/", new Object[] { Integer.valueOf(imageServerIndex) });
    // Absolute http or https URLs pass through unchanged, and other paths get the base prefix.
    return (paramString.startsWith("http://") || paramString.startsWith("https://")) ? paramString : imageBaseUrl + paramString;
  }

  public static String decodeUrl(String encodedUrl)
  {
    // Null, empty or text without "%" returns null; a malformed escape returns the input
    // unchanged.
    if ((!TextUtils.isEmpty(encodedUrl)) && (encodedUrl.contains("%"))){
      try {
        return URLDecoder.decode(encodedUrl);
      } catch (IllegalArgumentException e) {
      }
      return encodedUrl;
    }
    return null;
  }
}
