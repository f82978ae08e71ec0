/*
 * Runs a one-shot database upgrade screen. onCreate reads the type extra and posts one job to a
 * DbUpdateHandler on a work looper. Message 1 moves songs and playlists from the old database file
 * into the current one. Message 3 reaches the songs content provider and applies saved play-mode
 * settings. Both jobs end by posting message 2 to resultHandler on the main thread, which applies
 * a pending or custom skin, shows the finished texts, sets result 10011 and finishes. The static
 * old_ helpers each open and close their own database handle; playlist copying looks up song ids
 * by file path, so it must run after the songs are copied.
 */
package com.zaltatro.android.app;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zaltatro.android.app.startguide.recommend.RecommendGuide;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skin.SkinDrawables;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.SongsDatabase;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class UpdateDBActivity extends AbsBaseActivity {

  private TextView titleView;
  private TextView textView;

  /** Intent param to pass, indicate which db update will be executed. */
  public final static String KEY_TYPE = "type";
  /**
   * When KEY_TYPE carries this value, onCreate posts message 3; any other value, or no extra at
   * all, posts message 1.
   */
  public final static String TYPE_V6ToV7 = "type_v6tov7";
  public final static String TYPE_INSERT = "insert";

  /**
   * Projection for the old songs table; old_getAudioFromKGSongs reads most of these columns by
   * name with getColumnIndexOrThrow, so each one it reads must exist in the old schema.
   */
  private final static String[] songColumns = { "_id", "sid", "type",
      "trackName", "albumName", "artistName", "size",
      "duration", "hashValue", "filePath", "parentPath",
      "error", "netType", "playCount", "display_name", "bitrate",
      "extName", "m4aUrl", "mvHashvalue", "mvtrack", "mvtype", "mime_type", "is_delete" };
  private final static String[] playlistColumns = {
    "_id",
    "name",
    "add_date",
    "modified_date", };
  
  /**
   * Shared empty result returned when a query yields no cursor; every caller gets the same
   * instance, so it must not be added to.
   */
  public static ArrayList<KGSong> sEmptyKGSongList = new ArrayList<KGSong>(0);

  private DbUpdateHandler workHandler;

  /**
   * Read by message 3 before it schedules the finish step; the dismiss callback sets it back to
   * false.
   */
  private boolean dismissed = false;
  /**
   * Set to true by message 3 before its settings work, so a later dismiss callback knows a finish
   * step is due and posts message 2 itself.
   */
  private boolean resultPending = false;

  private RecommendGuide.DismissCallback dismissListener = new RecommendGuide.DismissCallback() {
    @Override
    public void dismissCallBack() {
      // removeMessages before sendEmptyMessage keeps at most one finish message queued, so the
      // skin and finish code runs once per request.
      dismissed = false;
      if (resultPending) {
        resultHandler.removeMessages(2);
        resultHandler.sendEmptyMessage(2);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.update_db_activity);
    titleView = (TextView) this.findViewById(R.id.loading_title_text);
    textView = (TextView) this.findViewById(R.id.loading_text);
    titleView.setText(R.string.update_loading_title1);
    // Jobs run on the looper from getWorkLooper, away from resultHandler, which updates the views
    // and finishes the activity.
    workHandler = new DbUpdateHandler(getWorkLooper());
    String type = getIntent().getStringExtra(KEY_TYPE);
    if (type != null && type.equals(TYPE_V6ToV7)) {
      workHandler.removeMessages(3);
      workHandler.sendEmptyMessage(3);
    } else {
      workHandler.removeMessages(1);
      workHandler.sendEmptyMessage(1);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the pair 99 and 999 counts as the dismiss signal; any other result goes straight to the
    // superclass.
    if (requestCode == 99 && resultCode == 999) {
      dismissListener.dismissCallBack();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void applySkinBitmap(Bitmap bitmap) {
    // A negative index means no color was chosen, so the skin is left as it is; otherwise the
    // index is saved and updateSkin(2) is called.
    int color = ImageUtil.getColorIndex(bitmap);
    if (color >= 0) {
      SkinUtils.setColorIndex(color);
      updateSkin(2);
    }
  }

  private void initVolumeWindow() {

    // Loads the play-mode settings stored under "Music" and copies them into the shared
    // PlayModeSetting instance.
    PlayModeSetting localSave = new PlayModeSetting("Music");
    PlayModeSetting.getInstance().applySettings(localSave.getSettings());
  }

  private void supportsVolumeWindow() {    
    if (DebugLog.isDebug) {
      DebugLog.log("BLUE", "initDataBase start");
    }
    // The returned type is discarded; the call only makes the content resolver reach the provider
    // behind the songs URI before the activity moves on.
    getContentResolver().getType(SongsDatabase.CONTENT_URI);
    
    if (DebugLog.isDebug) {
      DebugLog.log("BLUE", "initDataBase end");
    }
  }

  /**
   * 将旧数据库 KugouMusic.db 中的歌曲和歌单迁移到新数据库，完成后删除旧数据库文件
   * 
   * @param context
   */
  private void migrateOldDatabase(Context context) {
    try {
      // Waits two seconds on the work thread before touching any database file.
      Thread.sleep(2000);
      FileHelper2 oldKugouDB = new FileHelper2("/data/data/" + getPackageName() + "/databases/"
          + "KugouMusic.db");
      // Full migration only happens when the old file exists, isFlag22 holds and getInt21 is below
      // 5000; with the flag set and getInt21 from 5000 to 5006, only the pinyin names of local
      // songs are refreshed.
      if (oldKugouDB.exists() && UserVipHelper.isFlag22() && UserVipHelper.getInt21() < 5000) {
        // 将旧数据库中的歌曲插入到新数据库表中
        ArrayList<KGSong> arr = old_getAudioFromKGSongs(context);
        // Songs must be copied before playlists, because old_inseartPlaylistKGSong skips any track
        // whose file path has no row in the new songs table.
        old_inseartKGSong(context, arr);
        // 歌单导入旧的数据库
        ArrayList<Playlist> listArr = old_getPlayLists(context, 1);
        Uri uri;
        for (Playlist playlist : listArr) {
          // Each old playlist becomes a fresh row with type code 1, id -1 and weight 0; only the
          // name is carried over.
          Playlist item = new Playlist();
          item.setName(playlist.getName());
          item.setTypeCode(1);
          item.setPlaylistId(-1);
          item.setWeight(0);
          uri = KGPlayListDao.insertPlaylist(item);
          // Songs are fetched by the old playlist id but written under the new row id parsed from
          // the insert URI; if the insert returns null, that playlist's songs are dropped.
          ArrayList<KGSong> list = old_queryAudioFromKGSongByPlaylistId(context,
              playlist.getPlaylistId());
          if (uri != null) {
            old_inseartPlaylistKGSong(context, list, (int) ContentUris.parseId(uri));
          }
        }
      } else if (UserVipHelper.isFlag22() && UserVipHelper.getInt21() < 5007) {
        LocalSongDao.updatePinyinNames(LocalSongDao.getLocalSongs());
      }
    } catch (Exception e) {
      // Exceptions are printed and swallowed, so the activity still proceeds to message 2.
      e.printStackTrace();
    } finally {
      // Runs on success or failure, so once the old file is deleted a later run finds no old file
      // and takes the pinyin-only branch or does nothing.
      FileHelper2 file = new FileHelper2("/data/data/" + getPackageName() + "/databases/" + "KugouMusic.db");
      if (file.exists()) {
        FileUtils.deleteFile(file);
      }
    }
  }

  /**
   * @Description: 从旧数据库查询未删除的本地歌曲
   * @param context
   * @return ArrayList<KGSong> 返回类型
   */
  public static ArrayList<KGSong> old_getAudioFromKGSongs(Context context) {
    Cursor cursor = null;

    SQLiteDatabase localdb = context.openOrCreateDatabase(
        "KugouMusic.db", Context.MODE_PRIVATE, null);
    // The where text ends with "order by add_date asc" because the orderBy argument to query is
    // null; the result lists live local songs (type 0, is_delete 0 or NULL) oldest first.
    StringBuilder where = new StringBuilder();
    where.append("type").append("=")
        .append(0).append(" AND ")
        .append("(").append("is_delete").append("=")
        .append("0").append(" OR ")
        .append("is_delete").append(" IS ").append(" NULL ")
        .append(")").append(" order by add_date asc");
    // A query failure leaves cursor null, which leads to the shared empty list.
    try {
      cursor = localdb.query("kugou_songs",
          songColumns, where.toString(), null, null, null, null);
    } catch (Exception e) {
    }
    if (cursor != null) {
      // The list is presized to the row count, and every row becomes one KGSong tagged with the
      // local music path and source type -1.
      ArrayList<KGSong> songlist = new ArrayList<KGSong>(cursor.getCount());
      try {

      cursor.moveToFirst();

      while (!cursor.isAfterLast()) {
        KGSong song = new KGSong(MediaPathConstants.localMusicPath);
        song.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        song.setSid(cursor.getInt(cursor.getColumnIndexOrThrow("sid")));
        song.setTrackName(cursor.getString(cursor
            .getColumnIndexOrThrow("trackName")));
        song.setAlbumName(cursor.getString(cursor
            .getColumnIndexOrThrow("albumName")));
        song.setArtistName(cursor.getString(cursor
            .getColumnIndexOrThrow("artistName")));
        song.setDuration(cursor.getLong(cursor
            .getColumnIndexOrThrow("duration")));
        song.setDisplayName(cursor.getString(cursor
            .getColumnIndexOrThrow("display_name")));
        song.setFilePath(cursor.getString(cursor
            .getColumnIndexOrThrow("filePath")));
        song.setHashValue(cursor.getString(cursor
            .getColumnIndexOrThrow("hashValue")));
        song.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        song.setNetType(cursor.getInt(cursor
            .getColumnIndexOrThrow("netType")));
        song.setMimeType(cursor.getString(cursor
            .getColumnIndexOrThrow("mime_type")));
        
        song.setExtName(cursor.getString(cursor
            .getColumnIndex("extName")));

        // For m4a files the size column goes into the m4a size, cast to int, and the regular size
        // stays unset; other extensions keep it as a long size.
        if("m4a".equalsIgnoreCase(song.getExtName())){
          song.setM4aSize((int)cursor.getLong(cursor
              .getColumnIndexOrThrow("size")));
        }else{
          song.setSize(cursor.getLong(cursor
              .getColumnIndexOrThrow("size")));
        }
        
        song.setMvHash(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
        // hasMv is derived from the MV hash alone, so a NULL mvHashvalue means no MV.
        song.setHasMv(song.getMvHash()!=null);
        song.setMvTrack(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
        song.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
        song.setSourceType(-1);
        songlist.add(song);

        cursor.moveToNext();
      }

      } finally {
        cursor.close();
        localdb.close();
      }
      return songlist;
    } else {
      localdb.close();
      return sEmptyKGSongList;
    }
  }
  
  /**
   * 
   * 类描述：获取旧数据库中用户创建的歌单
   * @param activity
   * @param create_type
   */
  public static ArrayList<Playlist> old_getPlayLists(Context activity, 
      int create_type) {
    Cursor cursor = null;

    SQLiteDatabase localdb = activity.openOrCreateDatabase(
        "KugouMusic.db", Context.MODE_PRIVATE, null);
    
    // Selects rows with create_type 2 and type 1; only each row's _id and name are kept.
    StringBuilder where = new StringBuilder();
    where.append("create_type").append("=")
        .append(2).append(" AND ")
        .append("type").append("=")
        .append(1);
    
    
    
      // A failing query leaves cursor null, and the method then returns an empty new list rather
      // than the shared one.
      try {
        cursor = localdb.query("kugou_playlists",
            playlistColumns, where.toString(), null, null, null, null);
      } catch (Exception e) {
      }
    
    ArrayList<Playlist> playlists = new ArrayList<Playlist>();
    if (cursor != null && cursor.getCount()>0) {
      int count = cursor.getCount();
      cursor.moveToFirst();      
      Playlist playlist = null;
      for (int i = 0; i < count; i++) {
        playlist = new Playlist();
        playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        playlists.add(playlist);
        cursor.moveToNext();
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    localdb.close();
    return playlists;
  }
  
  /**
   * 根据id取歌单，歌曲信息
   * 
   * @param context
   * @param plid
   * @return
   */
  public static ArrayList<KGSong> old_queryAudioFromKGSongByPlaylistId(
      Context context, long plid) {
    Cursor c = null;
    SQLiteDatabase db = context.openOrCreateDatabase(
        "KugouMusic.db", Context.MODE_PRIVATE, null);
    // Joins songs to the playlist map on audio_id and orders them by the map's add_date, so tracks
    // come back in the order they were added to the playlist; the id is bound as a parameter.
    StringBuilder sql = new StringBuilder(
        "select kugou_songs.* from kugou_songs join kugou_playlist_audio_map on(kugou_playlist_audio_map.audio_id=kugou_songs._id) where kugou_playlist_audio_map.playlist_id=? "
            + "order by kugou_playlist_audio_map." + "add_date"
            + "  ");
    try {
      c = db.rawQuery(sql.toString(), new String[] { String.valueOf(plid) });
    } catch (Exception e) {
    }
    if (c != null) {
      // Conversion is handed to LocalSongDao with -1 and a fixed source label; only the database
      // is closed here afterwards.
      ArrayList<KGSong> playlist = LocalSongDao
          .cursorToSongList(c, -1, "未知来源");
      db.close();
      return playlist;
    } else {
      db.close();
      return sEmptyKGSongList;
    }
  }

  /**
   * 使用KGSong存储歌曲信息到 kugou_music_phone.db。
   * 
   * @param KGSongList
   *            待记录的歌曲，不能为空。
   * @return 最后插入的行ID，失败时为0。
   */
  public static int old_inseartKGSong(Context context,
      ArrayList<KGSong> KGSongList) {
    // Holds the row id of the last successful insert; it stays 0 for an empty list and is reset to
    // 0 if anything throws, which also rolls back the whole batch.
    int n = 0;
    SQLiteDatabase db = context.openOrCreateDatabase(
        "kugou_music_phone.db", Context.MODE_PRIVATE, null);
    // One transaction wraps all inserts, so they commit together only when
    // setTransactionSuccessful is reached.
    db.beginTransaction();
    try {
      // A single ContentValues is reused, and every key is put again for each track, so no value
      // leaks between rows.
      ContentValues values = new ContentValues();
      int index = 0;
      for (KGSong track : KGSongList) {

        String path = track.getFilePath();
        StringBuilder where = new StringBuilder();
        where.append("filePath").append("=")
            .append("?");
        Cursor cursor = null;
        try {           
          cursor = db.query("kugou_songs",
              new String[] { "_id" }, where.toString(),
              new String[] { path }, null, null, null);
        } catch (Exception e) {
        }

        // Tracks whose file path already has a row in the new songs table are skipped, so running
        // this twice adds no duplicate songs.
        if (cursor != null) {
          if (cursor.getCount() > 0) {
            cursor.close();
            continue;
          }
          cursor.close();
        }
        values.put("display_name", track.getDisplayName());
        // Artist and title come from the display name plus extension, not the old columns.
        // Example: "Artist - Song" with "mp3" gives t1 6, t2 9, t3 13, so title "Song" and artist
        // "Artist".
        String temp = track.getDisplayName() + "." + track.getExtName();
        int t1 = temp.indexOf(" - ");
        int t2 = t1 + 3;
        if (t1 == -1) {
          // Without " - ", a bare hyphen is used: "A-B.mp3" gives t1 1, t2 2, t3 3, so title "B"
          // and artist "A".
          t1 = temp.indexOf("-");
          t2 = t1 + 1;
        }
        int t3 = temp.lastIndexOf(".");
        String trackName = null;
        String artistName = null;
        // If no hyphen is found (t1 -1), the hyphen is the first character, or the last dot comes
        // before it, the whole string including the extension becomes the title and the artist is
        // the localized unknown name.
        if (t1 <= 0 || t3 <= t1) {
          trackName = temp;
          artistName = context.getResources().getString(
              R.string.unknown_artist_name);
        } else {
          trackName = temp.substring(t2, t3).trim();
          artistName = temp.substring(0, t1).trim();
        }
        values.put("trackName", trackName);
        values.put("artistName", artistName);
        values.put("albumName", track.getAlbumName());
        values.put("duration", track.getDuration());
        values.put("size", track.getSize());
        values.put("m4a_size", track.getM4aSize());
        values.put("bitrate", track.getBitrate());

        values.put("filePath", track.getFilePath());
        values.put("parentPath",
            StringUtils.getParentPath(track
                .getFilePath()));
        values.put("mime_type",
            FileUtils.getMimeType(track.getFilePath()));

        values.put("type", 0);
        values.put("add_date", System.currentTimeMillis());
        values.put("playCount", 0);
        // The hash is recomputed from the file at its path rather than copied from the old
        // hashValue column.
        values.put("hashValue", FileUtils.getFileMd5(track.getFilePath()));
        values.put("is_delete", false);
        // Only inserted rows decrement the counter, so they get -1, -2, -3 and so on in list
        // order.
        values.put("sorted_index", --index);
        values.put("extName", track.getExtName());
        // splitPinyin yields two forms; index 0 fills the full pinyin column and index 1 the short
        // one, and each is also turned into keypad digits for the digit-name columns.
        String[] names = TextConvertUtils.splitPinyin(track.getDisplayName());
        values.put("file_pinyin_name", names[0]);
        values.put("file_pinyin_name_simple", names[1]);
        
        String digit_name= com.zaltatro.common.utils.TextConvertUtils
            .toKeypadDigits(names[0].toCharArray());
        String digit_name_simple = TextConvertUtils.toKeypadDigits(names[1].toCharArray());
        values.put("file_digit_name", digit_name);
        values.put("file_digit_name_simple", digit_name_simple);
        
         // SQLiteDatabase.insert returns -1 on a failed row, so n can end as -1 when the last
         // insert fails without throwing.
         n = (int) db.insert("kugou_songs", null, values);

      }

      db.setTransactionSuccessful();
    } catch (Exception e) {
      n = 0;
    } finally {
      db.endTransaction();
      db.close();
    }
    return n;
  }

  public static int old_inseartPlaylistKGSong(Context context,
      ArrayList<KGSong> KGSongList, int playlistId) {
    int n = 0;
    SQLiteDatabase db = context.openOrCreateDatabase(
        "kugou_music_phone.db", Context.MODE_PRIVATE, null);
    db.beginTransaction();
    try {
      ContentValues values = new ContentValues();
      Cursor c;
      for (KGSong track : KGSongList) {
        StringBuilder where = new StringBuilder();

        // Skips tracks already in this playlist; the file path is bound, while playlistId is
        // joined into the selection text as a number.
        c = db.query("kugou_playlist_songs",
            new String[] { "_id" }, "filePath" + "=? AND "
                + "playlistid" + "=" + playlistId, new String[] {track.getFilePath() }, null,
            null, null);
        if (c.getCount() > 0) {
          c.close();
          continue;
        }
        c.close();
        where.append("filePath").append("=").append("?");

        // The playlist row needs the song's id in the new songs table, found by file path; tracks
        // without such a row are skipped in the else branch.
        c = db.query("kugou_songs",
            new String[] { "_id" }, where.toString(),
            new String[] { track.getFilePath() }, null, null, null);
        if (c.getCount() > 0) {
          c.moveToFirst();
          int songid = c.getInt(0);
          values.put("songid", songid);
          c.close();

          // As in old_inseartKGSong, the hash is read from the file and title and artist are
          // parsed from the display name, so both tables get the same names for the same file.
          values.put("hashValue", FileUtils.getFileMd5(track.getFilePath()));
          values.put("size", track.getSize());
          values.put("bitrate", track.getBitrate());

          values.put("extName", track.getExtName());
          values.put("duration", track.getDuration());
          values.put("display_name", track.getDisplayName());
          String[] names = TextConvertUtils.splitPinyin(track.getDisplayName());
          values.put("file_pinyin_name", names[0]);
          values.put("file_pinyin_name_simple", names[1]);
          
          String digit_name= com.zaltatro.common.utils.TextConvertUtils
              .toKeypadDigits(names[0].toCharArray());
          String digit_name_simple = TextConvertUtils.toKeypadDigits(names[1].toCharArray());
          values.put("file_digit_name", digit_name);
          values.put("file_digit_name_simple", digit_name_simple);
          
           
          String temp = track.getDisplayName() + "." + track.getExtName();
          int t1 = temp.indexOf(" - ");
          int t2 = t1 + 3;
          if (t1 == -1) {
            t1 = temp.indexOf("-");
            t2 = t1 + 1;
          }
          int t3 = temp.lastIndexOf(".");
          String trackName = null;
          String artistName = null;
          if (t1 <= 0 || t3 <= t1) {
            trackName = temp;
            artistName = context.getResources().getString(
                R.string.unknown_artist_name);
          } else {
            trackName = temp.substring(t2, t3).trim();
            artistName = temp.substring(0, t1).trim();
          }
          
          values.put("artistName", artistName);
          values.put("trackName", trackName);
          values.put("netType", track.getNetType());
          values.put("mvHashvalue", track.getMvHash());
          values.put("mvtrack", track.getMvTrack());
          values.put("mvtype", track.getMvType());
          values.put("filePath", track.getFilePath());
          values.put("extName", track.getExtName());
          
          values.put("playlistid", playlistId);
          values.put("mime_type", track.getMimeType());
          values.put("type", 0);
          // n keeps only the last inserted row id, or 0 when nothing was inserted or an exception
          // rolled the batch back.
          n = (int) db.insert("kugou_playlist_songs", null, values);
          
        } else {
          c.close();
        }
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      n = 0;
    } finally {
      db.endTransaction();
      db.close();
    }
    return n;
  }
  
  /**
   * Built with no looper argument while the activity is constructed, so it runs on the main thread
   * and can touch the views and finish the activity.
   */
  private Handler resultHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 2) {
        try {
          // Holds the finished screen a further second before the skin work and finish.
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // A pending skin is applied only when its file name exactly matches a built-in skin name;
        // then the skin path is saved, marked applied and the pending entry is cleared. With no
        // match, the pending state is left as it is.
        if (SkinDrawables.hasPendingSkinFile(context)) {
          String temp = SkinDrawables.getPendingSkinPath(context);
          String name = temp.substring(temp.lastIndexOf("/") + 1);
          for (String fileName : SkinDrawables.BUILT_IN_SKIN_NAMES) {
            if (fileName.equals(name)) {
              Bitmap bitmap = BitmapFactory.decodeFile(temp);
              applySkinBitmap(bitmap);
              SkinDrawables.setSkinPath(context, temp);
              SkinDrawables.setSkinApplied(context, true);
              SkinDrawables.setPendingSkinPath(context, "");
              SkinDrawables.setHasPendingSkin(context, false);
              break;
            }
          }
        } else if (SkinPrefs.isCustomSkin()) {
          String temp = SkinPrefs.getCustomSkinPath();
          Bitmap bitmap = BitmapFactory.decodeFile(temp);
          applySkinBitmap(bitmap);
        }
        titleView.setText(R.string.update_loading_title2);
        textView.setText(R.string.update_loading_text2);
        // Result 10011 tells the caller the update finished; no data intent is attached.
        UpdateDBActivity.this.setResult(10011);
        UpdateDBActivity.this.finish();
      }
    }
  };

  public class DbUpdateHandler extends Handler {

    public DbUpdateHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // Message 3 measures its own run time so the switch to the next screen happens no sooner
      // than one second after the work began.
      case 3: {
        long s = System.currentTimeMillis();
        supportsVolumeWindow();
        resultPending = true;
        initVolumeWindow();

        if (!dismissed) {
          // Example: if the work took 300 ms, message 2 is posted after 700 ms; at 1000 ms or more
          // it is sent at once.
          long delay = System.currentTimeMillis() - s;
          resultHandler.removeMessages(2);
          if (delay >= 1000) {
            resultHandler.sendEmptyMessage(2);
          } else {
            if (DebugLog.isDebug) {
              DebugLog.log("BLUE", "going to mediaActivity delay "
                  + (1000 - delay));
            }
            // If dismissed is true here, nothing is scheduled and the dismiss callback must post
            // message 2 later using resultPending.
            resultHandler.sendEmptyMessageDelayed(2, 1000 - delay);
          }
        }

        break;
      }
      // Migration runs on this work thread, and only after it returns is the finish step posted,
      // with no minimum delay.
      case 1:
        Context context = getApplicationContext();
        migrateOldDatabase(context);
        resultHandler.removeMessages(2);
        resultHandler.sendEmptyMessage(2);
      }

    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returns false without calling the superclass, so the activity's default onKeyDown handling
    // is skipped and every key is reported as unhandled while the update runs.
    return false;
  }

}
