/*
 * Cleans display titles and builds cover thumbnail URLs. parseBracketTitle keeps both the raw
 * title and the title with bracketed parts removed in a SongNameInfo. buildCoverUrl puts together
 * a query URL from the hash, size and a key that Md5Helper derives from the hash.
 */
package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.framework.common.entity.SongNameInfo;

public class SongTitleParser
{
  // removes every 【...】 segment from the title
  public static SongNameInfo parseBracketTitle(String rawTitle)
  {
    SongNameInfo songNameInfo = new SongNameInfo();
    String tmpTitle = rawTitle;
    String filteredTitle = "";
    try
    {
      // Each pass keeps the text before a 【, then drops up to and including the next 】. For
      // example, "a【x】b【y】c" becomes "abc".
      while (true)
      {
        int bracketStart = tmpTitle.indexOf("【");
        if (bracketStart == -1) {
          break;
        }
        int bracketEnd = tmpTitle.indexOf("】", bracketStart);
        // A 【 with no later 】 ends the loop, and the rest is kept as is: "a【b" stays "a【b".
        if (bracketStart >= bracketEnd) {
          break;
        }
        filteredTitle = filteredTitle + tmpTitle.substring(0, bracketStart);
        tmpTitle = tmpTitle.substring(bracketEnd + 1, tmpTitle.length());
      }
      filteredTitle = filteredTitle + tmpTitle;
    }
    catch (Exception e)
    {
      // Any exception falls back to the raw title. A null rawTitle throws at indexOf, so the title
      // becomes null.
      filteredTitle = rawTitle;
    }
    songNameInfo.setTitle(filteredTitle);
    songNameInfo.setRawTitle(rawTitle);
    return songNameInfo;
  }

  public static String buildCoverUrl(String hash, int width, int height, String hostUrl)
  {
    String coverUrl = "";

    // An empty hash gives an empty URL and skips the config lookup.
    if (TextUtils.isEmpty(hash))
      return coverUrl;

    if (TextUtils.isEmpty(hostUrl)) {
      // A missing host comes from the thumbnail URL setting in ConfigManager2.
      hostUrl = ConfigManager2.getInstance().getString(AppConfigKeys.listenMvmoduleUrlThumb);
    }

    coverUrl = hostUrl + "?cmd=102&hash=";

    coverUrl = coverUrl + hash + "&width=" + width + "&height=" + height;

    // The key is Md5Helper's UTF-8 hash of the hash followed by "mobileservice". For hash "ab" at
    // 100x100 the result is host?cmd=102&hash=ab&width=100&height=100&key=….
    coverUrl = coverUrl + "&key=" + new Md5Helper().hash(hash + "mobileservice", "UTF-8");

    return coverUrl;
  }
}
