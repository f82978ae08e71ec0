/*
 * Records player activity (open, buffering, play, pause, seek, error, stop and completion) as
 * events and turns each into a PlayerOperationData protobuf message. The static factories set the
 * type, sequence tag and worker, plus the one payload that event type needs: a seek position, an
 * error code, or a MediaSnapshot. That snapshot is taken from the media being opened or from the
 * decoder's AudioInfo once opening ends. toProto later reads only the fields that match the event
 * type, so a field set on the wrong kind of event never reaches the message.
 */
package com.zaltatro.common.datacollect.event;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.MessageLite;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo;
import com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.player.kugouplayer.AudioInfo;
import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.FileManagerClient;

import java.math.BigInteger;

/**
 * Holds fields that only some event types use; toProto picks which of them to write based on type.
 */
public class PlayerEvent extends DataEvent {
    /**
     * Written to the message only for PlayerSeeked events.
     */
    private long seekPos;
    /**
     * Passed in as seqId by every factory and written as the message's seqTag.
     */
    private long seqTag;
    private String worker;
    /**
     * Written to the message only for PlayerError events.
     */
    private int errorCode;
    private MediaSnapshot mediaInfo; // 记录播放源的信息

    public PlayerEvent(EventType type, long seqId, String worker) {
        super(type);
        this.seqTag = seqId;
        this.worker = worker;
    }

    public static PlayerEvent seeked(long seqId, String worker, long seekPos){
        PlayerEvent event = new PlayerEvent(EventType.PlayerSeeked,seqId,worker);
        event.seekPos = seekPos;
        return event;
    }

    public static PlayerEvent error(long seqId, String worker, int errorCode){
        PlayerEvent event = new PlayerEvent(EventType.PlayerError,seqId,worker);
        event.errorCode = errorCode;
        return event;
    }

    public static PlayerEvent openStart(long seqId, String worker, IMedia media){
        PlayerEvent event = new PlayerEvent(EventType.PlayerOpenStart, seqId, worker);
        // Snapshot is null when media is null, so the message then has no media info.
        event.mediaInfo = MediaSnapshot.fromMedia(media);
        return event;
    }

    public static PlayerEvent openEnd(long seqId, String worker, AudioInfo info){
        PlayerEvent event = new PlayerEvent(EventType.PlayerOpenEnd, seqId, worker);
        // Records only mime, bitrate and duration; toProto reads just those for PlayerOpenEnd.
        event.mediaInfo = MediaSnapshot.fromAudioInfo(info);
        return event;
    }

    public static PlayerEvent bufferStart(long seqId, String worker){
        return new PlayerEvent(EventType.PlayerBufferStart,seqId,worker);
    }

    public static PlayerEvent bufferEnd(long seqId, String worker){
        return new PlayerEvent(EventType.PlayerBufferEnd,seqId,worker);
    }

    public static PlayerEvent play(long seqId, String worker) {
        return new PlayerEvent(EventType.PlayerPlay,seqId,worker);
    }

    public static PlayerEvent pause(long seqId, String worker) {
        return new PlayerEvent(EventType.PlayerPause,seqId,worker);
    }

    public static PlayerEvent stop(long seqId, String worker, IMedia media) {
        return new PlayerEvent(EventType.PlayerStop, seqId, worker);
    }

    public static PlayerEvent complete(long seqId, String worker, IMedia media) {
        return new PlayerEvent(EventType.PlayerComplete,seqId,worker);
    }



