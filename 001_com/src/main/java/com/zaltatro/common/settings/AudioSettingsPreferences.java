/*
 * Keeps audio and other app settings in one named key-value store, reached through a single shared
 * instance that getInstance builds on first use. Most methods pair a getter and setter on one
 * inline key and go through BasePreferences, and each getter gives its own default until a value
 * is written. Some methods combine several keys into one answer, such as the output sample rate,
 * whether any EQ is open, and the VIP and HiFi viper states. Some keys are per user, made by
 * appending an id to a fixed prefix. The boot sound values move to a cache store on some devices,
 * and two setters also refresh KGHttpVariables and post an EventBus event after writing.
 */
package com.zaltatro.common.settings;

import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.lockscreen.LockScreenChannel;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.KGHttpVariables;
import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.android.events.FmSwitchEvent;

import de.greenrobot.event.EventBus;

/**
 * Each key is written as inline text in both its getter and its setter, so the two strings must
 * match exactly, or the getter keeps returning its default.
 */
public class AudioSettingsPreferences extends BasePreferences {
   /**
    * Only getInstance assigns this, and it does so while holding the class lock; volatile makes
    * the finished reference visible to threads that read it.
    */
   private static volatile AudioSettingsPreferences instance;
   /**
    * The store name given to BasePreferences, kept so getPrefsName can return it.
    */
   private String prefsName;

   private AudioSettingsPreferences(String prefsName) {
      super(prefsName);
      this.prefsName = prefsName;
   }

   public String getPrefsName() {
      return this.prefsName;
   }

   /**
    * Synchronized on the class, so first calls made at the same time still build one instance. The
    * store name is the package name plus "_preferences", so package a.b gives a.b_preferences.
    * KGCommonApplication's context must be available by the first call.
    */
   public static synchronized AudioSettingsPreferences getInstance() {
      if (instance == null) {
         String prefsName = KGCommonApplication.getContext().getPackageName() + "_preferences";
         instance = new AudioSettingsPreferences(prefsName);
      }
      return instance;
   }

   public int getNormalEqSelect() {
      // The default of 1 is repeated in isEqChangedByUser, so changing it here means changing that
      // check as well.
      return this.getInt("normal_eq_select", 1);
   }

   public boolean setNormalEqSelect(int Select) {
      return this.putInt("normal_eq_select", Select);
   }

   // viper splash
   public long getViperSplashUsed() {
      // Reads 0 until a value is stored; the time of its last update is kept under a separate key.
      return this.getLong("viper_splash_used", 0L);
   }

   public void setViperSplashUsed(long usedMode) {
      this.putLong("viper_splash_used", usedMode);
   }

   public void setViperSplashUsedUpdateTime(long time) {
      // This key is separate from the used value, and the getter below reads the same key text
      // with a default of 0.
      this.putLong("viepr_splash_used_updatetime", time);
   }

   public long getViperSplashUsedUpdateTime() {
      return this.getLong("viepr_splash_used_updatetime", 0L);
   }

   public void setViperRecLocation(int location) {
      this.putInt("viper_rec_location", location);
   }

   public int getViperRecLocation() {
      // Reads 1 until a location is stored.
      return this.getInt("viper_rec_location", 1);
   }

   public int getViperEqSelect() {
      // The default depends on the device: -4 when DisplayUtils reports a viper preset device,
      // else 0. isEqChangedByUser computes the same rule again, so the two must change together.
      return this.getInt("viper_eq_select", DisplayUtils.isViperPresetDevice() ? -4 : 0);
   }

   public boolean setViperEqSelect(int Select) {
      return this.putInt("viper_eq_select", Select);
   }

   public void setBlankValue(String blankValue) {
      this.putString("", blankValue);
   }

   public String getBlankValue() {
      return this.getString("", (String)null);
   }

   public void setViperCarName(String viperCarName) {
      this.putString("viper_car_name", viperCarName);
   }

   public String getViperCarName() {
      return this.getString("viper_car_name", (String)null);
   }

   public void setViperCarBrandName(String viperCarBrandName) {
      this.putString("viper_car_brand_name", viperCarBrandName);
   }

   public String getViperCarBrandName() {
      return this.getString("viper_car_brand_name", (String)null);
   }

   public int getViperThreeDRotateSetting() {
      // The rotate setting reads 8 until one is stored.
      return this.getInt("viper_3d_rotate_setting", 8);
   }

   public void setViperThreeDRotateSettingValue(int viperThreeDSetting) {
      this.putInt("viper_3d_rotate_setting", viperThreeDSetting);
   }

   public boolean isViperAdToastPlayer() {
      // On by default; setViperAdToastPlayer, further down, writes the same key.
      return this.getBoolean("viper_ad_toast_player", true);
   }

   //USB-DAC
   public boolean setUsbOut(boolean b) {
      // getSampleRate reads this flag as the first gate on the output rate.
      return this.putBoolean("USB_OUT", b);
   }

   public boolean isUsbOut() {
      return this.getBoolean("USB_OUT", false);
   }

   public void setDsdOutputMode(int mode) {
      this.putInt("DSD_OUTPUT_MODE", mode);
   }

   public int getDsdOutputMode() {
      // Reads 1 until a mode is stored.
      return this.getInt("DSD_OUTPUT_MODE", 1);
   }

   public boolean setUsbAudioLockBackOut(boolean backOut) {
      return this.putBoolean("USB_AUDIO_LOCK_BACK_OUT", backOut);
   }

   public boolean isUsbAudioLockBackOut() {
      return this.getBoolean("USB_AUDIO_LOCK_BACK_OUT", false);
   }

   public boolean setUsbAudioLockMaxVolume(boolean maxVolume) {
      return this.putBoolean("USB_AUDIO_LOCK_MAX_VOLUME", maxVolume);
   }

   public boolean isUsbAudioLockMaxVolume() {
      return this.getBoolean("USB_AUDIO_LOCK_MAX_VOLUME", false);
   }

   public boolean setUsbAudioLimitSampleRate(int index) {
      return this.putInt("USB_AUDIO_LIMIT_SAMPLE_RATE", index);
   }

   public int getUsbAudioLimitSampleRate() {
      // The stored value counts only while the limit switch is on. For example, with 3 stored and
      // the switch off this returns 0; turning the switch back on returns 3 again without
      // rewriting the value.
      return this.isUsbAudioLimitSwitch() ? this.getInt("USB_AUDIO_LIMIT_SAMPLE_RATE", 0) : 0;
   }

   /**
    * The sample rate (Hz) the player is to output at: the USB output's limited rate while the
    * exclusive USB output and its limit are on, else 0 (the source's own rate).
    */
   public int getSampleRate() {
      // For example, with USB out on, the limit switch on and 2 stored, the result is 2. With USB
      // out off the result is 0, and the limit keys are not read at all.
      return this.isUsbOut() ? this.getUsbAudioLimitSampleRate() : 0;
   }

