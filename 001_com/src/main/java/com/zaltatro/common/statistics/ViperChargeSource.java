/*
 * Tracks where a VIP purchase was triggered from and reports it, using only static state shared
 * across the app. Clicks store a source id through trace or setSourceId, and updatePlaySource
 * stores a text path through UserVipHelper along with the hash and id of the song now playing.
 * When a purchase starts, resolveChargeSourceId or getSourceIdByType turns that path into a
 * numeric id and writes it back into sourceId, so later getSourceId calls return the resolved
 * value. sendSourceRecord then serializes an EasyTraceReporter's record on a background executor
 * and dispatches it, dropping calls that come within one second of the last send.
 */
package com.zaltatro.common.statistics;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 会员付费漏斗的来源ID（sourceId）及当前歌曲信息。
 */
public class ViperChargeSource {
  /**
   * Reporter kept for callers through the getter and setter; sendSourceRecord ignores it and uses
   * its own argument.
   */
  public static  EasyTraceReporter easyTraceTask;

  /**
   * Current charge source id; written by setSourceId and overwritten by every getSourceIdByType
   * call, and null until one of them runs.
   */
  public static  String sourceId;

  /**
   * Hash and id of the song that was playing when updatePlaySource last ran; they are left
   * unchanged if nothing was playing.
   */
  public static  String songHash;
  public static  String songId;

  //上次发送时间
  private static  long lastSendTime;

  /**
   * Ids from the 2001 to 2003 group; 2003, 200301 and 200302 back the user-center aliases declared
   * further down.
   */
  public static  String sourceId2001 = "2001";
  public static  String sourceId200101 = "200101";
  public static  String sourceId2002 = "2002";
  public static  String sourceId200201 = "200201";
  public static  String sourceId2003 = "2003";
  public static  String sourceId200301 = "200301";
  public static  String sourceId200302 = "200302";

  /**
   * 搜索 （id：2004）
   */
  public static  String sourceId2004 = "2004";
  /**
   * 歌单 （id：2005）
   */
  public static  String sourceId2005 = "2005";
  /**
   * 歌手 （id：2006）
   */
  public static  String sourceId2006 = "2006";
  /**
   * 专辑 （id：2007）
   */
  public static  String sourceId2007 = "2007";
  /**
   * 收藏 （id：2008）
   */
  public static  String sourceId2008 = "2008";

  /**
   * 2009 is the download id for any path containing 播放页 that an earlier exact match in type 0 did
   * not catch.
   */
  public static  String sourceId2009 = "2009";
  public static  String sourceId200901 = "200901";
  public static  String sourceId200902 = "200902";
  public static  String sourceId200903 = "200903";
  public static  String sourceId200904 = "200904";
  public static  String sourceId200905 = "200905";
  public static  String sourceId200906 = "200906";
  public static  String sourceId200907 = "200907";
  public static  String sourceId2009Alt = "2009";

  /**
   * 2010 is the download fallback for an empty or unknown path; 201001 to 201011 are the download
   * ids for specific pages such as local music, recent plays and the recommend pages.
   */
  public static  String sourceId2010 = "2010";
  public static  String sourceId201001 = "201001";
  public static  String sourceId201002 = "201002";
  public static  String sourceId201003 = "201003";
  public static  String sourceId201004 = "201004";
  public static  String sourceId201005 = "201005";
  public static  String sourceId201006 = "201006";
  public static  String sourceId201007 = "201007";
  /**
   * 推荐页-每日推荐（id：201008）
   */
  public static  String sourceId201008 = "201008";
  /**
   * 推荐页-新歌热歌（id：201009）
   */
  public static  String sourceId201009 = "201009";
  /**
   * 听歌识曲结果页面（id：201010）
   */
  public static  String sourceId201010 = "201010";
  /**
   * 听歌识曲历史页面（id：201011）
   */
  public static  String sourceId201011 = "201011";