    @Override
    public MessageLite toProto() {
        // Every event carries the sequence tag, worker, time and type id; the rest depends on the
        // event type.
        PlayerOperationData.Builder builder = PlayerOperationData.newBuilder();
        builder.setSeqTag(seqTag)
                .setWorker(worker)
                .setTime(time)
                .setTypeId(typeId());

        if (mediaInfo != null) {
            MediaInfo.Builder mediaInfoBuilder = null;
            // Open-start carries the full description of the requested media; open-end carries
            // only the decoded format.
            if (type == EventType.PlayerOpenStart) {
                MediaInfo.Builder mediaInfoBuilder1 = MediaInfo.newBuilder();
                String ext = mediaInfo.getExt();
                if (!TextUtils.isEmpty(ext)) {
                    mediaInfoBuilder1.setExt(ext);
                }
                // Hash is preferred, and name is sent only when there is no hash, so the message
                // never has both.
                if (!TextUtils.isEmpty(mediaInfo.hash)) {
                    mediaInfoBuilder1.setHash(mediaInfo.hash);
                } else if (!TextUtils.isEmpty(mediaInfo.name)){
                    mediaInfoBuilder1.setName(mediaInfo.name);
                }

                // Numeric fields are sent even when zero, for example for a RadioEntry where only
                // the name was filled.
                mediaInfoBuilder1.setDuration(mediaInfo.duration)
                        .setMixid(mediaInfo.mixId)
                        .setSize(mediaInfo.size)
                        .setBitrate(mediaInfo.bitrate)
                        .setAlbumId(mediaInfo.albumId)
                        .setSpecialId(mediaInfo.specialId)
                        .setDownloaded(mediaInfo.downloaded);
                mediaInfoBuilder = mediaInfoBuilder1;


                IMedia.SourceBox sourceBox = mediaInfo.sourceBox;
                if (sourceBox != null) {
                    mediaInfoBuilder.setSource(sourceBox.id);
                    mediaInfoBuilder.setSourceType(sourceBox.type);
                    if (!TextUtils.isEmpty(sourceBox.tag)) {
                        mediaInfoBuilder.setSourceUrl(sourceBox.tag);
                    }
                }


            } else  if (type == EventType.PlayerOpenEnd) {
                MediaInfo.Builder mediaInfoBuilder1 = MediaInfo.newBuilder();
                if (!TextUtils.isEmpty(mediaInfo.mime)) {
                    String mime = mediaInfo.mime;
                    // Keeps only the first entry of a comma-separated list, for example
                    // "audio/mpeg,audio/mp3" becomes "audio/mpeg".
                    if (mime.contains(",")) {
                        String[] mimes = mime.split(",");
                        if (mimes != null && mimes.length > 0) {
                            mime = mimes[0];
                        }
                    }
                    mediaInfoBuilder1.setMime(mime);
                }
                mediaInfoBuilder1.setBitrate(mediaInfo.bitrate);
                mediaInfoBuilder1.setDuration(mediaInfo.duration);

                mediaInfoBuilder = mediaInfoBuilder1;
            }

            // Stays null for any other event type that somehow has a snapshot, so media info is
            // skipped.
            if (mediaInfoBuilder != null) {
                MediaInfo mediaInfo = mediaInfoBuilder.build();
                if (mediaInfo != null) {
                    builder.setMediaInfo(mediaInfo);
                }
            }
        }

        if(type == EventType.PlayerSeeked){
            builder.setSeekPos(seekPos);
        } else if(type == EventType.PlayerError){
            builder.setErrorCode(errorCode);
        }

        return builder.build();
    }

    protected int typeId() {
        // Falls back to 0 when no type is set.
        return type != null ? type.getCode() : 0 ;
    }

    @Override
    public boolean isUploadable() {
        return false ;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PlayerEvent: ").append(type.getLabel()).append("\n");
        // Builds a fresh message on each call so the printed text matches what toProto produces.
        PlayerOperationData data = (PlayerOperationData) toProto();
        sb.append(data.toString()).append(" \n \n");
        return sb.toString();
    }

    /**
     * Copies out the media values at the moment of the event, so the message reflects the state at
     * that time even if the media changes later.
     */
    private static class MediaSnapshot {
        public String name;
        public String label;
        public long duration;
        public String hash;
        public long mixId;
        public long size;
        public int bitrate;
        public IMedia.SourceBox sourceBox;
        public long albumId;
        public int specialId;
        /**
         * 0 means not checked, -1 means fully downloaded, -2 means not downloaded, and 1 to 100 is
         * a download percentage.
         */
        public int downloaded;
        public String mime;
        /**
         * Read only by getExt.
         */
        private String filePath;

