/*
 * Plays PCM, native DSD or DoP audio through an Android AudioTrack, pulling the bytes from native
 * code on a dedicated writer thread. The constructor resolves the encoding, track rate, frame size
 * and buffer size from vendor capabilities; prepare then creates the track, the buffers and the
 * thread, and start, pause and stop flip volatile flags that the writer waits on through one lock
 * and condition. The writer keeps only whole frames in its write window, carrying a partial frame
 * over to the next read. It delivers at most one completion or error callback per prepare. While
 * USB audio is attached no track plays; instead a route notification carrying a static session id
 * is posted to the listener on the main thread.
 */
package com.zaltatro.common.player.kugouplayer;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * AudioTrack backend for the OEM PCM/DSD output path; audio data is pulled from native code.
 */
public final class OemAudioTrackPlayer {

  private static final String TAG = "OemAudioTrack";
  private static final int MODE_PCM = 0;
  private static final int MODE_NATIVE = 1;
  private static final int MODE_DOP = 2;
  /**
   * Zero-byte writes lasting this long without a break are reported as ERROR_NO_PROGRESS.
   */
  private static final long NO_PROGRESS_TIMEOUT_MS = 500;
  /**
   * Bit in the options argument that asks for float PCM output.
   */
  private static final long PLAYER_OPTIONS_USE_PCMFLOAT = 256L;
  /**
   * Negative like AudioTrack's own write error codes, which reportError also receives unchanged.
   */
  private static final int ERROR_WRITE_EXCEPTION = -1001;
  private static final int ERROR_NO_PROGRESS = -1002;

  /**
   * Consulted before a track is created or started; onUsbRoute runs on the main thread with the
   * session id of the track now routed to USB.
   */
  public interface UsbRouteListener {
    boolean isUsbAudioAttached();
    void onUsbRoute(long outputSession);
  }

  /**
   * Gives each successfully created track a new session id starting at 1, so 0 can mean no
   * session.
   */
  private static final AtomicLong OUTPUT_SESSIONS = new AtomicLong();
  private static volatile UsbRouteListener sUsbRouteListener;
  /**
   * Session of the most recently created track, reset to 0 only when that same track is released.
   */
  private static volatile long sActiveOutputSession;

  public static void setUsbRouteListener(UsbRouteListener listener) {
    sUsbRouteListener = listener;
  }

  public static long getActiveOutputSession() {
    return sActiveOutputSession;
  }

  private final int mSourceSampleRate;
  private final int mChannels;
  private final int mBitsPerSample;
  private final int mEncoding;
  private final int mOemVendor;
  private final int mMode;
  /**
   * Equals the source rate for PCM; for DSD it comes from the resolved DsdConfig.
   */
  private final int mTrackSampleRate;
  /**
   * Bytes in one whole frame; the write window and the tail buffer are sized and aligned to it.
   */
  private final int mFrameSize;
  /**
   * Size of the read buffer and of the track buffer, a frame multiple, or 0 when it could not be
   * computed.
   */
  private final int mBufferSize;
  private final boolean mUseFloatPcm;
  private final boolean mConfigurationValid;
  private final ReentrantLock mLock = new ReentrantLock();
  private final Condition mWorkCondition = mLock.newCondition();

  private volatile AudioTrack mAudioTrack;
  private volatile boolean mThreadFlag;
  private volatile boolean mStartFlag;
  private volatile long mOutputSession;

  private long mNativeContext;
  private Thread mThread;
  private float mVolume = 1.0f;

  private byte[] mReadBuffer;
  private byte[] mWriteBuffer;
  /**
   * Holds the bytes of an incomplete frame left from the last read, prepended to the next one.
   */
  private byte[] mTailBuffer;
  private float[] mFloatWriteBuffer;
  private int mTailSize;
  /**
   * Bytes from mWriteOffset up to mWriteLimit in mWriteBuffer are still waiting to be written.
   */
  private int mWriteOffset;
  private int mWriteLimit;
  /**
   * Bytes accepted by the track since prepare, used to estimate how much is left to drain.
   */
  private long mTotalWrittenBytes;
  /**
   * Time of the first zero-byte write in the current stall; 0 means no stall.
   */
  private long mNoProgressStartMs;
  /**
   * This flag and the next ensure only one of the error and completion callbacks is delivered per
   * prepare.
   */
  private boolean mErrorReported;
  private boolean mCompleteDelivered;
  private Runnable mRemoveRoutingListener;