   public boolean isUsbAudioLimitSwitch() {
      return this.getBoolean("USB_AUDIO_LIMIT_SWITCH", false);
   }

   public void setUsbAudioLimitSwitch(boolean b) {
      this.putBoolean("USB_AUDIO_LIMIT_SWITCH", b);
   }

   /** Whether logging out stops the running downloads (on unless turned off). */
   public boolean shouldStopDownloadOnLogout() {
      return this.getBoolean("stop_download_on_logout", true);
   }

   public void setUsbVolume(int volume) {
      this.putInt("USB_VOLUME", volume);
   }

   public int getUsbVolume() {
      // Reads 50 until a volume is stored.
      return this.getInt("USB_VOLUME", 50);
   }

   public void setViperAdToastPlayer(boolean receiSetting) {
      this.putBoolean("viper_ad_toast_player", receiSetting);
   }

   public String getViperCommunityUploadDir() {
      return this.getString("viper_community_upload_dir", (String)null);
   }

   public void setViperCommunityUploadDir(String dir) {
      this.putString("viper_community_upload_dir", dir);
   }

   public String getPreviousOrderRetrieve(long userid) {
      // The user id is appended straight to the prefix with no separator, so id 42 reads
      // "key_previous_order_retrieve42". Each user has their own entry, which is null until set.
      return this.getString("key_previous_order_retrieve" + userid, (String)null);
   }

   public void setPreviousOrderRetrieve(String previousOrder, long userid) {
      this.putString("key_previous_order_retrieve" + userid, previousOrder);
   }

   public boolean setAutoCloseHifiEqWhenLogin(boolean b) {
      return this.putBoolean("auto_close_hifi_eq_when_login", b);
   }

   public boolean isAutoCloseHifiEqWhenLogin() {
      return this.getBoolean("auto_close_hifi_eq_when_login", false);
   }

   public String getEqCustomViperPath() {
      // The default "" is what getSpeakerStyle treats as no custom effect.
      return this.getString("eq_custom_viper_path", "");
   }

   public boolean setEqCustomViperPath(String path) {
      return this.putString("eq_custom_viper_path", path);
   }

   public String getEqCustomViperVpfPath() {
      // The vpf path is stored apart from the irs path; getHeadphoneStyle derives its name from
      // this one.
      return this.getString("eq_custom_viper_vpf_path", "");
   }

   public boolean setEqCustomViperVpfPath(String path) {
      return this.putString("eq_custom_viper_vpf_path", path);
   }

   public String getEqCustomViperName() {
      return this.getString("eq_custom_viper_name", "");
   }

   public boolean setEqCustomViperName(String viperName) {
      return this.putString("eq_custom_viper_name", viperName);
   }

   /**
    * The style name (file name less its extension, as CommunityAttachment.getStyleName gives it)
    * of the custom irs effect in use, or "" when none is set.
    */
   public String getSpeakerStyle() {
      return styleNameOf(this.getEqCustomViperPath());
   }

   /** The style name of the custom vpf effect in use, or "" when none is set. */
   public String getHeadphoneStyle() {
      return styleNameOf(this.getEqCustomViperVpfPath());
   }

   /**
    * Cuts the path after its last '/', then drops the last '.' and everything after it. For
    * example, "dir/Hall.v2.irs" gives "Hall.v2", and "Hall" stays "Hall".
    */
   private static String styleNameOf(String path) {
      // A null or empty path means no effect is set and is reported as "".
      if (TextUtils.isEmpty(path)) {
         return "";
      }
      // When there is no '/', lastIndexOf gives -1, so adding 1 starts at 0 and keeps the whole
      // string.
      String name = path.substring(path.lastIndexOf('/') + 1);
      int dot = name.lastIndexOf('.');
      // With no '.' the name is returned whole. A name whose only dot is its first character
      // reduces to "".
      return dot < 0 ? name : name.substring(0, dot);
   }

   public String getEqCustomVipViperPath() {
      // The VIP paths use their own keys; getSpeakerStyle and getHeadphoneStyle read only the
      // non-VIP ones.
      return this.getString("eq_custom_vip_viper_path", "");
   }

   public boolean setEqCustomVipViperPath(String path) {
      return this.putString("eq_custom_vip_viper_path", path);
   }

   public String getEqCustomVipViperVpfPath() {
      return this.getString("eq_custom_vip_viper_vpf_path", "");
   }

   public boolean setEqCustomVipViperVpfPath(String path) {
      return this.putString("eq_custom_vip_viper_vpf_path", path);
   }

   public String getEqValue() {
      // Returns "" until setEqParams writes the same key.
      return this.getString("eq_value", "");
   }

   /** The stored EQ values string that getEqValue reads. */
   public boolean setEqParams(String params) {
      return this.putString("eq_value", params);
   }

   // EQ_STATISTICS_STATE_SEND
   public long getEqStatisticsStateSend() {
      // Holds a long, 0 until set, with no other rule applied here.
      return this.getLong("EQ_STATISTICS_STATE_SEND", 0L);
   }

   public void setEqStatisticsStateSend(long time) {
      this.putLong("EQ_STATISTICS_STATE_SEND", time);
   }

   public long getSkinPreRequestTime() {
      return this.getLong("SKIN_PRE_REQUEST_TIME", 0L);
   }

   public void setSkinPreRequestTime(long requestTime) {
      this.putLong("SKIN_PRE_REQUEST_TIME", requestTime);
   }

   public String getEqCustomNames() {
      // Names and values sit under two separate keys, and nothing in this class ties one string to
      // the other. Both read "" until set.
      return this.getString("EQ_Custom_NAMES", "");
   }

   public boolean setEqCustomNames(String names) {
      return this.putString("EQ_Custom_NAMES", names);
   }

   public String getEqCustomValues() {
      return this.getString("EQ_Custom_VALUES", "");
   }

   public boolean setEqCustomValues(String values) {
      return this.putString("EQ_Custom_VALUES", values);
   }

   public String getBvCustomValues() {
      // Reads "" until set, under its own key apart from the EQ custom values.
      return this.getString("BV_Custom_VALUES", "");
   }

   public boolean setBvCustomValues(String values) {
      return this.putString("BV_Custom_VALUES", values);
   }

   public boolean isUpgrade8800() {
      return this.getBoolean("upgrade_8800", false);
   }

   public void setUpgrade8800(boolean val) {
      this.putBoolean("upgrade_8800", val);
   }

