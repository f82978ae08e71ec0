/*
 * Reads a song's trans_param data, the JSON block parsed into MusicTransParamEnenty, and answers
 * fee questions from it. These cover whether the song may be played, whether it has a listen part,
 * whether pay_block_tpl blocks it, whether the viper effect applies, and whether a playlist id is
 * free or a break-in list. parseTransParam builds the entity from a list entry, applyTransParam
 * hands it to a holder, and the is... predicates read it back later. Play access funnels through
 * isAccessAllowed, which isGoodsAccessible calls with the goods and isTransAccessible calls with
 * the entity's mixId and hash. All methods are static and keep no state of their own.
 */
package com.zaltatro.framework.musicfees.privilege;

import android.text.TextUtils;

import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.ClassMap;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicfees.mediastore.entity.IpMap;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViperConfigUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.limitedfree.FeeLimitedFreeHelper;
import com.zaltatro.framework.musicfees.entity.MusicFeeInfo;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.entity.TransParamQualitymap;
import com.zaltatro.hw.app.util.BreakInUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicTransParamUtils {

    /**
     * Implemented by song entities that carry a trans param entity. applyTransParam stores the
     * parse result through setMusicTransParamEnenty, and that result is null when the entry has no
     * trans_param.
     */
    public interface MusicTransParamHolder {
        public void setMusicTransParamEnenty(MusicTransParamEnenty p);

        public MusicTransParamEnenty getMusicTransParamEnenty();
    }

    /**
     * MusicFeeInfo 中的 trans_param 状态是否开启
     */
    public static boolean isTransParamEnabled(MusicFeeInfo mFee) {
        if (mFee == null) {
            return false;
        }
        return isTransParamOn(mFee.musicTransParamEnenty);
    }

    /**
     * Only a state of exactly 1 counts as on; a null entity counts as off.
     */
    public static boolean isTransParamOn(MusicTransParamEnenty p) {
        return p != null && 1 == p.getTransParamState();
    }

    /**
     * 是否是红歌
     * 
     * @param p
     * @return
     */
    public static boolean isRedSongParam(MusicTransParamEnenty p) {
        if (p != null && p.getClassMap() != null) {
            // Bits 12 to 15 of classFlag hold the class code, and the song is red when that nibble
            // is 3; e.g. classFlag 0x3012 gives (0x3012 >> 12) & 0xF = 3.
            return ((p.getClassMap().classFlag >> 12) & 0xF) == 3;
        }
        return false;
    }

    /**
     * 是否是免费歌单
     */
    public static boolean isFreePlayListId(int musiclist_id) {
        boolean success = false;
        // Zero is treated as no list and is never free.
        if (musiclist_id == 0) {
            success = false;
        } else if (musiclist_id == 784856
                || musiclist_id == 2182519
                || musiclist_id == 2182758
                || musiclist_id == 2182822
                || musiclist_id == 2182927
                || musiclist_id == 2182843) {
            success = true;
        } else {
            // Ids outside the fixed set of six are looked up in the viper config's comma-separated
            // free list. Each entry is compared exactly, with no trimming, against the decimal
            // form of the id, so a config of "100,200" makes 200 free but an entry of " 200" would
            // not match.
            ViperConfigUtils util = new ViperConfigUtils();
            ViperConfigEntity entity = util.getConfig();
            if (entity != null && !TextUtils.isEmpty(entity.getFreePlayListId())) {
                String palyListId[] = entity.getFreePlayListId().split(",");
                if (palyListId != null && palyListId.length > 0) {
                    for (String str : palyListId) {
                        if (str.equals(String.valueOf(musiclist_id))) {
                            success = true;
                            break;
                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * 是否是煲机歌单（各阶段的连播歌单，见 BreakInUtils.getStagePlayListId）
     */
    public static boolean isSpecialPlayListId(int musiclist_id) {
        if (musiclist_id == 0) {
            return false;
        }
        // Walks every stage index of BreakInUtils.stagePlayListIds; the id matches when any
        // stage's list id equals it.
        for (int stage = 0; stage < BreakInUtils.stagePlayListIds.length; stage++) {
            if (BreakInUtils.getStagePlayListId(stage) == musiclist_id) {
                return true;
            }
        }
        return false;
    }

    /**
     * A VIP quality of the goods: MusicFeeUtils.isVipQuality on its quality mask and privilege, the
     * rule FeeChecker.isVip(MusicFeeInfo) applies. Goods without fee data are not VIP.
     */
    /** Goods free as a single song: their free_type marks them free (FeeChecker.isFree). */
    public static boolean isSingleFree(FeeSong goods) {
        return goods != null && FeeChecker.isFree(goods.getFreeType());
    }

    public static boolean isVip(FeeSong goods) {
        // VIP needs both trial bit 0x0004 in the quality mask and bit 0x0001 in the privilege, as
        // MusicFeeUtils.isVipQuality checks. Null goods are not VIP.
        return goods != null && MusicFeeUtils.isVipQuality(goods.getQualityMask(), goods.getPrivilege());
    }

    /**
     * 是否是viper黑名单中的歌曲
     * 
     * @param enenty
     * @return
     */
    public static boolean isViperBlacklisted(MusicTransParamEnenty enenty) {
        if (enenty == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "isViperBlackListSong enenty is null");
            }
            return false;
        }
        boolean result = false;
        int channel = enenty.getCpyAttr0();
        // Bit 0x200 of cpy_attr0 marks the blacklist; e.g. 0x201 is blacklisted and 0x1FF is not.
        if ((channel & 0x200) > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 是否支持viper音效
     * 
     * @param enenty
     * @return
     */
    public static boolean isViperSupported(MusicTransParamEnenty enenty) {
        if (enenty == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "isViperSupportSQ enenty is null");
            }
            return false;
        }
        boolean isBought = isTransAccessible(enenty);
        // && binds tighter than ||, so this reads isBought || (!blacklisted && !transOn). A
        // playable song always supports viper; otherwise the song must be neither blacklisted nor
        // under an active trans_param.
        boolean is = isBought || !isViperBlacklisted(enenty) && !isTransParamOn(enenty);
        return is;
    }

    /**
     * 歌曲是否可以播放
     * 
     * @param enenty
     * @return
     */
    /** The song may be played by its fee info's trans param (isTransAccessible); no info may not. */
    public static boolean isGoodsAccessible(MusicFeeInfo info) {
        return info != null && isTransAccessible(info.musicTransParamEnenty);
    }

    public static boolean isGoodsAccessible(FeeSong enenty) {
        if (enenty == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "goods is null");
            }
            return false;
        }
        // Goods are checked with mixId 0 and no hash, so only the bought test and the red-song
        // test in isAccessAllowed can pass.
        boolean result = isAccessAllowed(enenty, enenty.getTransParam(), 0, null);
        return result;
    }

    /**
     * 歌曲是否可以播放
     * 
     * @param enenty
     * @return
     */
    public static boolean isTransAccessible(MusicTransParamEnenty enenty) {
        if (enenty == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "enenty is null");
            }
            return false;
        }
        // No goods are passed here, so the bought test is skipped; the red-song test and the
        // mixId/hash purchase lookup decide.
        boolean result = isAccessAllowed(null, enenty, enenty.getMixId(), enenty.getHash());
        return result;
    }

    /**
     * 歌曲是否可以播放
     * 
     * @param goods
     * @param enenty
     * @param mixId
     * @param hash
     * @return
     */
    public static boolean isAccessAllowed(FeeSong goods, MusicTransParamEnenty enenty, long mixId, String hash) {

        // Runs three tests in order, each returning true at once: goods that FeeChecker marks
        // bought, then a red song by its classmap, then a mix bought through FeeLimitedFreeHelper.
        // A song that fails all three is not playable.
        if (goods != null && FeeChecker.isBought(goods)) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "isBuyed");
            }
            return true;
        }

        if (enenty != null && isRedSongParam(enenty)) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "isRedSong");
            }
            return true;
        }
        // The mix lookup runs only with a non-zero mixId and a non-empty hash, so callers passing
        // 0 or null skip it entirely.
        if (mixId != 0 && hash != null && !TextUtils.isEmpty(hash) && FeeLimitedFreeHelper.isBoughtMix(mixId, hash)) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "alreadyKubiBuy");
            }
            return true;
        }
        return false;
    }

    /**
     * 试听类型是否为 2
     * 
     * @param enenty
     * @return
     */
    public static boolean isPartialListen(MusicTransParamEnenty enenty) {
        // Listen type 2 is the partial listen and type 1 the full listen; any other value is
        // neither.
        return enenty != null && enenty.getListenType() == 2;
    }

    /**
     * The song plays as a trimmed part: partial listen (type 2) with a hash offset, so the URL
     * request is the charge request trimmed to that range (UrlRequestor's trimToSize).
     */
    public static boolean isMfxMode(MusicTransParamEnenty enenty) {
        return isPartialListen(enenty) && enenty.getHashOffset() != null;
    }

    public static boolean isFullListen(MusicTransParamEnenty enenty) {
        return enenty != null && enenty.getListenType() == 1;
    }

    // 是否有可试听块
    public static boolean isListenPartAvailable(MusicTransParamEnenty enenty) {
        if (enenty == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "haveListenPart enenty is null");
            }
            return false;
        }
        // Either listen type counts as a listen part; any value other than 1 and 2 does not.
        boolean is = isPartialListen(enenty) || isFullListen(enenty);
        return is;
    }

    /**
     * 是否有试听块
     * 
     * @param goods
     * @return
     */
    public static boolean hasListenPart(FeeSong goods) {
        if (goods == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicPkgFeeUtilsV3", "haveListenPart goods is null");
            }
            return false;
        }
        return goods.hasListenPart();
    }

    /**
     * 能否回退到免费
     */
    public static boolean isAlternativeFree(MusicTransParamEnenty enenty) {
        // True for a VIP member unless the song is a full listen; a null entity is not a full
        // listen, so a VIP with no entity passes. Also true for anyone when the song has no listen
        // part and its trans_param is off.
        return (UserVipHelper.isVipMember() && !isFullListen(enenty))
                || ((!isListenPartAvailable(enenty) && !isTransParamOn(enenty)));
    }

    /**
     * 是否被pay_block_tpl
     * 
     * @param enenty
     * @return
     */
    public static boolean isBlockedByPayTpl(MusicTransParamEnenty enenty) {
        return enenty != null && isPayBlockTpl(enenty.getPayTplJson());
    }

    /**
     * 另一组配置是否被pay_block_tpl
     * 
     * @param enenty
     * @return
     */
    public static boolean isBlockedByOtherTpl(MusicTransParamEnenty enenty) {
        return enenty != null && isPayBlockTpl(enenty.getOtherTplJson());
    }

    private static boolean isPayBlockTpl(JSONObject obj) {
        if (obj == null) {
            return false;
        }
        final String KEY_PAY_BLOCK_TPL = "pay_block_tpl";
        // default value shold be 1
        int pay_block_tpl = obj.optInt(KEY_PAY_BLOCK_TPL,1);
        return pay_block_tpl == 1;
    }

    public static boolean isTypeOne(int selected){
        return selected==1;
    }

    /**
     * cObj must not be null. An entry without a trans_param object yields null rather than an
     * empty entity.
     */
    public static MusicTransParamEnenty parseTransParam(JSONObject cObj) {
        JSONObject trans_param = cObj.optJSONObject("trans_param");
        if (trans_param == null) {
            return null;
        }

        MusicTransParamEnenty p = new MusicTransParamEnenty();
        // The whole trans_param object is kept as the pay template, so isBlockedByPayTpl later
        // reads pay_block_tpl from it.
        p.setPayTplJson(trans_param);
        // the other template holds only where trans_param states its pay_block_tpl
        if (trans_param.has("pay_block_tpl")) {
            p.setOtherTplJson(trans_param);
        }
        // Numeric fields fall back to 0 when absent.
        p.setMusicpackAdvance(trans_param.optInt("musicpack_advance", 0));
        // 全部品质开放
        p.setAllQualityFree(trans_param.optInt("all_quality_free", 0));
        // 是否限免
        p.setLimitedFree(trans_param.optInt("limited_free", 0));
        p.setDisplay(trans_param.optInt("display", 0));

        p.setDisplayRate(trans_param.optInt("display_rate", 0));
        // When absent, appid_block and hash default to the empty string and mixId to 0, which
        // keeps isAccessAllowed from running the mix lookup.
        p.setAppidBlock(trans_param.optString("appid_block"));
        String hash = trans_param.optString("hash");
        p.setHash(hash);
        p.setMixId(trans_param.optLong("mixId"));

        p.setCpyAttr0(trans_param.optInt("cpy_attr0", 0));

        if (trans_param.has("classmap")) {
            JSONObject cls_map = null;
            try {
                // A malformed classmap is logged and skipped, which leaves the class map unset so
                // isRedSongParam returns false.
                cls_map = trans_param.getJSONObject("classmap");
                p.setClassMap(ClassMap.parse(cls_map));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        // Hash offsets are read only for a blocked template (pay_block_tpl 1 or absent) that also
        // has hash_offset.
        if (isPayBlockTpl(trans_param) && trans_param.has("hash_offset")) {
            JSONObject offs_map = null;
            String rp_Type = "";
            // The rp type comes from the first of rp_type, musicFeeType, type or medistype present
            // in the entry. An album type sets 1; anything else, including no key found, sets 2.
            if (cObj.has("rp_type")) {
                rp_Type = cObj.optString("rp_type", "");
            } else if (cObj.has("musicFeeType")) {
                rp_Type = cObj.optString("musicFeeType", "");
            } else if (cObj.has("type")) {
                rp_Type = cObj.optString("type", "");
            } else if (cObj.has("medistype")) {
                rp_Type = cObj.optString("medistype", "");
            }

            if (MusicFeeUtils.isAlbumType(rp_Type)) {
                p.setRpType(1);
            } else {
                p.setRpType(2);
            }

            try {
                // Offsets are parsed only if the entity built so far reports its trans_param state
                // as on. A parse failure is logged and leaves no offset, so isMfxMode stays false.
                if (isTransParamOn(p)) {
                    offs_map = trans_param.getJSONObject("hash_offset");
                    p.setHashOffset(HashOffset.parse(offs_map));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (trans_param.has("qualitymap")) {
            JSONObject quality_attr_map = trans_param.optJSONObject("qualitymap");
            if (quality_attr_map != null) {
                // attr0 is read straight from qualitymap, with 0 when absent; the full map is also
                // parsed a few lines below.
                int qualityttr0 = quality_attr_map.optInt("attr0");
                p.setQualityAttr0(qualityttr0);
            }
        }

        p.setQualitymap(TransParamQualitymap.parse(trans_param.optJSONObject("qualitymap")));
        p.setIpMap(IpMap.parse(trans_param.optJSONObject("ipmap")));

        return p;
    }

    /**
     * 解析 trans_param 并设置到 holder
     * 
     * @param mInfo
     * @param holder
     */
    public static void applyTransParam(JSONObject mInfo, MusicTransParamHolder holder) {
        // Does nothing when either argument is null; otherwise the holder gets the parse result,
        // which can be null.
        if (mInfo != null && holder != null) {

            MusicTransParamEnenty p = parseTransParam(mInfo);
            holder.setMusicTransParamEnenty(p);
        }

    }

    /** 跨模块appid屏蔽 */
    /**
     * The list parsers' form, given the song's trans param as it stood before this entry is
     * applied: the entry's own trans_param decides, with the strictest module (0), so a cid of -1
     * or this app's id in appid_block blocks the song. The song's earlier trans param can't lift a
     * block the entry states.
     */
    public static boolean isTransParamBlocked(JSONObject cObj, MusicTransParamEnenty current) {
        return isTransParamBlocked(cObj, 0);
    }

    public static boolean isTransParamBlocked(JSONObject cObj, int module) {
        // isNull is true both for a missing key and for a JSON null, so entries without
        // trans_param are never blocked.
        if (!cObj.isNull("trans_param")) {
            JSONObject trans_param = cObj.optJSONObject("trans_param");

            if (null != trans_param) {
                int cid = trans_param.optInt("cid");
                // A cid of -1 blocks only for module 0; other modules fall through to the appid
                // check.
                if (cid == -1 && module == 0) {
                    return true;
                } else {
                    // appid_block 中包含当前 appid 时屏蔽
                    String blockAppidStr = trans_param.optString("appid_block");
                    // The configured appid is tested with String.contains against the raw
                    // appid_block string, which is a substring test rather than a match on whole
                    // entries.
                    String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
                    if (blockAppidStr.contains(appid)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
