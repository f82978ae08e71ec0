/*
 * Entry points for opening the counter-sign screen. Each public share method checks the network,
 * the service flag and the IP check, stores the share object and extra params in a static
 * in-memory map, and launches CounterSignActivity with a MemeCacheBundle holding the share kind
 * and arguments. The stored values are later read by key: takeMemory and readPersistent remove
 * what they read, while peekMemory leaves it for later readers such as CounterSignTrace.
 * clearShareState drops the keys in both stores.
 */
package com.zaltatro.android.share.countersign;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.share.countersign.entity.MemeCacheBundle;
import com.zaltatro.android.share.countersign.entity.CountersignSong;
import com.zaltatro.android.share.countersign.entity.CounterSignPlaylist;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.viper.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CounterSignSharer {

  /**
   * Process-wide store keyed by string: "share_data", "params", "mem_cache_stat_fo" and
   * "meme_cache_mem_bundle"; values stay until taken, overwritten or cleared.
   */
  private static HashMap<String, Object> memoryCache = new HashMap();

  /**
   * The text path does no IP check and stores only the bundle, with type 1000 and the body as its
   * first param.
   */
  public static void startCounterSign(Context context, String body) {
    if (!DisplayUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_network);
    } else if (!UserVipHelper.isServiceFlag()) {
      DisplayUtils.showLoginDialog(context);
    } else {
      launchActivity(context, 1000, body);
    }
  }

  /**
   * 如果是ShareList，为其生成并设置key
   */
  private static void  attachShareKey(Object boatload) {
    // Only a ShareList is changed: its keyword becomes the localized name built from its name and
    // nickname.
    if (boatload != null && boatload instanceof ShareList) {
      ShareList s = (ShareList) boatload;
      String key = TextHelper.localizeName(KGApplication.getContext(), s.getName(), s.getNickname(), -2);
      s.setKeyword(key);
    }
  }

  public static void shareSongs(Context context, CounterSignPlaylist songs, Object lastCoin, Object lastCap, int op, int sorts, boolean b) {
    // Sharing is blocked while op is below 1 unless sorts is 1: op 0 with sorts 2 shows a toast
    // and stops, op 0 with sorts 1 goes on.
    if (op < 1 && sorts != 1) {
      ToastUtils.showToast(context, R.string.ku_share_after_syncing);
    } else if (!DisplayUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_network);
    } else if (!UserVipHelper.isServiceFlag()) {
      DisplayUtils.showLoginDialog(context);
    } else if (!IpCheckHelper.isIpForbidden()) {
      IpCheckHelper.showForbiddenTip(1006);
    } else {
      // The key is attached before the object is stored, so the stored object already carries its
      // keyword.
      attachShareKey(lastCoin);
      putMemory("share_data", lastCoin);
      putMemory("params", lastCap);
      launchActivity(context, 4, songs);
      // The flag picks one of two source labels, stored and traced after the activity is launched.
      if (b) {
        putMemory("mem_cache_stat_fo", "本地歌单外面");
        CounterSignTrace.trackPt("本地歌单外面");
      } else {
        putMemory("mem_cache_stat_fo", "本地歌单内页");
        CounterSignTrace.trackPt("本地歌单内页");
      }

    }
  }

  public static void shareMusicWrappers(Context context, ArrayList<KGMusicWrapper> cs, Object lastCoin, Object lastCap) {
    if (!DisplayUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_network);
    } else if (!UserVipHelper.isServiceFlag()) {
      DisplayUtils.showLoginDialog(context);
    } else if (!IpCheckHelper.isIpForbidden()) {
      IpCheckHelper.showForbiddenTip(1006);
    } else {
      attachShareKey(lastCoin);
      putMemory("share_data", lastCoin);
      putMemory("params", lastCap);
      // Type 5 also sets the queue extra on the intent; the source label is cleared without a
      // trace event.
      launchActivity(context, 5, cs);
      putMemory("mem_cache_stat_fo", "");
    }
  }

  public static void setStatSource(String source) {
    putMemory("mem_cache_stat_fo", source);
    CounterSignTrace.trackPt(source);
  }

  public static void sharePlaylistById(Context context, long listId, Object lastCoin, Object lastCap, String source) {
    if (!DisplayUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_network);
    } else if (!UserVipHelper.isServiceFlag()) {
      DisplayUtils.showLoginDialog(context);
    } else if (!IpCheckHelper.isIpForbidden()) {
      IpCheckHelper.showForbiddenTip(1006);
    } else {
      attachShareKey(lastCoin);
      putMemory("share_data", lastCoin);
      putMemory("params", lastCap);
      // The list id is boxed and becomes the bundle's "params".
      launchActivity(context, 3, listId);
      putMemory("mem_cache_stat_fo", source);
      CounterSignTrace.trackPt(source);
    }
  }

  public static void shareAlbumWithId(Context context, long albumId, String authId, Object lastCoin, Object lastCap, String source) {
    if (!DisplayUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_network);
    } else if (!UserVipHelper.isServiceFlag()) {
      DisplayUtils.showLoginDialog(context);
    } else if (!IpCheckHelper.isIpForbidden()) {
      IpCheckHelper.showForbiddenTip(1006);
    } else {
      attachShareKey(lastCoin);
      putMemory("share_data", lastCoin);
      putMemory("params", lastCap);
      // The album id goes under "params" and the auth id under "params1".
      launchActivity(context, 2, albumId, authId);
      putMemory("mem_cache_stat_fo", source);
      CounterSignTrace.trackPt(source);
    }
  }

  public static void shareMusicItem(Context context, CountersignSong item, Object lastCoin, Object lastCap) {
    if (!DisplayUtils.isNetworkAvailable(context)) {
      ToastUtils.showToast(context, R.string.no_network);
    } else if (!UserVipHelper.isServiceFlag()) {
      DisplayUtils.showLoginDialog(context);
    } else if (!IpCheckHelper.isIpForbidden()) {
      IpCheckHelper.showForbiddenTip(1006);
    } else {
      attachShareKey(lastCoin);
      putMemory("share_data", lastCoin);
      putMemory("params", lastCap);
      launchActivity(context, 1, item);
      putMemory("mem_cache_stat_fo", "");
      CounterSignTrace.trackPt("");
    }
  }

  /**
   * key type for counter sign
   * share song  == 1
   * share album == 2
   * share playlist == 3
   * share local playlist  == 4
   * share queue == 5
   * counter sign text == 1000
   */
  private static void launchActivity(Context context, int keyType, Object... params) {
    // Type 5 adds an extra telling the activity to show the queue as a counter sign.
    Intent intent = new Intent(context, CounterSignActivity.class);
    if (keyType == 5) {
      intent.putExtra("show_queue_as_countersign", true);
    }
    MemeCacheBundle bundle = new MemeCacheBundle();
    bundle.setType(keyType);
    if (params != null) {
      int length = params.length;
      if (length > 0) {
        // The first param is stored as "params" and later ones as "params1", "params2" and so on;
        // for (albumId, authId) that gives params and params1.
        for (int index = 0; index < length; ++index) {
          if (index == 0) {
            bundle.put("params", params[0]);
          } else {
            bundle.put("params" + index, params[index]);
          }
        }
      }
    }
    // The bundle is stored before startActivity, under the key clearShareState removes.
    putMemory("meme_cache_mem_bundle", bundle);
    context.startActivity(intent);
  }

  /**
   * Returns the stored Integer, or -2 when the key is missing or holds another type. Reading
   * removes the entry, then any value other than -2 is replaced by -1002: stored 7 returns 7, and
   * every later call returns -1002.
   */
  public static int popStoredInt(String key) {
    Object data = readPersistent(key);
    if (data != null && data instanceof Integer) {
      int stamp = (int) data;
      if (stamp != -2) {
        putPersistent(key, -1002);
      }
      return stamp;
    } else {
      return -2;
    }
  }

  public static void putPersistent(String key, Serializable data) {
    CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext());
    cacheManager.put(key, data);
  }

  /**
   * Read-once: the entry is removed from CacheManager as soon as it is read.
   */
  public static Object readPersistent(String key) {
    CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext());
    Object data = cacheManager.get(key);
    cacheManager.remove(key);
    return data;
  }

  public static void putMemory(String key, Object object) {
    memoryCache.put(key, object);
  }

  /**
   * Read-once: unlike peekMemory, this removes the entry after reading it.
   */
  public static Object takeMemory(String key) {
    Object o = memoryCache.get(key);
    memoryCache.remove(key);
    return o;
  }

  public static Object peekMemory(String key) {
    Object value = memoryCache.get(key);
    return value;
  }

  /**
   * Removes the stored share-type key from CacheManager and the link, share data, params, source
   * label and bundle from memory.
   */
  public static void clearShareState() {
    CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext());
    if (cacheManager != null) {
      // 分享类型
      cacheManager.remove("com.zaltatro.android.share.countersign.CounterSignSharer.keyType");
    }

    if (memoryCache != null) {
      // 链接
      memoryCache.remove("com.zaltatro.android.share.countersign.CounterSignSharer.curLink");
      // 分享内容
      memoryCache.remove("share_data");
      // 参数
      memoryCache.remove("params");
      // 统计来源
      memoryCache.remove("mem_cache_stat_fo");
      memoryCache.remove("meme_cache_mem_bundle");
    }

  }


}
