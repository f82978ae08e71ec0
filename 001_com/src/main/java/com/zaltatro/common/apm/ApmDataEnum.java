package com.zaltatro.common.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The APM measurement types. Each has a distinct id; a type read back from a Parcel is the same
 * instance as the constant, so types compare with == in every process.
 */
public final class ApmDataEnum implements Parcelable {

    private static final Map<Integer, ApmDataEnum> BY_ID = new LinkedHashMap<>();

    public static final ApmDataEnum APM_CHECK_PRIVILEGE_FEE_DIALOG = new ApmDataEnum(1, "APM_CHECK_PRIVILEGE_FEE_DIALOG");
    public static final ApmDataEnum APM_COIN_BUY_PAGE_ERROR = new ApmDataEnum(2, "APM_COIN_BUY_PAGE_ERROR");
    public static final ApmDataEnum APM_ENITER_RING_MAIN = new ApmDataEnum(3, "APM_ENITER_RING_MAIN");
    public static final ApmDataEnum APM_ENTER_DISCOVERY = new ApmDataEnum(4, "APM_ENTER_DISCOVERY");
    public static final ApmDataEnum APM_ENTER_MUSICUITL_PIC = new ApmDataEnum(5, "APM_ENTER_MUSICUITL_PIC");
    public static final ApmDataEnum APM_ENTER_MV_REC = new ApmDataEnum(6, "APM_ENTER_MV_REC");
    public static final ApmDataEnum APM_ENTER_MYFRIEND = new ApmDataEnum(7, "APM_ENTER_MYFRIEND");
    public static final ApmDataEnum APM_ENTER_PERSONAL_HELLO = new ApmDataEnum(8, "APM_ENTER_PERSONAL_HELLO");
    public static final ApmDataEnum APM_ENTER_SOUND_EFFECT = new ApmDataEnum(9, "APM_ENTER_SOUND_EFFECT");
    public static final ApmDataEnum APM_ENTER_TIMER_CLOSE = new ApmDataEnum(10, "APM_ENTER_TIMER_CLOSE");
    public static final ApmDataEnum APM_FX_ENTER_LIVE_HALL_TAB_FOCUS = new ApmDataEnum(11, "APM_FX_ENTER_LIVE_HALL_TAB_FOCUS");
    public static final ApmDataEnum APM_FX_ENTER_MAIN = new ApmDataEnum(12, "APM_FX_ENTER_MAIN");
    public static final ApmDataEnum APM_FX_ENTER_MV_MAIN = new ApmDataEnum(13, "APM_FX_ENTER_MV_MAIN");
    public static final ApmDataEnum APM_FX_MEDIA_PLUGIN_LOAD = new ApmDataEnum(14, "APM_FX_MEDIA_PLUGIN_LOAD");
    public static final ApmDataEnum APM_HIFI_ALBUM_DETAIL = new ApmDataEnum(15, "APM_HIFI_ALBUM_DETAIL");
    public static final ApmDataEnum APM_HIFI_EXCLUSIVE_LIST_DETAIL = new ApmDataEnum(16, "APM_HIFI_EXCLUSIVE_LIST_DETAIL");
    public static final ApmDataEnum APM_HIFI_MAIN_HiRes = new ApmDataEnum(17, "APM_HIFI_MAIN_HiRes");
    public static final ApmDataEnum APM_HIFI_MAIN_MUSIC_LIBRARY = new ApmDataEnum(18, "APM_HIFI_MAIN_MUSIC_LIBRARY");
    public static final ApmDataEnum APM_HIFI_MUSIC_CLOUD_UPLOAD = new ApmDataEnum(19, "APM_HIFI_MUSIC_CLOUD_UPLOAD");
    public static final ApmDataEnum APM_HIFI_PURCHASED_MUSIC = new ApmDataEnum(20, "APM_HIFI_PURCHASED_MUSIC");
    public static final ApmDataEnum APM_HIFI_REPO_ALBUM = new ApmDataEnum(21, "APM_HIFI_REPO_ALBUM");
    public static final ApmDataEnum APM_HIFI_REPO_BILL = new ApmDataEnum(22, "APM_HIFI_REPO_BILL");
    public static final ApmDataEnum APM_HIFI_REPO_MAGAZINE = new ApmDataEnum(23, "APM_HIFI_REPO_MAGAZINE");
    public static final ApmDataEnum APM_KAN_ENTER_ALL_TAB = new ApmDataEnum(24, "APM_KAN_ENTER_ALL_TAB");
    public static final ApmDataEnum APM_KAN_ENTER_FX_TAB = new ApmDataEnum(25, "APM_KAN_ENTER_FX_TAB");
    public static final ApmDataEnum APM_KAN_ENTER_MV_TAB = new ApmDataEnum(26, "APM_KAN_ENTER_MV_TAB");
    public static final ApmDataEnum APM_KAN_ENTER_SHORT_VIDEO_TAB = new ApmDataEnum(27, "APM_KAN_ENTER_SHORT_VIDEO_TAB");
    public static final ApmDataEnum APM_KAN_ENTER_SHOW_TAB = new ApmDataEnum(28, "APM_KAN_ENTER_SHOW_TAB");
    public static final ApmDataEnum APM_KTV_DEX_LOAD = new ApmDataEnum(29, "APM_KTV_DEX_LOAD");
    public static final ApmDataEnum APM_KTV_FIRST_ENTER_HOMEPAGE = new ApmDataEnum(30, "APM_KTV_FIRST_ENTER_HOMEPAGE");
    public static final ApmDataEnum APM_KTV_FRIEND_UPDATE_NUM = new ApmDataEnum(31, "APM_KTV_FRIEND_UPDATE_NUM");
    public static final ApmDataEnum APM_KTV_HOMEPAGE_BANNER = new ApmDataEnum(32, "APM_KTV_HOMEPAGE_BANNER");
    public static final ApmDataEnum APM_KTV_HOMEPAGE_MATCH = new ApmDataEnum(33, "APM_KTV_HOMEPAGE_MATCH");
    public static final ApmDataEnum APM_KTV_HOMEPAGE_NEARBY = new ApmDataEnum(34, "APM_KTV_HOMEPAGE_NEARBY");
    public static final ApmDataEnum APM_KTV_HOMEPAGE_RECOMMEND = new ApmDataEnum(35, "APM_KTV_HOMEPAGE_RECOMMEND");
    public static final ApmDataEnum APM_KTV_HOMEPAGE_SAMECITY = new ApmDataEnum(36, "APM_KTV_HOMEPAGE_SAMECITY");
    public static final ApmDataEnum APM_KTV_HOME_PAGE = new ApmDataEnum(37, "APM_KTV_HOME_PAGE");
    public static final ApmDataEnum APM_KTV_USER_STAY_IN_KTV = new ApmDataEnum(38, "APM_KTV_USER_STAY_IN_KTV");
    public static final ApmDataEnum APM_KTV_USER_STAY_IN_PAGE = new ApmDataEnum(39, "APM_KTV_USER_STAY_IN_PAGE");
    public static final ApmDataEnum APM_KUQUN_BUFFERING = new ApmDataEnum(40, "APM_KUQUN_BUFFERING");
    public static final ApmDataEnum APM_KUQUN_PLAY = new ApmDataEnum(41, "APM_KUQUN_PLAY");
    public static final ApmDataEnum APM_KUQUN_SHARE = new ApmDataEnum(42, "APM_KUQUN_SHARE");
    public static final ApmDataEnum APM_LISTEN_DOWNLOAD_FEE_DIALOG = new ApmDataEnum(43, "APM_LISTEN_DOWNLOAD_FEE_DIALOG");
    public static final ApmDataEnum APM_LOGIN = new ApmDataEnum(44, "APM_LOGIN");
    public static final ApmDataEnum APM_LOGIN_VERIFY_CODE_SHOW = new ApmDataEnum(45, "APM_LOGIN_VERIFY_CODE_SHOW");
    public static final ApmDataEnum APM_MV_DOWNLOAD_SPEED_FAILED = new ApmDataEnum(46, "APM_MV_DOWNLOAD_SPEED_FAILED");
    public static final ApmDataEnum APM_PLAY = new ApmDataEnum(47, "APM_PLAY");
    public static final ApmDataEnum APM_PLAY_NET = new ApmDataEnum(48, "APM_PLAY_NET");
    public static final ApmDataEnum APM_REC_RADIO_ALL = new ApmDataEnum(49, "APM_REC_RADIO_ALL");
    public static final ApmDataEnum APM_REC_RADIO_VOLUME = new ApmDataEnum(50, "APM_REC_RADIO_VOLUME");
    public static final ApmDataEnum APM_REC_SINGER = new ApmDataEnum(51, "APM_REC_SINGER");
    public static final ApmDataEnum APM_REC_TAG = new ApmDataEnum(52, "APM_REC_TAG");
    public static final ApmDataEnum APM_SCAN = new ApmDataEnum(53, "APM_SCAN");
    public static final ApmDataEnum APM_SEARCH_FANXING_POPDIALOG = new ApmDataEnum(54, "APM_SEARCH_FANXING_POPDIALOG");
    public static final ApmDataEnum APM_SHOW_SPLASH = new ApmDataEnum(55, "APM_SHOW_SPLASH");
    public static final ApmDataEnum APM_SONG_BUFFERING = new ApmDataEnum(56, "APM_SONG_BUFFERING");
    public static final ApmDataEnum APM_SONG_BUFFERING_COUNT = new ApmDataEnum(57, "APM_SONG_BUFFERING_COUNT");
    public static final ApmDataEnum APM_SONG_DOWNLOAD_SPEED_FAILED = new ApmDataEnum(58, "APM_SONG_DOWNLOAD_SPEED_FAILED");
    public static final ApmDataEnum APM_SONG_SEARCH_AD_DOWN_METERIAL = new ApmDataEnum(59, "APM_SONG_SEARCH_AD_DOWN_METERIAL");
    public static final ApmDataEnum APM_SONG_SEARCH_AD_IMMEDIATELY_DOWN_METERIAL = new ApmDataEnum(60, "APM_SONG_SEARCH_AD_IMMEDIATELY_DOWN_METERIAL");
    public static final ApmDataEnum APM_SONG_SEARCH_AD_IMMEDIATELY_QUERY_PROTOCOL = new ApmDataEnum(61, "APM_SONG_SEARCH_AD_IMMEDIATELY_QUERY_PROTOCOL");
    public static final ApmDataEnum APM_SONG_SEARCH_AD_SHOW = new ApmDataEnum(62, "APM_SONG_SEARCH_AD_SHOW");
    public static final ApmDataEnum APM_STARTUP_APP = new ApmDataEnum(63, "APM_STARTUP_APP");
    public static final ApmDataEnum APM_TING_ALBUM_LIST = new ApmDataEnum(64, "APM_TING_ALBUM_LIST");
    public static final ApmDataEnum APM_TING_ALUM_PHOTO = new ApmDataEnum(65, "APM_TING_ALUM_PHOTO");
    public static final ApmDataEnum APM_TING_FULLSCREEN_PHOTO = new ApmDataEnum(66, "APM_TING_FULLSCREEN_PHOTO");
    public static final ApmDataEnum APM_TING_PLAYLIST = new ApmDataEnum(67, "APM_TING_PLAYLIST");
    public static final ApmDataEnum APM_TING_RANK_SONGLIST = new ApmDataEnum(68, "APM_TING_RANK_SONGLIST");
    public static final ApmDataEnum APM_TING_SHARE_ALBUM = new ApmDataEnum(69, "APM_TING_SHARE_ALBUM");
    public static final ApmDataEnum APM_TING_SHARE_FLOWZONE = new ApmDataEnum(70, "APM_TING_SHARE_FLOWZONE");
    public static final ApmDataEnum APM_TING_SHARE_LYRIC = new ApmDataEnum(71, "APM_TING_SHARE_LYRIC");
    public static final ApmDataEnum APM_TING_SHARE_MV = new ApmDataEnum(72, "APM_TING_SHARE_MV");
    public static final ApmDataEnum APM_TING_SHARE_PAIHANGBANG = new ApmDataEnum(73, "APM_TING_SHARE_PAIHANGBANG");
    public static final ApmDataEnum APM_TING_SHARE_PLAYLIST = new ApmDataEnum(74, "APM_TING_SHARE_PLAYLIST");
    public static final ApmDataEnum APM_TING_SHARE_SINGER = new ApmDataEnum(75, "APM_TING_SHARE_SINGER");
    public static final ApmDataEnum APM_TING_SHARE_SINGLE_SONG = new ApmDataEnum(76, "APM_TING_SHARE_SINGLE_SONG");
    public static final ApmDataEnum APM_TING_SINGER_SONGLIST = new ApmDataEnum(77, "APM_TING_SINGER_SONGLIST");
    public static final ApmDataEnum APM_TING_USER_HEAD_LOAD = new ApmDataEnum(78, "APM_TING_USER_HEAD_LOAD");

    private final int id;
    private final String name;

    private ApmDataEnum(int id, String name) {
        this.id = id;
        this.name = name;
        BY_ID.put(id, this);
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return String.valueOf(id);
    }

    public int getValue() {
        return id;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<ApmDataEnum> CREATOR = new Creator<ApmDataEnum>() {
        @Override
        public ApmDataEnum createFromParcel(Parcel source) {
            int id = source.readInt();
            String name = source.readString();
            ApmDataEnum known = BY_ID.get(id);
            return known != null ? known : new ApmDataEnum(id, name);
        }

        @Override
        public ApmDataEnum[] newArray(int size) {
            return new ApmDataEnum[size];
        }
    };

    /**
     * One sampling entry: the type id, its sample rate (negative for the default rate), its tag and
     * its sampling config.
     */
    public static class ApmDataEnumItem {
        public int type;
        public float sampleRate = -1f;
        public Config config = new Config(false);
        private String tag;

        public ApmDataEnumItem(int type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class Config {
        private final boolean fanxing;

        public Config(boolean fanxing) {
            this.fanxing = fanxing;
        }

        public boolean isFanxing() {
            return fanxing;
        }
    }
}
