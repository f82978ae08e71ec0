/*
 * Records the monitoring outcome of one splash: an error code that defaults to IS_DEFAULT, meaning
 * no error, and a lazily created network task record whose retry count feeds the reported online
 * count. getApmCode maps a Splash to a numeric client code from its mode, material type and voice.
 */
package com.zaltatro.android.splash.entity;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SplashApmData {

    public SplashApmData() {

    }

    public SplashApmData(int errorCode) {
        this.errorCode = errorCode;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int PICK_ERROR = 100;

        int SHOW_ERROR = 101;

        int DOWNLOAD_VIDEO_ERROR = 102;

        int DOWNLOAD_AUDIO_ERROR = 103;

        int DOWNLOAD_PIC_ERROR = 104;

        int DOWNLOAD_OTHER_ERROR = 106;

        int SHOW_SPLASH_WITHOUT_METRIAL = 107;

        int IS_DEFAULT = 108;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorPosition {
        int POSTION_ONE = 1;
        int POSTION_TWO = 2;
        int POSTION_THREE = 3;
    }

    /**
     * 按闪屏模式、素材类型和是否有声音得出上报码
     */
    public static int getApmCode(Splash splash) {
        // Any non-video splash reports 3 without looking at its material. For a video splash:
        // picture gives 1, or 5 with voice; gif gives 4, or 6 with voice; video gives 7 either
        // way; no material (type 0) leaves -1. For example, splashMode 0, adCate 1, a non-empty
        // imgUrl and a voice address give 5.
        if (!splash.isVideoSplash()) {
            return 3;
        }

        boolean hasAudio = splash.hasVoice();

        int mediaType = splash.getMediaType();
        int requestClientCode = -1;

        switch (mediaType) {
            case 1:
                requestClientCode = hasAudio ? 5 : 1;
                break;
            case 2:
                requestClientCode = hasAudio ? 6 : 4;
                break;
            case 3:
                requestClientCode = 7;
                break;
        }

        return requestClientCode;
    }

    private int errorCode = ErrorCode.IS_DEFAULT;

    public void setErrorCode(@ErrorCode int errorCode) {
        this.errorCode = errorCode;
    }

    // 用于上报的记录

    private NetTaskInfo apmRecord;

    private int position = 0;

    /**
     * 用于标记单个SplashApmData是否已上传
     */
    private boolean reported = false;

    public NetTaskInfo getApmRecord() {
        if (apmRecord == null) {
            apmRecord = new NetTaskInfo();
        }
        return apmRecord;
    }

    public boolean hasError() {
        return errorCode != ErrorCode.IS_DEFAULT;
    }

    public String getErrorCodeText() {
        return String.valueOf(errorCode);
    }

    public String getOnlineCountText() {
        // A zero retry count still reports 1, so a fresh record reads "1"; a count of 3 reads "3".
        if (getApmRecord().getRetryCount() != 0) {
            return String.valueOf(getApmRecord().getRetryCount());
        }

        return String.valueOf(1);
    }

}
