/*
 * Stores and reads string contents as files under one directory, one file per key and URL, with a
 * version number in each file name. get and put build the same path and share one lock, so within
 * one instance a read never overlaps a write. Failures are printed, then turned into a null result
 * or a skipped write.
 */
package com.zaltatro.ktv.android.request;

import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskCache {

  private File directory;
  private int version;
  private final Object lock = new Integer(0);

  private int maxSize;

  public static DiskCache open(File file, int version, int maxSize) {
    file.mkdirs();
    return new DiskCache(file, version, maxSize);
  }

  private DiskCache(File file, int version, int maxSize) {
    this.directory = file;
    this.version = version;
    this.maxSize = maxSize;
  }

  private File buildFile(String key, String url) {
    // The key is appended to the directory path with no separator, so it should begin with one.
    // The file is named url.version: url "a" with version 2 gives "a.2", so changing the version
    // leaves old files unread.
    return new FileHelper2(directory.getPath() + key, url + "." + version);
  }

  public CacheEntry get(String key, String url) {
    synchronized(lock) {
      CacheEntry result = null;
      File file = buildFile(key, url);
      if (!file.exists()) {
        return null;
      }

      FileInputStream is = null;
      try {
        is = new FileInputStream(file);
        String data = IoUtils.readStreamToString(is);
        result = new CacheEntry();
        result.content = data;
        result.lastModified = file.lastModified();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }catch (OutOfMemoryError e) {
        e.printStackTrace();
      } finally {
        IoUtils.closeQuietly(is);
      }

      return result;
    }
  }

  public void put(String key, String url, String content) {
    synchronized(lock) {
      File file = buildFile(key, url);
      // An existing file is deleted before it is rewritten. Otherwise the missing parent folders
      // are created.
      if (file.exists()) {
        FileUtils.deleteFile(file);
      } else {
        if (!file.getParentFile().exists()) {
          file.getParentFile().mkdirs();
        }
      }

      FileOutputStream out = null;
      try {
        out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }finally {
        IoUtils.closeQuietly(out);
      }
    }
  }

  public static class CacheEntry {
    public String content;
    public long lastModified;
  }
}
