package com.zaltatro.framework.musicfees.privilege;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.scan.FileTypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 计费帮助类
 */
public class MusicFeeHelper {

  public static boolean isFeeEnabled() {
		return isMasterSwitchOn();
	}


  public static boolean isMasterSwitchOn() {
    // A missing value reads as 0, so the fee feature stays off unless the value is exactly 1.
    return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPayV2MasterSwitch,0) == 1;
  }

  public static boolean isDropdownDownloadBtnTextOn() {
    return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPayV2DropdownDonwloadBtnText,0) == 1;
  }

  public static boolean isVip() {
		return UserVipHelper.isVipMember();
	}
	
	public static boolean isFreeType() {
		// Always false in this code.
		return false;
	}

	// 计费开启且本地加密歌曲播放开关为 1
  public static boolean isLocalEncryptPlayEnabled() {
		int local_enc_switch = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPayV2LocalEncryptSongsPlay, 0);

		// Both the master switch and the local encrypted playback switch must be 1.
		return (isFeeEnabled() && (local_enc_switch == 1));
	}

  /** The local encrypted-song feature (MusicFeeChecker's fee-free files) is off unless its switch is 1. */
  public static boolean isFeatureDisabled() {
    return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPayV2LocalEncryptSongsPlay, 0) != 1;
  }

  /** The music-package fee V2 toggle the web pages get: the pay V2 master switch. */
  public static boolean isMusicPkgFeeV2On() {
    return isMasterSwitchOn();
  }

  /** The fee-limited local list marks the song now playing: its own pay V2 switch, on only when the config sends 1. */
  public static boolean isFeeLinkEnabled() {
    return isFeeEnabled() && ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPayV2FeeLink, 0) == 1;
  }

  /** A tap on the song now playing pauses or resumes it: its own switch, on only when the config sends 1. */
  public static boolean isPauseOnSameSong() {
    return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPauseOnSameSong, 0) == 1;
  }

  /** The download delegate's newer queue toast (FeeMsgHelper), behind its own pay V2 switch. */
  public static boolean useNewToast() {
    return isFeeEnabled() && ConfigManager2.getInstance().getInt(ListenConfigKeys.listenSwitchparamPayV2NewToast, 0) == 1;
  }

  /** The fee checks are off: the pay V2 master switch (isFeeEnabled) is not on. */
  public static boolean isFeeCheckOff() {
    return !isFeeEnabled();
  }

  /** Single-song charge: FeeChecker.isNeedPay. */
  public static boolean isNeedPay(FeeSong goods) {
    return FeeChecker.isNeedPay(goods);
  }

  /** Goods whose download is the fee (encrypted) file: their fee flag asks for payment. */
  public static boolean isSpecialFee(FeeSong goods) {
    return FeeChecker.isFeeRequired(goods);
  }

  public static boolean hasFeeKey(FeeSong goods) {
    if(FeeChecker.hasListenPrivilege(goods))
      return true;

    if(FeeChecker.hasTrialPrivilege(goods))
      return true;

    return false;
  }

  /**
   * 
   * @param goods
   * @return 是否被屏蔽
   */
  public static boolean isBlockedGoods(FeeSong goods) {
    // A null song is treated as blocked.
    return goods == null || !MusicTransParamUtils.isGoodsAccessible(goods);
  }

  /**
   * The goods' trans_param is on (MusicTransParamUtils.isTransParamOn on FeeSong.getTransParam);
   * goods without fee data keep it on.
   */
  public static boolean isTransEnabled(FeeSong goods) {
    return goods == null || MusicTransParamUtils.isTransParamOn(goods.getTransParam());
  }


	/**
	 * 下载任务对应的文件是否为非加密文件
	 */
	public static boolean isDownloadFileNormal(KGDownloadingInfo download) {
		// The task's own file record; a task without one counts as not normal.
		KGFile file = KGFileDao.findById(download.getFileId());
		return file != null && FileUtils.isNonEncryptedFile(file.getFilePath());
	}

	/**
	 * A finished download replaces the older local copies through the mixId path, which keeps fee
	 * (encrypted) and normal files apart: on with the pay V2 master switch.
	 */
	public static boolean isMixIdDeleteEnabled() {
		return isFeeEnabled();
	}

	/** Trial (encrypted) downloads are marked as such: only when local encrypted songs may play. */
	public static boolean isTrialSupported() {
		return isLocalEncryptPlayEnabled();
	}

	/** The download's file record exists and is an encrypted (trial) file (its extension), not a normal one. */
	public static boolean isTrialDownload(KGDownloadingInfo download) {
		if (download == null) {
			return false;
		}
		KGFile file = KGFileDao.findById(download.getFileId());
		return file != null && FileTypeUtils.hasEncryptedExtension(file.getFilePath());
	}

	/**
	 * Before older copies are replaced: with local encrypted playback on, the encrypted copies
	 * stay (they are not replaced), so only the normal files remain in the list.
	 */
	public static void filterLocalMusics(ArrayList<LocalMusic> localAudios) {
		if (isLocalEncryptPlayEnabled()) {
			filterByFeeFlag(localAudios, 0);
		}
	}

	/** Keeps the local songs whose file fits the fee flag: 1 encrypted (fee) files, 0 normal ones. */
	public static void filterByFeeFlag(ArrayList<LocalMusic> localAudios, int feeFlag) {
		if (localAudios == null || localAudios.isEmpty()) {
			return;
		}
		java.util.Iterator<LocalMusic> iterator = localAudios.iterator();
		while (iterator.hasNext()) {
			boolean encrypted = FileTypeUtils.hasEncryptedExtension(iterator.next().getFilePath());
			if (encrypted != (feeFlag == 1)) {
				iterator.remove();
			}
		}
	}

	/** filterByFeeFlag with the flag of a trial (fee) download or a normal one. */
	public static void filterByFee(boolean isFee, ArrayList<LocalMusic> localAudios) {
		filterByFeeFlag(localAudios, isFee ? 1 : 0);
	}

	/**
	 * 过滤掉非加密文件
	 * 
	 * @param localAudios
	 */
	public static void removeExistNormalFile(List<LocalMusic> localAudios) {
		if (!EmptyUtils.isNotEmpty(localAudios)) {
			return;
		}

		List<LocalMusic> encryptLocalAudios = new ArrayList<LocalMusic>();
		// Matches are collected first and removed after the loop. Removing inside the for-each
		// would throw ConcurrentModificationException.
		for (LocalMusic localMusic : localAudios) {

			if (FileTypeUtils.isSupportedAudioName(localMusic.getFilePath())) {
				encryptLocalAudios.add(localMusic);
			}
		}

		if (DebugLog.DEBUG) {
			DebugLog.e("dev.quality", "removeExistNormalFile:--->");
			for (LocalMusic temp : encryptLocalAudios) {
				DebugLog.e("dev.quality", "music:" + temp.getDisplayName() + "/" + temp.getFilePath());
			}
		}
		// Removes in place every entry whose path passed isSupportedAudioName, along with any
		// other entries equal to one of them.
		localAudios.removeAll(encryptLocalAudios);
	}
	
	/**
	 * 过滤掉不能播放的加密文件
	 * @param localEncryptSongsplay:加密音乐播放开关
	 * @param localAudios:原始的本地音乐数据
	 */
	public static void filterNeedRemainLocalMusic(boolean localEncryptSongsplay,ArrayList<LocalMusic> localAudios){
		if (!EmptyUtils.isNotEmpty(localAudios)) {
			return;
		}
		
		if (DebugLog.DEBUG) {
			DebugLog.e("dev.quality", "filterNeedRemainLocalMusic:--->" + localEncryptSongsplay);
			for (LocalMusic temp : localAudios) {
				DebugLog.e("dev.quality", "music:" + temp.getDisplayName() + "/" + temp.getFilePath());
			}
		}
		
		// With the switch off the list is left unchanged. With it on, the file flags are refreshed
		// before every item of type 0 is removed.
		if(localEncryptSongsplay){
			markNormalFiles(localAudios);
			removeByItemType(localAudios,0);
		}
	}
	
	
	/**
	 * 标记本地音乐是否是非加密文件 0：加密   1：非加密
	 * @param localAudios:本地音乐
	 */
	public static void markNormalFiles(ArrayList<LocalMusic> localAudios){
		if(localAudios == null || localAudios.size() < 1)
			return;
		
		for(LocalMusic item:localAudios){
			boolean isNormal = FileUtils.isNonEncryptedFile(item.getFilePath());
			// Overwrites any earlier flag: 1 means not encrypted, 0 means encrypted.
			item.setNormalFileFlag(isNormal?1:0);
		}		
	}
	
	/***
	 * 从本地音乐中过滤掉指定类型的音乐
	 * @param localAudios
	 * @param itemType
	 */
	public static void removeByItemType(ArrayList<LocalMusic> localAudios,int itemType){
		if(localAudios == null || localAudios.size() < 1)
			return;
		
		// Matches are collected first so the list is not modified while it is being iterated. Each
		// remove call drops the first equal entry.
		List<LocalMusic> removeLocalAudios = new ArrayList<LocalMusic>();
		for(LocalMusic item:localAudios){
			if(item.getItemType() == itemType){
				removeLocalAudios.add(item);
			}				
		}
		
		if(EmptyUtils.isNotEmpty(removeLocalAudios)){
			for(LocalMusic rm:removeLocalAudios){
				localAudios.remove(rm);				
			}
		}
	}
	
	
	/** 是否有vip  */
	public static boolean hasVip(){
		String track_android = UserVipHelper.getVipTrack(); 
		// A track that is null, empty or "0" means no VIP.
		return (!TextUtils.isEmpty(track_android) && !"0".equals(track_android)); 
	}
	
	
	
	/** 功能总开关不开，或者 是VIP */
	public static boolean isFeeOffOrVip(){
		return (!isFeeEnabled() || UserVipHelper.isVipMember());  
	}  
	
	 /** A quality that is not charged for: not one of the paid codes (FeeChecker.isPaidCode). */
	 public static boolean isFreeQuality(int qualityCode){
	 	return !FeeChecker.isPaidCode(qualityCode);
	 }

	 /** Whether the quality code is the lossless (SQ) tier. */
	 public static boolean isLosslessQuality(int qualityCode){
	 	return qualityCode == AudioQuality.QUALITY_SUPER.getCode();
	 }

	 public static boolean isPackUserHighestQuality(int qualityCode){
	 		if(UserVipHelper.isMusicPackUser() && 
	 			qualityCode == AudioQuality.QUALITY_HIGHEST.getCode())
	 			return true;
			else
				return false;
		}
     
     
	 
	 /***
	  * 熄屏事件值是否在 0~5 之间
	  * @return
	  */
     public static boolean isScreenOffEventInRange(){
     	 int scrrenOffEvent = DisplayUtils.getScreenOffEvent();
     	 // The range is inclusive: 0 and 5 pass, while -1 and 6 do not.
     	 return scrrenOffEvent >=0 &&  scrrenOffEvent<=5;
      }
     
     /**
      * 是否为 1007~1011 的错误码
      */
     public static boolean isAdaptedErrorCode(int errorCode){
    	 // Both ends are inclusive.
    	 return (errorCode == 1007 || errorCode == 1008 || errorCode == 1009||
    			 errorCode == 1010 || errorCode == 1011);
     }

}