   public boolean isViperCheckUpgrade8800() {
      // An independent flag, false until set, that does not affect isUpgrade8800.
      return this.getBoolean("viper_check_upgrade_8800", false);
   }

   public void setViperCheckUpgrade8800(boolean val) {
      this.putBoolean("viper_check_upgrade_8800", val);
   }

   /**
    * The user picked an EQ of their own: the normal or the viper selection differs from its
    * default (normal 1; viper 0, or -4 on a viper preset device).
    */
   public boolean isEqChangedByUser() {
      // The viper default is computed again here rather than read from getViperEqSelect. For
      // example, on a preset device a stored viper value of 0 counts as changed, and so does a
      // normal value of 2 on any device.
      int viperDefault = DisplayUtils.isViperPresetDevice() ? -4 : 0;
      return this.getNormalEqSelect() != 1 || this.getViperEqSelect() != viperDefault;
   }

   public boolean isAnyEqOpen() {
      // Reads only the three open flags, never the selections. It stops at the first flag that is
      // true.
      return this.isNormalEqOpen() || this.isViperEqOpen() || this.isViperCarOpen();
   }

   public boolean isNormalEqOpen() {
      // The three open flags are independent keys. Of the setters here, only setHifiEnabled(true)
      // clears the normal and car flags when it opens the viper EQ.
      return this.getBoolean("NORMAO_EQ_OPEN_STATE", false);
   }

   public boolean setNormalEqOpen(boolean b) {
      return this.putBoolean("NORMAO_EQ_OPEN_STATE", b);
   }

   public boolean isViperEqOpen() {
      return this.getBoolean("VIPER_EQ_OPEN_STATE", false);
   }

   public boolean setViperEqOpen(boolean b) {
      return this.putBoolean("VIPER_EQ_OPEN_STATE", b);
   }

   public boolean isViperCarOpen() {
      return this.getBoolean("viper_car_open_state", false);
   }

   public void setViperCarOpen(boolean open) {
      this.putBoolean("viper_car_open_state", open);
   }

   public void setMusicPackViperOn(boolean on) {
      this.putBoolean("music_pack_viper_on", on);
   }

   public void setHiFiExpired(boolean expired) {
      // isHiFiExpired and isHifiClosedByUser read this flag, and setHifiEnabled(true) clears it.
      this.putBoolean("hifi_expired", expired);
   }

   /** Whether a VIP-only viper effect is on: the viper EQ with 3D rotate (-8) or HiFi (-9) chosen. */
   public boolean isVipAcousticsOn() {
      int mode = this.getViperEqSelect();
      // Both parts must hold. A stored -9 with the viper EQ closed gives false, and an open viper
      // EQ on mode -4 also gives false.
      return this.isViperEqOpen() && (mode == -8 || mode == -9);
   }

   /**
    * Switches the chosen VIP-only viper effect (-8 or -9) off, or on again for a VIP member only;
    * any other chosen effect is left alone.
    */
   public void setVipAcousticsEnabled(boolean enabled) {
      int mode = this.getViperEqSelect();
      // Only modes -8 and -9 are touched. With -4 stored, for example, neither true nor false
      // changes the open flag.
      if (mode != -8 && mode != -9) {
         return;
      }
      if (!enabled) {
         this.setViperEqOpen(false);
      } else if (com.zaltatro.common.environment.UserVipHelper.isVipMember()) {
         this.setViperEqOpen(true);
      }
   }

   /** Whether HiFi was switched off because the user's HiFi privilege expired. */
   public boolean isHiFiExpired() {
      return this.getBoolean("hifi_expired", false);
   }

   /**
    * HiFi (viper mode -9) is still the chosen mode but switched off, and not because it expired
    * (removeVipViper sets hifi_expired when it switches HiFi off).
    */
   public boolean isHifiClosedByUser() {
      // For example, mode -9, closed and not expired gives true. Once hifi_expired is set it gives
      // false. After setHifiEnabled(true) reopens the EQ it gives false again.
      return this.getViperEqSelect() == -9 && !this.isViperEqOpen() && !this.getBoolean("hifi_expired", false);
   }

   /** Switches the viper EQ (which carries HiFi) on or off; on closes the normal and car EQ, as EQSettingFragment does. */
   public void setHifiEnabled(boolean enabled) {
      // When switching on, the normal EQ, car EQ and expiry flag are cleared before the viper flag
      // is set. When switching off, only the viper flag is written, and an earlier hifi_expired
      // value stays.
      if (enabled) {
         this.setNormalEqOpen(false);
         this.setViperCarOpen(false);
         this.putBoolean("hifi_expired", false);
      }
      this.setViperEqOpen(enabled);
   }

   public void setRadioActive(boolean active) {
      this.putBoolean("radio_active", active);
   }

   public int getViperMoreCount() {
      // Reads 0 until a count is stored.
      return this.getInt("VIPER_MORE_COUNT", 0);
   }

   public boolean setViperMoreCount(int b) {
      return this.putInt("VIPER_MORE_COUNT", b);
   }

   public String getViperIndexInfosJson() {
      // Returns null, not "", until a JSON string is stored, so callers must handle null.
      return this.getString("VIPER_INDEX_INFOS_JSON", (String)null);
   }

   public boolean setViperIndexInfosJson(String b) {
      return this.putString("VIPER_INDEX_INFOS_JSON", b);
   }

   public String getDownloadType() {
      // Reads "AUTO" until set; the net play type uses the same default.
      return this.getString("DOWNLOAD_TYPE_KEY", "AUTO");
   }

   public boolean isOfflineMode() {
      return this.getBoolean("OFFLINE_MODE", false);
   }

   public boolean setOfflineMode(boolean isTrue) {
      return this.putBoolean("OFFLINE_MODE", isTrue);
   }

   public boolean isAutoUploadOnlyWifi() {
      // Off until set, under its own key.
      return this.getBoolean("auto_upload_only_wifi", false);
   }

   public boolean setAutoUploadOnlyWifi(boolean isTrue) {
      return this.putBoolean("auto_upload_only_wifi", isTrue);
   }

   public String getNetplayType() {
      return this.getString("NETPLAY_TYPE_KEY", "AUTO");
   }

   public boolean setNetplayType(String netplayType) {
      return this.putString("NETPLAY_TYPE_KEY", netplayType);
   }

   public boolean isAutoDownloadAvatar() {
      // On until set.
      return this.getBoolean("AUTO_DOWNLOAD_AVATAR", true);
   }

   public boolean setAutoDownloadAvatar(boolean isTrue) {
      return this.putBoolean("AUTO_DOWNLOAD_AVATAR", isTrue);
   }

   public boolean isMobileTrafficNotice() {
      // On until set, like the auto rotate flag below.
      return this.getBoolean("MOBILE_TRAFFIC_NOTICE", true);
   }

