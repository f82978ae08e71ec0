package com.zaltatro.common.musicfees.mediastore.entity;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import java.io.Serializable;
import java.util.List;

/**
 * Entity that holds and hands back its fields.
 */
public class FeeSong implements Serializable {

    private static final long serialVersionUID = 1L;

    private int privilege;
    private String type;
    private int payBlockTpl;
    private int status;
    private int failProcess;
    private int id;
    private String hash;
    private String name;
    private int level;
    private String quality;
    private int expire;
    private int buyCount;
    private String img;
    private String singerName;
    private int pkgPrice;
    private int addTime;
    private int oldHide;
    private int buy;
    private int publish;
    private String topicUrl;
    private String cdUrl;
    private int cid;
    private String topicRemark;
    private int oldCpy;
    private int rebuyPayType;
    private long albumAudioId;
    private int price;
    private int payType;
    private List<FeeSong> relateGoods;
    private String recommendAlbumId;
    private String albumId;
    private String albumAudioIdText;
    private String singername;
    private String startTime;
    private int cpyAttr0;
    private boolean trialEnabled;
    private MusicTransParamEnenty transParam;
    private AudioInfo2 audioInfo;
    private List<DiscountItem> discounts;
    private int screenType;
    private int feeFlag;
    private int feeCode;
    private int payFlags;
    private String message;
    private int songCount;
    private int feeType;
    private String audioKey;
    private long audioId;
    private int goodsType;
    private HashOffset hashOffset;
    private ClassMap classMap;
    private int freeType;
    private String feeKey;
    private String messageUrl;
    private int charge;
    private int highestFlag;
    private int privilegeType;
    private String physicalInfo;
    private String albumKey;
    private int playFlag;
    private int trialMode;
    private int trialFlag;
    private int feeLevel;
    private int payMode;
    private TransInfo transInfo;
    private String path;
    private int feeStatus;
    private int qualityLevel;
    private int qualityMask;
    private int sourceType;
    private int statCode;
    private int playable;
    private int trackInfo;
    private int category;

    public String getHash() {
        return hash;
    }

    public AudioInfo2 getAudioInfo() {
        return audioInfo;
    }

    /** The album audio (mix) id as text, or null when the goods entry has none. */
    public String getExtraId() {
        return albumAudioId > 0 ? String.valueOf(albumAudioId) : null;
    }

    public int getBitrate() {
        return audioInfo != null ? audioInfo.getBitrate() : 0;
    }

    public long getFileSize() {
        return audioInfo != null ? audioInfo.getFileSize() : 0;
    }

    /** The goods entry's "info" object: duration, extension, size and art of its file. */
    public AudioInfo2 getFileInfo() {
        return audioInfo;
    }

    /** The goods' "buy" flag: 1 when the user bought them. */
    public int getBuy() {
        return buy;
    }

    /** The user has been charged for the goods: bought (buy 1, FeeChecker.isBought's rule); no flag is not. */
    public boolean isCharged() {
        return buy == 1;
    }

    /** The goods' "publish" flag: positive when they are published. */
    public int getPublish() {
        return publish;
    }

    public int getPrivilege() {
        return privilege;
    }

    public String getName() {
        return name;
    }

    /** A sub-goods entry's text: the name the goods entry carries (album, singer or song name, cover or lyric url). */
    public String getValue() {
        return name;
    }

    public MusicTransParamEnenty getTransParam() {
        return transParam;
    }

    public String getType() {
        return type;
    }

    /** The goods' quality code, as getQuality. */
    public int getQualityType() {
        return getQuality();
    }

    /** A sub-goods entry's extra part: the goods id, the id of what its value names. */
    public FeeExtra getExtra() {
        return new FeeExtra(id);
    }

    public String getAlbumId() {
        return albumId;
    }

    public int getPayType() {
        return payType;
    }

