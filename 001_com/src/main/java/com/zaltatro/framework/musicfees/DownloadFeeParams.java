package com.zaltatro.framework.musicfees;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.privilege.FeeEntityUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fee task for downloading a list of songs with the request's bundle (SongFeeTask's extras; its
 * "download_type" is the mode: 0 one song, 1 a batch). The download delegate and the select
 * dialog set the chosen quality and the flags on it; BatchDownloadFeeTask refines the flow.
 */
public class DownloadFeeParams extends SongFeeTask {
    /** convertStatus value: download only the songs the user selected. */
    public static final int TYPE_SELECTED = 1;
    /** Source code of the download list (MusicFeesHelper.getQualityLabel gives "kDownload"). */
    protected int qualityType = 1006;
    protected String feeKey;
    protected int skippedCount;
    /** Play the songs once they are queued. */
    protected boolean startPlay;
    /** Bit 1: the task is busy and takes no interaction; bit 2: a download quality was chosen. */
    private int flags;
    private AudioQuality selectedQuality;
    private KpiEntity kpiEntity;
    private boolean confirmed;
    private boolean downloadClicked;
    private boolean cloudMode;
    public boolean keepCloudSongs;
    public boolean batchDownload;
    public boolean filterEnabled = true;

    public DownloadFeeParams() {
        super();
    }

    public DownloadFeeParams(ArrayList<KGSong> songs, Bundle bundle, boolean startPlay) {
        super();
        this.songs = songs;
        this.startPlay = startPlay;
        setBundle(bundle);
        if (bundle != null) {
            this.mode = bundle.getInt("download_type", 0);
        }
        this.count = songs == null ? 0 : songs.size();
        this.batchDownload = this.count > 1;
        if (this.count > 0) {
            setSourceTag(songs.get(0).getSourcePath());
            setFeeKey(songs.get(0).getFeeKey());
        }
        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(1);
        info.setName("Download");
        info.setSubtitle(AudioQuality.getQualityName(quality.getCode()));
        setInfo(info);
        getItems();
    }

    public void setBundle(Bundle bundle) {
        this.extras = bundle;
    }

    public Bundle getDialogBundle() {
        return extras;
    }

    /** The caller only adds the songs to the download queue (bundle key "download_add_only"). */
    public boolean isAddOnly() {
        return extras != null && extras.getBoolean("download_add_only", false);
    }

    /** The toast the caller wants after the download is queued, or null (bundle key "download_custom_toast"). */
    public String getCustomToast() {
        return extras != null ? extras.getString("download_custom_toast") : null;
    }

    public void setSourceTag(String sourceTag) {
        setPath(sourceTag);
    }

    public void setFeeKey(String feeKey) {
        this.feeKey = feeKey;
    }

    public ArrayList<KGSong> getDownloadSongs() {
        return songs;
    }

    public AudioQuality getQuality() {
        return quality;
    }

    public void setQuality(AudioQuality quality) {
        this.quality = quality;
    }

    /** The quality picked in the select dialog; prepareQualityDownload makes it the task's. */
    public void selectQuality(AudioQuality quality) {
        this.selectedQuality = quality;
    }

