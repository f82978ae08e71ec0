/*
 * Holds the fixed string lists that FileTypeUtils reads to classify folders and file extensions.
 */
package com.zaltatro.framework.scan;

public class ScanConfig {
   /**
    * Relative folder fragments. FileTypeUtils keeps this array reference as downloadFolderList.
    */
   public static final String[] downloadFolders = new String[]{
           "qqmusic/import/",
           "qqmusic/song/",
           "kgmusic/download/",
           "kgmusic/download/kgmusic/",
           "ttpod/song/",
           "Baidu_music/download/",
           "KuwoMusic/music/",
           "DUOMI/down/",
           "tencent/QQfile_recv/"
   };
   /**
    * FileTypeUtils.containsExcludedPath matches these as substrings after lower-casing each entry,
    * so the mixed case here does not matter. An entry matches wherever it appears in the path, not
    * only at its start.
    */
   public static final String[] excludedFolders = new String[]{
           "DuoKan/",
           "TencentMapSDK/",
           "Tencent/QQSecure/",
           "Tencent/tassistant/log/",
           "Tencent/wtlogin/",
           "qqmusic/qrc/",
           "qqmusic/lyric/",
           "qqmusic/album/",
           "qqmusic/log/",
           "ttpod/lyric/",
           "kugou/lyrics/",
           "DCIM/Albummanager/",
           "clockworkmod/",
           "RM/res/",
           "com.eg.android.AlipayGphone",
           "com.tencent.karaoke",
           "com.tencent.karaoke-ext",
           "Tencent/karaoke",
           "com.taobao.trip",
           "kibey_echo/offline/",
           "download/readmode/",
           "cache/",
           "media/audio/Ringtones/",
           "media/audio/Notifications/",
           "Ringtones/",
           "Notifications/",
           "NaviOne/",
           "recordings/",
           "MyCloudPlayListEditFragment Documents/MyCloudPlayListEditFragment Recordings/",
           "iAround/",
           "dcim/",
           "kugou/kugouRing/Make/",
           "kugou/ktv/",
           "com.yiyou.ga",
           "LOST.DIR"

   };
   /**
    * Extensions are written lower-case and without the dot, because the checks add the dot and
    * lower-case only the file name.
    */
   public static final String[] audioExtensions = new String[]{
           "mp2",
           "mp3",
           "m4a",
           "wma",
           "ogg",
           "aac",
           "wav",
           "ape",
           "flac",
           "m4r",
           "amr",
           "vpr",
           "aif",
           "aiff",
           "dff",
           "dsf",
           "dts",
           "iso"
   };
   /**
    * The same as encryptedAudioExtensions plus kge. A kge path counts as encrypted for the matcher
    * when checkAppendix is false, yet it passes isMatchAllowed because it is not encrypted audio.
    */
   public static final String[] encryptedExtensions=new String[]{
           "vpr",
           "kgm",
           "kge",
           "kgma"
   };
    public static final String[] encryptedAudioExtensions=new String[]{
            "vpr",
            "kgm",
            "kgma"
    };
    /**
     * This is audioExtensions without vpr, and isSupportedAudioName uses it.
     */
    public static final String[] basicAudioExtensions=new String[]{
            "mp2","mp3","m4a", "wma","ogg","aac","wav", "ape", "flac","m4r","amr","aif","aiff","dff","dsf","dts","iso"
    };
}
