/*
 * Fetches a song list for one piece of content and turns it into a BillsInfo, also reporting how
 * long the load took. fetchSongs builds GET parameters from the content id, content type,
 * subscribe type, count and platform. It runs the request through RequestExecutor2 and then asks
 * the SongListCallback to parse the stored response string. The same callback object is also the
 * network listener, so its timing hooks write loadStartTime and loadEndTime on the outer fetcher.
 * onRequestEnd reads these two fields to send a load-time statistic.
 */
package com.zaltatro.android.netmusic.discovery.banner;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.statistics.kpi.SongTimeTask;
import com.zaltatro.common.statistics.StatisticsDispatcher;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillSongFetcher {

  private Context context;
  /**
   * Written only by the inner callback; their difference is reported only when a 200/206 code
   * arrived after the start was recorded.
   */
  private long loadStartTime;
  private long loadEndTime;

  public BillSongFetcher(Context context) {
    this.context = context;
  }

  /**
   * Any exception from execute is swallowed, so a failed request, a failed status or an empty list
   * all show up the same way, as a null return.
   */
  public BillsInfo fetchSongs(long contentId, int contentType, int subscribeType, int count, String sourceTag) {

    // Numeric arguments are sent as decimal strings.
    final Hashtable<String, Object> params = new Hashtable<String, Object>();
    params.put("plat", DisplayUtils.getPlatform(context));
    params.put("contentid", String.valueOf(contentId));
    params.put("contenttype", String.valueOf(contentType));
    params.put("subscribetype", String.valueOf(subscribeType));
    params.put("count", String.valueOf(count));
    DoubleQuickPlayProtocol protocol = new DoubleQuickPlayProtocol();
    SongListCallback callback = new SongListCallback(sourceTag);
    BillsInfo billsInfo = new BillsInfo();
    RequestExecutor2 executeor = RequestExecutor2.create();
    protocol.setParams(params);
    // Registering the callback as listener as well as response handler is what drives the timing
    // statistic.
    executeor.setNetworkListener(callback);
    try {
      executeor.execute(protocol, callback);
    } catch (Exception e) {

    }
    // Parsing runs whether or not execute threw; with no response string, billsInfo keeps no songs
    // and null is returned.
    callback.getResponseData(billsInfo);
    if (billsInfo.getSongs() != null && billsInfo.getSongs().size() > 0) {
      return billsInfo;
    }
    return null;
  }

  /**
   * The request is a GET with no body; its address comes from the config key, and the query
   * parameters are attached in fetchSongs.
   */
  class DoubleQuickPlayProtocol extends ProtocolRequest implements BaseRequestClient.RequestPackage {

    @Override
    public ConfigKey getConfigKey() {

      return AppConfigKeys.listenPlaylistmoduleUrlSong;
    }

    @Override
    public HttpEntity getPostRequestEntity() {

      return null;
    }

    @Override
    public String getRequestType() {

      return "GET";
    }

    @Override
    public String getRequestModuleName() {

      return "DoubleQuickPlay";
    }
  }

  /**
   * Parses the response into KGSong objects tagged with the sourceTag given at construction, and
   * times the request for statistics.
   */
  class SongListCallback extends AbsResponseCallback<BillsInfo> implements NetworkListener {

    private String sourceTag;

    public SongListCallback(String sourceTag) {

      this.sourceTag = sourceTag;
    }

    @Override
    public void onRequestStart() {
      // Stored on the outer fetcher, not on the callback.
      loadStartTime = System.currentTimeMillis();
    }

    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onReadStart() {

    }

    @Override
    public void onResponseCode(int code) {
      // Only 200 or 206 set the end time. Otherwise loadEndTime keeps its earlier value (0 on a
      // fresh fetcher), which is not after the new start, so no statistic is sent.
      if (code == 200 || code == 206) {
        loadEndTime = System.currentTimeMillis();
      }
    }

    @Override
    public void onRequestEnd() {

      // For example, a start of 1000 and an end of 1350 give 350 ms, which is dispatched; a zero
      // or negative difference is dropped.
      long time = loadEndTime - loadStartTime;
      if (time > 0) {
        StatisticsDispatcher.dispatch(new SongTimeTask(KGApplication.getContext(), time));
      }
    }

    @Override
    public void getResponseData(BillsInfo billsInfo) {

      // An empty response leaves billsInfo untouched.
      if (TextUtils.isEmpty(responseString)) return;
      try {
        JSONObject jsonObject = new JSONObject(responseString);
        // Status 0 is a failure; any other value is parsed. A missing status throws JSONException,
        // which the outer catch absorbs without setting songs.
        if (jsonObject.getInt("status") == 0) return;
        JSONObject dataObject = jsonObject.getJSONObject("data");
        JSONArray songsArray = dataObject.getJSONArray("info");
        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        // Every field read with getX is required: one song missing any of them throws, and the
        // whole list is dropped because setSongs is never reached.
        int length = songsArray.length();
        if (length > 0) {
          for (int i = 0; i < length; i++) {
            JSONObject song = songsArray.getJSONObject(i);
            KGSong kgSong = new KGSong(sourceTag);
            SongNameInfo info = SongTitleParser
                .parseBracketTitle(StringUtils.normalize(song.getString("filename")));
            kgSong.setSongName(info.getSongName());
            kgSong.setSingerName(info.getSingerName());
            kgSong.setFileSize(song.getLong("filesize"));
            kgSong.setHash(song.getString("hash"));
            kgSong.setSourceType(300);
            kgSong.setBitRate(song.getInt("bitrate"));
            kgSong.setExtName(song.getString("extname"));
            // The duration is multiplied by 1000, so 245 becomes 245000.
            kgSong.setDuration(song.getLong("duration") * 1000);
            kgSong.setMvHash(song.getString("mvhash"));
            kgSong.setM4aFileSize(song.getInt("m4afilesize"));
            kgSong.set320Hash(song.getString("320hash"));
            kgSong.set320FileSize(song.getInt("320filesize"));
            kgSong.setSqHash(song.getString("sqhash"));
            kgSong.setSqFileSize(song.getInt("sqfilesize"));
            kgSong.setFeeType(song.getInt("feetype"));
            kgSong.setSongType(1);
            // Privileges get their own try, so a song without these fields is still added, just
            // without privileges set.
            try {
              kgSong.setPrivileges(song.getInt("privilege"), song.getInt("320privilege"),
                  song.getInt("sqprivilege"));
              DebugLog.logError("ncarter", "privilege:" + song.getInt("privilege") + "320privilege:"
                  + song.getInt("320privilege") + "sqprivilege:" + song.getInt("sqprivilege"));
            } catch (Exception e) {
              DebugLog.logError("ncarter", "privilege:" + BillSongFetcher.class.getName());
            }
            songs.add(kgSong);
          }
        }
        // An empty info array still sets an empty list, which fetchSongs treats as no result.
        billsInfo.setSongs(songs);
      } catch (JSONException e) {
      }
    }
  }
}