    public void prepareQualityDownload() {
        if (selectedQuality != null) {
            quality = selectedQuality;
        }
        if (songs != null) {
            for (KGSong song : songs) {
                song.setQualityCode(quality.getCode());
            }
        }
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFeeFlags(boolean busy, boolean qualityChosen) {
        flags = busy ? flags | 1 : flags & ~1;
        flags = qualityChosen ? flags | 2 : flags & ~2;
    }

    public void setKpiEntity(KpiEntity kpiEntity) {
        this.kpiEntity = kpiEntity;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setDownloadClicked(boolean clicked) {
        this.downloadClicked = clicked;
    }

    public void setCloudDownload(boolean cloudMode, boolean keepCloudSongs) {
        this.cloudMode = cloudMode;
        this.keepCloudSongs = keepCloudSongs;
    }

    public boolean isCloudMode() {
        return cloudMode;
    }

    public boolean isBatchMode() {
        return mode == 1;
    }

    public boolean isSingleMode() {
        return mode == 0;
    }

    public boolean isSingle() {
        return isSingleSong();
    }

    /** The hi-res fee check applies to a hi-res download. */
    public boolean isCheckFlag() {
        return quality == AudioQuality.QUALITY_HI_RES;
    }

    /** No song of the list carries a fee bit (0x444), so nothing is charged. */
    public boolean isFreeMode() {
        if (songs == null) {
            return true;
        }
        for (KGSong song : songs) {
            if (song != null && (song.getFeeFlags() & 0x444) > 0) {
                return false;
            }
        }
        return true;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    /** The song's fee data at the task's quality. */
    protected FeeSong resolveFeeSong(FeeSong song) {
        FeeSong withQuality = FeeEntityUtils.getSongForQuality(song, quality);
        return withQuality != null ? withQuality : song;
    }

    /** Hands the items to the listener, which shows the select dialog for them. */
    protected void showSelectDialog() {
        if (listener != null) {
            listener.onItemsLoaded(new ArrayList<FeeTaskItem<?>>(getItems()));
        }
    }

    @Override
    public int convertStatus(int status) {
        prepareQualityDownload();
        if (status != TYPE_SELECTED) {
            downloadSongs(songs);
            return 0;
        }
        List<KGSong> selected = new ArrayList<KGSong>();
        for (FeeTaskItem<KGSong> item : getItems()) {
            if (!isItemValid(item)) {
                selected.add(item.getValue());
            }
        }
        downloadSongs(selected);
        return 0;
    }

    /** An item needs fee handling unless its fee data is there and carries no fee or pay flag. */
    @Override
    public boolean isItemValid(FeeTaskItem<KGSong> item) {
        FeeSong song = item.getSong() == null ? null : resolveFeeSong(item.getSong());
        return song == null || song.getFeeFlag() != 0 || song.getPayFlags() != 0 || FeeChecker.isPayBlocked(song);
    }

    @Override
    public MediaItemEntity createRecord(KGSong song) {
        return FeeChecker.mediaItemFromMusic(song.toKGMusic());
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /** Run without the fee dialog: only the songs that need no fee handling are downloaded, at the task's quality. */
    @Override
    public void execute() {
        prepareQualityDownload();
        convertStatus(TYPE_SELECTED);
    }

    @Override
    public List<FeeTaskItem<KGSong>> loadItems() {
        ArrayList<FeeTaskItem<KGSong>> list = new ArrayList<FeeTaskItem<KGSong>>();
        if (songs != null) {
            for (KGSong song : songs) {
                list.add(new FeeTaskItem<KGSong>(song));
            }
        }
        return list;
    }

    @Override
    public boolean checkComplete() {
        if (!UserVipHelper.hasLoginUser()) {
            showErrorDialog();
            return true;
        }
        for (FeeTaskItem<KGSong> item : getItems()) {
            if (isItemValid(item)) {
                showSelectDialog();
                return true;
            }
        }
        return false;
    }

    /** Without a logged-in user the download cannot go on: the listener asks for a login. */
    public void showErrorDialog() {
        if (listener != null) {
            listener.showLoginDialog();
        }
    }

    /** Stores the songs and starts each download at its quality, after the fee filter. */
    public void downloadSongs(Collection<KGSong> songs) {
        setSkippedCount(0);
        songs = FeeChecker.filterSongsByParams(songs, AudioSettingsPreferences.getInstance().getDefaultQualitySelect(), getItems(), this);
        if (songs == null || songs.isEmpty()) {
            return;
        }
        KGMusic[] musics = new KGMusic[songs.size()];
        int i = 0;
        for (KGSong song : songs) {
            musics[i++] = song.toKGMusic();
        }
        SongDao.bulkInsertMusic(musics);
        for (KGSong song : songs) {
            AudioQuality songQuality = AudioQuality.fromCode(song.getQualityCode());
            DownloadManager.startDownloadSilently(song.getHash(),
                    songQuality == AudioQuality.QUALITY_NONE ? quality : songQuality, getPath(), false);
        }
    }
}