  /**
   * 2011 to 2015 are the play ids for search, playlist, singer, album and favourites; 2016 is the
   * play id for other play-page paths, and 201601 to 201607 are not read by the methods here.
   */
  public static  String sourceId2011 = "2011";
  public static  String sourceId2012 = "2012";
  public static  String sourceId2013 = "2013";
  public static  String sourceId2014 = "2014";
  public static  String sourceId2015 = "2015";
  public static  String sourceId2016 = "2016";
  public static  String sourceId201601 = "201601";
  public static  String sourceId201602 = "201602";
  public static  String sourceId201603 = "201603";
  public static  String sourceId201604 = "201604";
  public static  String sourceId201605 = "201605";
  public static  String sourceId201606 = "201606";
  public static  String sourceId201607 = "201607";

  /**
   * 2017 is the play fallback; 201701 to 201711 are the play ids for specific pages, matching the
   * download ids 2010xx in page order.
   */
  public static  String sourceId2017 = "2017";
  public static  String sourceId201701 = "201701";
  public static  String sourceId201702 = "201702";
  public static  String sourceId201703 = "201703";
  public static  String sourceId201704 = "201704";
  public static  String sourceId201705 = "201705";
  public static  String sourceId201706 = "201706";
  public static  String sourceId201707 = "201707";
  public static  String sourceId201708 = "201708";
  public static  String sourceId201709 = "201709";
  public static  String sourceId201710 = "201710";
  public static  String sourceId201711 = "201711";

  /**
   * Type 2 ids for search, playlist, singer, album and favourites.
   */
  public static  String sourceId2018 = "2018";
  public static  String sourceId2019 = "2019";
  public static  String sourceId2020 = "2020";
  public static  String sourceId2021 = "2021";
  public static  String sourceId2022 = "2022";

  /**
   * Type 2 ids for the exact 播放页-… paths that updatePlaySource writes; 2023 is for its default
   * path 播放页-其他.
   */
  public static  String sourceId202301 = "202301";
  public static  String sourceId202302 = "202302";
  public static  String sourceId202303 = "202303";
  public static  String sourceId202304 = "202304";
  public static  String sourceId202305 = "202305";
  public static  String sourceId202306 = "202306";
  public static  String sourceId202307 = "202307";
  public static  String sourceId2023 = "2023";

  /**
   * 2024 is the type 2 fallback; 202401 to 202405 cover the plain page paths.
   */
  public static  String sourceId2024 = "2024";
  public static  String sourceId202401 = "202401";
  public static  String sourceId202402 = "202402";
  public static  String sourceId202403 = "202403";
  public static  String sourceId202404 = "202404";
  public static  String sourceId202405 = "202405";

  /**
   * Type 3 ids for search, playlist, singer, album and favourites.
   */
  public static  String sourceId2025 = "2025";
  public static  String sourceId2026 = "2026";
  public static  String sourceId2027 = "2027";
  public static  String sourceId2028 = "2028";
  public static  String sourceId2029 = "2029";

  /**
   * 2030 is the type 3 fallback; 203001 to 203005 cover the plain page paths.
   */
  public static  String sourceId2030 = "2030";
  public static  String sourceId203001 = "203001";
  public static  String sourceId203002 = "203002";
  public static  String sourceId203003 = "203003";
  public static  String sourceId203004 = "203004";
  public static  String sourceId203005 = "203005";

  // 音质
  public static  String sourceId2031 = "2031";
  /**
   * With 2031 above, these are the quality-switch ids chosen in type 4; 204202 and 204302 are the
   * two 蝰蛇 sound-quality switches.
   */
  public static  String sourceId2032 = "2032";
  public static  String sourceId2033 = "2033";
  public static  String sourceId2034 = "2034";
  public static  String sourceId204202 = "204202";
  public static  String sourceId204302 = "204302";

  /**
   * 204001 is returned by type 5 whatever the stored path is.
   */
  public static  String sourceId204001 = "204001";
  public static  String sourceId204001Alt = "204001";
  public static  String sourceId204002 = "204002";
  public static  String sourceId204101 = "204101";
  public static  String sourceId204102 = "204102";
  public static  String sourceId204201 = "204201";
  public static  String sourceId204202Alt = "204202";

  // 福利入口: the benefits entry of the music repo page and of the mine page. No id is known for
  // them; the values are made up from the field names.
  public static  String sourceIdRepoBenefits = "repo_benefits";
  public static  String sourceIdBenefits = "benefits";

