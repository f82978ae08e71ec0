package com.zaltatro.common.filemanager.downloadengine;

/**
 * How the engine runs one download, as the job builds it from its holders: the priority (0 most
 * urgent, see DownloadSpeedPriority), whether the file is kept or played, the P2P switches, and
 * where the finished tmp file is moved to.
 */
public class DownloadOption {
    private int priority;
    private boolean saveFile;
    private boolean playing;
    private boolean p2pEnabled;
    private boolean pureP2P;
    private boolean decrypt;
    private String targetPath;
    private int storageMode;
    private boolean mediaStore;
    private String extra;

    /**
     * The job passes false for the three unnamed switches; decrypt is its file's option flag.
     */
    public DownloadOption(@DownloadSpeedPriority int priority, boolean saveFile, boolean playing, boolean reserved0,
                          boolean p2pEnabled, boolean pureP2P, boolean decrypt, boolean reserved1, boolean reserved2) {
        this.priority = priority;
        this.saveFile = saveFile;
        this.playing = playing;
        this.p2pEnabled = p2pEnabled;
        this.pureP2P = pureP2P;
        this.decrypt = decrypt;
    }

    /**
     * Moves the finished file to path, under the storage mode the job resolved for it; mediaStore
     * writes it through the MediaStore instead of the file system.
     */
    public void setTarget(String path, int storageMode, boolean mediaStore) {
        this.targetPath = path;
        this.storageMode = storageMode;
        this.mediaStore = mediaStore;
    }

    /** Where the finished file goes; null when it stays at the tmp path. */
    public String getTargetPath() {
        return targetPath;
    }

    public boolean isMediaStore() {
        return mediaStore;
    }

    public boolean getDecrypt() {
        return decrypt;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
