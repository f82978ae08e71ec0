/*
 * Requests song names for a list of song ids through RoomSongStatusProtocol and reports back to
 * the handler. On success it posts message 18 with the SGetSongName result as obj, and on failure
 * it sends an empty message 19. Both load methods share the single songNameCallback, and each call
 * builds a new protocol object. A Throwable raised while starting the request is swallowed, so
 * neither message is sent.
 */
package com.zaltatro.fanxing.livehall.logic.request;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.imp.RoomSongStatusProtocol;
import com.zaltatro.fanxing.pro.imp.SGetSongName;

import java.util.List;

public class SongNameLoader extends MessageSender {

    private final Handler handler;

    public SongNameLoader(Handler handler) {
        this.handler = handler;
    }

    private static final String logTag = "b";

    private RoomSongStatusProtocol.MediaPlayerListener<SGetSongName> songNameCallback = new RoomSongStatusProtocol.MediaPlayerListener<SGetSongName>() {

        @Override
        public void onSuccess(SGetSongName result) {
            sendMessage(handler, result, 18);
        }

        @Override
        public void onFailure(int errorCode, String msg, ErrorResponse errorResponse) {
            // 获取歌名列表失败
            handler.sendEmptyMessage(19);
        }

    };

    public void loadSongNames(Context context, List<Integer> songs) {
        if (DebugLog.isDebug) {
            // songs.toString() runs only when debug logging is on, where a null list would throw
            // before any request is made.
            DebugLog.d(logTag, "songname: " + songs.toString());
        }
        RoomSongStatusProtocol get = new RoomSongStatusProtocol(context);
        try {
            // Results arrive through songNameCallback, not through a return value.
            get.requestSongNames(songs, songNameCallback);
        } catch (Throwable e) {
        }
    }
      
    public void loadSongNamesWithOption(Context context, List<Integer> songs, boolean cacheToDB){
          if (DebugLog.isDebug) {
              DebugLog.d(logTag, "songname: " + songs.toString());
          }
          RoomSongStatusProtocol get = new RoomSongStatusProtocol(context);
          // Same as loadSongNames, but with caching to the database set by cacheToDB.
          get.setCacheToDb(cacheToDB);
          // setCacheToDb runs outside the try, so anything it throws reaches the caller.
          try {
              get.requestSongNames(songs, songNameCallback);
          } catch (Throwable e) {
          }
      }
}
