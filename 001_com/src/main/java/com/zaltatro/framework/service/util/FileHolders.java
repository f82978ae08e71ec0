/*
 * Shared FileHolder instances, one for each cache folder type. Each is built from the id and name
 * of its FileHolderType constant and is used to tag or release files through the file manager. For
 * example, RingtonePlayerManager releases ringtoneListenHolder and then opens a stream under it.
 */
package com.zaltatro.framework.service.util;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;

/**
 * 缓存文件夹holder
 */
public class FileHolders {

    /**
     * These holders are public and non-final, so any caller can reassign them. Only downloadHolder
     * is final.
     */
    public static FileHolder listenHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getId(),
            FileHolderType.FILE_HOLDER_TYPE_LISTEN.getName());
    public static FileHolder cacheHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_CACHE.getId(),
            FileHolderType.FILE_HOLDER_TYPE_CACHE.getName());
    public static  FileHolder localHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LOCAL.getId(),
            FileHolderType.FILE_HOLDER_TYPE_LOCAL.getName());
    public static final FileHolder downloadHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getId(),
            FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getName());

    /**
     * Used by RingtonePlayerManager.playRingtone. The holder is released before each new ringtone
     * stream is created under it.
     */
    public static FileHolder ringtoneListenHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN.getId(),
            FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN.getName());

    public static FileHolder mvPlayHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getId(),
            FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getName());
}
