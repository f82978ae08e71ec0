/*
 * Wraps a native PCM decoder handle. The constructor records the source path and the target sample
 * rate, channel count and sample format, and tries to load the native library. init must then run
 * to create the native object and store its handle. Every query, seek and read returns a fallback
 * (0, null or true) when there is no handle or the library did not load, and otherwise passes the
 * handle to a static native call. Release and finalize free the handle and zero it, so a second
 * release does nothing.
 */
package com.zaltatro.common.player.kugouplayer;

import android.util.Log;

import java.nio.ByteBuffer;

public final class GetPcm {

  /**
   * Handle to the native decoder; 0 means not yet created, creation failed, or already released.
   */
  long m_nativeObject;
  private int mNativeContext;

  private static String TAG = "GetPcm";
  public static String LIB_NAME = "kugouplayer_cases_getpcm";
  /**
   * Static, so one successful load covers all later instances, which then skip loading.
   */
  private static boolean mLibraryLoadSuccess = false;

  String m_path = null;
  int m_samplerate = -1;
  int m_channels = -1;
  int m_sampleFmt = -1;
  public GetPcm(String path,int samplerate,int channels,int sampleFmt)
  {
    m_path = path;
    m_samplerate = samplerate;
    m_channels = channels;
    m_sampleFmt = sampleFmt;
    Log.d(TAG + "::pcm", "#1#");
    // Try to load the native library
    if (!mLibraryLoadSuccess && LibraryManager.loadLibrary()) {
      mLibraryLoadSuccess = true;
      Log.d(TAG, "load library success!!!");
    } else if (!mLibraryLoadSuccess) {
      Log.e(TAG, "load library failed!!!");
    }
  }

  public boolean init()
  {
    Log.d(TAG + "::init", "#1#");
    if (!mLibraryLoadSuccess) {
      Log.d(TAG + "::init", "failed,library load failed");
      return false;
    }
    // Must follow construction and precede any read; a 0 handle means setup failed and init
    // returns false.
    m_nativeObject = nativeSetup(m_path,m_samplerate,m_channels,m_sampleFmt);
    Log.d(TAG + "::init", "#2# ret:" + m_nativeObject);
    if (m_nativeObject == 0) {
      Log.e(TAG + "::init", "failed ret:" + m_nativeObject);
      return false;
    }
    Log.d(TAG + "::init", "success!");
    return true;
  }

  public long GetDuration()
  {
    Log.d(TAG,"GetDuration");
    // 0 is also the result with no handle, so a caller cannot tell this apart from a zero
    // duration.
    if (m_nativeObject == 0 || !mLibraryLoadSuccess) return 0;
    long ret = nativeGetDuration(m_nativeObject);
    return ret;
  }

  public long GetSizePerSecond()
  {
    Log.d(TAG,"GetSizePerSecond");
    if (m_nativeObject == 0 || !mLibraryLoadSuccess) return 0;
    long ret = nativeGetSizePerSecond(m_nativeObject);
    return ret;
  }

  public int SeekTo(long seekTime)
  {
    Log.d(TAG, "SeekTo:" + seekTime);
    if (m_nativeObject == 0 || !mLibraryLoadSuccess) {
        Log.e(TAG+"::ReadIsEof","object is null");
        return 0;
    }
    int ret = nativeSeek(m_nativeObject, seekTime);
    return ret;
  }

  public ByteBuffer ReadPcm(int readLen)
  {
    Log.d(TAG+"::ReadPcm","readlen:"+readLen);
    if (m_nativeObject == 0 || !mLibraryLoadSuccess) {
        Log.e(TAG + "::ReadPcm", "object is null");
        return null;
    }
    ByteBuffer buf = nativeReadPcm(m_nativeObject,readLen);
    return buf;
  }

  public Boolean ReadIsEof()
  {
    Log.d(TAG,"ReadIsEof");
    if (m_nativeObject == 0 || !mLibraryLoadSuccess) {
        Log.e(TAG+"::ReadIsEof","object is null");
        // With no handle the stream is reported as finished, so a read loop driven by this check
        // ends at once.
        return true;
    }
    int ret = nativeIsEof(m_nativeObject);
    // Only a native result of exactly 1 counts as end of stream; any other value, including
    // errors, reads as not finished.
    if(ret == 1){
        return true;
    }
    return false;
  }

  public void Release()
  {
    Log.d(TAG,"Release");
    if (m_nativeObject != 0 && mLibraryLoadSuccess) {
      nativeRelease(m_nativeObject);
      // Zeroing the handle keeps finalize and repeated Release calls from freeing the native
      // object twice.
      m_nativeObject = 0L;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      Log.d(TAG + "::finalize", "m_nativeObject:" + m_nativeObject);
      // Frees the handle only if Release was never called; super.finalize still runs if the native
      // call throws.
      if (m_nativeObject != 0 && mLibraryLoadSuccess) {
        nativeRelease(m_nativeObject);
        m_nativeObject = 0L;
      }
    } finally {
      super.finalize();
    }
  }
  static native void native_init();

  private static native long nativeSetup(String path,int samplerate,int channels,int sampleFmt);
  private static native long nativeGetDuration(long nativeObject);
  private static native long nativeGetSizePerSecond(long nativeObject);
  private static native int nativeSeek(long nativeObject, long seekTime);
  private static native ByteBuffer nativeReadPcm(long nativeObject,int readLen);
  private static native void nativeRelease(long nativeObject);
  private static native int nativeIsEof(long nativeObject);


}