  /**
   * An invalid configuration is still constructed so it can be logged; prepare then refuses it.
   * Float writes need API 21, and DSD is valid only for two channels with the chosen mode enabled
   * for the vendor.
   */
  private OemAudioTrackPlayer(int sampleRate, int bits, int channels, int mode, int vendor, long options) {
    mSourceSampleRate = sampleRate;
    mBitsPerSample = bits;
    mChannels = channels;
    mMode = mode;
    mOemVendor = vendor;
    boolean wantFloat = (options & PLAYER_OPTIONS_USE_PCMFLOAT) != 0;
    OemDeviceCapabilities.PcmConfig pcm = null;
    int encoding;
    int trackRate;
    boolean valid;
    if (mode == MODE_PCM) {
      pcm = OemDeviceCapabilities.resolvePcmConfig(vendor, bits, wantFloat);
      encoding = pcm.encoding;
      trackRate = sampleRate;
      valid = sampleRate > 0 && channels > 0 && (!pcm.useFloatWrite || Build.VERSION.SDK_INT >= 21);
    } else {
      OemDeviceCapabilities.DsdConfig dsd =
          OemDeviceCapabilities.resolveDsdConfig(vendor, sampleRate, bits);
      encoding = OemDeviceCapabilities.getDsdEncoding(vendor);
      trackRate = dsd.audioTrackSampleRate;
      valid = channels == 2 && dsd.supported && (
          (mode == MODE_NATIVE && OemDeviceCapabilities.isDsdNativeEnabled(vendor))
              || (mode == MODE_DOP && OemDeviceCapabilities.supportsDop(vendor)));
      Log.i(TAG, "vendor=" + OemDeviceCapabilities.vendorName(vendor)
          + " routeEligible=" + OemDeviceCapabilities.isRouteEligible(vendor)
          + " nativeEnabled=" + OemDeviceCapabilities.isDsdNativeEnabled(vendor)
          + " dop=" + OemDeviceCapabilities.supportsDop(vendor)
          + " maxSampleRate=" + OemDeviceCapabilities.getMaxSampleRate(vendor)
          + " maxDsdLevel=" + OemDeviceCapabilities.getMaxDsdCodecLevel(vendor)
          + " dsdEncoding=" + encoding
          + " dsdBitClock=" + dsd.bitClock
          + " dsdLevel=" + dsd.level
          + " audioTrackSampleRate=" + trackRate);
    }
    mEncoding = encoding;
    mTrackSampleRate = trackRate;
    mUseFloatPcm = pcm != null && pcm.useFloatWrite;
    mConfigurationValid = valid;
    // pcm is null in both DSD modes, so bytesPerSample 0 is passed and frameSizeFor ignores it
    // there.
    mFrameSize = frameSizeFor(mode, channels, pcm != null ? pcm.bytesPerSample : 0);
    mBufferSize = alignedBufferSize(getMinBufferSize(trackRate, channels, encoding), trackRate, mFrameSize);
    Log.i(TAG, "mode=" + mode
        + " sourceSampleRate=" + mSourceSampleRate
        + " bits=" + mBitsPerSample
        + " channels=" + mChannels
        + " encoding=" + mEncoding
        + " bufferSize=" + mBufferSize
        + " frameSize=" + mFrameSize
        + " floatWrite=" + mUseFloatPcm
        + " valid=" + valid);
  }

  /**
   * Native DSD uses 4 bytes per channel, so stereo gives 8; DoP is fixed at 6; PCM is channels
   * times bytes per sample, so stereo at 4 bytes gives 8. A channel count of 0 is treated as 1.
   */
  static int frameSizeFor(int mode, int channels, int bytesPerSample) {
    if (mode == MODE_NATIVE) return Math.max(1, channels) * 4;
    if (mode == MODE_DOP) return 6;
    return Math.max(1, channels) * bytesPerSample;
  }