        public static MediaSnapshot fromMedia(IMedia media) {
            if (media == null) {
                return null;
            }

            String name = null;
            String label = null;
            long duration = 0;
            String hash = null;
            String filepath = null;
            long mixId = 0;
            int bitrate = 0;
            long size = 0;
            // The source box is taken from any media type; the other values are filled only for
            // the types handled below.
            IMedia.SourceBox sourceBox = media.getSourceBox();
            long albumId = 0;
            int specialId = 0;
            int downloaded = 0;

            if (media instanceof KGMusicWrapper) {
                KGMusicWrapper wrapper = (KGMusicWrapper) media;
                name = wrapper.getDisplayName();
                hash = wrapper.getHash();
                label = wrapper.getLabel();
                duration = wrapper.getDuration();
                mixId = wrapper.getMixId();
                bitrate = wrapper.getBitrate();
                size = wrapper.getSize();
                filepath = wrapper.getFilePath();
                albumId = wrapper.getAlbumId();
                // The cast to int keeps only the low 32 bits of the special id.
                specialId = (int) wrapper.getSpecialId();
                downloaded = downloadProgress(wrapper);
            } else if (media instanceof MV) {
                MV mv = (MV) media;
                name = mv.getName();
                label = MV.LABEL;
                // A text duration such as "245" parses to 245; empty or non-numeric text gives 0.
                duration = parseLong(mv.getDurationText(), 10);
                hash = mv.getHash();
                bitrate = mv.getBitrate();
                size = mv.getSize();
                filepath = mv.getFilePath();
                // An MV never reports a percentage, only done (-1) or not done (-2).
                downloaded = isMvDownloaded(mv) ? -1 : -2;
            } else if (media instanceof RadioEntry) {
                RadioEntry wrapper = (RadioEntry) media;
                // Joins the channel id, name and key with "&", and this string is sent as the
                // name.
                name = wrapper.getChannelId() + "&" + wrapper.getChannelName() + "&" + wrapper.getChannelKey();
            } else if (media instanceof SimpleRingtone) {
                SimpleRingtone ringtone = (SimpleRingtone) media;
                name = ringtone.getFileName();
                label = ringtone.getArtist();
            }

            MediaSnapshot snapshot = new MediaSnapshot();
            snapshot.name = name;
            snapshot.label = label;
            snapshot.hash = hash;
            snapshot.duration = duration;
            snapshot.mixId = mixId;
            snapshot.bitrate = bitrate;
            snapshot.size = size;
            snapshot.sourceBox = sourceBox;
            snapshot.albumId = albumId;
            snapshot.specialId = specialId;
            snapshot.downloaded = downloaded;
            snapshot.filePath = filepath;
            // In debug builds only, logs which download state was recorded.
            if (DebugLog.DEBUG) {
                if (downloaded == 0) {
                    Log.e("burone-player-event", "download_without_check");
                } else if (downloaded == -1) {
                    Log.e("burone-player-event", "download_ed");
                } else if (downloaded == -2) {
                    Log.e("burone-player-event", "download_ing");
                } else {
                    Log.e("burone-player-event", "progress = " + downloaded);
                }
            }
            return snapshot;
        }

        public static MediaSnapshot fromAudioInfo(AudioInfo info) {
            if (info != null) {
                MediaSnapshot snapshot = new MediaSnapshot();
                // Builds a new String from the decoder's raw mime value.
                snapshot.mime = new String(info._mimetype);
                snapshot.bitrate = info.mBitrate;
                snapshot.duration = info.mDuration;
                return snapshot;
            }
            return null;
        }

        public String getExt() {
            try {
                if (!TextUtils.isEmpty(this.filePath) && this.filePath.contains(".")) {
                    int indexOf = this.filePath.lastIndexOf(".");
                    String ext = this.filePath.substring(indexOf + 1);
                    // The "_net" suffix separates streamed sources from local files that have the
                    // same extension.
                    if (this.filePath.startsWith("http")) {
                        return ext + "_net";
                    }
                    return ext;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null ;
        }

        private static Long parseLong(String s, int radix) {
            try {
                if (!TextUtils.isEmpty(s)) {
                    // BigInteger accepts numbers of any length, and longValue keeps only the low
                    // 64 bits; any parse failure is caught and returns 0.
                    return new BigInteger(s, radix).longValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
            return 0L;
        }

        private static boolean isMvDownloaded(MV mv) {
            boolean downloaded = false;
            // A positive file id means a download record exists, so that file is checked directly;
            // otherwise the MV's cached files are searched for one that can be played.
            if (mv.getFileId() > 0) {
                downloaded = MvCacheUtils.isFileAvailable(DownloadFacade.getFileById(mv.getFileId()),true);
            } else if (MvCacheUtils.findPlayableFile(MvCacheUtils.getMvFiles(mv), false, null, false) != null) {
                downloaded = true;
            }
            return downloaded;
        }

        // -1: fully downloaded, -2: not downloaded, otherwise download progress in percent
        private static int downloadProgress(KGMusicWrapper wrapper) {
            // A local file that is present counts as complete without asking the file manager.
            if (AudioPlaybackUtils.isFileLocallyAvailable(wrapper.getLocalFile(),true)) {
                return -1;
            } else {
                int progress = -2;
                String fileKey = wrapper.getFilePath();
                // countFilesByKey fills this array: index 0 is used as the total size and index 2
                // as the bytes already downloaded.
                long[] longs = new long[4];
                // Only a result of 0 is treated as success; any other result leaves the value at
                // -2.
                if (FileManagerClient.countFilesByKey(fileKey,longs) ==0) {
                    long max = longs[0];
                    long alreadyDownLoadSize = longs[2];
                    if (max > 0) {
                        // For example, 1000 of 4000 bytes gives 25. The math is done in long
                        // before the cast, so large sizes do not overflow the product.
                        progress = (int) (100 * alreadyDownLoadSize / max);
                        // Very small progress rounds down to 0, for example 10 of 4000. It is
                        // raised to 1 so it does not clash with 0, which means not checked.
                        progress = progress == 0 ? 1 : progress;
                    }
                }
                return progress;
            }
        }
    }
}