   public boolean setMobileTrafficNotice(boolean isTrue) {
      return this.putBoolean("MOBILE_TRAFFIC_NOTICE", isTrue);
   }

   public boolean isAutoRotateIcon() {
      return this.getBoolean("AUTO_ROTATE_ICON", true);
   }

   public boolean setAutoRotateIcon(boolean isTrue) {
      return this.putBoolean("AUTO_ROTATE_ICON", isTrue);
   }

   public boolean isDesktopLyr() {
      // Off until set; the desktop lyric lock has its own key and is also off by default.
      return this.getBoolean("DESKTOP_LYR", false);
   }

   public boolean setDesktopLyr(boolean isTrue) {
      return this.putBoolean("DESKTOP_LYR", isTrue);
   }

   public float getLyricDeskTextSize(float defaultSize) {
      // The caller supplies the fallback, so each call site chooses its own size until one is
      // stored.
      return this.getFloat("LYRIC_desk_TEXT_SIZE_KEY", defaultSize);
   }

   public boolean setLyricDeskTextSize(float value) {
      return this.putFloat("LYRIC_desk_TEXT_SIZE_KEY", value);
   }

   public boolean setLyricDeskTextRowMargin(float value) {
      return this.putFloat("LYRIC_desk_TEXT_ROWMARGIN_KEY", value);
   }

   public int getDesktopLyricLocation(int defaultValue) {
      // Returns the caller's default until a location is stored.
      return this.getInt("DESKTOP_LYRIC_LOCATION", defaultValue);
   }

   public boolean setDesktopLyricLocation(int value) {
      return this.putInt("DESKTOP_LYRIC_LOCATION", value);
   }

   public boolean isDesktopLyricLock() {
      return this.getBoolean("DESKTOP_LYRIC_IS_LOCK", false);
   }

   public boolean setDesktopLyricLock(boolean value) {
      return this.putBoolean("DESKTOP_LYRIC_IS_LOCK", value);
   }

   public int getLyticDeskFrontColor(int defaultValue) {
      // The fallback comes from the caller; the newer front colour is kept under a separate key.
      return this.getInt("LYTIC_DESK_FRONT_COLOR", defaultValue);
   }

   public boolean isAutoDownloadSong() {
      // Off until set.
      return this.getBoolean("AUTO_DOWNLOAD_SONG", false);
   }

   public boolean setAutoDownloadSong(boolean isTrue) {
      return this.putBoolean("AUTO_DOWNLOAD_SONG", isTrue);
   }

   public String getDefaultDownloadFolder() {
      // Returns the constant without reading the store. getDownloadedFolder falls back to the same
      // constant when nothing is stored.
      return CommonConstants.DEFAULT_DOWNLOAD_FOLDER;
   }

   public String getDownloadedFolder() {
      return this.getString("DOWNLOADED_FOLDER", CommonConstants.DEFAULT_DOWNLOAD_FOLDER);
   }

   public boolean setDownloadedFolder(String folder) {
      return this.putString("DOWNLOADED_FOLDER", folder);
   }

   public String getDownloadedDirDetect() {
      // Reads "STATUS_INIT" until another status string is stored.
      return this.getString("DOWNLOADED_DIR_DETEC", "STATUS_INIT");
   }

   public boolean setDownloadedDirDetect(String statu) {
      return this.putString("DOWNLOADED_DIR_DETEC", statu);
   }

   public boolean isRecommendAppInstallChecked() {
      // On until set.
      return this.getBoolean("RECOMMEND_APP_INSTALL_CHECKED_STATE", true);
   }

   public boolean setRecommendAppInstallChecked(boolean value) {
      return this.putBoolean("RECOMMEND_APP_INSTALL_CHECKED_STATE", value);
   }

   public boolean setNeedSettingDownloadPath(boolean needSettingDownloadPath) {
      return this.putBoolean("NEED_SETTING_DOWNLOAD_PATH", needSettingDownloadPath);
   }

   public boolean isNeedSettingDownloadPath() {
      // True until a value is stored.
      return this.getBoolean("NEED_SETTING_DOWNLOAD_PATH", true);
   }

   public int getRadioCacheNum() {
      // The count is stored as text and parsed on each read, so the default "20" gives 20. A
      // stored string that is not a number makes Integer.parseInt throw NumberFormatException.
      String radioCacheNumValue = this.getString("RADIO_CACHE_NUM_KEY", "20");
      return Integer.parseInt(radioCacheNumValue);
   }

   public boolean isAllowHeadset() {
      // On until set.
      return this.getBoolean("ALLOW_HEADSET", true);
   }

   public boolean setAllowHeadset(boolean isTrue) {
      return this.putBoolean("ALLOW_HEADSET", isTrue);
   }

   public boolean isLockScreen() {
      // With nothing stored, the default is off for lock-screen channels and on otherwise. Once a
      // value is stored it wins over the channel check.
      return this.getBoolean("LOCK_SCREEN_KEY", !LockScreenChannel.isLockScreenChannel());
   }

   public boolean setLockScreen(boolean isTrue) {
      return this.putBoolean("LOCK_SCREEN_KEY", isTrue);
   }

   public boolean isCarLyric() {
      // Until the user stores a value, this follows the remote config. After that the config no
      // longer changes the result.
      return this.getBoolean("car_lyric", this.isCarLyricConfigEnabled());
   }

   public boolean setCarLyric(boolean enable) {
      return this.putBoolean("car_lyric", enable);
   }

