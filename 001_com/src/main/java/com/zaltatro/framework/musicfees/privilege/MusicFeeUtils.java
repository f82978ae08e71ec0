package com.zaltatro.framework.musicfees.privilege;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;

import java.util.List;

public class MusicFeeUtils {
  public static int lastCode;

  /**
   * 判断规则：(privilegeMask & 0x0002) > 0
   */
  public static boolean isTrialOnly(FeeSong goods) {
    // Tests bit 0x0002 of the privilege mask. For example, mask 0x0003 is trial-only but 0x0001 is
    // not.
    return (goods.getPrivilegeMask() & 0x0002) > 0;
  }
  
  /**
   * 判断规则：(qualityMask & 0x0004) > 0
   */
  public static boolean isSpecialFree(FeeSong goods) {
    // Tests the quality mask, not the privilege mask.
    return (goods.getQualityMask() & 0x0004) > 0;
  }

  /**
   * 判断规则：hasTrialFlag(qualityFlag) && (privilegeFlag & 0x0001) > 0
   */
  public static boolean isVipQuality(int qualityFlag, int privilegeFlag) {
    return hasTrialFlag(qualityFlag) && (privilegeFlag & 0x0001) > 0;
  }

  /**
   * 类型是否为 "album"（忽略大小写）
   */
  public static boolean isAlbumType(String type) {
    if (TextUtils.isEmpty(type)) {
      return false;
    }
    return "album".equalsIgnoreCase(type);
  }

  /** A chargeable song: a paid fee type (FeeChecker.isPaidType) or an album that is sold (album type above 0). */
  public static boolean isChargeable(int feeType, int albumType) {
    return com.zaltatro.framework.musicfees.FeeChecker.isPaidType(feeType) || albumType > 0;
  }

  /**
   * 是否为付费专辑
   * */
  public static boolean isPayAlbum(int privilege,int qualityFlag) {
    return hasPayFlag(privilege)||isVipQuality(privilege,qualityFlag);
  }
  
  /**
   * 判断规则：mask & 0x0004
   */
  public static boolean hasTrialFlag(int mask) {
    // This is a single-bit test, so == 0x0004 behaves the same as > 0. A mask of 0x000C has both
    // the trial and the pay flags.
    return (mask & 0x0004) == 0x0004;
  }

  /**
   * 判断规则：mask & 0x0008
   */
  public static boolean hasPayFlag(int mask) {
    return (mask & 0x0008) == 0x0008;
  }

  /**
   * A privilege that lets the song through: bit 0x0001 or 0x0004, the bits FeeChecker's
   * hasBasicPrivilege accepts. Zero or negative is no privilege.
   */
  public static boolean isPrivileged(int privilege) {
    return privilege > 0 && (privilege & 0x0005) != 0;
  }

  /**
   * The song itself is not privileged but its album's privilege (same bits) lets it through.
   */
  public static boolean isAlbumPrivileged(int privilege, int albumPrivilege) {
    return !isPrivileged(privilege) && isPrivileged(albumPrivilege);
  }

  /**
   * Check if the mask is non-zero
   */
  public static boolean isNonZero(int mask) {
    return 0 != mask;
  }

  /**
   * Check if the song's fee flag is zero
   */
  public static boolean isNotFeeGoods(KGSong mKGSong) {
    // A null song returns false, so null is never reported as free of fees.
    if(mKGSong != null) {
      return !isNonZero(mKGSong.getFeeFlag());
    }

    return false;
  }

  /** A song that can be paid for: its fee flag is set (not isNotFeeGoods); no song counts as one. */
  public static boolean isPayableSong(KGSong song) {
    return song == null || !isNotFeeGoods(song);
  }

  /**
   * Check if the goods' fee flag is zero
   */
  public static boolean isNotFeeGoods(FeeSong goods) {
    if(goods != null) {
      return !isNonZero(goods.getFeeFlag());
    }

    return false;
  }

  /**
   * 
   * @param list 歌曲任务列表
   * @return -1 列表为空；2 无被屏蔽歌曲；0 全部被屏蔽；1 部分被屏蔽
   */
  public static int checkListStatus(List<FeeTaskItem<?>> list) {
    // Examples: 3 tasks with 0 blocked give 2, with 3 blocked give 0, and with 1 blocked give 1.
    if(list == null || list.size() < 1)
      return -1;

    int size = list.size();
    int blockedGoodsCount = 0;
    for(FeeTaskItem<?> task : list) {
      FeeSong feeGoods = task.getSong();
      // 云盘中的歌曲不计入屏蔽数
      if(MusicFeeHelper.isBlockedGoods(feeGoods) && (!(task.getValue() instanceof KGSong) || !UserVipHelper.isFlag187() || !MusicCloudManager.getInstance().isCloudSongByPath(((KGSong) task.getValue()).getFilePath()))) {
        blockedGoodsCount++;
      }
    }

    if(blockedGoodsCount == 0) {
      return 2;
    } else if(blockedGoodsCount == size) {
      return 0;
    } else {
      return 1;
    }
  }
}
