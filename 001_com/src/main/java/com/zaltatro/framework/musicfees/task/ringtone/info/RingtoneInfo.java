package com.zaltatro.framework.musicfees.task.ringtone.info;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * What setting a song as the ringtone needs to know of it, whatever list it was picked from: the
 * song's fee values and hash, the song to download when it has to be fetched, and the file to cut
 * the ringtone from.
 */
public class RingtoneInfo {

    private final KGSong song;
    /** The list's own file of the song (a local or cloud file), or null when it has none. */
    private final KGFile file;
    private final boolean cloud;

    RingtoneInfo(KGSong song, KGFile file, boolean cloud) {
        this.song = song;
        this.file = file;
        this.cloud = cloud;
    }

    public KGSong getSong() {
        return song;
    }

    public String getHash() {
        return song.getHash();
    }

    public int getFeeType() {
        return song.getFeeType();
    }

    public int getPayType() {
        return song.getPayType();
    }

    public int getFailProcess() {
        return song.getFailProcess();
    }

    public int getChargeStatus() {
        return song.getChargeStatus();
    }

    public int getPrivilege() {
        return song.getPrivilege();
    }

    /** Whether the song was picked from the music cloud. */
    public boolean isCloud() {
        return cloud;
    }

    /** The list's own file of the song; without one, the song's network file at quality. */
    public KGFile getFile(AudioQuality quality) {
        return file != null ? file : song.toKGMusic().toKGFile(quality);
    }

    @Override
    public String toString() {
        return "RingtoneInfo{hash=" + getHash() + ", feeType=" + getFeeType() + ", payType=" + getPayType()
                + ", failProcess=" + getFailProcess() + ", chargeStatus=" + getChargeStatus()
                + ", privilege=" + getPrivilege() + ", cloud=" + cloud + ", file=" + (file != null) + "}";
    }
}
