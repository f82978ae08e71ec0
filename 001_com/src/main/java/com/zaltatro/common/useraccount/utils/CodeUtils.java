/*
 * Static helpers for hashing, version lookup, detecting and escaping CJK text, counting display
 * width, turning maps into JSON and counting whole days between two timestamps. The only shared
 * state is the cached version code; every other method stands alone.
 */
package com.zaltatro.common.useraccount.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.zaltatro.common.utils.Md5Helper;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CodeUtils
{
  /**
   * Stays -1 until a lookup returns a positive version code; since only values above 0 count as
   * cached, a failed lookup or a version code of 0 is looked up again on the next call.
   */
  private static int cachedVersionCode = -1;
  
  /**
   * Hashes the decimal number, the text, the decimal code and the suffix joined with no separator,
   * so buildHash(12, "ab", 3, "x") hashes "12ab3x"; the hex digest is lowercased.
   */
  public static String buildHash(long number, String text, int code, String suffix)
  {
    return new Md5Helper().getMd5(String.valueOf(number) + text + String.valueOf(code) + suffix).toLowerCase();
  }
  
  public static int getVersionCode(Context context)
  {
    if (cachedVersionCode > 0) {
      return cachedVersionCode;
    }
    PackageManager packageManager = context.getPackageManager();
    try
    {
      // Kept only when this lookup returns; an unknown package gives 0 and a runtime failure -1,
      // and neither is cached.
      cachedVersionCode = InstalledAppListMonitor.getPackageInfo(packageManager, context.getPackageName(), 0).versionCode;
      return cachedVersionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      return 0;
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
      return -1;
    }
  }
  
  // Escapes every character as \\uXXXX, but only when the text contains CJK characters.
  public static String escapeUnicode(String text)
  {
    String escaped = "";
    if (containsChinese(text))
    {
      for (int i = 0; i < text.length(); i++)
      {
        String hex = Integer.toHexString(text.charAt(i));
        if (hex.length() == 3) {
          hex = "0" + hex;
        } else if (hex.length() == 2) {
          hex = "00" + hex;
        } else if (hex.length() == 1) {
          hex = "000" + hex;
        }
        escaped = escaped + "\\u" + hex;
      }
      text = escaped;
    }
    return text;
  }
  
  public static boolean containsChinese(String text)
  {
    int i = 0;
    while (i < text.length())
    {
      char c = text.charAt(i);
      // Bounds are inclusive and span the same characters as the class in getDisplayWidth; an
      // empty string returns false.
      if ((c >= 19968) && (c <= 40869)) {
        return true;
      }
      i += 1;
    }
    return false;
  }
  
  public static boolean containsChineseXor(String text, int mask)
  {
    int i = 0;
    while (i < text.length())
    {
      // Each char is XORed with mask before the same range test, so a mask of 0 behaves like
      // containsChinese.
      int j = text.charAt(i) ^ mask;
      if ((j >= 19968) && (j <= 40869)) {
        return true;
      }
      i += 1;
    }
    return false;
  }
  
  // Chinese characters count as two, everything else as one.
  public static double getDisplayWidth(String text)
  {
    int i = 0;
    double d = 0.0D;
    while (i < text.length())
    {
      int j = i + 1;
      // Tests one UTF-16 unit at a time, so "ab" plus one matching character gives 4.0; the sum is
      // always whole, so ceil leaves it unchanged.
      if (text.substring(i, j).matches("[一-龥]")) {
        d += 2.0D;
      } else {
        d += 1.0D;
      }
      i = j;
    }
    return Math.ceil(d);
  }
  
  @Deprecated
  public static String mapToJsonLegacy(Map map)
  {
    if ((map != null) && (map.size() != 0))
    {
      String json = "{";
      for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
      {
        String withKey = json + "\"" + entry.getKey() + "\":";
        // Integer and Long values are written bare and everything else in quotes through its
        // string form, with no escaping, so {a=1, b=x} gives {"a":1,"b":"x"}; a null value becomes
        // "null" in quotes.
        if ((!(entry.getValue() instanceof Integer)) && (!(entry.getValue() instanceof Long)))
        {
          json = withKey + "\"" + entry.getValue() + "\",";
          continue;
        }
        json = withKey + entry.getValue() + ",";
      }
      // Cuts the comma the loop leaves after the last entry; a null or empty map yields "" rather
      // than "{}".
      return json.substring(0, json.lastIndexOf(",")) + "}";
    }
    return "";
  }
  
  public static String toJson(Map map)
  {
    return new Gson().toJson(map);
  }
  
  public static long daysBetween(String startTime, String endTime)
  {
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try
    {
      Date startDate = format.parse(startTime);
      // Truncates toward zero, so ends 47 hours after the start give 1 and 36 hours before it give
      // -1; any parse error, a null argument included, returns 0.
      return (format.parse(endTime).getTime() - startDate.getTime()) / 86400000L;
    }
    catch (Exception e)
    {
      return 0L;
    }
  }
}
