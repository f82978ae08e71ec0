package com.zaltatro.android.common.entity;

import android.os.Parcel;

import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * A KGFile as a list shows it: a copy of the file's data together with its song and the state that
 * the scan, the cloud lookup and the list's selection give it.
 */
public class KGFileForUI extends KGFile {

    private KGMusic music;
    /** The song is found downloaded anywhere (scan of all matches). */
    private boolean downloaded;
    /** The file itself is found on this device (scan of local matches). */
    private boolean fileDownloaded;
    private boolean inCloud;
    private long lastPlayTime;
    private int playCount;
    private boolean checked;
    private boolean selectable;

    /** Copies all of file's data; getKGFile returns file itself. */
    public KGFileForUI(KGFile file) {
        this(copyOf(file));
        this.kgFile = file;
    }

    private KGFileForUI(Parcel parcel) {
        super(parcel);
        parcel.recycle();
    }

    private static Parcel copyOf(KGFile file) {
        Parcel parcel = Parcel.obtain();
        file.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    public KGFile getKGFile() {
        return kgFile;
    }

    public KGMusic getMusic() {
        return music;
    }

    public void setMusic(KGMusic music) {
        this.music = music;
    }

    /** The song this row stands for: its own song when it has one. */
    @Override
    public KGMusic toKGMusic() {
        return music != null ? music : super.toKGMusic();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isFileDownloaded() {
        return fileDownloaded;
    }

    public void setFileDownloaded(boolean fileDownloaded) {
        this.fileDownloaded = fileDownloaded;
    }

    /** The file is on this device. */
    public boolean isLocal() {
        return fileDownloaded;
    }

    public void setInCloud(boolean inCloud) {
        this.inCloud = inCloud;
    }

    public boolean isLocalOrCloud() {
        return downloaded || inCloud;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
