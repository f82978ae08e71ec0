package com.zaltatro.dto.sing.main;

/**
 * The ktv app-init reply: data versions (city list, page keys) and the server's switches that the
 * home page stores; filled by Gson.
 */
public class AppInitResponse {
    private int cityVersion;
    private int pageKeyVersion;
    private int shakeInviteSong;
    private int songHQSwitch;
    private int effectiveListenSeconds;
    private int isCloseWithdrawBank;
    private int clientlogupload;
    private int spreadSwitch;

    public int getCityVersion() {
        return cityVersion;
    }

    public int getPageKeyVersion() {
        return pageKeyVersion;
    }

    public int getShakeInviteSong() {
        return shakeInviteSong;
    }

    public int getSongHQSwitch() {
        return songHQSwitch;
    }

    public int getEffectiveListenSeconds() {
        return effectiveListenSeconds;
    }

    public int getIsCloseWithdrawBank() {
        return isCloseWithdrawBank;
    }

    public int getClientlogupload() {
        return clientlogupload;
    }

    public int getSpreadSwitch() {
        return spreadSwitch;
    }
}
