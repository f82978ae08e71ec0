/*
 * A web activity that hosts ViperMusicBuyWebFragment and, before the base creation runs, builds
 * mUrl from intent extras. The URL comes from one of three branches: an open-VIP page with listen
 * and trigger parameters, a URL passed in as is, or an album or song pay page from config. It also
 * sets the shared UserVipHelper finish-on-back flag. onPause reads that flag to decide whether to
 * finish, then clears it.
 */
package com.zaltatro.hw.app.musicbuy;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.KGFelxoWebActivity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.utils.DebugLog;

public class ViperMusicBuyWebActivity extends KGFelxoWebActivity {
  public static final String ALBUM_ID = "album_id";
  public static final String HASH = "hash";
  public static final String AUDIO_ID = "audio_id";
  public static final String TRIGGERTYPE = "triggerType";
  public static final String LISTENSECONDS = "listenSeconds";
  public static final String SOURCE_FROM = "sourceFrom";
  public static final String EXTRA_IS_FROM_H5 = "is_from_h5";
  public static final String EXTRA_H5_URL = "h5_url";
  /**
   * This is true when the intent's is_from_h5 extra is set. It also decides the initial
   * finish-on-back flag.
   */
  public boolean isFromH5 = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    // This call comes before super.onCreate, so mUrl and the flag are already set when the base
    // activity's creation runs.
    initStartFragment();
    super.onCreate(savedInstanceState);
  }

  @Override
  protected KGFelxoWebFragment2 createStartFragment() {
    return new ViperMusicBuyWebFragment();
  }

  private void initStartFragment(){
    Intent intent = getIntent();
    if (intent != null) {
      isFromH5 = intent.getBooleanExtra(EXTRA_IS_FROM_H5, false);
      // Launches from H5 start with the flag off. All other launches start with it on, so a pause
      // before the page finishes loading closes the activity.
      if (isFromH5) {
        UserVipHelper.setFinishActivityOnBack(false);
      } else {
        UserVipHelper.setFinishActivityOnBack(true);
      }
      boolean isFromOpenVip = intent.getBooleanExtra("extra_from_open_vip_h5", false);
      if (isFromOpenVip) {
        // For example, listenSeconds 30 and trigger type T give
        // base?ltestnum=30&trigger_type=T&source_id=<resolved for T>&from=<sourceFrom>. Values are
        // not encoded, and a missing string extra appends the text "null".
        int listenSeconds = intent.getIntExtra(LISTENSECONDS, 0);
        String triggerType = intent.getStringExtra(TRIGGERTYPE);
        String viper_open_vip_h5_url = ConfigManager2.getInstance().getString(
                AppConfigKeys.LISTEN_VIPER_OPEN_VIP_H5);
        // A fixed page is the fallback when the config value is empty or missing.
        if(TextUtils.isEmpty(viper_open_vip_h5_url)){
            viper_open_vip_h5_url = "https://m3ws.music.example/hifiVip/member-modal.html";
        }
        String sourceFrom = intent.getStringExtra(SOURCE_FROM);
        mUrl = viper_open_vip_h5_url + "?ltestnum=" + listenSeconds
            + "&trigger_type=" + triggerType
            + "&source_id=" + ViperChargeSource.resolveChargeSourceId(triggerType)
            + "&from=" + sourceFrom;
        if (DebugLog.isDebug){
          DebugLog.debug("购买会员付费漏斗===mUrl:" + mUrl);
        }
      } else if (intent.getBooleanExtra("extra_from_other", false)) {
        // The other-source branch uses the h5_url extra unchanged.
        mUrl = intent.getStringExtra(EXTRA_H5_URL);
      } else {
        String albumId = intent.getStringExtra(ALBUM_ID);
        String hash = intent.getStringExtra(HASH);
        String audioId = intent.getStringExtra(AUDIO_ID);
        // A non-empty hash switches to the song variant: "song" is added to the config path, and
        // audio_id and hash are appended. With an empty hash the result is
        // base?appid=A&album_id=B&source_id=S.
        String url = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_ALBUMMODULE_STATIC_PAY_PAGE);

        StringBuilder mUrlCache = new StringBuilder(url);
        if (!TextUtils.isEmpty(hash)) {
          mUrlCache.append("song");
        }
        mUrlCache.append("?appid=");
        mUrlCache.append(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        mUrlCache.append("&album_id=");
        mUrlCache.append(albumId);
        if (!TextUtils.isEmpty(hash)) {
          mUrlCache.append("&audio_id=");
          mUrlCache.append(audioId);
          mUrlCache.append("&hash=");
          mUrlCache.append(hash);
        }
        mUrlCache.append("&source_id=");
        // The source id here always comes from the fixed play trigger label.
        mUrlCache.append(ViperChargeSource.resolveChargeSourceId("播放"));  // 播放
        mUrl = mUrlCache.toString();
      }
      if (DebugLog.isDebug){
        DebugLog.error("ViperMusicBuyWebActivity", "mUrl:" + mUrl);
      }
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    dismissProgressDialog();
    // The activity finishes only while the flag is on. Resetting it afterwards means later pauses
    // keep the activity unless something sets the flag again.
    if (UserVipHelper.isFinishActivityOnBack()) {
      finish();
    }
    UserVipHelper.setFinishActivityOnBack(false);

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always finishes the activity directly rather than passing the key to the base class.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
