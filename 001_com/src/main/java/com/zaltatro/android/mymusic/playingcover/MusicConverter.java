/*
 * Reads common song attributes out of several song entity types held in a MusicSource and
 * assembles them into one KGMusic. createParam wraps the raw object together with an optional
 * extra and a type code. Each getter then tests the runtime type of value in a fixed order and
 * reads the matching field. If value is null or matches none of the types, the getter returns an
 * empty string, zero or false. For a LocalMusic the attached KGFile is preferred when there is
 * one, and for a KGFileForUI the attached KGMusic is preferred. toKGMusic runs every getter on the
 * same MusicSource to fill a new KGMusic.
 */
package com.zaltatro.android.mymusic.playingcover;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * 音频数据转换工具类，将本地歌曲、乐库歌曲、云音乐歌曲音频通用属性抽出
 */
public class MusicConverter {


    /**
     * The fields are stored as given, with no checks. A null value makes every getter below return
     * its default. Only isLocalOrCloud and getPlayUrl look at type, and both treat type 1
     * specially; only getPlayUrl reads extra.
     */
    public static MusicSource createParam(Object value, Object extra,int type) {
        MusicSource param = new MusicSource();
        param.value = value;
        param.extra = extra;
        param.type=type;
        return param;
    }

    /**
     * Tests types in this order: LocalMusic, KGMusic, KGFile (with KGFileForUI inside it), then
     * KGSong. An object that matches an earlier test never reaches a later one. param itself must
     * not be null, because param.value is read before anything else.
     */
    public static String getHash(MusicSource param) {
        String result = "";
        // Every getter starts with this same guard: a null value returns the default before any
        // type test.
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            // The attached file's hash wins over the LocalMusic's own field. For example, a
            // LocalMusic with a KGFile attached returns the file's hash; without a file it returns
            // its own getHash.
            result = (kgFileForUI != null) ? kgFileForUI.getHash() : localMusic.getHash();
        } else if (obj instanceof KGMusic) {
            KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getHash();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            // This branch is reached only by objects that also pass the KGFile test. A KGFileForUI
            // reads the hash from its KGMusic when it has one and falls back to its own hash when
            // it does not.
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                result = (kGMusic1 != null) ? kGMusic1.getHash() : kGFileForUI.getHash();
            } else {
                result = ((com.zaltatro.common.filemanager.entity.KGFile) obj).getHash();
            }

        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getHash();
        }
        return result;
    }

    /**
     * Uses the same type order and the same fallbacks as getHash, reading the album field. For
     * example, a KGFileForUI with no KGMusic attached returns its own getAlbum.
     */
    public static String getAlbum(MusicSource param) {
        String result = "";
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            result = (kgFileForUI != null) ? kgFileForUI.getAlbum() : localMusic.getAlbum();
        } else if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
            com.zaltatro.android.common.entity.KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getAlbum();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                result = (kGMusic1 != null) ? kGMusic1.getAlbum() : kGFileForUI.getAlbum();
            } else {
                result = ((com.zaltatro.common.filemanager.entity.KGFile) obj).getAlbum();
            }
        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getAlbum();
        }
        return result;
    }

    /**
     * Uses the same dispatch as getHash, reading the artist. In toKGMusic this value is stored
     * with setArtistName.
     */
    public static String getArtist(MusicSource param) {
        String result = "";
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            result = (kgFileForUI != null) ? kgFileForUI.getArtist() : localMusic.getArtist();
        } else if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
            com.zaltatro.android.common.entity.KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getArtist();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                result = (kGMusic1 != null) ? kGMusic1.getArtist() : kGFileForUI.getArtist();
            } else {
                result = ((com.zaltatro.common.filemanager.entity.KGFile) obj).getArtist();
            }

        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getArtist();
        }
        return result;
    }

    /**
     * Uses the same dispatch and fallbacks as getHash, reading the display name.
     */
    public static String getDisplayName(MusicSource param) {
        String result = "";
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            result = (kgFileForUI != null) ? kgFileForUI.getDisplayName() : localMusic.getDisplayName();
        } else if (obj instanceof KGMusic) {
            KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getDisplayName();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                result = (kGMusic1 != null) ? kGMusic1.getDisplayName() : kGFileForUI.getDisplayName();
            } else {
                result = ((com.zaltatro.common.filemanager.entity.KGFile) obj).getDisplayName();
            }

        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getDisplayName();
        }
        return result;
    }

    /**
     * Uses the same dispatch and fallbacks as getHash, reading the id string.
     */
    public static String getIdString(MusicSource param) {
        String result = "";
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            result = (kgFileForUI != null) ? kgFileForUI.getIdString() : localMusic.getIdString();
        } else if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
            com.zaltatro.android.common.entity.KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getIdString();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                result = (kGMusic1 != null) ? kGMusic1.getIdString() : kGFileForUI.getIdString();
            } else {
                result = ((com.zaltatro.common.filemanager.entity.KGFile) obj).getIdString();
            }

        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getIdString();
        }
        return result;
    }

    /**
     * Parses the size text of a KGFile. Any exception, for example from null, "12.5" or "abc", is
     * printed and gives 0, so a bad size does not stop the conversion. kgFile must not be null;
     * every caller checks this before calling.
     */
    private static long parseLongValue(KGFile kgFile) {
        String str = kgFile.getFileSizeString();
        long result = 0;
        try {
            result = Long.valueOf(str);
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Follows the same type order as getHash, but sizes are read in two ways. KGFile sources store
     * the size as text and go through parseLongValue, while KGMusic, KGSong and a LocalMusic
     * without a file return a long directly.
     */
    public static long getFileSize(MusicSource param) {
        long result = 0;
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            // A LocalMusic with a file takes the parsed text size, so an unparsable string gives 0
            // instead of the LocalMusic's own size.
            result = (kgFileForUI != null) ? parseLongValue(kgFileForUI) : localMusic.getFileSize();
        } else if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
            com.zaltatro.android.common.entity.KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getFileSize();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                result = (kGMusic1 != null) ? kGMusic1.getFileSize() : parseLongValue(kGFileForUI);
            } else {
                result = parseLongValue((com.zaltatro.common.filemanager.entity.KGFile) obj);
            }
        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getFileSize();
        }
        return result;
    }

    /**
     * Uses the same type order as getHash, returning 0 when value is null or matches no type.
     */
    public static long getDuration(MusicSource param) {
        long result = 0;
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            result = (kgFileForUI != null) ? kgFileForUI.getDuration() : localMusic.getDuration();
        } else if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
            com.zaltatro.android.common.entity.KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getDuration();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                // In this case the KGMusic's total duration is used instead of getDuration. Every
                // other branch reads getDuration.
                result = (kGMusic1 != null) ? kGMusic1.getTotalDuration() : kGFileForUI.getDuration();
            } else {
                result = ((com.zaltatro.common.filemanager.entity.KGFile) obj).getDuration();
            }

        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getDuration();
        }
        return result;
    }

    /**
     * The type order here differs from the other getters. MusicCloudFile is tested before KGMusic,
     * and a plain KGFile that is not a KGFileForUI matches nothing, so it gives false.
     */
    public static boolean isLocalOrCloud(MusicSource param) {
        boolean result = false;
        if (param.value == null) {
            return result;
        }
        // Type 1 returns true for any non-null value before the value's type is looked at. For
        // example, type 1 with a KGSong whose own flag is false still gives true.
        if(param.type==1){
            result=true;
        }else {
            Object obj = param.value;
            if (obj instanceof LocalMusic) {
                result = true;
            } else if (obj instanceof MusicCloudFile) {
                result = ((MusicCloudFile) obj).isLocalOrCloud();
            } else if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
                com.zaltatro.android.common.entity.KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
                result = KGMusic.isLocalOrCloud();
            } else if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                result = kGFileForUI.isLocalOrCloud();
            } else if (obj instanceof KGSong) {
                KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
                result = kGSong.isLocalOrCloud();
            }
        }
        return result;
    }

    /**
     * Uses the same dispatch and fallbacks as getHash, returning the song id, or 0 when value is
     * null or matches no type.
     */
    public static long getSongId(MusicSource param) {
        long result = 0;
        if (param.value == null) {
            return result;
        }
        Object obj = param.value;
        if (obj instanceof LocalMusic) {
            LocalMusic localMusic = (LocalMusic) obj;
            KGFile kgFileForUI = localMusic.getKGFile();
            result = (kgFileForUI != null) ? kgFileForUI.getSongId() : localMusic.getSongId();
        } else if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
            com.zaltatro.android.common.entity.KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
            result = KGMusic.getSongId();
        } else if (obj instanceof com.zaltatro.common.filemanager.entity.KGFile) {
            if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                com.zaltatro.android.common.entity.KGFileForUI kGFileForUI = (com.zaltatro.android.common.entity.KGFileForUI) obj;
                KGMusic kGMusic1 = kGFileForUI.getMusic();
                result = (kGMusic1 != null) ? kGMusic1.getSongId() : kGFileForUI.getSongId();
            } else {
                result = ((com.zaltatro.common.filemanager.entity.KGFile) obj).getSongId();
            }

        } else if (obj instanceof KGSong) {
            KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
            result = kGSong.getSongId();
        }
        return result;
    }

    /**
     * The result comes from extra or from value depending on the type. A null value still returns
     * the empty string first, even for type 1.
     */
    public static String getPlayUrl(MusicSource param) {
        String result = "";
        if (param.value == null) {
            return result;
        }
        // For type 1 the URL comes only from a DownloadTask in extra. If extra is null or of
        // another type the result stays empty, and value is never read.
        if(param.type==1){
            if(param.extra!=null && param.extra instanceof DownloadTask){
                DownloadTask downloadTask = (DownloadTask) param.extra;
                result=downloadTask.getUrl();
            }
        }else{
            // A LocalMusic, or a plain KGFile that is not a KGFileForUI, matches no branch here
            // and gives the empty string.
            Object obj = param.value;
            if (obj instanceof com.zaltatro.android.common.entity.KGMusic) {
                KGMusic KGMusic = (com.zaltatro.android.common.entity.KGMusic) obj;
                result = KGMusic.getPlayUrl();
            } else if (obj instanceof KGSong) {
                KGSong kGSong = (com.zaltatro.android.common.entity.KGSong) obj;
                result = kGSong.getPlayUrl();
            } else if (obj instanceof com.zaltatro.android.common.entity.KGFileForUI) {
                // A KGFileForUI has no fallback of its own here. Without an attached KGMusic the
                // URL stays empty.
                KGMusic kGMusic = ((com.zaltatro.android.common.entity.KGFileForUI) param.value).getMusic();
                if(kGMusic!=null){
                    result = kGMusic.getPlayUrl();
                }
            }
        }
        return result;
    }


    /**
     * 将播放器中的音频数据转换成通用的 KGMusic
     */
    public static KGMusic toKGMusic(MusicSource param){
        // Each getter does its own type test on param again. The getters only read param's fields,
        // so their call order does not change the result. A null value gives a KGMusic filled with
        // empty strings, zeros and false.
        KGMusic kgm=new KGMusic();
        kgm.setHash(getHash(param));
        kgm.setArtistName(getArtist(param));
        kgm.setAlbum(getAlbum(param));
        kgm.setDisplayName(getDisplayName(param));
        kgm.setFileSize(getFileSize(param));
        kgm.setLocalOrCloud(isLocalOrCloud(param));
        kgm.setIdString(getIdString(param));
        kgm.setDuration(getDuration(param));
        kgm.setSongId(getSongId(param));
        kgm.setPlayUrl(getPlayUrl(param));
        return kgm;
    }
}