  public static  String sourceId2035 = "2035";
  public static  String sourceId203501 = "203501";
  public static  String sourceId20759 = "20759";
  public static  String sourceId2039 = "2039";
  public static  String sourceId2035Alt = "2035";
  public static  String sourceId203501Alt = "203501";
  public static  String sourceId203502 = "203502";
  public static  String sourceId203503 = "203503";
  public static  String sourceId203504 = "203504";
  public static  String sourceId203505 = "203505";
  public static  String sourceId203506 = "203506";

  public static  String sourceId2043 = "2043";
  public static  String sourceId2044 = "2044";
  public static  String sourceId2045 = "2045";
  public static  String sourceId2046 = "2046";//播放bar-购买专辑
  public static  String sourceId2047 = "2047";  //播放页-购买专辑

  public static  String sourceId2052 = "2052";
  public static  String sourceId205201 = "205201";
  public static  String sourceId205202 = "205202";

  /** The user center's HiFi grade click, as the user-info page sets it. */
  public static  String HIFI_GRADE_CLICK = sourceId200301;
  /** The user center's VIP-info click, opened from the main page (sourceFrom 0) or elsewhere (1). */
  public static  String HIFI_VIP_CLICK_SOURCE_DEFAULT = sourceId2003;
  /**
   * The aliases copy the referenced values once, when the class is initialized; since none of
   * these fields is final, reassigning for example sourceId200302 later does not change the alias.
   */
  public static  String HIFI_VIP_CLICK_SOURCE_OTHER = sourceId200302;

  /** Records a click's charge source, which the VIP page reads with getSourceId. */
  public static  void trace(String sourceId) {
    // Has no effect beyond setSourceId, so a later getSourceIdByType call overwrites what is
    // stored here.
    setSourceId(sourceId);
  }

  /**
   * Returns the raw field without resolving it; call getSourceIdByType first to get an id that
   * matches the current path.
   */
  public static  String getSourceId() {
    DebugLog.d("eric_test", "sourceId===:" + sourceId);

    return sourceId;
  }

  public static  void setSourceId(String sourceId) {
    ViperChargeSource.sourceId = sourceId;
    DebugLog.d("viperVip===sourceId:" + sourceId);
  }

  /**
   * Turns a play-source description into a 播放页-… path by substring match, so a source such as
   * "我的/最近播放" becomes 播放页-最近播放, which type 2 maps to 202304.
   */
  public static  void updatePlaySource(String source) {
    // Default path for a null, empty or unmatched source; type 2 maps it to 2023.
    String sourcePath = "播放页-其他";
    if (!TextUtils.isEmpty(source)) {
      DebugLog.d("eric_test", "viperVip===source:" + source);

      if (source.contains("本地音乐")) {
        sourcePath = "播放页-本地音乐";
      } else if(source.contains("搜索")){
        sourcePath = "播放页-搜索";
      } else if (source.contains("自建歌单/我喜欢")) {
        sourcePath = "播放页-我喜欢";
      } else  if(source.contains("最近播放")){
        sourcePath = "播放页-最近播放";
      }else  if(source.contains("下载管理")){
        sourcePath = "播放页-下载管理";
      }else  if(source.contains("首页")){
        sourcePath = "播放页-乐库";
      }else  if(source.contains("自建歌单")){
        sourcePath = "播放页-自建歌单";
      }
    }
    // The path is stored even when the source is empty, replacing any path that an earlier page
    // set.
    UserVipHelper.setChargeSourcePath(sourcePath);
    // Snapshot of the current track for the funnel; an absent track leaves the previous hash and
    // id in place.
    KGMusicWrapper curdata = PlaybackServiceUtil.getCurrentWrapper();
    if (curdata != null) {
      ViperChargeSource.setSongHash(curdata.getHash());
      // Concatenating with "" turns the song id into its decimal text.
      ViperChargeSource.setSongId(curdata.getSongId() + "");
    }
  }

