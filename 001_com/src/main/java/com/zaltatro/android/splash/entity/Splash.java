/*
 * Holds one splash-screen entry: its ad and jump fields, show counters, local file paths and
 * decoded media, mostly exposed through read-only getters. Derived queries combine these fields:
 * getMediaType classifies the remote material from imgUrl and adCate, and the has/is methods check
 * the local image and voice paths. getApmData lazily supplies the monitoring record, and
 * SplashApmData.getApmCode reads this entry back through isVideoSplash, hasVoice and getMediaType.
 * equals and hashCode look only at id, totalCount, imgUrl, title and admasterExposeUrl, so two
 * entries that differ elsewhere still compare equal.
 */
package com.zaltatro.android.splash.entity;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.text.TextUtils;

import com.zaltatro.android.app.uiloader.core.util.LoadingStateUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONObject;

/**
 * 闪屏值对象
 */

public class Splash {
    /**
     * Source-only marker placed on adCate; it declares no constants, so the category values 1, 2
     * and 3 that getMediaType switches on are spelled out only in that switch.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {
    }

    public int getDispType() {
        return this.dispType;
    }

    /**
     * 是否是视频闪屏
     *
     * @return 返回true就是视频闪屏. 否则不是
     */
    public boolean isVideoSplash() {
        // splashMode has no setter in this class, so a Splash made by the constructor or
        // createEmptySplash keeps the int default 0 and reports itself as a video splash.
        return splashMode == 0;
    }

    /**
     * 是否有声音
     *
     * @return true ：有声音 其他 ：无声
     */
    public boolean hasVoice() {
        // Tests the remote voice address, not the downloaded voicePath; hasLocalVoice tests that
        // path.
        return !TextUtils.isEmpty(voice);
    }

    public List<String> getClickUrls() {
        return this.clickUrls;
    }

    public List<String> getExposeUrls() {
        return this.exposeUrls;
    }

    public boolean isPicSplash() {
        // Only mode 1 is a picture splash; any other non-zero mode is neither video nor picture,
        // while isAltMode is true for all of them.
        return splashMode == 1;
    }

