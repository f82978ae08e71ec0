package com.zaltatro.common.filemanager.entity;

/**
 * Who holds a file. Each type has its own bit, so a set of holders can be or-ed into one int
 * (DOWNLOAD | LISTEN | OFFLINE covers all music); NONE has no bit.
 */
public enum FileHolderType {
    FILE_HOLDER_TYPE_NONE(0, "none"),
    FILE_HOLDER_TYPE_LOCAL(1, "local"),
    FILE_HOLDER_TYPE_DOWNLOAD(1 << 1, "download"),
    FILE_HOLDER_TYPE_LISTEN(1 << 2, "listen"),
    FILE_HOLDER_TYPE_OFFLINE(1 << 3, "offline"),
    FILE_HOLDER_TYPE_CACHE(1 << 4, "cache"),
    FILE_HOLDER_TYPE_MV_DOWNLOAD(1 << 5, "mv_download"),
    FILE_HOLDER_TYPE_MV_PLAY(1 << 6, "mv_play"),
    FILE_HOLDER_TYPE_MV_LOCAL(1 << 7, "mv_local"),
    FILE_HOLDER_TYPE_KTV(1 << 8, "ktv"),
    FILE_HOLDER_TYPE_KTVLISTEN(1 << 9, "ktv_listen"),
    FILE_HOLDER_TYPE_KTV_DOWNLOAD(1 << 10, "ktv_download"),
    FILE_HOLDER_TYPE_RINGTONE(1 << 11, "ringtone"),
    FILE_HOLDER_TYPE_RINGTONE_LISTEN(1 << 12, "ringtone_listen"),
    FILE_HOLDER_TYPE_SYSTEMCOMPONENT(1 << 13, "system_component"),
    FILE_HOLDER_TYPE_MUSIC_EXT(1 << 14, "music_ext"),
    FILE_HOLDER_TYPE_RESOURCE(1 << 15, "resource"),
    FILE_HOLDER_TYPE_SPEECH(1 << 16, "speech"),
    FILE_HOLDER_TYPE_KUQUN_GAOJIAN(1 << 17, "kuqun_gaojian"),
    FILE_HOLDER_TYPE_GAME(1 << 18, "game"),
    FILE_HOLDER_TYPE_KTV_TRACKER_DOWN(1 << 19, "ktv_tracker_down"),
    FILE_HOLDER_TYPE_FANXING(1 << 20, "fanxing");

    private final int value;
    private final String name;

    FileHolderType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }

    public int getType() {
        return value;
    }

    public int getTypeCode() {
        return value;
    }

    public int getId() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return name;
    }

    /** The holder name that a holder row stores beside the type code. */
    public String getSubCode() {
        return name;
    }

    /** The type whose value is code, or NONE when no type has it. */
    public static FileHolderType fromCode(int code) {
        for (FileHolderType type : values()) {
            if (type.value == code) {
                return type;
            }
        }
        return FILE_HOLDER_TYPE_NONE;
    }
}
