package com.zaltatro.common.constant;

import android.os.Environment;

import java.io.File;

/**
 * Folders, files, suffixes and keys of the app's storage. Folders end with a separator and lie
 * under ROOT_PATH, the "viper" folder of the external storage.
 */
public class CommonConstants {

	/** The external storage root, with no trailing separator. */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();

	public static final File sdcardDir = new File(SDCARD_PATH);

	public static final String ROOT_PATH = SDCARD_PATH + "/viper/";

	/** Folder of the app's databases that must outlive a reinstall. */
	public static final String db = ROOT_PATH + ".db/";

	public static final String AD_IMAGE_DIR = ROOT_PATH + "adimage/";
	public static final String ALBUM_COVER_DIR = ROOT_PATH + "albumcover/";
	public static final String ALBUM_LIST_SOURCE = "album_list_source";
	public static final String ALBUM_STORE_CACHE_PATH = ROOT_PATH + "album_store_cache";
	public static final String APPENDED_FILE_SUFFIX = ".appendedfile";
	public static final String APP_DIR_PATH = ROOT_PATH;
	public static final String APP_ROOT_DIR = ROOT_PATH;
	public static final String APP_ROOT_PATH = ROOT_PATH;
	public static final String AUDIO_FILE_SUFFIX = ".audiofile";
	public static final String AUTHOR_AVATAR_DIR = ROOT_PATH + "authoravatar/";
	public static final String AVATAR_CACHE_DIR = ROOT_PATH + "avatarcache/";
	public static final String AVATAR_DIR = ROOT_PATH + "avatar/";
	public static final String BILLS_IMAGE_DIR = ROOT_PATH + "billsimage/";
	public static final String BOOT_SOUND_CACHE_DIR = ROOT_PATH + "bootsoundcache/";
	public static final String BOOT_SOUND_DIR = ROOT_PATH + "bootsound/";
	public static final String BOOT_SOUND_DOWNLOAD_DIR = ROOT_PATH + "bootsounddownload/";
	public static final String BOOT_SOUND_LIST_FILE = "boot_sound_list_file";
	public static final String BOOT_SOUND_RECORD_DIR = ROOT_PATH + "bootsoundrecord/";
	public static final String CACHE_ALT_SUFFIX = ".cachealt";
	public static final String CACHE_DIR = ROOT_PATH + "cache/";
	public static final String CACHE_EXTRA_SUFFIX = ".cacheextra";
	public static final String CACHE_OTHER_SUFFIX = ".cacheother";
	public static final String CACHE_ROOT_DIR = ROOT_PATH + "cacheroot/";
	public static final String CACHE_SUFFIX = ".cache";
	public static final String CAMERA_DIR_KEY = "camera_dir_key";
	public static final String CHANNEL_CACHE_PATH = ROOT_PATH + "channel_cache";
	public static final String CHANNEL_CLASS_CACHE_PATH = ROOT_PATH + "channel_class_cache";
	public static final String CHANNEL_CLASS_LIST_PATH = ROOT_PATH + "channel_class_list";
	public static final String CHANNEL_LIST_CACHE_PATH = ROOT_PATH + "channel_list_cache";
	public static final String CHAT_DIR = ROOT_PATH + "chat/";
	public static final String CHAT_VOICE_CACHE_DIR = ROOT_PATH + "chatvoicecache/";
	public static final String CLASS_CACHE_PATH = ROOT_PATH + "class_cache";
	public static final String CLOUD_CACHE_DIR = ROOT_PATH + "cloudcache/";
	public static final String COLLECTION_FILE = "collection_file";
	public static final String CONCERT_CACHE_DIR = ROOT_PATH + "concertcache/";
	public static final String COVER_SAVE_DIR = ROOT_PATH + "coversave/";
	public static final String CRASH_LOG_DIR = ROOT_PATH + "crashlog/";
	public static final String CS_URL = "cs_url";
	public static final String DATA_DIR = ROOT_PATH + "data/";
	public static final String DEFAULT_BOOT_SOUND = ROOT_PATH + "bootsound/default_boot_sound.mp3";
	public static final String DEFAULT_BOOT_SOUND_PATH = ROOT_PATH + "default_boot_sound";
	public static final String DEFAULT_DOWNLOAD_DIR = ROOT_PATH + "defaultdownload/";
	/** The songs' download folder until the user picks one: the default download dir (ScanUtil falls back to it). */
	public static final String DEFAULT_DOWNLOAD_FOLDER = DEFAULT_DOWNLOAD_DIR;
	public static final String DEFAULT_EXTENSION = ".default";
	public static final String DEFAULT_FILE = "default_file";
	public static final String DELETE_PATH = ROOT_PATH + "delete";
	public static final String DIR_LYRIC_GUIDE = ROOT_PATH + "dir_lyric_guide";
	public static final String DISCOVERY_CACHE_DIR = ROOT_PATH + "discoverycache/";
	public static final String DISCOVERY_CATEGORY_CACHE = ROOT_PATH + "discoverycategory/";
	public static final String DISCOVERY_REC_CACHE_PATH = ROOT_PATH + "discovery_rec_cache";
	public static final String DISCOVERY_USER_SPECIAL_CACHE_PATH = ROOT_PATH + "discovery_user_special_cache";
	public static final String DOWNLOAD_CACHE_DIR = ROOT_PATH + "downloadcache/";
	public static final String DOWNLOAD_DIR = ROOT_PATH + "download/";
	public static final String DOWNLOAD_LYRIC_DIR = ROOT_PATH + "downloadlyric/";
	public static final String DOWNLOAD_TEMP_DIR = ROOT_PATH + "downloadtemp/";
	public static final String DOWNLOAD_TEMP_SUFFIX = ".downloadtemp";
	public static final String EXCLUDED_FOLDER_PRIMARY = "excluded_folder_primary";
	public static final String EXCLUDED_FOLDER_SECONDARY = "excluded_folder_secondary";
	public static final String EXTENSION_SUFFIX = ".extension";
	public static final String FANS_KEY = "fans_key";
	public static final String FEEDBACK_ATTACHMENT_PATH = ROOT_PATH + "feedback_attachment";
	public static final String FEEDBACK_ATTACHMENT_SOURCE = "feedback_attachment_source";
	public static final String FEEDBACK_ATTACHMENT_ZIP = ROOT_PATH + "feedback_attachment_zip";
	public static final String FEEDBACK_DIR = ROOT_PATH + "feedback/";
	public static final String FEEDBACK_ZIP_PATH = ROOT_PATH + "feedback_zip";
	public static final String FIRST_DB_BACKUP_PATH = ROOT_PATH + "first_db_backup";
	public static final String FOURTH_DB_BACKUP_PATH = ROOT_PATH + "fourth_db_backup";
	public static final String FULL_AVATAR_DIR = ROOT_PATH + "fullavatar/";
	public static final String GLIDE_CACHE_DIR = ROOT_PATH + "glidecache/";
	public static final String GUESS_YOU_LIKE_CACHE_PATH = ROOT_PATH + "guess_you_like_cache";
	public static final String HIDDEN_AVATAR_DIR = ROOT_PATH + "hiddenavatar/";
	public static final String HIFI_COLLECTION_FILE = "hifi_collection_file";
	public static final String HOT_RADIO_CACHE_PATH = ROOT_PATH + "hot_radio_cache";
	public static final String HTTP_CACHE_PATH = ROOT_PATH + "http_cache";
	public static final String IGNORED_DIR_PRIMARY = "ignored_dir_primary";
	public static final String IGNORED_DIR_SECONDARY = "ignored_dir_secondary";
	public static final String IGNORED_SCAN_DIR = "ignored_scan_dir";
	public static final String IMAGE_CACHE_DIR = ROOT_PATH + "imagecache/";
	public static final String IMAGE_CACHE_PATH = ROOT_PATH + "image_cache";
	public static final String IMAGE_DIR = ROOT_PATH + "image/";
	public static final String IMAGE_SAVE_DIR = ROOT_PATH + "imagesave/";
	public static final String IMAGE_TEMP_DIR = ROOT_PATH + "imagetemp/";
	public static final String INVALID_PATH_SUFFIX = ".invalidpath";
	public static final String KEY_SHORT_VIDEO_HOME = ROOT_PATH + "key_short_video_home";
	public static final String KG_MUSIC_EXTENSION = ".kgmusic";
	public static final String KG_SONG_EXTENSION = ".kgsong";
	public static final String LISTEN_CACHE_DIR = ROOT_PATH + "listencache/";
	public static final String LOCAL_CACHE_DIR = ROOT_PATH + "localcache/";
	public static final String LOCAL_ROOT_DIR = ROOT_PATH;
	public static final String LOCAL_SONG_IMAGE = ROOT_PATH + "local_song_image";
	public static final String LOG_DIR = ROOT_PATH + "log/";
	public static final String LYRIC_DIR = ROOT_PATH + "lyric/";
	public static final String MIDI_CACHE_SUFFIX = ".midicache";
	public static final String MIGRATION_SUFFIX = ".migration";
	public static final String MSG_IMAGE_CACHE = ROOT_PATH + "msgimage/";
	public static final String MUSIC_CACHE_DIR = ROOT_PATH + "musiccache/";
	public static final String MUSIC_CLOUD_UPLOAD_CACHE = ROOT_PATH + "musiccloudupload/";
	public static final String MUSIC_HUNTER_CACHE_DIR = ROOT_PATH + "musichuntercache/";
	public static final String MV_CACHE_DIR = ROOT_PATH + "mvcache/";
	public static final String MV_CACHE_PATH_1 = ROOT_PATH + "mv_cache_path_1";
	public static final String MV_CACHE_PATH_2 = ROOT_PATH + "mv_cache_path_2";
	public static final String MV_CACHE_PATH_3 = ROOT_PATH + "mv_cache_path_3";
	public static final String MV_CACHE_PATH_4 = ROOT_PATH + "mv_cache_path_4";
	public static final String MV_CACHE_PATH_6 = ROOT_PATH + "mv_cache_path_6";
	public static final String MV_DOWNLOAD_DIR = ROOT_PATH + "mvdownload/";
	public static final String MV_IMAGE_PATH = ROOT_PATH + "mv_image";
	public static final String NAS_DOWNLOAD_DIR = ROOT_PATH + "nasdownload/";
	public static final String NEW_BOOT_SOUND = ROOT_PATH + "bootsound/new_boot_sound.mp3";
	public static final String NOTIFICATION_IMAGE_CACHE_DIR = ROOT_PATH + "notificationimagecache/";
	public static final String OFFLINE_CACHE_DIR = ROOT_PATH + "offlinecache/";
	public static final String OLD_CACHE_DIR = ROOT_PATH + "oldcache/";
	public static final String ONLINE_CACHE_DIR = ROOT_PATH + "onlinecache/";
	public static final String ONLINE_MV_CACHE_DIR = ROOT_PATH + "onlinemvcache/";
	public static final String ONLINE_MV_TEMP_DIR = ROOT_PATH + "onlinemvtemp/";
	public static final String ONLINE_USER_PATH = ROOT_PATH + "online_user";
	public static final String ORIGINAL_AVATAR_DIR = ROOT_PATH + "originalavatar/";
	public static final String OTHER_CACHE_DIR = ROOT_PATH + "othercache/";
	public static final String PATH_REPLACEMENT = "path_replacement";
	public static final String PATH_REPLACE_TARGET = "path_replace_target";
	public static final String PC_SCAN_FILE = "pc_scan_file";
	public static final String PERSONAL_FM_CACHE_DIR = ROOT_PATH + "personalfmcache/";
	public static final String PICTURE_DIR = ROOT_PATH + "picture/";
	public static final String PLAYLIST_DIR = ROOT_PATH + "playlist/";
	public static final String RADIO_ALBUM_DIR = ROOT_PATH + "radioalbum/";
	public static final String RADIO_CACHE_DIR = ROOT_PATH + "radiocache/";
	public static final String RADIO_CLASS_CACHE_FILE = ROOT_PATH + "radio_class_cache";
	public static final String RECOMMEND_CHANNEL_PATH = ROOT_PATH + "recommend_channel";
	public static final String RECOMMEND_FOR_YOU_CACHE_PATH = ROOT_PATH + "recommend_for_you_cache";
	public static final String RECORD_CACHE_PATH = ROOT_PATH + "record_cache";
	/** Where downloaded ringtones are kept. */
	public static final String RINGTONE_DIR = ROOT_PATH + "ringtone/";
	public static final String RINGTONE_DECRYPT_DIR = ROOT_PATH + "ringtonedecrypt/";
	public static final String RINGTONE_FILE_EXT = ".ringtonefile";
	public static final String RINGTONE_SQ_DIR = ROOT_PATH + "ringtonesq/";
	public static final String RING_CACHE_DIR = ROOT_PATH + "ringcache/";
	public static final String ROOT_DIR = ROOT_PATH;
	public static final String RUNNER_SHARE_IMAGE_PATH = ROOT_PATH + "runner_share_image";
	public static final String SAVE_IMAGE_DIR = ROOT_PATH + "saveimage/";
	public static final String SDCARD_ROOT_PATH = SDCARD_PATH;
	public static final String SD_PATH = SDCARD_PATH;
	public static final String SEARCH_AD_CACHE_DIR = ROOT_PATH + "searchadcache/";
	public static final String SEARCH_HISTORY_PATH = ROOT_PATH + "search_history";
	public static final String SEARCH_RECOMMEND_CACHE_PATH = ROOT_PATH + "search_recommend_cache";
	public static final String SECOND_DB_BACKUP_PATH = ROOT_PATH + "second_db_backup";
	public static final String SHARE_EXT_HEAD = ".shareexthead";
	public static final String SHARE_EXT_TAIL = ".shareexttail";
	public static final String SHARE_IMAGE_CACHE_DIR = ROOT_PATH + "shareimagecache/";
	public static final String SHARE_IMAGE_DIR = ROOT_PATH + "shareimage/";
	public static final String SHARE_MV_IMAGE_DIR = ROOT_PATH + "sharemvimage/";
	public static final String SHARE_SOURCE = "share_source";
	public static final String SHORT_CACHE_SUFFIX = ".shortcache";
	public static final String SINGERS_FILE_PATH = ROOT_PATH + "singers_file";
	public static final String SINGER_AVATAR_DIR = ROOT_PATH + "singeravatar/";
	public static final String SINGER_LIB_FILE = "singer_lib_file";
	public static final String SONG_ALT_SUFFIX = ".songalt";
	public static final String SONG_CACHE_FOLDER = "song_cache_folder";
	public static final String SONG_EXTRA_SUFFIX = ".songextra";
	public static final String SONG_SUFFIX = ".song";
	public static final String SPECIAL_CACHE_FILE_NAME = "special_cache_file_name";
	public static final String SPECIAL_CACHE_KEY = "special_cache_key";
	public static final String SPECIAL_EXT_NAME = "special_ext_name";
	public static final String SPECIAL_FILE_EXT = ".specialfile";
	public static final String SPEECH_DIR = ROOT_PATH + "speech/";
	public static final String STOPPABLE_DIR = ROOT_PATH + "stoppable/";
	public static final String STORAGE_DIR = SDCARD_PATH;
	public static final String STORAGE_ROOT_DIR = SDCARD_PATH;
	public static final String STRIP_SUFFIX = ".strip";
	public static final String TAG_SOURCE_URL = "tag_source_url";
	public static final String TEMP_DIR = ROOT_PATH + "temp/";
	public static final String TEMP_FILE_DIR = ROOT_PATH + "tempfile/";
	public static final String TEMP_FILE_SUFFIX = ".tempfile";
	public static final String TEMP_IMAGE_DIR = ROOT_PATH + "tempimage/";
	public static final String TEMP_SUFFIX = ".temp";
	public static final String THIRD_DB_BACKUP_PATH = ROOT_PATH + "third_db_backup";
	public static final String TMP_SUFFIX_A = ROOT_PATH + "tmp_suffix_a";
	public static final String TMP_SUFFIX_B = ROOT_PATH + "tmp_suffix_b";
	public static final String TRASH_CAN_CACHE_PATH = ROOT_PATH + "trash_can_cache";
	public static final String UNICOM_BANNER_DIR = ROOT_PATH + "unicombanner/";
	public static final String UPDATE_DIR = ROOT_PATH + "update/";
	public static final String UPGRADE_APK_PATH = ROOT_PATH + "upgrade_apk";
	public static final String UPGRADE_DIR = ROOT_PATH + "upgrade/";
	public static final String UPGRADE_MERGED_APK_DIR = ROOT_PATH + "upgrademergedapk/";
	public static final String UPGRADE_PATCH_DIR = ROOT_PATH + "upgradepatch/";
	public static final String UPGRADE_SOURCE_APK_DIR = ROOT_PATH + "upgradesourceapk/";
	public static final String UPGRADE_TEMP_DIR = ROOT_PATH + "upgradetemp/";
	public static final String USB_AUDIO_LOG_PATH = ROOT_PATH + "usb_audio_log";
	public static final String USER_SOUND_DIR = ROOT_PATH + "usersound/";
	public static final String VIDEO_CACHE_DIR = ROOT_PATH + "videocache/";
	public static final String VIDEO_FRAME_DIR = ROOT_PATH + "videoframe/";
	public static final String VIDEO_SAVE_DIR = ROOT_PATH + "videosave/";
	public static final String VIPER_CONFIG_CACHE_DIR = ROOT_PATH + "viperconfigcache/";
	public static final String VIPER_MARKER = "viper_marker";
	public static final String VIPER_NEW_ENTRY_CONFIG_CACHE = ROOT_PATH + "vipernewentryconfig/";
	public static final String VIPER_NEW_YEAR_CONFIG_CACHE_DIR = ROOT_PATH + "vipernewyearconfigcache/";
	public static final String VIPER_RECORD_TAB_CACHE_DIR = ROOT_PATH + "viperrecordtabcache/";
	public static final String VIPER_SUFFIX = ".viper";
	public static final String VIPER_TEMP = ROOT_PATH + "vipertemp/";
	public static final String VIPER_THEME_PLAYLIST_KEY = "viper_theme_playlist_key";
	public static final String VOICE_LONG_CACHE_DIR = ROOT_PATH + "voicelongcache/";
	public static final String defaultScanPath = SDCARD_PATH;
	public static final String defaultSdcardPath = SDCARD_PATH;
	public static final String historyFilePath = SEARCH_HISTORY_PATH;
	public static final String kugouRootDir = ROOT_PATH;
	public static final String tempTransDir = TEMP_DIR;

	public static final String defaultRoot = SDCARD_PATH;
	public static final String SEARCH_HISTORY_KEY = "search_history_key";
	public static final String VIDEO_DIR_PATH = ROOT_PATH + "video/";
	public static final String VOICE_FILE_PATH = ROOT_PATH + "voice_file";

	/** path itself when it is already under the storage root, else path under it. */
	public static String resolvePath(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith(SDCARD_PATH)) {
			return path;
		}
		return SDCARD_PATH + (path.startsWith("/") ? "" : "/") + path;
	}

	/** The resolved path, its folder made when missing. */
	public static String getPath(String path) {
		String resolved = resolvePath(path);
		if (resolved != null) {
			File file = new File(resolved);
			File dir = resolved.endsWith("/") ? file : file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
		}
		return resolved;
	}

	/** The resolved folder, made when missing, with no trailing separator. */
	public static String getDirPath(String dir) {
		String resolved = resolvePath(dir);
		if (resolved == null) {
			return null;
		}
		File file = new File(resolved);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getPath();
	}

	/** The resolved folder, made when missing, ending with a separator. */
	public static String getDirectory(String dir) {
		String path = getDirPath(dir);
		return path == null ? null : path + File.separator;
	}
}