    /** The splash runs in a mode other than the default one (splashMode set, not 0). */
    public boolean isAltMode() {
        // Exactly the negation of isVideoSplash, so it is also true for picture splashes in mode
        // 1.
        return splashMode != 0;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getType() {
        return this.type;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public String getSongName() {
        return this.songName;
    }

    public String getHashValue() {
        return this.hashValue;
    }

    public int getSubType() {
        return this.subType;
    }

    public int getSrcId() {
        return this.srcId;
    }

    public String getName() {
        return this.name;
    }

    public String getSingerName() {
        return this.singerName;
    }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    public long getSuId() {
        return this.suId;
    }

    public int getSlId() {
        return this.slId;
    }

    public String getThumbNail() {
        return this.thumbNail;
    }

    /**
     * 以下是K歌的专辑字段
     */
    public String getMvHash() {
        return this.mvHash;
    }

    public int getKanchangId() {
        return this.kanchangId;
    }

    public int getGamePageId() {
        return this.gamePageId;
    }

    public String getGameTitle() {
        return this.gameTitle;
    }

    public int getGameType() {
        return this.gameType;
    }

    public String getJumpKey() {
        return this.jumpKey;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public int getActionId() {
        return this.actionId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public long getSongDuration() {
        return this.songDuration;
    }

    public int getSongBitrate() {
        return this.songBitrate;
    }

    public String getSource() {
        return this.source;
    }

    /**
     * 以下是白名单支持字段
     */
    public String getJumpName() {
        return this.jumpName;
    }

    /**
     * Package-private, so same-package code can assign a record directly; otherwise getApmData
     * creates one on first use.
     */
    SplashApmData apmData;

    public SplashApmData getApmData() {
        // The first access creates the record with IS_DEFAULT, so its hasError stays false until
        // setErrorCode is called; later calls return that same instance, which keeps the error
        // code and net record for this splash.
        if (apmData == null) {
            apmData = new SplashApmData(SplashApmData.ErrorCode.IS_DEFAULT);
        }
        return apmData;
    }

    public int getEqJumpType() {
        return eqJumpType;
    }

    /**
     * Material category read by getMediaType: 1 picture, 2 gif, 3 video. Any other value leaves
     * the type to the URL suffix.
     */
    @MediaType
    private int adCate;

    public String getVoice() {
        return this.voice;
    }

    /**
     * id
     */
    private int id;

    /**
     * 标题
     */
    private String title;

    /**
     * 背景图 网络地址
     */
    private String imgUrl;

    /**
     * 剩余次数
     */
    private int remainCount;

    /**
     * 总共展示次数
     */
    private int totalCount;

    /**
     * 是否是最后一次展示
     */
    private boolean lastShow;

    /**
     * 最后一次展示的时间
     */
    private long lastShowTime;

    /**
     * 设置为空值闪屏
     */
    private boolean emptySplash;

    /**
     * 是否要忽略闪屏
     */
    private boolean ignoreSplash = false;

    /**
     * 本地背景图路径
     */
    private String imgFilePath;

    /**
     * admaster的内容上报
     */
    private String admasterExposeUrl;

    /**
     * 跳转类型
     */
    private int type;

    /**
     * 跳转的链接
     */
    private String jumpUrl;

    /**
     * 歌曲名
     */
    private String songName;

    /**
     * 歌曲的urL
     */
    private String songUrl;

    /**
     * 播放歌曲的hash值
     */
    private String hashValue;

    /**
     * 歌单的歌曲类型
     */
    private int subType;

    /**
     * 歌单来源id
     */
    private int srcId;

    /**
     * 歌单名
     */
    private String name;

    /**
     * 歌手名
     */
    private String singerName;

    /**
     * 歌手个人资料背景图片的地址
     */
    private String bannerUrl;

    /**
     * 视频Id
     */
    private long suId;

    /**
     * id
     */
    private int slId;

    /**
     * 缩略图
     */
    private String thumbNail;


    /**
     * K歌视频专辑介绍
     */
    private String desc;

    /**
     * K歌视频hash值
     */
    private String mvHash;

    /**
     * K歌视频专辑Id
     */
    private int kanchangId;

    /**
     * K歌视频子专辑Id
     */
    private int kanchangZiId;

    /**
     * K歌视频跳转参数
     */
    private int kanchangParams;

    /**
     * K歌视频专辑描述
     */
    private String kanchangTag;

    /**
     * K歌视频专辑类型id
     */
    private int kanchangTypeId;

    /**
     * K歌视频专辑类型name
     */
    private String kanchangTypeName;

    /**
     * 游戏id
     */
    private int gamePageId;

    /**
     * 游戏标题
     */
    private String gameTitle;

    /**
     * 游戏类型
     */
    private int gameType;

    /**
     * The jump's key (the entry handles no splash without one), the web page's subtitle, the
     * kuqun group to open, the game action, the song's file name, duration and bitrate, and the
     * source reported on entry. Like the fields above they come with the splash ad's data; no
     * splash ad loader is in this program, so they stay unset.
     */
    private String jumpKey;
    private String subTitle;
    private int groupId;
    private int actionId;
    private String fileName;
    private long songDuration;
    private int songBitrate;
    private String source;

    /**
     * 白名单 广告跳转的Activity
     */
    private String jumpName;

    /**
     * 开始投放的时间
     */
    private String startTime;

    /**
     * 投放的结束时间
     */
    private String endTime;

    /**
     * 广告位
     */
    private String slots;

    /**
     * 总共展示的次数
     */
    private int slotCount;

    /**
     * 广告类型
     */
    private int adType;

    /**
     * 每天展示的次数
     */
    private int showTimes;

    /**
     * 该闪屏对接时间
     */
    private long loadTimestamp;

    /**
     * 接口返回
     */
    private int eqJumpType;

    /**
     * 闪屏模式
     */
    private int splashMode;

    /**
     * 动图
     */
    public Movie movie;

    /**
     * 图片
     */
    public Bitmap image;

    /**
     * Public like movie and image, so callers assign the local video file directly; this class
     * only prints it in toString.
     */
    public File videoFile;

    /**
     * Local path of the saved voice material, tested by hasLocalVoice; hasVoice tests the remote
     * voice address.
     */
    public String voicePath;

    /**
     * 视频闪屏时长
     */
    private int duration;

    /**
     * 语音素材的地址
     */
    private String voice;

    private int dispType;

    /**
     * 曝光监测地址
     */
    private List<String> exposeUrls;

    /**
     * 点击监测地址
     */
    private List<String> clickUrls;

    /**
     * 额外的扩充参数
     */
    private JSONObject extra;

    /**
     * 获取额外的扩充参数
     * @return extra
     */
    public JSONObject getExtra() {
        return extra;
    }

    private boolean apmReported = false;

    public Splash() {

    }

    /**
     * Builds the placeholder used when no real splash applies. emptySplash is set through the
     * private setter, so isEmptySplash is true and shouldShowImage false whatever else the object
     * holds; the remaining fields keep their defaults, including splashMode 0.
     */
    public static Splash createEmptySplash() {
        Splash mEmptySplash = new Splash();
        mEmptySplash.setEmptySplash(true);
        mEmptySplash.setImgFilePath("");

        return mEmptySplash;
    }

    /**
     * 闪屏是否被加载
     */
    private boolean loaded = false;

    /**
     * Prints the identity, counter, jump and schedule fields for logs; the monitoring URL lists,
     * extra, splashMode and the jumpKey group are left out.
     */
    @Override
    public String toString() {
        return "Splash{" +
                "movie=" + movie +
                ", image=" + image +
                ", videoFile=" + videoFile +
                ", voicePath='" + voicePath + '\'' +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", remainCount=" + remainCount +
                ", totalCount=" + totalCount +
                ", lastShow=" + lastShow +
                ", lastShowTime=" + lastShowTime +
                ", emptySplash=" + emptySplash +
                ", ignoreSplash=" + ignoreSplash +
                ", imgFilePath='" + imgFilePath + '\'' +
                ", admasterExposeUrl='" + admasterExposeUrl + '\'' +
                ", type=" + type +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", songName='" + songName + '\'' +
                ", songUrl='" + songUrl + '\'' +
                ", hashValue='" + hashValue + '\'' +
                ", subType=" + subType +
                ", srcId=" + srcId +
                ", name='" + name + '\'' +
                ", singerName='" + singerName + '\'' +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", suId=" + suId +
                ", slId=" + slId +
                ", thumbNail='" + thumbNail + '\'' +
                ", desc='" + desc + '\'' +
                ", mvHash='" + mvHash + '\'' +
                ", kanchangid=" + kanchangId +
                ", kanchangziid=" + kanchangZiId +
                ", kanchangparams=" + kanchangParams +
                ", kanchangtag='" + kanchangTag + '\'' +
                ", kanchangtypeid=" + kanchangTypeId +
                ", kanchangtypename='" + kanchangTypeName + '\'' +
                ", game_page_id=" + gamePageId +
                ", game_title='" + gameTitle + '\'' +
                ", game_type=" + gameType +
                ", jump_name='" + jumpName + '\'' +
                ", start_time='" + startTime + '\'' +
                ", end_time='" + endTime + '\'' +
                ", slots='" + slots + '\'' +
                ", slot_count=" + slotCount +
                ", ad_type=" + adType +
                ", show_times=" + showTimes +
                ", load_timestamp=" + loadTimestamp +
                ", eqJumpType=" + eqJumpType +
                ", voice='" + voice + '\'' +
                ", duration=" + duration +
                ", ad_cate=" + adCate +
                '}';
    }

    /**
     * The same-instance check comes first, so an entry with null key strings still equals itself.
     * Otherwise id and totalCount must match, and imgUrl, title and admasterExposeUrl must be
     * non-null here and equal to the other's; a null in any of those three makes this entry
     * unequal to every other object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Splash)) {
            return false;
        }

        Splash splashArg = (Splash) obj;

        if (this.id != splashArg.id) {
            return false;
        }

        if (this.totalCount != splashArg.totalCount) {
            return false;
        }

        // Null is rejected on this side only; a non-null value compared with the other's null
        // fails in String.equals, so the test stays symmetric.
        if (this.imgUrl == null || !this.imgUrl.equals(splashArg.imgUrl)) {
            return false;
        }

        if (this.title == null || !this.title.equals(splashArg.title)) {
            return false;
        }

        if (this.admasterExposeUrl == null || !this.admasterExposeUrl.equals(splashArg.admasterExposeUrl)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // An entry with any of the three strings null never equals another object, so its identity
        // hash keeps hashCode consistent with equals.
        if (imgUrl == null || title == null || admasterExposeUrl == null) {
            return super.hashCode();
        }

        // Mixes the same five fields that equals compares. For example, id 5 gives 37*17+5 = 634
        // after the first step; each later field multiplies the running value by 37 and adds its
        // hash, wrapping on int overflow.
        int hashCode = 17;

        hashCode = 37 * hashCode + id;
        String titleStr = this.title;
        hashCode = 37 * hashCode + (titleStr == null ? 0 : titleStr.hashCode());
        String imgUrlStr = this.imgUrl;
        hashCode = 37 * hashCode + (imgUrlStr == null ? 0 : imgUrlStr.hashCode());
        hashCode = 37 * hashCode + totalCount;
        String admasterExposeUrlStr = this.admasterExposeUrl;
        hashCode = 37 * hashCode + (admasterExposeUrlStr == null ? 0 : admasterExposeUrlStr.hashCode());

        return hashCode;
    }

    /***
     * 是否是空值闪屏（默认播放的闪屏图片）
     */
    public boolean isEmptySplash() {
        return emptySplash;
    }

    private void setEmptySplash(boolean emptySplash) {
        this.emptySplash = emptySplash;
    }

    /***
     * 是否要忽略闪屏
     */
    public boolean isIgnoreSplash() {
        return ignoreSplash;
    }

    /**
     * 获取素材类型：0 无素材，1 图片，2 gif，3 视频(.mp4)
     */
    public int getMediaType() {
        // Without a remote URL there is no material, whatever adCate says.
        if (TextUtils.isEmpty(this.imgUrl)) {
            return 0;
        }

        int mediaType = 0;
        // adCate fixes the type only where the URL agrees with it. Category 1 is accepted as is;
        // category 2 needs LoadingStateUtil.isGif to accept the URL; category 3 needs a
        // case-insensitive .mp4 suffix, so adCate 3 with "clip.MP4" gives 3.
        switch (adCate) {
            case 1:
                mediaType = 1;
                break;
            case 2:
                if (isImgUrlGif()) {
                    mediaType = 2;
                }
                break;
            case 3:
                if (imgUrl.toLowerCase().endsWith(".mp4")) {
                    mediaType = 3;
                }
                break;
        }
        // A category that did not settle the type falls back to the URL alone: gif first, then
        // .mp4, else picture, so a non-empty URL never yields 0.
        if (mediaType == 0) {
            if (isImgUrlGif()) {
                mediaType = 2;
            } else if (imgUrl.toLowerCase().endsWith(".mp4")) {
                mediaType = 3;
            } else {
                mediaType = 1;
            }
        }
        return mediaType;
    }

    private boolean isImgUrlGif() {
        return LoadingStateUtil.isGif(this.imgUrl);
    }

    /**
     * 本地图片是否是gif类型
     */
    public boolean isLocalImageGif() {
        return LoadingStateUtil.isGif(imgFilePath);
    }

    /**
     * 本地是否有图片？
     */
    public boolean hasLocalImage() {
        // Tests only that a path is recorded, not that the file exists; isImgFileValid adds the
        // file check.
        String filePathStr = getImgFilePath();
        return !TextUtils.isEmpty(filePathStr);
    }

    /**
     * 本地是否保存着声音
     *
     * @return ture 有声音 false 无声音
     */
    public boolean hasLocalVoice() {
        return !TextUtils.isEmpty(voicePath);
    }

    /**
     * 闪屏是否配置了图：a splash that is not the empty one and names an image.
     */
    public boolean shouldShowImage() {
        return !emptySplash && !TextUtils.isEmpty(imgUrl);
    }

    /**
     * 本地图片文件是否可用：the saved image file is there.
     */
    public boolean isImgFileValid() {
        // File.isFile is false for a missing path or a directory, so a recorded path whose file is
        // gone fails here.
        return hasLocalImage() && new File(imgFilePath).isFile();
    }

    /**
     * 是否有缓存？
     */
    public boolean hasCache() {
        // Built on hasLocalImage, so a recorded path counts as cached even if the file is gone; an
        // ignored splash never counts.
        return hasLocalImage() && !isIgnoreSplash();
    }

    /**
     * 获得本地背景图路径
     */
    public String getImgFilePath() {
        return imgFilePath;
    }

    /**
     * 设置本地保存路径
     */
    public void setImgFilePath(String filePath) {
        // The only public setter. It changes the path that hasLocalImage, hasCache, isImgFileValid
        // and isLocalImageGif read.
        imgFilePath = filePath;
    }

    public String getAdmasterExposeUrl() {
        return this.admasterExposeUrl;
    }

}