  /**
   * Picks a lookup type from keywords in the trigger text: 下载 gives type 0, 播放 gives type 1 and
   * 切换音质 gives type 4, checked in that order, so text containing both 下载 and 播放 counts as a
   * download.
   */
  public static String resolveChargeSourceId(String trigger_type) {
    String sourceId = "";
    String sourcePath = UserVipHelper.getChargeSourcePath();
    // An empty trigger returns "" before any lookup, so the static sourceId is left as it was.
    if (TextUtils.isEmpty(trigger_type)) {
      return "";
    }
    if (trigger_type.contains("下载")) {
      sourceId = getSourceIdByType(0);
    } else if (trigger_type.contains("播放")) {
      sourceId = getSourceIdByType(1);
    } else  if (trigger_type.contains("切换音质")) {
      sourceId = getSourceIdByType(4);
    }

    DebugLog.d("购买会员付费漏斗===" + "sourcePath:" + sourcePath + ",trigger_type:" + trigger_type + ",sourceId:" + sourceId);
    return sourceId;
  }

  /**
   * Maps the stored charge path to an id for a purchase type (0 download, 1 play, 4 quality
   * switch, by the callers and the comments shown; 2, 3 and 5 are chosen only by the caller) and
   * stores the result as the current sourceId.
   */
  public static String getSourceIdByType(int type){
    // Seeded from the current static value, which only the default branch keeps.
    String sourceId = ViperChargeSource.sourceId;
    String sourcePath = UserVipHelper.getChargeSourcePath();
    DebugLog.d("test", "ViperChargeHopperSender===sourcePath:" + sourcePath);
    switch (type) {
      case 0:
        //下载
        if (TextUtils.isEmpty(sourcePath)) {
          sourceId = sourceId2010;
        } else if (sourcePath.equals("搜索")) {
          sourceId = sourceId2004;
        } else if (sourcePath.equals("歌单")) {
          sourceId = sourceId2005;
        } else if (sourcePath.equals("歌手")) {
          sourceId = sourceId2006;
        } else if (sourcePath.equals("专辑")) {
          sourceId = sourceId2007;
        } else if (sourcePath.equals("收藏")) {
          sourceId = sourceId2008;
        } else if (sourcePath.equals("播放bar-购买专辑")) {
          sourceId = sourceId2046;
        } else if (sourcePath.equals("播放页-购买专辑")) {
          sourceId = sourceId2047;
        } else if (sourcePath.equals("推荐页-每日推荐")) {
          sourceId = sourceId201008;
        } else if (sourcePath.equals("推荐页-新歌热歌")) {
          sourceId = sourceId201009;
        } else if (sourcePath.equals("听歌识曲结果页面")) {
          sourceId = sourceId201010;
        } else if (sourcePath.equals("听歌识曲历史页面")) {
          sourceId = sourceId201011;
        } else if (sourcePath.contains("播放页")) {
          sourceId = sourceId2009;
        } else if (sourcePath.equals("本地音乐")) {
          sourceId = sourceId201001;
        } else if (sourcePath.equals("最近播放")) {
          sourceId = sourceId201002;
        } else if (sourcePath.equals("下载管理")) {
          sourceId = sourceId201003;
        } else if (sourcePath.equals("乐库")) {
          sourceId = sourceId201004;
        } else if (sourcePath.equals("自建歌单")) {
          sourceId = sourceId201005;
        } else if (sourcePath.equals("收藏歌单")) {
          sourceId = sourceId201006;
        } else if (sourcePath.equals("播放队列")) {
          sourceId = sourceId201007;
        } else {
          sourceId = sourceId2010;
        }
        break;
      case 1:
        //播放
        if (TextUtils.isEmpty(sourcePath)) {
          sourceId = sourceId2017;
        } else if (sourcePath.equals("搜索")) {
          sourceId = sourceId2011;
        } else if (sourcePath.equals("歌单")) {
          sourceId = sourceId2012;
        } else if (sourcePath.equals("歌手")) {
          sourceId = sourceId2013;
        } else if (sourcePath.equals("专辑")) {
          sourceId = sourceId2014;
        } else if (sourcePath.equals("收藏")) {
          sourceId = sourceId2015;
        } else if (sourcePath.equals("播放bar-购买专辑")) {
          sourceId = sourceId2046;
        } else if (sourcePath.equals("播放页-购买专辑")) {
          sourceId = sourceId2047;
        } else if (sourcePath.equals("推荐页-每日推荐")) {
          sourceId = sourceId201708;
        } else if (sourcePath.equals("推荐页-新歌热歌")) {
          sourceId = sourceId201709;
        } else if (sourcePath.equals("听歌识曲结果页面")) {
          sourceId = sourceId201710;
        } else if (sourcePath.equals("听歌识曲历史页面")) {
          sourceId = sourceId201711;
        } else if (sourcePath.equals("乐库")) {
          sourceId = sourceId201704;
        } else if (sourcePath.contains("播放页")) {
          sourceId = sourceId2016;
        } else if (sourcePath.equals("本地音乐")) {
          sourceId = sourceId201701;
        } else if (sourcePath.equals("最近播放")) {
          sourceId = sourceId201702;
        } else if (sourcePath.equals("下载管理")) {
          sourceId = sourceId201703;
        } else if (sourcePath.equals("自建歌单")) {
          sourceId = sourceId201705;
        } else if (sourcePath.equals("收藏歌单")) {
          sourceId = sourceId201706;
        } else if (sourcePath.equals("播放队列")) {
          sourceId = sourceId201707;
        } else {
          sourceId = sourceId2017;
        }
        break;
      case 2:
        if (TextUtils.isEmpty(sourcePath)) {
          sourceId = sourceId2024;
        } else if (sourcePath.equals("搜索")) {
          sourceId = sourceId2018;
        } else if (sourcePath.equals("歌单")) {
          sourceId = sourceId2019;
        } else if (sourcePath.equals("歌手")) {
          sourceId = sourceId2020;
        } else if (sourcePath.equals("专辑")) {
          sourceId = sourceId2021;
        } else if (sourcePath.equals("收藏")) {
          sourceId = sourceId2022;
        } else if (sourcePath.equals("播放页-本地音乐")) {
          sourceId = sourceId202301;
        } else if (sourcePath.equals("播放页-搜索")) {
          sourceId = sourceId202302;
        } else if (sourcePath.equals("播放页-我喜欢")) {
          sourceId = sourceId202303;
        } else if (sourcePath.equals("播放页-最近播放")) {
          sourceId = sourceId202304;
        } else if (sourcePath.equals("播放页-下载管理")) {
          sourceId = sourceId202305;
        } else if (sourcePath.equals("播放页-乐库")) {
          sourceId = sourceId202306;
        } else if (sourcePath.equals("播放页-我的歌单") || sourcePath.equals("播放页-自建歌单")) {
          sourceId = sourceId202307;
        } else if (sourcePath.equals("播放页-其他")) {
          sourceId = sourceId2023;
        } else if (sourcePath.equals("本地音乐")) {
          sourceId = sourceId202401;
        } else if (sourcePath.equals("最近播放")) {
          sourceId = sourceId202402;
        } else if (sourcePath.equals("下载管理")) {
          sourceId = sourceId202403;
        } else if (sourcePath.equals("乐库")) {
          sourceId = sourceId202404;
        } else if (sourcePath.equals("自建歌单")) {
          sourceId = sourceId202405;
        } else {
          sourceId = sourceId2024;
        }
        break;
      case 3:
        if (TextUtils.isEmpty(sourcePath)) {
          sourceId = sourceId2030;
        } else if (sourcePath.equals("搜索")) {
          sourceId = sourceId2025;
        } else if (sourcePath.equals("歌单")) {
          sourceId = sourceId2026;
        } else if (sourcePath.equals("歌手")) {
          sourceId = sourceId2027;
        } else if (sourcePath.equals("专辑")) {
          sourceId = sourceId2028;
        } else if (sourcePath.equals("收藏")) {
          sourceId = sourceId2029;
        } else if (sourcePath.equals("本地音乐")) {
          sourceId = sourceId203001;
        } else if (sourcePath.equals("最近播放")) {
          sourceId = sourceId203002;
        } else if (sourcePath.equals("下载管理")) {
          sourceId = sourceId203003;
        } else if (sourcePath.equals("乐库")) {
          sourceId = sourceId203004;
        } else if (sourcePath.equals("自建歌单")) {
          sourceId = sourceId203005;
        } else {
          sourceId = sourceId2030;
        }
        break;
      case 4:
        //切换音质
        if (TextUtils.isEmpty(sourcePath)) {
          // An empty path, LQ and any unknown path all give 2031.
          sourceId =  sourceId2031;
        } else if (sourcePath.equals("切换LQ音质")) {
          sourceId  = sourceId2031;
        } else if (sourcePath.equals("切换CD音质")) {
          sourceId  = sourceId2032;
        } else if (sourcePath.equals("切换Hires音质")) {
          sourceId  = sourceId2033;
        } else if (sourcePath.equals("切换DSD音质")) {
          sourceId  = sourceId2034;
        } else if (sourcePath.equals("切换蝰蛇流声音质")) {
          sourceId  = sourceId204202;
        } else if (sourcePath.equals("切换蝰蛇原声音质")) {
          sourceId  = sourceId204302;
        } else {
          sourceId =  sourceId2031;
        }
        break;
      // Fixed id; the stored path is not consulted for this type.
      case 5:
        sourceId =  sourceId204001;
        break;
      // Any other type keeps the current id if it is all digits and otherwise replaces it, so
      // "200301" stays and "repo_benefits" becomes "-1".
      default:
        if (!isNumeric(sourceId)) {
          sourceId = "-1";
        }
        break;
    }

    // Writing back means the next getSourceId returns this resolved id, not the value a click
    // stored.
    ViperChargeSource.sourceId = sourceId;
    return sourceId;
  }