  /**
   * Targets a fifth of a second of frames, at least twice the platform minimum, rounded up to a
   * whole frame. Example: 48000 Hz with 8-byte frames gives 76800, and a minimum of 15000 only
   * raises the floor to 30000. Returns 0 for invalid input or overflow.
   */
  static int alignedBufferSize(int minSize, int sampleRate, int frameSize) {
    if (sampleRate <= 0 || frameSize <= 0) return 0;
    long target = sampleRate * (long) frameSize / 5L;
    if (minSize > 0) {
      target = Math.max(target, minSize * 2L);
    }
    long aligned = ((target + frameSize - 1L) / frameSize) * frameSize;
    return aligned > Integer.MAX_VALUE ? 0 : (int) aligned;
  }

  /**
   * Drops a trailing partial frame, for example 1000 bytes with 6-byte frames gives 996.
   */
  static int alignDown(int size, int frameSize) {
    if (size <= 0 || frameSize <= 0) return 0;
    return size - (size % frameSize);
  }

  /**
   * Within each 8-byte group, bytes a0..a7 become a0 a4 a1 a5 a2 a6 a3 a7, interleaving the two
   * 4-byte halves in place; a trailing group shorter than 8 bytes is left as is.
   */
  static void interleaveNativeDsdBytes(byte[] data, int size) {
    for (int i = 0; i + 7 < size; i += 8) {
      byte v1 = data[i + 1];
      byte v2 = data[i + 2];
      byte v3 = data[i + 3];
      byte v4 = data[i + 4];
      byte v5 = data[i + 5];
      byte v6 = data[i + 6];
      data[i + 1] = v4;
      data[i + 2] = v1;
      data[i + 3] = v5;
      data[i + 4] = v2;
      data[i + 5] = v6;
      data[i + 6] = v3;
    }
  }

  /**
   * Returns 0 for a bad rate or a thrown exception; negative platform error results pass through
   * and alignedBufferSize then ignores them.
   */
  private static int getMinBufferSize(int sampleRate, int channels, int encoding) {
    if (sampleRate <= 0) return 0;
    int channelMask = channels > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
    try {
      return AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
    } catch (Throwable t) {
      return 0;
    }
  }

  /**
   * Returns -1 without starting a thread if the configuration, sizes or track creation fail. The
   * write buffer is one frame larger than the read buffer because a tail shorter than a frame is
   * prepended to a full read. The writer thread starts idle because mStartFlag is false until
   * start.
   */
  private int prepare() {
    if (!mConfigurationValid || mFrameSize <= 0 || mBufferSize <= 0 || !createAudioTrack()) return -1;
    mReadBuffer = new byte[mBufferSize];
    mWriteBuffer = new byte[mBufferSize + mFrameSize];
    mFloatWriteBuffer = mUseFloatPcm ? new float[mWriteBuffer.length / 4] : null;
    mTailBuffer = new byte[mFrameSize];
    mTailSize = 0;
    mWriteOffset = 0;
    mWriteLimit = 0;
    mTotalWrittenBytes = 0;
    mNoProgressStartMs = 0;
    mErrorReported = false;
    mCompleteDelivered = false;
    mThreadFlag = true;
    mStartFlag = false;
    // Applies the stored volume to the new track.
    setVolume(mVolume);
    mThread = new Thread(new Runnable() {
      @Override public void run() { writeLoop(); }
    }, "OemAudioTrackWriter");
    mThread.start();
    return 0;
  }

