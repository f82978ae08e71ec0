/*
 * Stores a text response in a file and reads it back while fresh or while the device is offline.
 * Each file holds an 8-byte save time in milliseconds followed by the content bytes. saveCache
 * rewrites the whole file with the current time and the body. getCachedString reads the header,
 * compares it with the current time and decodes the rest as UTF-8.
 */
package com.zaltatro.android.netmusic.discovery.banner;

import android.content.Context;
import android.text.format.Time;

import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;

public class HttpCache {

  /**
   * 保留缓存
   *
   * @param filePath  文件缓存路径
   * @param maxCacheMillis  单位毫秒数
   */
  public static String getCachedString(Context context, String filePath, long maxCacheMillis) {

    // Returns null when the file is missing, the header is shorter than 8 bytes, or the entry is
    // too old while online.
    if (FileUtils.exists(filePath)) {
      // 前8字节为保存时间
      byte[] bytes = FileUtils.readRange(filePath, 0, 8);
      if (bytes != null && bytes.length == 8) {
        // This decoding must mirror ByteUtil.toBytes in saveCache.
        long saveTime = ByteUtil.toLong(bytes);
        Time t = new Time();
        t.setToNow();
        long nowTime = t.toMillis(true);

        // The age must be positive and below the limit, so a save time in the future counts as
        // expired. With no network, any age is accepted; for example, an entry saved 1000 ms ago
        // is returned under a one-day limit.
        if ((nowTime - saveTime < maxCacheMillis && nowTime > saveTime)
            || !DisplayUtils.isNetworkConnected(context)) {
          byte[] data = FileUtils.readFrom(filePath, 8);
          String content = null;
          try {
            content = new String(data, "UTF-8");
            if (DebugLog.enabled) {
                DebugLog.log("http_cache", content);
            }
            return content;
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return null;
  }

  /**
   * 保留缓存，默认时间一天
   */
  public static String getCachedString(Context context, String filePath) {

    // 1000 × 60 × 60 × 24 = 86,400,000 ms.
    return getCachedString(context, filePath, 1000 * 60 * 60 * 24);
  }

  // 保存缓存
  public static void saveCache(String path, byte[] body) {

    // Truncating first keeps old bytes from trailing the new entry. The time is written before the
    // body, so it occupies the first 8 bytes that getCachedString reads.
    FileUtils.truncate(path, 0);
    Time t = new Time();
    t.setToNow();
    FileUtils.writeBytes(path, ByteUtil.toBytes(t.toMillis(true)));
    FileUtils.writeFile(path, body);
  }

  // 保存缓存
  public static void saveCache(String path, String content) {

    // Android's default charset is UTF-8, matching the decoding in getCachedString.
    saveCache(path, content.getBytes());
  }
}
