/*
 * Detects and switches hardware ear return by writing AudioManager string parameters. The
 * constructor sets mEarReturnType once. It checks the ears_back query first and the
 * vivo_ktv_mic_type query second, and leaves -1 if neither passes. enableEarReturn and
 * disableEarReturn choose the parameter sequence from that type. The four KTV parameter setters
 * share mParamLock. isEnableSoftEarback is a separate check that reads the output sample rate and
 * caches it.
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zaltatro.common.utils.StringUtils;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.vivo.mediatune.KaraokeMediaHelper;

import java.util.StringTokenizer;

public class KTVAudioManager {
    private KaraokeMediaHelper mKaraokeMediaHelper = null;
    private AudioManager mAudioManager = null;
    private Context mContext = null;
    private final Object mParamLock = new Object();

    private static final String KEY_MIC_TYPE = "vivo_ktv_mic_type";
    private static final String KEY_KTV_MODE = "vivo_ktv_mode";
    private static final String KEY_MIC_SRC = "vivo_ktv_rec_source";
    private static final String KEY_PLAY_SRC = "vivo_ktv_play_source";
    private static final String KEY_PRESET = "vivo_ktv_preset_effect";
    private static final String KEY_VOL_MIC = "vivo_ktv_volume_mic";
    private static final String KEY_EXT_SPKR = "vivo_ktv_ext_speaker";
    public static final int Meizu_Ear_Return = 0;
    public static final int Vivo_Ear_Return = 1;
    /**
     * -1 means no hardware ear return is supported. Both enable and disable then only log an
     * error.
     */
    int mEarReturnType = -1;
    /**
     * 0 means the rate is unknown. A read that yields 0 is repeated on the next call.
     */
    private int mSamplerate = 0;

    public KTVAudioManager(Context context) {
        mContext = context;
        mKaraokeMediaHelper = new KaraokeMediaHelper(context);
        if (null == mAudioManager) {
            mAudioManager = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);
        }
        // If the audio service is unavailable, the type stays -1.
        if (mAudioManager != null) {
            if (isMeizuEarReturn()) {
                mEarReturnType = Meizu_Ear_Return;
            } else if (isVivoEarReturn()) {
                mEarReturnType = Vivo_Ear_Return;
            }
        }
    }

    private void setParameters(String str) {
        if (mAudioManager == null) {
            Log.e("KaraokeSupportWrapper", "Error: cannot get AudioManager service!");
            return;
        }
        mAudioManager.setParameters(str);
    }

    /**
     * 魅族手机通过 ears_back 参数判断是否支持耳返
     */
    public boolean isMeizuEarReturn() {
        if (mAudioManager == null) {
            Log.e("KaraokeSupportWrapper", "Error: cannot get AudioManager service!");
            return false;
        }
        // The whole reply is parsed as an integer. An empty reply, or text that is not a number
        // (treated as -1), gives false; only a reply of exactly 1 gives true.
        String result = mAudioManager.getParameters("ears_back");
        if ("".equals(result)) {
            return false;
        }
        return StringUtils.toIntOrDefault(result, -1) == 1;
    }

    private void enableMeizuEarReturn() {
        setParameters("ears_back=on");
    }

    private void disableMeizuEarReturn() {
        setParameters("ears_back=off");
    }

    //for vivo ,判断vivo手机是否支持耳返
    public boolean isVivoEarReturn() {
        // The model must contain lowercase "vivo"; contains() is case-sensitive.
        String tempModel = DeviceInfoMonitor.getModel().trim();
        boolean isVivo = tempModel.contains("vivo") ? true : false;
        if (isVivo) {
            // Below API 21 the helper library decides instead of the parameter query.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return mKaraokeMediaHelper.isDeviceSupportKaraoke();
            }
            // The reply is expected as "key=value". For example, "vivo_ktv_mic_type=1" splits into
            // two tokens and returns true; "vivo_ktv_mic_type=2" returns false; an empty reply has
            // zero tokens and returns false.
            String result = mAudioManager.getParameters(KEY_MIC_TYPE);
            StringTokenizer tokenizer = new StringTokenizer(result, "=");
            if (tokenizer.countTokens() != 2) {
                return false; // malformatted
            }
            if (tokenizer.nextToken().equals(KEY_MIC_TYPE)) {
                switch (Integer.parseInt(tokenizer.nextToken())) {
                    case 0:
                    case 1:
                        return true;
                }
            }
        }
        return false;
    }

    //for vivo 開啟ktv设备参数
    private void openKTVDevice() {
        // Writes without mParamLock, unlike the four setters below.
        mAudioManager.setParameters("vivo_ktv_mode=1");
    }

    //for vivo 關閉ktv设备参数
    public void closeKTVDevice() {
        mAudioManager.setParameters("vivo_ktv_mode=0");
    }

    /**
     * Used only by setPreModeParam, so presets are not written while KTV mode is off.
     */
    private boolean enforceKTVMode() {
        if (!isKTVMode()) {
            Log.d("KaraokeMediaHelper", "KTV Mode switch is not open!");
            return false;
        }
        return true;
    }

    //for vivo ,判断vivo手机是否已开启耳返
    private boolean isKTVMode() {
        // Parsed the same way as the mic type. For example, "vivo_ktv_mode=1" returns true, and
        // "vivo_ktv_mode=0" or an empty reply returns false.
        String s = mAudioManager.getParameters(KEY_KTV_MODE);
        Log.v("KaraokeMediaHelper", "isKTVMode: result = " + s);
        StringTokenizer st = new StringTokenizer(s, "=");
        if (st.countTokens() != 2) {
            Log.e("KaraokeMediaHelper", "isKTVMode: malformated string " + s);
            return false;
        }
        if (st.nextToken().equals(KEY_KTV_MODE)) {
            return (Integer.parseInt(st.nextToken()) == 1);
        } else {
            return false;
        }
    }

    private void setPlayFeedbackParam(int paramInt) {
        // The lock keeps writes from these four setters from interleaving across threads.
        synchronized (mParamLock) {
            if (mAudioManager != null) {
                mAudioManager.setParameters(KEY_PLAY_SRC + "=" + paramInt);
            }
        }
    }

    public void setMicVolParam(int paramInt) {
        synchronized (mParamLock) {
            if (mAudioManager != null) {
                mAudioManager.setParameters(KEY_VOL_MIC + "=" + paramInt);
            }
        }
    }

    public void setVoiceOutParam(int paramInt) {
        synchronized (mParamLock) {
            if (mAudioManager != null) {
                mAudioManager.setParameters(KEY_MIC_SRC + "=" + paramInt);
            }
        }
    }

    /**
     * Does nothing unless the audio service currently reports KTV mode as 1.
     */
    public void setPreModeParam(int paramInt) {
        if (enforceKTVMode()) {
            synchronized (mParamLock) {
                if (mAudioManager != null) {
                    mAudioManager.setParameters(KEY_PRESET + "=" + paramInt);
                }
            }
        }
    }

    /**
     * Turns KTV mode on first, then sets mic volume 11, record source 0 and play source 1. The
     * preset check in setPreModeParam only passes after this mode write.
     */
    private void enableVivoEarReturn() {
        openKTVDevice();
        setMicVolParam(11);
        setVoiceOutParam(0);
        setPlayFeedbackParam(1);
    }

    /**
     * Undoes the enable steps in reverse order: play source 0 first, then KTV mode off.
     */
    private void disableVivoEarReturn() {
        setPlayFeedbackParam(0);
        closeKTVDevice();
    }

    public int getEarReturnType() {
        return mEarReturnType;
    }

    public void enableEarReturn() {
        switch (mEarReturnType) {
            case Meizu_Ear_Return:
                enableMeizuEarReturn();
                break;
            case Vivo_Ear_Return:
                enableVivoEarReturn();
                break;
            default:
                Log.e("KugouPlayer", "can't support ear return! ");
                break;
        }
    }

    public void disableEarReturn() {
        switch (mEarReturnType) {
            case Meizu_Ear_Return:
                disableMeizuEarReturn();
                break;
            case Vivo_Ear_Return:
                disableVivoEarReturn();
                break;
            default:
                Log.e("KugouPlayer", "can't support ear return! ");
                break;
        }
    }

    /**
     * 是否支持软件耳返 硬件采样率是否支持
     */
    public boolean isEnableSoftEarback() {
        // Reads the output sample rate only on API 17 and above. For example, "48000" passes and
        // "44100" fails; an unparseable value becomes 0 and fails.
        if (mSamplerate == 0) {
            if (Build.VERSION.SDK_INT >= 17) {
                mSamplerate = StringUtils.toIntOrDefault(((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getProperty("android.media.property.OUTPUT_SAMPLE_RATE"), 0);
            } else {
                mSamplerate = 0;
            }
        }
        return mSamplerate >= 48000;
    }

    /**
     * 是否支持硬件耳返（硬件耳返包括：魅族，VIVO）
     */
    public boolean isEnableHardEarback() {
        // Queries the audio service again on every call instead of using mEarReturnType.
        return isMeizuEarReturn() || isVivoEarReturn();
    }
}