  /**
   * Always releases any earlier track first. PCM uses the stream-type constructor; DSD needs the
   * API 23 builder, and below that no DSD track exists. On success the track gets a fresh session
   * id and a routing listener.
   */
  private boolean createAudioTrack() {
    releaseAudioTrack();
    // No track is created while USB audio is attached.
    UsbRouteListener listener = sUsbRouteListener;
    if (listener != null && listener.isUsbAudioAttached()) {
      return false;
    }
    boolean ok = true;
    try {
      if (mMode == MODE_PCM) {
        int channelMask = mChannels > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        mAudioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            mTrackSampleRate,
            channelMask,
            mEncoding,
            mBufferSize,
            AudioTrack.MODE_STREAM);
      } else if (Build.VERSION.SDK_INT >= 23) {
        mAudioTrack = Api23Impl.createDsdAudioTrack(mTrackSampleRate, mBufferSize, mEncoding);
      } else {
        mAudioTrack = null;
      }
    } catch (Throwable t) {
      Log.e(TAG, "create AudioTrack failed", t);
      mAudioTrack = null;
    }
    // A constructor that does not throw can still leave the track uninitialized, so the state is
    // checked too.
    ok = mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED;
    Log.i(TAG, "AudioTrack initialized=" + ok + " state=" + (mAudioTrack == null ? -1 : mAudioTrack.getState()));
    if (!ok) {
      releaseAudioTrack();
    } else {
      mOutputSession = OUTPUT_SESSIONS.incrementAndGet();
      sActiveOutputSession = mOutputSession;
      AudioTrack track = mAudioTrack;
      try {
        if (Build.VERSION.SDK_INT >= 24) {
          mRemoveRoutingListener = Api24Impl.listen(track, this);
        } else if (Build.VERSION.SDK_INT >= 23) {
          mRemoveRoutingListener = Api23Impl.listen(track, this);
        }
      } catch (Throwable t) {
        Log.w(TAG, "USB_OEM_HANDOFF routing listener unavailable", t);
      }
    }
    return ok;
  }

  /**
   * With USB attached it posts a route notification instead of playing and leaves the writer idle.
   * A play failure is reported as ERROR_WRITE_EXCEPTION; on success signalWork wakes the writer
   * from its indefinite wait.
   */
  private void start() {
    UsbRouteListener listener = sUsbRouteListener;
    if (listener != null && listener.isUsbAudioAttached()) {
      notifyUsbRoute(mAudioTrack);
      return;
    }
    if (mAudioTrack == null) return;
    try {
      mAudioTrack.play();
      mStartFlag = true;
      signalWork();
    } catch (IllegalStateException e) {
      reportError(ERROR_WRITE_EXCEPTION);
    }
  }

  private void pause() {
    mStartFlag = false;
    // Cleared so paused time is not counted as a stall.
    mNoProgressStartMs = 0;
    if (mAudioTrack != null) {
      try { mAudioTrack.pause(); } catch (IllegalStateException ignored) {}
    }
  }

  private void resume() {
    start();
  }

  /**
   * Tears down the track and thread, dropping pending and tail bytes, then rebuilds them; returns
   * the result of prepare.
   */
  private int flush() {
    stopInternal();
    return prepare();
  }

  private void stop() {
    stopInternal();
  }

  /**
   * Both flags are cleared and signalled so the writer leaves any wait. The track is released only
   * after the join, so the writer never writes to a released track. The join is skipped on the
   * writer thread, which would otherwise wait on itself.
   */
  private void stopInternal() {
    mStartFlag = false;
    mThreadFlag = false;
    signalWork();
    AudioTrack at = mAudioTrack;
    if (at != null) {
      try { at.pause(); } catch (IllegalStateException ignored) {}
    }
    Thread t = mThread;
    if (t != null && t != Thread.currentThread()) {
      try {
        t.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    mThread = null;
    releaseAudioTrack();
    mWriteOffset = 0;
    mWriteLimit = 0;
    mTailSize = 0;
  }

  private long position() {
    if (mAudioTrack == null || mTrackSampleRate <= 0) return 0;
    try {
      // The head counter is an unsigned 32-bit frame count, masked so it stays positive after
      // wrapping; 96000 frames at 48000 Hz gives 2000 ms.
      long head = mAudioTrack.getPlaybackHeadPosition() & 0xffffffffL;
      return head * 1000L / mTrackSampleRate;
    } catch (Throwable ignored) {
      return 0;
    }
  }

  private void setVolume(float volume) {
    // Clamped to 0..1 and stored even without a track, so prepare can apply it later.
    mVolume = Math.max(0f, Math.min(1f, volume));
    if (mAudioTrack == null) return;
    try {
      if (Build.VERSION.SDK_INT >= 21) {
        Api21Impl.setVolume(mAudioTrack, mVolume);
      } else {
        mAudioTrack.setStereoVolume(mVolume, mVolume);
      }
    } catch (Throwable ignored) {}
  }

  /**
   * Each pass idles while not started, refills when the window is empty, then writes. Negative
   * results report one error, which also stops writing. A zero-byte write starts the stall timer,
   * waits 10 ms and retries; 500 ms of such writes in a row raises ERROR_NO_PROGRESS.
   */
  private void writeLoop() {
    while (mThreadFlag) {
      if (!mStartFlag) {
        awaitWork(0);
        continue;
      }
      if (mWriteOffset >= mWriteLimit && !fillWriteBuffer()) {
        continue;
      }
      // fillWriteBuffer can wait or clear mStartFlag through completion or error, so the flags are
      // checked again.
      if (!mThreadFlag || !mStartFlag || mWriteOffset >= mWriteLimit) {
        continue;
      }
      int written;
      try {
        written = writePendingBuffer();
      } catch (Throwable t) {
        Log.e(TAG, "AudioTrack write exception", t);
        reportError(ERROR_WRITE_EXCEPTION);
        continue;
      }
      if (written < 0) {
        Log.e(TAG, "AudioTrack write failed result=" + written);
        reportError(written);
        continue;
      }
      if (written == 0) {
        long now = SystemClock.elapsedRealtime();
        if (mNoProgressStartMs == 0) {
          mNoProgressStartMs = now;
        } else if (now - mNoProgressStartMs >= NO_PROGRESS_TIMEOUT_MS) {
          Log.e(TAG, "AudioTrack write made no progress for " + NO_PROGRESS_TIMEOUT_MS + " ms");
          reportError(ERROR_NO_PROGRESS);
        }
        awaitWork(10);
        continue;
      }
      mWriteOffset += written;
      mTotalWrittenBytes += written;
      mNoProgressStartMs = 0;
    }
  }

  /**
   * The float path turns byte offsets into float indices and scales the result back to bytes, so
   * callers always count bytes. Example: offset 400 and limit 1000 write 150 floats from index
   * 100, and 150 written returns 600.
   */
  private int writePendingBuffer() {
    if (!mUseFloatPcm) {
      return mAudioTrack.write(mWriteBuffer, mWriteOffset, mWriteLimit - mWriteOffset);
    }
    int floatOffset = mWriteOffset / 4;
    int floatCount = (mWriteLimit - mWriteOffset) / 4;
    int written = Api21Impl.writeFloat(mAudioTrack, mFloatWriteBuffer, floatOffset, floatCount);
    return written >= 0 ? written * 4 : written;
  }

  /**
   * A read of 0 means no data yet: it waits up to 100 ms, or less if signalled. A negative read
   * ends the stream, dropping any partial frame and delivering completion. Otherwise the tail is
   * prepended and only whole frames are kept. Example: with 6-byte frames, no tail and 1000 bytes
   * read, the limit is 996 and 4 bytes carry over.
   */
  private boolean fillWriteBuffer() {
    int read = _FillUpCallBack(mReadBuffer, mReadBuffer.length);
    if (read == 0) {
      awaitWork(100);
      return false;
    }
    if (read < 0) {
      if (mTailSize != 0) {
        Log.e(TAG, "discard incomplete frame bytes=" + mTailSize);
        mTailSize = 0;
      }
      deliverCompleteAfterDrain();
      return false;
    }
    // A count larger than the buffer is clamped.
    int used = Math.min(read, mReadBuffer.length);
    System.arraycopy(mTailBuffer, 0, mWriteBuffer, 0, mTailSize);
    System.arraycopy(mReadBuffer, 0, mWriteBuffer, mTailSize, used);
    int total = mTailSize + used;
    mWriteLimit = alignDown(total, mFrameSize);
    int tail = total - mWriteLimit;
    if (tail > 0) {
      System.arraycopy(mWriteBuffer, mWriteLimit, mTailBuffer, 0, tail);
    }
    mTailSize = tail;
    mWriteOffset = 0;
    // Reordered only after the tail split, so carried bytes are not reordered twice.
    if (mMode == MODE_NATIVE && mWriteLimit > 0) {
      selectAudioDataLayout(mOemVendor);
    }
    // The bytes are read as floats in the platform's native byte order.
    if (mUseFloatPcm && mWriteLimit > 0) {
      ByteBuffer.wrap(mWriteBuffer, 0, mWriteLimit)
          .order(ByteOrder.nativeOrder())
          .asFloatBuffer()
          .get(mFloatWriteBuffer, 0, mWriteLimit / 4);
    }
    return mWriteLimit > 0;
  }

  // Native DSD byte order is selected per vendor; other vendors keep the decoder's order.
  private void selectAudioDataLayout(int vendor) {
    if (vendor == 1) {
      interleaveNativeDsdBytes(mWriteBuffer, mWriteLimit);
    } else if (vendor == 2) {
      FiioDeviceCapabilities.reorderNativeDsdBytes(mWriteBuffer, mWriteLimit);
    }
  }

  /**
   * Runs at most once per prepare, and not after an error, blocking the writer thread until the
   * written audio has likely played. Example: 96000 bytes in 8-byte frames is 12000 frames; with
   * the head at 7200, 4800 frames at 48000 Hz is 100 ms, plus 100 ms margin, capped at 2 s.
   */
  private void deliverCompleteAfterDrain() {
    if (mCompleteDelivered || mErrorReported) return;
    mCompleteDelivered = true;
    try {
      long totalFrames = mTotalWrittenBytes / mFrameSize;
      long headFrames = mAudioTrack == null ? totalFrames : (mAudioTrack.getPlaybackHeadPosition() & 0xffffffffL);
      long delayMs = Math.max(0, totalFrames - headFrames) * 1000L / mTrackSampleRate + 100L;
      delayMs = Math.min(2000L, delayMs);
      if (delayMs > 0) Thread.sleep(delayMs);
    } catch (Throwable ignored) {}
    _OnComplete();
    // Cleared so the writer goes idle after completion.
    mStartFlag = false;
  }

  private void reportError(int code) {
    // Only the first error is delivered, none after completion, and writing stops until start runs
    // again.
    if (mErrorReported || mCompleteDelivered) return;
    mErrorReported = true;
    mStartFlag = false;
    _OnError(code);
  }

  private void signalWork() {
    mLock.lock();
    try {
      mWorkCondition.signalAll();
    } finally {
      mLock.unlock();
    }
  }

  /**
   * A positive ms waits at most that long; 0 waits until signalled and is meant for the stopped
   * state. It returns at once if the thread is stopping.
   */
  private void awaitWork(long ms) {
    mLock.lock();
    try {
      // Checked under the lock so a stop or start signalled before the wait began is not missed.
      if (!mThreadFlag || (ms <= 0 && mStartFlag)) return;
      if (ms > 0) {
        mWorkCondition.await(ms, TimeUnit.MILLISECONDS);
      } else {
        mWorkCondition.await();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      mLock.unlock();
    }
  }

  /**
   * The static active session is cleared only if it still belongs to this track, so a newer
   * track's session survives. The routing listener is removed before the track is released, and
   * stop or flush failures on a track in the wrong state are ignored.
   */
  private void releaseAudioTrack() {
    AudioTrack track = mAudioTrack;
    long session = mOutputSession;
    mOutputSession = 0;
    if (sActiveOutputSession == session) {
      sActiveOutputSession = 0;
    }
    Runnable removeListener = mRemoveRoutingListener;
    mRemoveRoutingListener = null;
    if (removeListener != null) {
      try {
        removeListener.run();
      } catch (Throwable ignored) {
      }
    }
    mAudioTrack = null;
    if (track == null) return;
    try { track.stop(); } catch (IllegalStateException ignored) {}
    try { track.flush(); } catch (IllegalStateException ignored) {}
    track.release();
  }

  /**
   * Ignores a track that is no longer current or has no session. The main-thread task checks again
   * that the track, its session and the USB attachment are still current, because the track may be
   * released before it runs.
   */
  private void notifyUsbRoute(final AudioTrack track) {
    final long session = mOutputSession;
    if (track != mAudioTrack || session == 0) {
      return;
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        UsbRouteListener currentListener = sUsbRouteListener;
        if (currentListener != null && track == mAudioTrack
            && session == mOutputSession && currentListener.isUsbAudioAttached()) {
          currentListener.onUsbRoute(session);
        }
      }
    });
  }

  /**
   * True only for USB device and USB headset outputs.
   */
  private static boolean isUsbRoute(AudioDeviceInfo device) {
    return device != null && (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE
        || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET);
  }

  private static final class Api21Impl {
    static int writeFloat(AudioTrack track, float[] data, int offset, int size) {
      // Blocking write, so the writer thread waits while the track buffer is full.
      return track.write(data, offset, size, AudioTrack.WRITE_BLOCKING);
    }

    static void setVolume(AudioTrack track, float volume) {
      track.setVolume(volume);
    }
  }

  @android.annotation.TargetApi(23)
  private static final class Api23Impl {
    /**
     * On API 23 the listener is a dynamic Proxy. onRoutingChanged triggers the USB check, hashCode
     * and equals go by identity, and any other method, such as toString, returns a fixed label.
     * Callbacks run on the main looper, and the returned Runnable unregisters the listener.
     */
    static Runnable listen(final AudioTrack track, final OemAudioTrackPlayer owner) {
      final AudioTrack.OnRoutingChangedListener listener =
          (AudioTrack.OnRoutingChangedListener) Proxy.newProxyInstance(
              AudioTrack.OnRoutingChangedListener.class.getClassLoader(),
              new Class[] { AudioTrack.OnRoutingChangedListener.class },
              new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                  if ("onRoutingChanged".equals(method.getName())) {
                    if (isUsbRoute(track.getRoutedDevice())) {
                      owner.notifyUsbRoute(track);
                    }
                    return null;
                  }
                  if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
                  if ("equals".equals(method.getName())) return proxy == args[0];
                  return "OemUsbRoutingListener";
                }
              });
      track.addOnRoutingChangedListener(listener, new Handler(Looper.getMainLooper()));
      return new Runnable() {
        @Override public void run() {
          track.removeOnRoutingChangedListener(listener);
        }
      };
    }

    /**
     * DSD tracks are always stereo, with media usage and music content attributes.
     */
    static AudioTrack createDsdAudioTrack(int sampleRate, int bufferSize, int encoding) {
      return new AudioTrack.Builder()
          .setAudioAttributes(new AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .build())
          .setAudioFormat(new AudioFormat.Builder()
              .setEncoding(encoding)
              .setSampleRate(sampleRate)
              .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
              .build())
          .setBufferSizeInBytes(bufferSize)
          .setTransferMode(AudioTrack.MODE_STREAM)
          .build();
    }
  }

  @android.annotation.TargetApi(24)
  private static final class Api24Impl {
    /**
     * From API 24 the listener type comes from AudioRouting; otherwise it works like the API 23
     * version.
     */
    static Runnable listen(final AudioTrack track, final OemAudioTrackPlayer owner) {
      final AudioRouting.OnRoutingChangedListener listener = new AudioRouting.OnRoutingChangedListener() {
        @Override public void onRoutingChanged(AudioRouting router) {
          if (isUsbRoute(router.getRoutedDevice())) {
            owner.notifyUsbRoute(track);
          }
        }
      };
      track.addOnRoutingChangedListener(listener, new Handler(Looper.getMainLooper()));
      return new Runnable() {
        @Override public void run() {
          track.removeOnRoutingChangedListener(listener);
        }
      };
    }
  }

  /**
   * The result is handled as a byte count written into the buffer: 0 when no data is ready and
   * negative at the end of the stream.
   */
  private native int _FillUpCallBack(byte[] buffer, int bufferSize);
  private native int _OnComplete();
  private native int _OnError(int code);
}
