/*
 * Plays audio pulled from native code through an Android AudioTrack. A writer thread asks the
 * native fill callback for a buffer of bytes and writes it to the track, over and over. The
 * constructor sizes the buffer from rate, channels and option bits, then builds the track; prepare
 * starts the writer thread, start and resume set the start flag and wake it, pause clears the flag
 * so it parks, and stop ends it and releases the track. The threads share mLock and mWorkCondition
 * to wake the writer, and flush runs stop, initAudioTrack and prepare in that order to rebuild
 * everything. A separate thread raises volume in steps to fade playback in, and position reports
 * milliseconds played, never less than its last value until prepare resets it.
 */
package com.zaltatro.common.player.kugouplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.player.hifi.DsdAudioTrackFactory;
import com.zaltatro.common.player.hifi.EndianAudioTrackFactory;
import com.zaltatro.common.player.hifi.FiioIbassoDeviceChecker;
import com.zaltatro.common.player.hifi.IBassoAudioTrackFactory;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HWAudioTrackPlayer {

    /**
     * DSD常用采样率
     */
    public static final int DSD64_SAMPLE_RATE = 2822400;
    public static final int DSD128_SAMPLE_RATE = 5644800;
    public static final int DSD256_SAMPLE_RATE = 11289600;

    private static final String TAG = "HWAudioTrackPlayer";

    /**
     * Created by initAudioTrack and released and set to null by stop, so code tests it for null
     * before use.
     */
    private AudioTrack mAudioTrack = null;
    /**
     * Created at the end of the constructor; the writer thread waits on the condition while not
     * started, after an empty fill and after end of stream, and start, resume and stop signal it.
     */
    private Lock mLock = null;
    private Condition mWorkCondition = null;
    /**
     * Minimum byte size the platform reports for the playback rate and channel layout in 16-bit
     * PCM; twice this is the base track size and the fallback size in initAudioTrack.
     */
    private int mMinBufferSize = 0;
    /**
     * mThreadFlag keeps the writer thread looping, set by prepare and cleared by stop; mStartFlag
     * lets it write only while playing, set by start and resume and cleared by pause and stop.
     */
    private boolean mThreadFlag = false;
    private boolean mStartFlag = false;
    private Thread mThread = null;
    /**
     * Holds one fill from the native callback, sized to mTrackBufferSize by prepare.
     */
    private byte[] mAudioBuffer = null;
    /**
     * Fade-in percentage, reset to 0 by startFadeIn and raised by 10 each step; mVolume is the
     * clamped 0..1 level that the steps scale.
     */
    int mCurrentVolume = 100;
    float mVolume = 1.0f;
    /**
     * Track buffer length in milliseconds, capped at 1000.
     */
    int mBufferMs = 0;
    /**
     * Last value returned by position, kept so reported time does not go backwards; prepare resets
     * it to 0.
     */
    long mLastPosition = 0;
    /**
     * mNeedFadeInFlag asks the next start or resume to fade in; clearing mFadeInThreadRunFlag ends
     * the running fade thread.
     */
    boolean mNeedFadeInFlag = false;
    boolean mFadeInThreadRunFlag = false;
    Thread mFadeInThread = null;
    long mOptions = 0;
    /**
     * mWriteLength counts bytes of mAudioBuffer already written to the track, mFill the bytes the
     * last fill returned; a new fill is requested once mWriteLength reaches mFill, and a negative
     * mFill marks the end of the stream.
     */
    int mWriteLength = 0;
    int mFill = 0;
    /**
     * Rate given to the track, which for DSD input is the bit rate divided by 32 rather than the
     * rate passed in.
     */
    int mSampleRate = 0;
    int mChannels = 0;
    int mTrackBufferSize = 0;
    int mBitsPerSample = 0;
    /**
     * Sample rate times bits per sample; reaching DSD64_SAMPLE_RATE marks the input as DSD.
     */
    private int sampleRateInBits = 0;

    /**
     * Single-bit masks combined into the options argument; the constructor and flush test them
     * with a bitwise AND.
     */
    private static final long PLAYER_OPTIONS_NONE = 0x0;
    private static final long PLAYER_OPTIONS_LARGEBUFFER = 0x1;
    private static final long PLAYER_OPTIONS_NO_FADEIN_AT_BEGIN = 0x2;
    private static final long PLAYER_OPTIONS_FADEIN_BY_PLAYER = 0x4;
    private static final long PLAYER_OPTIONS_NO_FADEIN_WHEN_SEEK = 0x8;
    private static final long PLAYER_OPTIONS_MV = 0x10;

    /**
     * Cached result of getUnSupportedSampleRates; -1 means it has not been computed yet.
     */
    private static long unsupportsamplerate = -1;

    private long mNativeContext; // accessed by native methods

    /**
     * Works out the track rate, buffer bytes and buffer milliseconds, then builds the track and
     * the lock; no thread runs until prepare.
     */
    public HWAudioTrackPlayer(int sample_rate, int bits_per_sample, int channels, int bufferMs,
                              long options) {
        // Any channel count above 1 is played as stereo.
        int channelFlag = channels > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int playerSampleRate = sample_rate;
        sampleRateInBits = playerSampleRate * bits_per_sample;

        //DSD码流按 比特率/32 的采样率播放
        if (sampleRateInBits >= DSD64_SAMPLE_RATE){
            // A DSD64 stream at 2822400 Hz with 1 bit per sample plays at 2822400/32 = 88200 Hz.
            // The test leaves out the channel count, so 96000 Hz * 16 bits = 1536000 stays PCM.
            playerSampleRate = sampleRateInBits/32;
        }

        mMinBufferSize = AudioTrack.getMinBufferSize(playerSampleRate, channelFlag,
                AudioFormat.ENCODING_PCM_16BIT);

        // Base size is twice the platform minimum; the option branches below only ever enlarge it.
        int bufferSize = mMinBufferSize * 2;
        int bytesPerMs;

        Log.i(TAG, "mAudioTrack mMinBufferSize:" + mMinBufferSize + " samplerate:" + playerSampleRate);

        mSampleRate = playerSampleRate;
        mBitsPerSample = bits_per_sample;
        mChannels = channels;
        mOptions = options;

        // The MV bit takes precedence over LARGEBUFFER and asks for a quarter second of 16-bit
        // audio, e.g. 44100 Hz stereo gives 44100 * 2 / 2 = 44100 bytes, which is 250 ms.
        if ((mOptions & PLAYER_OPTIONS_MV) != 0) {
            int largeSize=mSampleRate * mChannels / 2;
            if (largeSize > bufferSize) {
                bufferSize = largeSize;
            }
            Log.i(TAG, "mAudioTrack mMinBufferSize:" + mMinBufferSize + " samplerate:"
                    + mSampleRate + " trackBufferSize:" + bufferSize);
        } else if ((mOptions & PLAYER_OPTIONS_LARGEBUFFER) != 0) {
            // One second of 16-bit audio, e.g. 44100 * 2 * 2 = 176400 bytes for stereo.
            int largeSize=mSampleRate * mChannels * 2;
            if (largeSize > bufferSize) {
                bufferSize = largeSize;
            }
        }


        // Fade in at the first start unless the NO_FADEIN_AT_BEGIN bit is set.
        mNeedFadeInFlag = (mOptions & PLAYER_OPTIONS_NO_FADEIN_AT_BEGIN) == 0;


        mTrackBufferSize = bufferSize;
        // This is bytes per second of 16-bit PCM, so bytes * 1000 / it gives milliseconds: 176400
        // bytes at 44100 Hz stereo is 176400 * 1000 / 176400 = 1000 ms.
        bytesPerMs = (mSampleRate * mChannels * 2);
        mBufferMs = mTrackBufferSize * 1000 / bytesPerMs;
        if (mBufferMs > 1000) {
            mBufferMs = 1000;
        }

        // May lower mTrackBufferSize and mBufferMs if the first track fails and the fallback size
        // is used.
        initAudioTrack();

        mLock = new ReentrantLock();
        mWorkCondition = mLock.newCondition();

        Log.i(TAG, "audio track buffer size:" + mTrackBufferSize + " mBufferMs:" + mBufferMs);
    }

    /**
     * Returns 0 once the writer thread is started, or -1 with no thread when the track is missing
     * or uninitialized; mThreadFlag is set before the thread starts so its loop is entered.
     */
    private int prepare() {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            mThreadFlag = true;
            mLastPosition = 0;
            // Reapplies the stored level to the track, which after flush is a new one.
            setVolume(mVolume);

            mAudioBuffer = new byte[mTrackBufferSize];
            Log.d(TAG, "audiotrack prepare mTrackBufferSize:" + mTrackBufferSize);

            mThread = new Thread(new Runnable() {

                public void run() {
                    long writeLength = 0;
                    // Bytes per frame of 16-bit PCM, 2 for mono and 4 for stereo, used to turn
                    // written bytes into frames.
                    int factor = (mChannels > 1 ? 2 : 1) * 2;
                    while (mThreadFlag) {
                        // Parks until start, resume or stop signals; testing mThreadFlag under the
                        // lock means a signal stop sends before this wait is not lost, since the
                        // thread then sees the flag cleared and skips the wait.
                        if (!mStartFlag || mAudioTrack == null) {
                            mLock.lock();
                            Log.i(TAG, "not start, wait to quit mThreadFlag is " + mThreadFlag);
                            if (mThreadFlag) {
                                try {
                                    mWorkCondition.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mLock.unlock();
                            continue;
                        }
                        // A new fill is requested only when the previous buffer is fully written,
                        // so partial writes continue from mWriteLength.
                        if (mWriteLength >= mFill) {
                            mWriteLength = 0;
                            mFill = _FillUpCallBack(mAudioBuffer, mTrackBufferSize);

                            // The same device checks choose the track factory in initAudioTrack,
                            // so each device's bytes are reordered to suit the track it gets.
                            if(FiioIbassoDeviceChecker.isFiioSdm660Device()){
                                EndianAudioTrackFactory.reorderBytes(mAudioBuffer, mFill);
                             } else if(FiioIbassoDeviceChecker.isFiioX5OrX7()){
                                DsdAudioTrackFactory.swapDsdBytes8(mAudioBuffer, mFill);
                            }


                            // An empty fill means no data yet; waiting up to 100 ms keeps the
                            // thread from spinning, and a signal ends the wait early.
                            if (mFill == 0) {
                                mLock.lock();
                                Log.i(TAG, "fill is 0, try again");
                                if (mThreadFlag) {
                                    try {
                                        mWorkCondition.await(100, TimeUnit.MILLISECONDS);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                mLock.unlock();
                                continue;
                            }
                        }
                        if (mFill > 0) {
                            int isWrite = 0;
                            try {
                                // The write can take fewer bytes than asked and the rest goes on
                                // the next pass; an exception counts as zero bytes, so the same
                                // range is tried again.
                                isWrite = mAudioTrack.write(mAudioBuffer, mWriteLength, mFill - mWriteLength);
                            } catch (Exception e) {
                                Log.i(TAG, "mAudioTrack write get Exception");
                                isWrite = 0;
                            }
                            // A negative result drops the current buffer so the next pass asks for
                            // a fresh fill.
                            if (isWrite < 0) {
                                mWriteLength = 0;
                                mFill = 0;
                                continue;
                            }

                            mWriteLength += isWrite;
                            writeLength += isWrite;
                        } else if (mFill < 0) {
                            // End of stream while not started only resets mFill and parks, without
                            // reporting completion.
                            if (!mStartFlag) {
                                mFill = 0;
                            } else {
                                try {
                                    // Frames written minus frames played gives frames still
                                    // queued; e.g. 1764000 bytes of 44100 Hz stereo is 441000
                                    // frames, and with the head at 436590 the 4410 left take 100
                                    // ms, so the sleep is 200 ms.
                                    long playback = writeLength / factor - mAudioTrack.getPlaybackHeadPosition();
                                    if (playback > 0) {
                                        long freeBufferTimeMs = (long) (playback * 1000 / mAudioTrack.getSampleRate());
                                        //多加100ms余量，最多等2秒
                                        freeBufferTimeMs += 100;
                                        if (freeBufferTimeMs > 2000) {
                                            freeBufferTimeMs = 2000;
                                        }
                                        Log.d(TAG, String.format("before send eof, sleep %d ms to make pcm play over", freeBufferTimeMs));
                                        try {
                                            Thread.sleep(freeBufferTimeMs);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reports completion to native code only after the queued audio
                                // has had time to play.
                                _OnComplete();
                            }

                            // Parks after end of stream until signalled; on waking while started,
                            // mWriteLength is not below the negative mFill, so the loop asks for a
                            // new fill.
                            mLock.lock();
                            Log.i(TAG, "fill return negative, read complete, wait to quit mThreadFlag is " + mThreadFlag);
                            if (mThreadFlag) {
                                try {
                                    mWorkCondition.await();
                                } catch (InterruptedException e) {

                                    e.printStackTrace();
                                }
                            }
                            mLock.unlock();
                        }
                    }

                    Log.i(TAG, "quit fill thread");
                }

            });
            mThread.start();
            // The reported rate is nonzero only when sampleRateInBits alone reaches the DSD64
            // rate. Like the constructor, this check leaves out the channel count.
            updatePlayOptions();
            return 0;
        }
        Log.e(TAG, "audiotrack initialize fail!");
        return -1;
    }


    /**
     * Publishes the device product name, a fixed class label and the DSD bit rate, or 0 for PCM,
     * to the play option cache; an empty product name is reported as "Android".
     */
    private void updatePlayOptions() {
        String model = Build.PRODUCT;
        model = TextUtils.isEmpty(model) ? "Android" : model;
        String clazz = "DSD(Native)";
        int sampleRate = sampleRateInBits >= DSD64_SAMPLE_RATE ? sampleRateInBits : 0;
        AndroidPlayOptionCache.getInstance().updatePlayOptions(model, clazz, sampleRate, 1);
    }


    /**
     * startFadeIn runs before the flag is set and the thread woken, so when a fade is due the
     * track is muted before the first bytes are written.
     */
    private void start() {
        startFadeIn();
        mStartFlag = true;
        mLock.lock();
        mWorkCondition.signal();
        mLock.unlock();
        if (mAudioTrack != null) {
            try {
                mAudioTrack.play();
            } catch (IllegalStateException e) {
                Log.i(TAG, "AudioTrack play fail");
            }
        }
    }

    /**
     * Clears the flag so the writer thread parks at its next pass; bytes already queued stay in
     * the paused track.
     */
    private void pause() {
        mStartFlag = false;
        if (mAudioTrack != null) {
            try {
                mAudioTrack.pause();
            } catch (IllegalStateException e) {
                Log.i(TAG, "AudioTrack pause fail");
            }
        }
    }

    /**
     * Same steps as start; a fade runs only if mNeedFadeInFlag is set, e.g. by flush.
     */
    private void resume() {
        startFadeIn();
        mStartFlag = true;
        mLock.lock();
        mWorkCondition.signal();
        mLock.unlock();
        if (mAudioTrack != null) {
            try {
                mAudioTrack.play();
            } catch (IllegalStateException e) {
                Log.i(TAG, "AudioTrack play fail");
            }
        }
    }

    /**
     * Tears down the track and writer thread, discarding queued audio, and builds new ones; the
     * fade flag follows the NO_FADEIN_WHEN_SEEK bit, and prepare's result is returned.
     */
    private int flush() {
        stop();
        initAudioTrack();
        mNeedFadeInFlag = (mOptions & PLAYER_OPTIONS_NO_FADEIN_WHEN_SEEK) == 0;
        return prepare();
    }

    /**
     * Flags are cleared before the writer is woken and joined, so it cannot write after the track
     * is released; the fade thread gets up to 1 s. The track is then stopped, flushed, released
     * and dropped, and the counters reset so a later prepare starts with an empty buffer.
     */
    private void stop() {
        mStartFlag = false;
        mThreadFlag = false;
        mLock.lock();
        mWorkCondition.signal();
        mLock.unlock();
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mThread = null;
        if (mFadeInThread != null) {
            mFadeInThreadRunFlag = false;
            try {
                mFadeInThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mFadeInThread = null;
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.flush();
                mAudioTrack.release();
            } catch (IllegalStateException e) {
                Log.i(TAG, "AudioTrack stop fail");
            }
            mAudioTrack = null;
        }
        mWriteLength = 0;
        mFill = 0;
    }

    /**
     * Milliseconds from frames played, 1000 * head / rate, e.g. 88200 frames at 44100 Hz is 2000
     * ms; a failed query leaves ret at 0.
     */
    private long position() {
        long ret = 0;
        if (mAudioTrack != null) {
            try {
                int sample_rate = mAudioTrack.getSampleRate();
                if (sample_rate > 0) {
                    ret = 1000L * mAudioTrack.getPlaybackHeadPosition() / sample_rate;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Never reports less than the last value, so a 0 from a failed query or a fresh track does
        // not move time back until prepare resets mLastPosition.
        if (ret < mLastPosition) {
            ret = mLastPosition;
        } else {
            mLastPosition = ret;
        }

        return ret;
    }

    /**
     * Clamps to 0..1 and stores the level even with no track, so prepare can reapply it later;
     * e.g. 1.5 becomes 1.0.
     */
    private void setVolume(float volume) {
        if (volume < 0.f) {
            volume = 0.f;
        } else if (volume > 1.f) {
            volume = 1.f;
        }
        mVolume = volume;
        if (mAudioTrack != null) {
            try {
                Log.i(TAG, "setVolume " + mVolume);
                mAudioTrack.setStereoVolume(mVolume, mVolume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each step sets the track to mVolume times mCurrentVolume percent and sleeps 100 ms; values
     * 0, 10, ..., 100 give 11 steps, about 1.1 s, after which the value passes 100 and the loop
     * ends. It ends early if the run flag clears or the track is gone.
     */
    Runnable mFadeInThreadRunnable = new Runnable() {

        public void run() {
            while (true) {
                if (!mFadeInThreadRunFlag || mAudioTrack == null || mCurrentVolume > 100) {
                    break;
                }

                if (mCurrentVolume >= 0) {
                    float volume = (mVolume * mCurrentVolume) / 100.0f;
                    try {
                        mAudioTrack.setStereoVolume(volume, volume);
                    } catch (Exception e) {
                        Log.i(TAG, "mAudioTrack setStereoVolume get Exception");
                    }
                } else {
                    try {
                        mAudioTrack.setStereoVolume(0.0f, 0.0f);
                    } catch (Exception e) {
                        Log.i(TAG, "mAudioTrack setStereoVolume get Exception");
                    }
                }
                if (mCurrentVolume < 0) {
                    mCurrentVolume += 10;
                } else {
                    mCurrentVolume += 10;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    };


    /**
     * Acts once per request: clears mNeedFadeInFlag, mutes the track, ends any previous fade
     * thread waiting up to 1 s, then starts a new one from 0 percent.
     */
    private void startFadeIn() {
        if (mNeedFadeInFlag) {
            mNeedFadeInFlag = false;
            mCurrentVolume = 0;
            if (mAudioTrack != null) {
                mAudioTrack.setStereoVolume(0.0f, 0.0f);
            }
            if (mFadeInThread != null) {
                mFadeInThreadRunFlag = false;
                try {
                    mFadeInThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mFadeInThread = new Thread(mFadeInThreadRunnable);
            mFadeInThreadRunFlag = true;
            mFadeInThread.start();
        }
    }


    /**
     * Native source of audio bytes; the writer thread treats a positive result as the byte count
     * filled, 0 as no data yet and a negative value as end of stream.
     */
    private native int _FillUpCallBack(byte[] data, int size);


    /**
     * Called after the writer thread has waited for the track to drain at end of stream.
     */
    private native int _OnComplete();

    /**
     * Picks a device-specific track factory when a checker matches, otherwise a streaming 16-bit
     * PCM music track; a bad argument is logged and left to the check below.
     */
    private void initAudioTrack() {
        int channelFlag = mChannels > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;


        try {
            if (FiioIbassoDeviceChecker.isFiioSdm660Device()) {
                mAudioTrack = EndianAudioTrackFactory.createAudioTrack(mSampleRate, mChannels, mTrackBufferSize);

            } else if (FiioIbassoDeviceChecker.isFiioX5OrX7()) {
                mAudioTrack = DsdAudioTrackFactory.createDsdAudioTrack(mSampleRate, mChannels, mTrackBufferSize);

            } else if (FiioIbassoDeviceChecker.isIbassoDevice()) {
                mAudioTrack = IBassoAudioTrackFactory.createIBassoAudioTrack(mSampleRate, mChannels, mTrackBufferSize);

            } else {

                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelFlag,
                        AudioFormat.ENCODING_PCM_16BIT, mTrackBufferSize,
                        AudioTrack.MODE_STREAM);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "init AudioTrack fail");
        }


        // On failure, retries a plain track at twice the minimum size and recomputes mBufferMs to
        // match; if that also fails the track stays null or uninitialized and prepare returns -1.
        if (mAudioTrack == null || mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mTrackBufferSize = mMinBufferSize * 2;
            mBufferMs = mTrackBufferSize * 1000 / (mSampleRate * mChannels * 2);
            if (mBufferMs > 1000) {
                mBufferMs = 1000;
            }
            Log.e(TAG, "try init AudioTrack again, make it least " + mTrackBufferSize);
            try {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelFlag,
                        AudioFormat.ENCODING_PCM_16BIT, mTrackBufferSize,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "init AudioTrack fail");
            }
        }

    }


    /**
     * Builds once and caches a bit mask of 16-bit layouts the platform rejects: the k-th rate from
     * 8000 to 384000 sets bit 2k for mono and 2k+1 for stereo, e.g. unsupported 44100 Hz stereo
     * sets bit 11, 0x800.
     */
    public static long getUnSupportedSampleRates() {
        if (unsupportsamplerate < 0) {
            unsupportsamplerate = 0;
            // getMinBufferSize returns a negative error code for a rate and layout the platform
            // cannot play.
            if (AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01;
            if (AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 1;
            if (AudioTrack.getMinBufferSize(11025, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 2;
            if (AudioTrack.getMinBufferSize(11025, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 3;
            if (AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 4;
            if (AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 5;
            if (AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 6;
            if (AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 7;
            if (AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 8;
            if (AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 9;
            if (AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 10;
            if (AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 11;
            if (AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 12;
            if (AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 13;
            if (AudioTrack.getMinBufferSize(88200, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 14;
            if (AudioTrack.getMinBufferSize(88200, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 15;
            if (AudioTrack.getMinBufferSize(96000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 16;
            if (AudioTrack.getMinBufferSize(96000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 17;
            if (AudioTrack.getMinBufferSize(176400, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 18;
            if (AudioTrack.getMinBufferSize(176400, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 19;
            if (AudioTrack.getMinBufferSize(192000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 20;
            if (AudioTrack.getMinBufferSize(192000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 21;
            if (AudioTrack.getMinBufferSize(352800, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 22;
            if (AudioTrack.getMinBufferSize(352800, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 23;
            if (AudioTrack.getMinBufferSize(384000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 24;
            if (AudioTrack.getMinBufferSize(384000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) < 0)
                unsupportsamplerate |= 0x01 << 25;
        }

        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "unsupportsamplerate is " + unsupportsamplerate);
        }

        return unsupportsamplerate;
    }


}