  /**
   * Matches the whole string against digits only; because the pattern allows zero digits, ""
   * counts as numeric and "12a" does not.
   */
  public static boolean isNumeric(String str){
    Pattern pattern = Pattern.compile("[0-9]*");
    Matcher isNum = pattern.matcher(str);
    if(!isNum.matches()){
      return false;
    }
    return true;
  }

  public static String getSongHash() {
    return songHash;
  }

  public static void setSongHash(String songHash) {
    ViperChargeSource.songHash = songHash;
  }

  public static String getSongId() {
    return songId;
  }

  public static void setSongId(String songId) {
    ViperChargeSource.songId = songId;
  }

  public static EasyTraceReporter getEasyTraceTask() {
    return easyTraceTask;
  }

  public static void setEasyTraceTask(EasyTraceReporter easyTraceTask) {
    ViperChargeSource.easyTraceTask = easyTraceTask;
  }

  /**
   * Sending is asynchronous; the argument, not the static easyTraceTask field, is what gets
   * reported.
   */
  public static void sendSourceRecord(final EasyTraceReporter easyTraceTask) {
    TaskExecutor.getInstance()
        .execute(new Runnable() {
          @Override
          public void run() {
            // Throttle check: lastSendTime starts at 0, so the first run always passes; after a
            // send at t=5000 ms a run at 5800 is dropped (800 ≤ 1000) and one at 6001 is sent.
            // Dropped records are not retried.
            try {
              // 1秒内只发送一次
              if (System.currentTimeMillis() - ViperChargeSource.lastSendTime <= 1000L) {
                return;
              }

              // The stamp is set before the record is built, so a send that then fails still
              // blocks the next second.
              ViperChargeSource.lastSendTime = System.currentTimeMillis();

              // Callback that only logs the failure sign in debug builds; asBinder returns null,
              // so it is used as a local object and not passed across a process boundary as a
              // binder.
              ICsccCallback csccCallback = new ICsccCallback() {
                @Override
                public void onFailed(String sign) throws RemoteException {
                  if (DebugLog.isDebug) {

                    DebugLog.d("siganid", "onFailed: " + sign);
                  }
                }

                @Override
                public IBinder asBinder() {
                  return null;
                }
              };


              // The reporter builds the record text from its own parameters.
              String record = easyTraceTask.report(easyTraceTask.getParams());
              if (DebugLog.isDebug) {

                DebugLog.d("siganid", "ViperChargeHopperSender===record:" + record);
              }

              byte[] result;
              try {
                // UTF-8 is always available on the platform, so this checked exception is only
                // there for the compiler.
                result = record.getBytes("utf-8");
                // The entity carries the encoded record bytes and the failure callback, and is
                // handed to StatisticsDispatcher in a single call.
                CsccEntity entity = new CsccEntity(10037, csccCallback, result, true, 0);
                StatisticsDispatcher.sendEntity(entity, true);

              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }

            } catch (Exception e) {
              // Catches anything else thrown while building or sending, including a failing report
              // call, so the executor thread is not ended by a bad record.
              e.printStackTrace();
            }
          }
        });
  }

}
