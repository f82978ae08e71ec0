package com.zaltatro.common.filemanager.downloadengine;

/**
 * The P2P settings handed to the download engine: minimum speeds in bytes per second (-1 or 0
 * when not configured), CDN acceleration and timeout switches, rate coefficients and limits.
 */
public class P2PParam {
    private int pkgDownloadMinspeed;
    private int minspeed;
    private int downloadMinspeed;
    private int mvMinspeed;
    private int playCdnAccelerate;
    private int playMvCdnAccelerate;
    private int p2pSeaFilePlayFirstTime;
    private int p2pSeaFile;
    private int songPlayRateCoefficient;
    private int songDownRateCoefficient;
    private int mvPlayRateCoefficient;
    private int mvDownRateCoefficient;
    private boolean telpackageWithOldHeader;
    private int paySongsAuthPolicy;
    private int maxChannel;
    private int p2pUploadWaitRttScale;
    private int songExtraSrc;
    private boolean enabled;

    public void setPkgDownloadMinspeed(int pkgDownloadMinspeed) {
        this.pkgDownloadMinspeed = pkgDownloadMinspeed;
    }

    public void setMinspeed(int minspeed) {
        this.minspeed = minspeed;
    }

    public void setDownloadMinspeed(int downloadMinspeed) {
        this.downloadMinspeed = downloadMinspeed;
    }

    public void setMvMinspeed(int mvMinspeed) {
        this.mvMinspeed = mvMinspeed;
    }

    /** The MV minimum download speed that setMvMinspeed set. */
    public int getMinMVDownloadSpeed() {
        return mvMinspeed;
    }

    public void setPlayCdnAccelerate(int playCdnAccelerate) {
        this.playCdnAccelerate = playCdnAccelerate;
    }

    public void setPlayMvCdnAccelerate(int playMvCdnAccelerate) {
        this.playMvCdnAccelerate = playMvCdnAccelerate;
    }

    public int getPlayMVCDNAccelerate() {
        return playMvCdnAccelerate;
    }

    public void setP2pSeaFilePlayFirstTime(int p2pSeaFilePlayFirstTime) {
        this.p2pSeaFilePlayFirstTime = p2pSeaFilePlayFirstTime;
    }

    public void setP2pSeaFile(int p2pSeaFile) {
        this.p2pSeaFile = p2pSeaFile;
    }

    public void setSongPlayRateCoefficient(int songPlayRateCoefficient) {
        this.songPlayRateCoefficient = songPlayRateCoefficient;
    }

    public int getPlaySongScale() {
        return songPlayRateCoefficient;
    }

    public void setSongDownRateCoefficient(int songDownRateCoefficient) {
        this.songDownRateCoefficient = songDownRateCoefficient;
    }

    public int getDownSongScale() {
        return songDownRateCoefficient;
    }

    public void setMvPlayRateCoefficient(int mvPlayRateCoefficient) {
        this.mvPlayRateCoefficient = mvPlayRateCoefficient;
    }

    public int getPlayMVScale() {
        return mvPlayRateCoefficient;
    }

    public void setMvDownRateCoefficient(int mvDownRateCoefficient) {
        this.mvDownRateCoefficient = mvDownRateCoefficient;
    }

    public int getDownMVScale() {
        return mvDownRateCoefficient;
    }

    public void setTelpackageWithOldHeader(boolean telpackageWithOldHeader) {
        this.telpackageWithOldHeader = telpackageWithOldHeader;
    }

    public void setPaySongsAuthPolicy(int paySongsAuthPolicy) {
        this.paySongsAuthPolicy = paySongsAuthPolicy;
    }

    public void setMaxChannel(int maxChannel) {
        this.maxChannel = maxChannel;
    }

    public void setP2pUploadWaitRttScale(int p2pUploadWaitRttScale) {
        this.p2pUploadWaitRttScale = p2pUploadWaitRttScale;
    }

    public void setSongExtraSrc(int songExtraSrc) {
        this.songExtraSrc = songExtraSrc;
    }

    public int getSongExtraSrc() {
        return songExtraSrc;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
