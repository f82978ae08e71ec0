/*
 * Joins list items into a string and reports which home tab is the stored default in
 * CommonSettingPrefs.
 */
package com.zaltatro.fanxing.util;

import com.zaltatro.common.settings.CommonSettingPrefs;

import java.util.List;
import java.util.regex.Pattern;

public class PageUtil
{
  private static final Pattern digitPattern = Pattern.compile(".*\\d+.*");

  public static <T> String join(List<T> paramList, String split) {
    StringBuilder localStringBuilder = new StringBuilder();
    // ["a","b","c"] with "," gives "a,b,c"; an empty list gives "".
    int i = paramList.size();
    for (int j = 0; ; j++)
    {
      if (j >= i)
        return localStringBuilder.toString();
      localStringBuilder.append(paramList.get(j));
      if (j < i - 1)
        localStringBuilder.append(split);
    }
  }

  private static String currentPageName() {
    return CommonSettingPrefs.getInstance().getKanHomeDefTab();
  }

  public static String toEmpty(String paramString) {
    // Returns "" whatever the argument.
    return "";
  }

  public static String getPageType() {
    // "0" for the live tab and "1" for any other tab.
    return isLivePage() ? "0" : "1";
  }

  public static boolean isLivePage() {
    return ("看首页/直播".equals(currentPageName()));
  }

  public static boolean isRecommendPage() {
    return ("看首页/推荐".equals(currentPageName()));
  }
}
