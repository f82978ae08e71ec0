/*
 * Holds one song item's identity (type, song id, hash, album id, album audio id and name) along
 * with extra data from the asking side, and turns the identity part into JSON. Only those six
 * identity fields are serialized and used in equals and hashCode. So two items that differ only in
 * pay type, module, audio key or file size count as the same key in a hash set or map.
 */
package com.zaltatro.common.musicfees.mediastore.entity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemEntity {
    private String type;
    /**
     * Written as "id" even when it is 0, unlike albumAudioId, which is dropped at 0.
     */
    private int songId;
    private String hash;
    private String albumId;
    /**
     * A value of 0 counts as unset, and both JSON methods leave album_audio_id out for it.
     */
    private long albumAudioId;// 专辑歌曲id
    private String songName;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setAlbumAudioId(long albumAudioId) {
        this.albumAudioId = albumAudioId;
    }


    public long getAlbumAudioId() {
        return albumAudioId;
    }

    /**
     * The fee answer's audio key and audio id, kept with the item for later lookups. They are not
     * part of the JSON, equals or hashCode.
     */
    private String audioKey;
    private long audioId;

    public void setAudioKey(String audioKey) {
        this.audioKey = audioKey;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }


    /**
     * What the asking code knows of the item besides its identity: the pay type and module it
     * asks under, the download task's extra params, file size, fee type and source. Like the
     * audio key they stay with the item and are not part of the JSON, equals or hashCode.
     */
    private int payType;
    private String module;
    private String extraParams;
    private long fileSize;
    private int feeType;
    private String source;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Sets only hash, album id and type, so songId and albumAudioId stay 0. The JSON then carries
     * "id": 0 and no album_audio_id.
     */
    public MediaItemEntity(String hash, String albumId, String type) {
        super();
        this.hash = hash;
        this.albumId = albumId;
        this.type = type;
    }

    public MediaItemEntity() {
        super();
    }

    /**
     * Writes "id" first, then type, hash, name and album_id only when they are non-null. For
     * example, songId 12 with hash "h" and everything else null gives {"id":12,"hash":"h"}. A
     * JSONException prints its trace and returns an empty string instead of throwing.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", songId);
            if (type != null) {
                object.put("type", type);
            }
            if (hash != null) {
                object.put("hash", hash);
            }
            if (songName != null) {
                object.put("name", songName);
            }
            if (albumId != null) {
                object.put("album_id",albumId);
            }
            // 0 means there is no album audio id, so the key is left out rather than sent as 0.
            if (albumAudioId != 0) {
                object.put("album_audio_id", albumAudioId);
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the same keys and omission rules as toJsonString but returns the object itself. It
     * returns null instead of an empty string when put fails, so callers must check for null.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", songId);
            if (type != null) {
                object.put("type", type);
            }
            if (hash != null) {
                object.put("hash", hash);
            }
            if (songName != null) {
                object.put("name", songName);
            }
            if (albumId != null) {
                object.put("album_id",albumId);
            }
            if (albumAudioId != 0) {
                object.put("album_audio_id", albumAudioId);
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Compares exactly the six fields that hashCode hashes, so equal items share a hash code.
     * payType, module, audioKey, audioId and the other extra fields play no part.
     */
    @Override
    public boolean equals(Object obj) {
        // self check
        if (this == obj)
            return true;
        // type check and cast
        if (!(obj instanceof MediaItemEntity))
            return false;
        MediaItemEntity entity = (MediaItemEntity) obj;
        // Objects.equals treats two nulls as equal, so two items that both lack a hash or an album
        // id still match on that field.
        if (songId != entity.songId
                || albumAudioId != entity.albumAudioId
                || !Objects.equals(type, entity.type)
                || !Objects.equals(hash, entity.hash)
                || !Objects.equals(albumId, entity.albumId)
                || !Objects.equals(songName, entity.songName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so items with unset strings still hash without error.
        return Objects.hash(type, songId,hash,albumId,albumAudioId, songName);
    }
}