    /** The "quality" code the server sent (kept as its text), 0 when it is none. */
    public int getQuality() {
        try {
            return quality == null ? 0 : Integer.parseInt(quality.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getPrice() {
        return price;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public List<FeeSong> getSubSongs() {
        return relateGoods;
    }

    public String getSongName() {
        return name;
    }

    public int getFeeCode() {
        return feeCode;
    }

    public int getPayFlags() {
        return payFlags;
    }

    /** The goods type the server sent, such as "audio" or "album". */
    public String getMediaType() {
        return type;
    }

    /** The goods' "id": for a song's goods, the song's id. */
    public int getSongId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getSongCount() {
        return songCount;
    }

    /** The mix id is the goods' album_audio_id. */
    public long getMixId() {
        return albumAudioId;
    }

    public int getFeeType() {
        return feeType;
    }

    /** The file's quality level (2 standard, 4 high, 5 super), as FeeChecker reads a goods' level. */
    public int getFileType() {
        return level;
    }

    /** The flag of the file's "info" object. */
    public int getFlag() {
        return audioInfo != null ? audioInfo.getFlag() : 0;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public long getAudioId() {
        return audioId;
    }

    public int getId() {
        return id;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public HashOffset getHashOffset() {
        return hashOffset;
    }

    public ClassMap getClassMap() {
        return classMap;
    }

    public int getFreeType() {
        return freeType;
    }

    public String getFeeKey() {
        return feeKey;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public int getCharge() {
        return charge;
    }

    /** The goods of this song in each quality (its relate goods). */
    public List<FeeSong> getGoodsList() {
        return relateGoods;
    }

    public int getLevel() {
        return level;
    }

    public int getHighestFlag() {
        return highestFlag;
    }

    /** The goods type the server sent, such as "viper_tape" for a sub-goods entry. */
    public String getAudioType() {
        return type;
    }

    /** The relate goods: the same song in its other qualities. */
    public List<FeeSong> getQualitySongs() {
        return relateGoods;
    }

    public String getFileHash() {
        return hash;
    }

    /** The privilege the goods (one quality of the song) carries. */
    public int getQualityPrivilege() {
        return privilege;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    /** An album goods entry's name. */
    public String getAlbumName() {
        return name;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getImgUrl() {
        return img;
    }

    public String getPhysicalInfo() {
        return physicalInfo;
    }

    /** The cd_url the goods entry carries: where its physical CD is sold. */
    public String getCdInfo() {
        return cdUrl;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public String getAlbumIdStr() {
        return albumId;
    }

    public int getPlayFlag() {
        return playFlag;
    }

    /** The goods' cid: -1 marks goods this app may not play. */
    public int getTranscodeFlag() {
        return cid;
    }

    public int getCpyAttr0() {
        return cpyAttr0;
    }

    public int getTrialMode() {
        return trialMode;
    }

    public int getTrialFlag() {
        return trialFlag;
    }

    public long getAlbumAudioId() {
        return albumAudioId;
    }

    public int getFeeLevel() {
        return feeLevel;
    }

    public int getFailProcess() {
        return failProcess;
    }

    public int getPayMode() {
        return payMode;
    }

    /** The pay_block_tpl the server sent (top level or inside trans_param). */
    public int getPayBlock() {
        return payBlockTpl;
    }

    /** The goods' "status", as the parser reads it. */
    public int getStatusCode() {
        return status;
    }

    public TransInfo getTransInfo() {
        return transInfo;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public String getSongHash() {
        return hash;
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    /** The goods' privilege bits. */
    public int getPrivilegeMask() {
        return privilege;
    }

    public int getQualityMask() {
        return qualityMask;
    }

    /** The parser found a trial part (a hash offset with trial mode 1). */
    public boolean hasListenPart() {
        return trialEnabled;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getDisplayName() {
        return name;
    }

    public int getStatCode() {
        return statCode;
    }

    public int getPlayable() {
        return playable;
    }

    public List<FeeSong> getRelatedSongs() {
        return relateGoods;
    }

    public int getTrackInfo() {
        return trackInfo;
    }

    public int getCategory() {
        return category;
    }

    public int getAddTime() {
        return addTime;
    }

    /** The goods' files in each quality: its relate goods. */
    public List<FeeSong> getSubFiles() {
        return relateGoods;
    }

    public String getArtistName() {
        return singerName != null ? singerName : singername;
    }

    public void setPrivilege(int value) {
        this.privilege = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setPayBlockTpl(int value) {
        this.payBlockTpl = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setFailProcess(int value) {
        this.failProcess = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setLevel(int value) {
        this.level = value;
    }

    public void setQuality(String value) {
        this.quality = value;
    }

    public void setExpire(int value) {
        this.expire = value;
    }

    /** How many bought the goods (the parser's "buy_count"). */
    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int value) {
        this.buyCount = value;
    }

    public void setImg(String value) {
        this.img = value;
    }

    public void setSingerName(String value) {
        this.singerName = value;
    }

    public void setPkgPrice(int value) {
        this.pkgPrice = value;
    }

    public void setAddTime(int value) {
        this.addTime = value;
    }

    public void setOldHide(int value) {
        this.oldHide = value;
    }

    public void setBuy(int value) {
        this.buy = value;
    }

    public void setPublish(int value) {
        this.publish = value;
    }

    public void setTopicUrl(String value) {
        this.topicUrl = value;
    }

    public void setCdUrl(String value) {
        this.cdUrl = value;
    }

    public void setCid(int value) {
        this.cid = value;
    }

    public void setTopicRemark(String value) {
        this.topicRemark = value;
    }

    public void setOldCpy(int value) {
        this.oldCpy = value;
    }

    public void setRebuyPayType(int value) {
        this.rebuyPayType = value;
    }

    public void setAlbumAudioId(long value) {
        this.albumAudioId = value;
    }

    public void setPrice(int value) {
        this.price = value;
    }

    public void setPayType(int value) {
        this.payType = value;
    }

    public void setRelateGoods(List<FeeSong> value) {
        this.relateGoods = value;
    }

    public void setRecommendAlbumId(String value) {
        this.recommendAlbumId = value;
    }

    public void setAlbumId(String value) {
        this.albumId = value;
    }

    public void setAlbumAudioIdText(String value) {
        this.albumAudioIdText = value;
    }

    public void setSingername(String value) {
        this.singername = value;
    }

    public void setStartTime(String value) {
        this.startTime = value;
    }

    /** The trans_param display the parser reads, which opens the trial (listen part). */
    public void setTrialMode(int value) {
        this.trialMode = value;
    }

    public void setCpyAttr0(int value) {
        this.cpyAttr0 = value;
    }

    public void setTrialEnabled(boolean value) {
        this.trialEnabled = value;
    }

    public void setTransParam(MusicTransParamEnenty value) {
        this.transParam = value;
    }

    public void setAudioInfo(AudioInfo2 value) {
        this.audioInfo = value;
    }

    public void setHashOffset(HashOffset value) {
        this.hashOffset = value;
    }

    public void setClassMap(ClassMap value) {
        this.classMap = value;
    }

    public void setDiscounts(List<DiscountItem> value) {
        this.discounts = value;
    }

    public void setScreenType(int value) {
        this.screenType = value;
    }

    public void setFeeFlag(int value) {
        this.feeFlag = value;
    }

    public void setFeeCode(int value) {
        this.feeCode = value;
    }

    public void setPayFlags(int value) {
        this.payFlags = value;
    }

    public void setTrialFlag(int value) {
        this.trialFlag = value;
    }

    public void setPayMode(int value) {
        this.payMode = value;
    }

    public void setFeeLevel(int value) {
        this.feeLevel = value;
    }

    public void setFreeType(int value) {
        this.freeType = value;
    }

    public void setQualityMask(int value) {
        this.qualityMask = value;
    }

    public void setQualityLevel(int value) {
        this.qualityLevel = value;
    }

    public void setFeeType(int value) {
        this.feeType = value;
    }

    public void setGoodsType(int value) {
        this.goodsType = value;
    }

    public void setCharge(int value) {
        this.charge = value;
    }

    public void setAudioId(long value) {
        this.audioId = value;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public void setMessageUrl(String value) {
        this.messageUrl = value;
    }

    public void setSongCount(int value) {
        this.songCount = value;
    }
}