   public boolean isCarLyricConfigEnabled() {
      // Only a config value of exactly 1 enables it. A missing value reads 0 and disables it.
      return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamLyricAnOnBoard, 0) == 1;
   }

   public boolean isContinuePlayWhenInterrupt() {
      // Off until set.
      return this.getBoolean("CONTINUE_PLAY_WHEN_INTERRUPT", false);
   }

   public boolean setContinuePlayWhenInterrupt(boolean isTrue) {
      return this.putBoolean("CONTINUE_PLAY_WHEN_INTERRUPT", isTrue);
   }

   public void setSendFmStartApm(boolean isSendFmStartApm) {
      this.putBoolean("is_send_fm_start_apm", isSendFmStartApm);
   }

   public boolean isSendFmStartApm() {
      // False until set.
      return this.getBoolean("is_send_fm_start_apm", false);
   }

   public String getWifiMacaddr() {
      // Reads "" until setWifiMacaddr, further down, stores an address.
      return this.getString("wifi_macaddr", "");
   }

   public void setShowGuessYouLikeTrashCanFirstClickDialog(boolean isShowGuessYouLikeTrashCanFirstClickDialog) {
      this.putBoolean("is_show_guess_you_like_trash_can_first_click_dialog", isShowGuessYouLikeTrashCanFirstClickDialog);
   }

   public boolean isShowGuessYouLikeTrashCanFirstClickDialog() {
      // Both trash-can hint flags read false until set, each under its own key.
      return this.getBoolean("is_show_guess_you_like_trash_can_first_click_dialog", false);
   }

   public void setShowGuessYouLikeTrashCanFirstCancelGarbageHint(boolean isShowGuessYouLikeTrashCanFirstCancelGarbageHint) {
      this.putBoolean("is_show_guess_you_like_trash_can_first_cancel_garbage_hint", isShowGuessYouLikeTrashCanFirstCancelGarbageHint);
   }

   public boolean isShowGuessYouLikeTrashCanFirstCancelGarbageHint() {
      return this.getBoolean("is_show_guess_you_like_trash_can_first_cancel_garbage_hint", false);
   }

   public boolean setWifiMacaddr(String macAddress) {
      return this.putString("wifi_macaddr", macAddress);
   }

   public int getSwingAccuracy() {
      // Stored as text and parsed on each read, like the radio cache count. The default "0" gives
      // 0, and non-numeric text throws NumberFormatException.
      String accuracy = this.getString("SWING_ACCURACY", "0");
      return Integer.parseInt(accuracy);
   }

   public boolean setSwingAccuracy(String value) {
      return this.putString("SWING_ACCURACY", value);
   }

   // On some devices this value lives in the cache store instead of the preferences.
   public boolean setAutoHelloKugou(boolean isTrue) {
      // The cache branch returns true without checking the write. The preferences branch returns
      // what putBoolean returns.
      if (DisplayUtils.shouldStoreInCache()) {
         CacheManager.get(KGCommonApplication.getContext(), "").put("AUTO HELLO KUGOU_KEY", String.valueOf(isTrue));
         return true;
      } else {
         return this.putBoolean("AUTO HELLO KUGOU_KEY", isTrue);
      }
   }

   // The boot sound switch as setAutoHelloKugou stores it.
   public boolean isBootSoundOn() {
      if (DisplayUtils.shouldStoreInCache()) {
         // In cache mode, a missing entry or any text other than "true" parses as false, which
         // matches the preferences default.
         return Boolean.parseBoolean(CacheManager.get(KGCommonApplication.getContext(), "").getAsString("AUTO HELLO KUGOU_KEY"));
      } else {
         return this.getBoolean("AUTO HELLO KUGOU_KEY", false);
      }
   }

   public String getBootSoundPath() {
      if (DisplayUtils.shouldStoreInCache()) {
         // In cache mode, null and empty both fall back to the default path. The preferences
         // branch uses the default only when the key is absent.
         String bootSoundPath = CacheManager.get(KGCommonApplication.getContext(), "").getAsString("BOOT_SOUND_PAHT");
         return TextUtils.isEmpty(bootSoundPath) ? CommonConstants.DEFAULT_BOOT_SOUND_PATH : bootSoundPath;
      } else {
         return this.getString("BOOT_SOUND_PAHT", CommonConstants.DEFAULT_BOOT_SOUND_PATH);
      }
   }

   public boolean setBootSoundPath(String path) {
      // DisplayUtils.shouldStoreInCache must give the same answer when writing and reading;
      // otherwise the read looks in the other store and returns the default.
      if (DisplayUtils.shouldStoreInCache()) {
         CacheManager.get(KGCommonApplication.getContext(), "").put("BOOT_SOUND_PAHT", path);
         return true;
      } else {
         return this.putString("BOOT_SOUND_PAHT", path);
      }
   }

   public int getDefaultQualitySelect() {
      // Reads QUALITY_NONE's code until set. The three checks below all compare this one stored
      // int against a single AudioQuality code each.
      return this.getInt("DEFAULT_QUALITY_SELECT", AudioQuality.QUALITY_NONE.getCode());
   }

   /** The chosen default quality is Hi-Res. */
   public boolean isHiresEnabled() {
      return this.getDefaultQualitySelect() == AudioQuality.QUALITY_HI_RES.getCode();
   }

   /** The chosen default quality is the ultra-high one, DSD. */
   public boolean isUhdEnabled() {
      return this.getDefaultQualitySelect() == AudioQuality.QUALITY_DSD.getCode();
   }

   /** The chosen default quality is the viper master tape. */
   public boolean isLuxuryEnabled() {
      return this.getDefaultQualitySelect() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
   }

   public boolean setDefaultQualitySelect(int Select) {
      return this.putInt("DEFAULT_QUALITY_SELECT", Select);
   }

   public float getLyricRowMargin(float value) {
      // The caller supplies the fallback margin until one is stored.
      return this.getFloat("LYRIC_ROW_MARGIN_KEY", value);
   }

   public boolean setLyricRowMargin(float value) {
      return this.putFloat("LYRIC_ROW_MARGIN_KEY", value);
   }

   public float getLyricTextSize(float defaultSize) {
      // The caller supplies the fallback size until one is stored.
      return this.getFloat("LYRIC_TEXT_SIZE_KEY", defaultSize);
   }

   public boolean setLyricTextSize(float value) {
      return this.putFloat("LYRIC_TEXT_SIZE_KEY", value);
   }

   public boolean setMvGuestureGuideShow(boolean mvGuestureGuideShow) {
      return this.putBoolean("MV_GUESTURE_GUIDE_SHOW", mvGuestureGuideShow);
   }

   public boolean isMvGuestureGuideShow() {
      // True until set.
      return this.getBoolean("MV_GUESTURE_GUIDE_SHOW", true);
   }

   public int getLyticFrontColor() {
      // The lyric front and background colours both read 0 until stored, each under its own key.
      return this.getInt("LYTIC_FRONT_COLOR", 0);
   }

   /** The lyric colour the player page's user picked; the lyric views read it back. */
   public void setLyticFrontColor(int color) {
      this.putInt("LYTIC_FRONT_COLOR", color);
   }

   public int getLyticBackgroundColor() {
      return this.getInt("LYTIC_BACKGROUND_COLOR", 0);
   }

   public int getEqBassBoost() {
      return this.getInt("eq_bass_boost", 0);
   }

   public int getEqSurroundSound() {
      return this.getInt("eq_surround_sound", 0);
   }

   public int getEqChannelBalance() {
      // Balance reads 50 until set, while bass boost and surround read 0.
      return this.getInt("eq_channel_balance", 50);
   }

   public boolean setEqBassBoost(int value) {
      return this.putInt("eq_bass_boost", value);
   }

   public boolean setEqSurroundSound(int value) {
      return this.putInt("eq_surround_sound", value);
   }

   public boolean setEqChannelBalance(int value) {
      return this.putInt("eq_channel_balance", value);
   }

   public int getOfflinePlayNetType() {
      String offlinePlay = this.getString("OFFLINEPLAY_NET_TYPE", "0");
      // Parsed from text on each read, with default "0". Non-numeric text throws
      // NumberFormatException, and the Integer result is unboxed on return.
      return Integer.valueOf(offlinePlay);
   }

   public void setContactForFeedback(String str) {
      this.putString("contact_for_feedback", str);
   }

   public String getContactForFeedback() {
      // Reads "" until set.
      return this.getString("contact_for_feedback", "");
   }

   public boolean setMvCacheCount(int mvCacheCount) {
      return this.putInt("mv_cache_count", mvCacheCount);
   }

   public int getMvCacheCount() {
      // Reads 0 until a count is stored.
      return this.getInt("mv_cache_count", 0);
   }

   public boolean setSearchBarKeyWord(String searchBarKeyWord) {
      return this.putString("search_bar_key_word", searchBarKeyWord);
   }

   public String getSearchBarKeyWord() {
      // With nothing stored, the fallback is the navigation search hint, read from the app's
      // resources on each call.
      return this.getString("search_bar_key_word", KGCommonApplication.getContext().getResources().getString(ResourceIds.StringRes2.navigation_search_hint));
   }

   public boolean setCurKgsongListHash(String hash) {
      return this.putString("key_cur_kgsong_list_hash", hash);
   }

   public String getCurKgsongListHash() {
      return this.getString("key_cur_kgsong_list_hash", "");
   }

   public boolean setRadioDataUpdateTime(Long lastestRadioDataUpdateTime) {
      return this.putLong("key_radio_data_update_time", lastestRadioDataUpdateTime);
   }

   public Long getRadioDataUpdateTime() {
      // Returns a boxed Long that is 0 until a time is stored.
      return this.getLong("key_radio_data_update_time", 0L);
   }

   public void setDlnaFunctionNew(boolean isDlnaFunctionNew) {
      this.putBoolean("DLNA_FUNCTION_NEW", isDlnaFunctionNew);
   }

   public boolean isDlnaFunctionNew() {
      // True until set.
      return this.getBoolean("DLNA_FUNCTION_NEW", true);
   }

   public boolean isOfflineCloudList() {
      return this.getBoolean("OFFLINE_CLOUD_LIST", false);
   }

   public boolean setLocalMusicOneKeyMatching(boolean localMusicOneKeyMatching) {
      return this.putBoolean("local_music_one_key_matching", localMusicOneKeyMatching);
   }

   public boolean isWyfEffectEnable() {
      return this.getBoolean("IS_WYFEffectEnable", false);
   }

   public void setWyfEffectEnable(boolean isWyfEffectEnable) {
      this.putBoolean("IS_WYFEffectEnable", isWyfEffectEnable);
   }

   public void setShowPlayLaterTip(boolean showPlayLaterTip) {
      this.putBoolean("SHOW_PLAY_LATER_TIP", showPlayLaterTip);
   }

   public boolean isShowPlayLaterTip() {
      return this.getBoolean("SHOW_PLAY_LATER_TIP", true);
   }

   public boolean isClearVoice() {
      return this.getBoolean("is_clear_voice", false);
   }

   public boolean isDynamicBass() {
      // Reads the same key that setBassEnabled writes.
      return this.getBoolean("is_dynamic_bass", false);
   }

   public boolean setBassEnabled(boolean enabled) {
      return this.putBoolean("is_dynamic_bass", enabled);
   }

   public boolean isNotificationEnabled() {
      // On until set; sound, vibration, red tips, follow and special switches also default to on.
      return this.getBoolean("NOTIFICATION_KEY", true);
   }

   public boolean setNotificationEnabled(boolean isTrue) {
      return this.putBoolean("NOTIFICATION_KEY", isTrue);
   }

   public boolean isSoundEnabled() {
      return this.getBoolean("SOUND_KEY", true);
   }

   public boolean setSoundEnabled(boolean isTrue) {
      return this.putBoolean("SOUND_KEY", isTrue);
   }

   public boolean isVibrationEnabled() {
      return this.getBoolean("VIBRATION_KEY", true);
   }

   public boolean setVibrationEnabled(boolean isTrue) {
      return this.putBoolean("VIBRATION_KEY", isTrue);
   }

   public boolean isRedTipsEnabled() {
      return this.getBoolean("REDTIPS_KEY", true);
   }

   public boolean setRedTipsEnabled(boolean isTrue) {
      return this.putBoolean("REDTIPS_KEY", isTrue);
   }

   public boolean isStrangeEnabled() {
      // Unlike the switches around it, this one defaults to false.
      return this.getBoolean("STRANGE_KEY", false);
   }

   public boolean setStrangeEnabled(boolean isTrue) {
      return this.putBoolean("STRANGE_KEY", isTrue);
   }

   public boolean isFxFollowEnabled() {
      return this.getBoolean("FXFOLLOW_KEY", true);
   }

   public boolean setFxFollowEnabled(boolean isTrue) {
      return this.putBoolean("FXFOLLOW_KEY", isTrue);
   }

   public boolean isSpecialEnabled() {
      return this.getBoolean("SPECIAL_KEY", true);
   }

   public boolean setSpecialEnabled(boolean isTrue) {
      return this.putBoolean("SPECIAL_KEY", isTrue);
   }

   public String getKuqunChatKey() {
      // Reads "2" until another value is stored.
      return this.getString("KUQUNCHAT_KEY", "2");
   }

   public boolean setKuqunChatKey(String kuqunchat) {
      return this.putString("KUQUNCHAT_KEY", kuqunchat);
   }

   public boolean setWhisperKey(String whisperKey) {
      return this.putString("WHISPER_KEY", whisperKey);
   }

   public void setOsTypeInBlackList(boolean isInBlackList) {
      this.putBoolean("os_type_is_in_black_list", isInBlackList);
   }

   public void setDesktopLyricPermission(String permission) {
      this.putString("key_desktop_lyric_permission", permission);
   }

   public String getDesktopLyricPermission() {
      return this.getString("key_desktop_lyric_permission", "");
   }

   public void setRecordPermission(String permission) {
      this.putString("key_record_permission", permission);
   }

   public void setShortcutPermission(String permission) {
      this.putString("key_shortcut_permission", permission);
   }

   public int getMusicCloudVersion() {
      // The key includes the current login user id, so the result changes when the logged-in user
      // changes. It reads -1 until a version is stored for that user.
      return this.getInt("key_musiccloud_version_" + UserVipHelper.getLoginUserId(), -1);
   }

   public void setDeskLyricFeedbackMessage(String value) {
      this.putString("desk_lyric_feedback_message", value);
   }

   public String getDeskLyricFeedbackMessage() {
      return this.getString("desk_lyric_feedback_message", "");
   }

   public void setPhoneInMvBlackList(boolean isInMvBlackList) {
      this.putBoolean("phone_in_mv_black_list", isInMvBlackList);
   }

   public boolean isPhoneInMvBlackList() {
      // False until set.
      return this.getBoolean("phone_in_mv_black_list", false);
   }

   public void setHasClickBubble(boolean hasClickBubble) {
      this.putBoolean("has_click_bubble", hasClickBubble);
   }

   public boolean hasClickBubble() {
      // False until set.
      return this.getBoolean("has_click_bubble", false);
   }

   public String getHasClickBubbleRoomId() {
      // Reads "" until set; the room type below defaults to 1 and the id after it to 0.
      return this.getString("has_click_bubble_roomid", "");
   }

   public int getHasClickBubbleRoomType() {
      return this.getInt("has_click_bubble_room_type", 1);
   }

   public long getHasClickBubbleKugouId() {
      return this.getLong("has_click_bubble_kugouid", 0L);
   }

   public boolean isFirstEnterFragment(long kugouId) {
      // The key joins the prefix and the id with "-", so each id has its own flag, true until set.
      return this.getBoolean("key_is_first_enter_fragment-" + kugouId, true);
   }

   public void setFirstEnterFragment(long kugouId, boolean status) {
      this.putBoolean("key_is_first_enter_fragment-" + kugouId, status);
   }

   public void setLastSelectDeviceMid(String mid, long kugouId) {
      this.putString("key_last_select_device_mid-" + kugouId, mid);
   }

   public String getLastSelectDeviceMid(long kugouId) {
      // Keyed per id like the first-enter flag, and "" until a device is chosen; the name below
      // follows the same scheme.
      return this.getString("key_last_select_device_mid-" + kugouId, "");
   }

   public void setLastSelectDeviceName(String name, long kugouId) {
      this.putString("key_last_select_device_name-" + kugouId, name);
   }

   public String getLastSelectDeviceName(long kugouId) {
      return this.getString("key_last_select_device_name-" + kugouId, "");
   }

   // stored as an int flag: 0 means a request is still needed
   public boolean isPcDefaultListEntranceNeedRequest(long kugouId) {
      int state = this.getInt("pc_default_list_entrance_need_request-" + kugouId, 0);
      // Any stored value other than 0 means no request is needed.
      return state == 0;
   }

   public void setFirstTimeEnterPcDefaultList(boolean isFirstTime, long kugouId) {
      this.putBoolean("key_first_time_enter_pc_defalut_list-" + kugouId, isFirstTime);
   }

   public boolean isFirstTimeEnterPcDefaultList(long kugouId) {
      // Per id, true until set.
      return this.getBoolean("key_first_time_enter_pc_defalut_list-" + kugouId, true);
   }

   public void setPcDefaultListEntranceNeedRequest(long kugouId, boolean needRequest) {
      // The meaning is inverted when stored: needRequest true writes 0 and false writes 1. So
      // set(id, false) makes isPcDefaultListEntranceNeedRequest(id) return false.
      this.putInt("pc_default_list_entrance_need_request-" + kugouId, !needRequest ? 1 : 0);
   }

   public void setLastPcSelectDeviceMid(long kugouId, String lastPcSelectDeviceMid) {
      this.putString("key_last_pc_select_device_mid-" + kugouId, lastPcSelectDeviceMid);
   }

   public void setLastPcSelectDeviceName(long userId, String lastPcSelectDeviceName) {
      // Keyed per id with the same "-" separator as the other per-user keys.
      this.putString("key_last_pc_select_device_name-" + userId, lastPcSelectDeviceName);
   }

   public boolean isRunModeVoiceSwitch() {
      // True until set.
      return this.getBoolean("run_mode_voice_switch", true);
   }

   public boolean isFirstUseRunTag() {
      // True until set.
      return this.getBoolean("key_first_use_run_tag", true);
   }

   public void setFirstUseRunTag(boolean value) {
      this.putBoolean("key_first_use_run_tag", value);
   }

   public void setFirstSwitchRunMode(boolean firstSwitchRunMode) {
      this.putBoolean("key_first_switch_run_mode", firstSwitchRunMode);
   }

   public void setOutsideRunMode(boolean isOutsideRunMode) {
      this.putBoolean("key_is_outside_run_mode", isOutsideRunMode);
   }

   public boolean isOutsideRunMode() {
      // True until set.
      return this.getBoolean("key_is_outside_run_mode", true);
   }

   public void setUserGradeDatas(long kugouId, String userGradeDatas) {
      this.putString("key_user_grade_datas-" + kugouId, userGradeDatas);
   }

   public String getUserGradeDatas(long kugouId) {
      // Per id, and "" until set.
      return this.getString("key_user_grade_datas-" + kugouId, "");
   }

   public void setListenTimeUpdate(boolean isListenTimeUpdate) {
      this.putBoolean("key_listen_time_update", isListenTimeUpdate);
   }

   public boolean isListenTimeUpdate() {
      // False until set.
      return this.getBoolean("key_listen_time_update", false);
   }

   public void setPreviousLoginType(String loginType) {
      this.putString("key_previous_login_type", loginType);
   }

   public int getPersonalFmMode() {
      // The default ORs three bit flags into one int: 1 | 256 | 1024 = 1281.
      int defaultMode = 1 | 256 | 1024;
      return this.getInt("key_personal_fm_mode", defaultMode);
   }

   public void setPersonalFmMode(int personalFmMode) {
      this.putInt("key_personal_fm_mode", personalFmMode);
   }

   public boolean isPersonalFmLyric() {
      // False until set.
      return this.getBoolean("KEY_PERSONAL_FM_LYRIC", false);
   }

   public void setPersonalFmLyric(boolean personalFmLyric) {
      this.putBoolean("KEY_PERSONAL_FM_LYRIC", personalFmLyric);
   }

   public String getPreviousLoginType() {
      // Reads "" until setPreviousLoginType stores a type.
      return this.getString("key_previous_login_type", "");
   }

   public boolean setShareSongOrList(boolean isShareSongList) {
      return this.putBoolean("SHAER_SONG_OR_LIST", isShareSongList);
   }

   public boolean isShareSongOrList() {
      // False until set.
      return this.getBoolean("SHAER_SONG_OR_LIST", false);
   }

   public boolean isSplashSwitcher() {
      // True until set.
      return this.getBoolean("SPLASH_SWITCHER", true);
   }

   public boolean setSplashSwitcher(boolean isSplashSwitcher) {
      // The write comes first so that initRecValue sees the new switch. The put's result is
      // returned unchanged.
      boolean b = this.putBoolean("SPLASH_SWITCHER", isSplashSwitcher);
      KGHttpVariables.getInstance().initRecValue();
      return b;
   }

   public boolean isEnablePersonFm() {
      return this.getBoolean("KEY_ENABLE_PERSONFM", true);
   }

   public void setEnablePersonFm(boolean enable) {
      // The value is stored before the event is posted, so subscribers reading isEnablePersonFm
      // get the new value. The event is posted even when the value did not change, and
      // initRecValue then runs.
      this.putBoolean("KEY_ENABLE_PERSONFM", enable);
      EventBus.getDefault().post(new FmSwitchEvent(enable));
      KGHttpVariables.getInstance().initRecValue();
   }

   public boolean isEnableGdtTargetedAdvertisingPush() {
      // True until set.
      return this.getBoolean("KEY_ENABLE_GDT_TARGETED_ADVERTISING_PUSH", true);
   }

   public void setEnableGdtTargetedAdvertisingPush(boolean enableGdtTargetedAdvertisingPush) {
      this.putBoolean("KEY_ENABLE_GDT_TARGETED_ADVERTISING_PUSH", enableGdtTargetedAdvertisingPush);
   }

   public int getLyricDeskColorFrontSeekPosition(int defaultValue) {
      // The caller supplies the fallback position until one is stored.
      return this.getInt("LYRIC_DESK_COLOR_FRONT_SEEK_POSITION", defaultValue);
   }

   public boolean setLyricDeskColorFrontSeekPosition(int position) {
      return this.putInt("LYRIC_DESK_COLOR_FRONT_SEEK_POSITION", position);
   }

   public int getLyricDeskColorSelectedPosition() {
      // Reads -1 until a position is stored, unlike the seek positions, whose default the caller
      // supplies.
      return this.getInt("LYRIC_DESK_COLOR_SELECTED_POSITION", -1);
   }

   public void setLyricDeskColorSelectedPosition(int position) {
      this.putInt("LYRIC_DESK_COLOR_SELECTED_POSITION", position);
   }

   public int getLyticDeskFrontColorNew(int defaultValue) {
      // The caller supplies the fallback colour until one is stored.
      return this.getInt("LYTIC_DESK_FRONT_COLOR_NEW", defaultValue);
   }

   public boolean setLyticDeskFrontColorNew(int position) {
      return this.putInt("LYTIC_DESK_FRONT_COLOR_NEW", position);
   }

   public int getLyticDeskBackgroundColorNew(int defaultValue) {
      // The caller supplies the fallback colour until one is stored.
      return this.getInt("LYTIC_DESK_BACKGROUND_COLOR_NEW", defaultValue);
   }

   public boolean setLyticDeskBackgroundColorNew(int position) {
      return this.putInt("LYTIC_DESK_BACKGROUND_COLOR_NEW", position);
   }

   public int getLyricDeskColorBackgroundSeekPosition(int defaultValue) {
      return this.getInt("LYRIC_DESK_COLOR_BACKGROUND_SEEK_POSITION", defaultValue);
   }

   public boolean setLyricDeskColorBackgroundSeekPosition(int position) {
      return this.putInt("LYRIC_DESK_COLOR_BACKGROUND_SEEK_POSITION", position);
   }

   public boolean isAllowFloat32Play() {
      // True until set.
      return this.getBoolean("allow_float_32_play", true);
   }

   public boolean setAllowFloat32Play(boolean isFloat32) {
      return this.putBoolean("allow_float_32_play", isFloat32);
   }

   public int getPrivacyRotsVersion() {
      // Reads 0 until a version is stored.
      return this.getInt("KEY_PRIVARCY_ROTS_VERSION", 0);
   }

   public void setPrivacyRotsVersion(@IntRange(from = 0L) int version) {
      this.putInt("KEY_PRIVARCY_ROTS_VERSION", version);
   }

   public boolean isIdentifyBallOpen() {
      // Off until set; the USB ball flag below is separate and also off by default.
      return this.getBoolean("key_identify_ball_open", false);
   }

   public void setIdentifyBallOpen(boolean open) {
      this.putBoolean("key_identify_ball_open", open);
   }

   public boolean isUsbBallOpen() {
      return this.getBoolean("key_usb_ball_open", false);
   }

   public void setUsbBallOpen(boolean open) {
      this.putBoolean("key_usb_ball_open", open);
   }

   public int getFloatViewLocation() {
      // The default is half the screen height, read on each call. For example, a height of 1920
      // gives 960.
      return this.getInt("FLOAT_VIEW_LOCATION", DisplayUtils.getScreenHeight(KGCommonApplication.getContext()) / 2);
   }

   public void setFloatViewLocation(int location) {
      this.putInt("FLOAT_VIEW_LOCATION", location);
   }

   public int getUsbBallViewLocation() {
      // The default is half the screen height minus 150, so a height of 1920 gives 810.
      return this.getInt("USB_BALL_VIEW_LOCATION", DisplayUtils.getScreenHeight(KGCommonApplication.getContext()) / 2 - 150);
   }

   public void setUsbBallViewLocation(int location) {
      this.putInt("USB_BALL_VIEW_LOCATION", location);
   }

   public boolean isUsbBallViewDirection() {
      // True until set, like the float view direction.
      return this.getBoolean("USB_BALL_VIEW_DIRECTION", true);
   }

   public void setUsbBallViewDirection(boolean direction) {
      this.putBoolean("USB_BALL_VIEW_DIRECTION", direction);
   }

   public boolean isFloatViewDirection() {
      return this.getBoolean("FLOAT_VIEW_DIRECTION", true);
   }

   public void setFloatViewDirection(boolean direction) {
      this.putBoolean("FLOAT_VIEW_DIRECTION", direction);
   }

   public String getIdentifyPerToken() {
      // Reads "" until a token is stored.
      return this.getString("key_identify_per_token", "");
   }

   public void setIdentifyPerToken(String token) {
      this.putString("key_identify_per_token", token);
   }

   public long getVipOverdueDialogPopupTime() {
      // Reads 0 until a time is stored.
      return this.getLong("key_vip_overdue_dialog_popup_time", 0L);
   }

   public void setVipOverdueDialogPopupTime(long time) {
      this.putLong("key_vip_overdue_dialog_popup_time", time);
   }

   public boolean supportsFeature() {
      // Always returns true and reads nothing from the store.
      return true;
   }

   public boolean isFeatureOff() {
      // Always returns false and reads nothing from the store.
      return false;
   }

   public int getDefaultValue() {
      // Always returns 1 and reads nothing from the store.
      return 1;
   }
}
