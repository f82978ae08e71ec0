/*
 * Shows the full-screen counter-sign dialog. It either asks CounterSignManager to create a sign
 * for shared content, or to parse a sign text when type is 1000, and swaps its content view and
 * DialogDelegate page as results arrive. Each request gets a fresh token from TextHelper.nextId,
 * and a manager callback is ignored unless its token equals the current one, so answers to
 * superseded requests cannot replace the page. Actions from the parsed page either post a
 * FragmentRoute and dismiss, or start playback after a fly animation and a mobile-data check.
 * Dismissing cancels the current token with the manager and posts a CounterSignCloseEvent.
 */
package com.zaltatro.android.share.countersign;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.share.countersign.delegate.DialogDelegate;
import com.zaltatro.android.share.countersign.entity.ShareData;
import com.zaltatro.android.share.countersign.event.CounterSignCloseEvent;
import com.zaltatro.android.share.countersign.event.EventPoster;
import com.zaltatro.android.share.countersign.event.FragmentRoute;
import com.zaltatro.android.share.countersign.event.NameHolder;
import com.zaltatro.android.share.countersign.exception.CounterSignExceptions;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * description:
 * <p>
 * 对暗号外层dialog
 */
public class CounterSignDialog extends Dialog implements RecreateSignDelegate.Listener, ParsedSignDelegate.Listener, CounterSignManager.Callback, CounterSignManager.DataCallback, CounterSignManager.StatsListener {

  /**
   * Stage number given to switchState; only its initial 0 is ever read, in the constructor, so the
   * first page is always the loading view.
   */
  private int stage = 0;
  /**
   * Delegate for the content view now shown; replaced on every page switch and told onShow/onHide
   * by the listeners set in bindListeners.
   */
  private DialogDelegate page;
  /**
   * Share kind passed to the manager's sign call and copied into the created page's arguments;
   * 1000 means data holds sign text to parse.
   */
  private int type;
  /**
   * Request payload; for type 1000 its toString() is the text to parse, and onClose reads it when
   * it is a String.
   */
  private Object data;
  /**
   * Id of the current sign or parse request; each manager callback compares its token to this and
   * drops mismatches.
   */
  private String token = null;
  /**
   * Id of the last share request from onShareSongs or onSharePlaylist, matched in onMusicsLoaded.
   */
  private String requestId = null;
  /**
   * Passed to PlaybackServiceUtil.playAll; stays null unless setFeeCallback is called before
   * playback starts.
   */
  private FeeCallback feeCallback;

  /**
   * Resets every field, then stores type and data; the translucent-status flag is attempted and
   * any failure is ignored. The loading page, full-screen window and listeners are all set up
   * before the request is issued.
   */
  public CounterSignDialog(Context context, int type, Object data) {
    super(context, R.style.PopDialogTheme);
    this.feeCallback = null;
    this.page = null;
    this.type = -2;
    this.data = null;
    this.token = null;
    this.requestId = null;
    this.type = type;
    this.data = data;
    try {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    } catch (Exception ignored) {
    }
    // 第一次构造
    switchState(stage, null);
    fillWindow();
    bindListeners();
    // Type 1000 comes from CounterSignSharer.startCounterSign, where data is the text to parse;
    // every other type asks the manager to sign the content.
    if (1000 == type) {
      requestSignFromData();
    } else {
      requestSign();
    }
  }

  /**
   * Maps the value passed to a page: 0 loading, 1 parsed, 2 failed, 3 created; any other value
   * leaves the current view unchanged.
   */
  private void switchState(int oldStage, Bundle args) {
    switch (oldStage) {
      case 0:
        showLoadingView();
        break;
      case 1:
        showParsedView(args);
        break;
      case 2:
        showFailedView(args);
        break;
      case 3:
        showCreatedView(args);
        break;
    }
  }

  /**
   * 切换到加载中界面
   */
  private void showLoadingView() {
    setContentView(R.layout.view_counter_sign_loading);
    // The loading delegate gets no listener or arguments; it is replaced once a callback with the
    // current token arrives.
    this.page = new LoadingSignDelegate(this);
  }

  /**
   * 切换到解析成功界面
   */
  private void showParsedView(Bundle data) {
    setContentView(R.layout.view_counter_sign_parsed);
    ParsedSignDelegate delegate = new ParsedSignDelegate(this);
    // The dialog itself receives the parsed page's actions (open, play, share, close, retry).
    delegate.setListener(this);
    delegate.setArguments(data);
    this.page = delegate;
  }

  /**
   * 切换到解析失败界面
   */
  private void showFailedView(Bundle data) {
    // A null bundle closes the dialog instead of showing an empty failed page.
    if (data != null) {
      setContentView(R.layout.view_counter_failed_state);
      // This dialog listens to the failed page, so its onRecreate goes back to loading and signs
      // again.
      RecreateSignDelegate delegate = new RecreateSignDelegate(this);
      delegate.setListener(this);
      this.page = delegate;
      this.page.setArguments(data);
    } else {
      dismiss();
    }

  }

  private void showCreatedView(Bundle args) {
    if (args != null) {
      setContentView(R.layout.view_counter_sign_created);
      this.page = new SignDialogDelegate(this);
      // Adds the share kind so the created page knows what was signed; any "type" already in args
      // is overwritten.
      args.putInt("type", this.type);
      this.page.setArguments(args);
      // Reaching the created page is what counts as a successful share for APM reporting.
      ShareApmReporter.successToShareToThirdParty();
    } else {
      dismiss();
    }
  }

  private void fillWindow() {
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    Window window = this.getWindow();
    layoutParams.copyFrom(window.getAttributes());
    // -1 is MATCH_PARENT for width and height, so the dialog covers the whole window; the other
    // attributes are kept from the copy of the current ones.
    layoutParams.width = -1;
    layoutParams.height = -1;
    window.setAttributes(layoutParams);
  }


  private void bindListeners() {
    // On dismiss the page is hidden, the manager cancels the request under the current token, and
    // a close event is posted.
    this.setOnDismissListener(new OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
        if (page != null) {
          page.onHide();
        }
        CounterSignManager manager = CounterSignManager.getInstance();
        // If no request was issued, for example type 1000 with null data, the token passed to
        // cancel is null.
        String currentToken = token;
        manager.cancel(currentToken);
        EventPoster.post(new CounterSignCloseEvent());
      }
    });
    this.setOnShowListener(new OnShowListener() {
      public void onShow(DialogInterface dialog) {
        if (page != null) {
          page.onShow();
        }
      }
    });
  }

  /**
   * Runs the default back handling, then posts a close event through EventBus directly.
   */
  public void onBackPressed() {
    super.onBackPressed();
    EventBus.getDefault().post(new CounterSignCloseEvent());
  }

  /**
   * A new token on every call, so after onRecreate any callback for the previous request no longer
   * matches.
   */
  private void requestSign() {
    String newToken = TextHelper.nextId();
    this.token = newToken;
    CounterSignManager.getInstance().sign(this.type, this.data, this, this.token);
  }

  /**
   * With null data no request is made, the loading page stays up and token keeps its previous
   * value.
   */
  private void requestSignFromData() {
    if (this.data != null) {
      String newToken = TextHelper.nextId();
      this.token = newToken;
      CounterSignManager.getInstance().sign(this.data.toString(), this, this.token);
    }

  }

  /**
   * Only a success for the current token shows the created page, passing the sign under "sign".
   */
  public void onSignSuccess(String token, String sign) {
    if (this.token != null && this.token.equals(token)) {
      Bundle args = new Bundle();
      args.putString("sign", sign);
      this.showCreatedView(args);
    }
  }

  /**
   * Picks the failed page's "state" from the exception class: DataException and ServerException
   * give 2, NetworkException gives 1, and each reports an APM failure with 8. Any other exception
   * leaves state unset but still shows the failed page. Example: a ServerException with code 31001
   * gives state 2, APM detail "31001", and a "msg" saying the music cannot be shared.
   */
  public void onSignFailed(String token, Exception exception) {
    if (this.token != null && this.token.equals(token)) {
      Bundle args = new Bundle();
      if (exception instanceof CounterSignExceptions.DataException) {
        args.putInt("state", 2);
        ShareApmReporter.failedToShareToThirdParty("", 8, "");
      } else if (exception instanceof CounterSignExceptions.NetworkException) {
        args.putInt("state", 1);
        CounterSignExceptions.NetworkException networkException = (CounterSignExceptions.NetworkException) exception;
        NetTaskInfo taskInfo = networkException.getTaskInfo();
        // With task info the network failure reports its code and detail; without it the
        // exception's error code goes in as the detail.
        if (taskInfo != null) {
          ShareApmReporter.failedToShareToThirdParty(taskInfo.getCode(), 8, taskInfo.getDetail());
        } else {
          ShareApmReporter.failedToShareToThirdParty("", 8, String.valueOf(networkException.getErrorCode()));
        }
      } else if (exception instanceof CounterSignExceptions.ServerException) {
        args.putInt("state", 2);
        CounterSignExceptions.ServerException serverException = (CounterSignExceptions.ServerException) exception;
        ShareApmReporter.failedToShareToThirdParty("", 8, String.valueOf(serverException.getServerCode()));
        if (serverException.getServerCode() == 31001) {
          args.putString("msg", this.getContext().getString(R.string.ku_music_cannot_be_shared));
        }
      }

      this.showFailedView(args);
    }
  }

  /**
   * A null ShareData for the current token closes the dialog; otherwise the parsed page gets type
   * 1 and the data under "data".
   */
  public void onDataLoaded(String token, ShareData data) {
    if (this.token != null && this.token.equals(token)) {
      if (data == null) {
        this.dismiss();
      } else {
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putSerializable("data", data);
        this.showParsedView(args);
      }

    }
  }

  /**
   * Maps a parse-state error to the parsed page's "type": Data and Network give 2, Server gives 3
   * and also passes the sign. Any other exception yields an empty bundle, still shown in the
   * parsed page.
   */
  public void onSignStateError(String token, String sign, Exception exception) {
    if (this.token != null && this.token.equals(token)) {
      Bundle args = new Bundle();
      if (exception instanceof CounterSignExceptions.DataException) {
        args.putInt("type", 2);
      } else if (exception instanceof CounterSignExceptions.NetworkException) {
        args.putInt("type", 2);
      } else if (exception instanceof CounterSignExceptions.ServerException) {
        args.putInt("type", 3);
        args.putString("sign", sign);
      }

      this.showParsedView(args);
    }
  }

  /**
   * Posts a route to the playlist fragment with the songs, name, owner and cover, flagged as
   * coming from a counter sign, then closes the dialog.
   */
  public void onOpenPlaylist(ArrayList<KGMusic> musics, String playlistName, String img_url, String nickName) {
    musics.toArray(new KGMusic[musics.size()]);
    Bundle args = new Bundle();
    args.putSerializable("musics_data", musics);
    args.putString("playlist_name", playlistName);
    args.putString("list_user_name", nickName);
    args.putString("img_url", img_url);
    args.putBoolean("is_counter_sign", true);
    args.putBoolean("from_discovery", false);
    EventBus.getDefault().post(new FragmentRoute(args, CSPlayableListFragment.class));
    this.dismiss();
  }

  /**
   * Hides instead of dismissing, so the dismiss listener does not run and the current request is
   * not cancelled.
   */
  public void onMusicSelected(KGMusic music) {
    this.hide();
    this.playSingleMusic(music);
  }

  /**
   * Plays only when the network is up and the user is logged in; otherwise it shows a toast or the
   * login dialog and nothing plays.
   */
  public void onPlayMusic(View view, final KGMusic music) {
    if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
      ToastUtils.showToast(this.getContext(), R.string.no_network);
    } else if (!LoginManager.isLoggedIn()) {
      DisplayUtils.showLoginDialog(this.getContext());
    } else {
      this.runAfterPlayerAnimation(new FlyAnimationUtil.AnimationCallback() {
        public void onAnimationFinished() {
          CounterSignDialog.this.playSingleMusic(music);
        }
      });
    }
  }

  public void onPlayMusics(View view, final ArrayList<KGMusic> musics) {
    if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
      ToastUtils.showToast(this.getContext(), R.string.no_network);
    } else if (!LoginManager.isLoggedIn()) {
      DisplayUtils.showLoginDialog(this.getContext());
    } else {
      this.runAfterPlayerAnimation(new FlyAnimationUtil.AnimationCallback() {
        public void onAnimationFinished() {
          CounterSignDialog.this.playListWithFlowCheck(musics);
        }
      });
    }
  }

  /**
   * The id is cast to int, so an id above Integer.MAX_VALUE keeps only its low 32 bits.
   */
  public void onSpecialClick(long specialId) {
    Bundle args = new Bundle();
    args.putInt("specialid", (int) specialId);
    args.putInt("source_type", 3);
    args.putInt("list_type", 2);
    EventBus.getDefault().post(new FragmentRoute(args, SpecialDetailFragment.class));
    this.dismiss();
  }

  public void onAlbumClick(long albumid, String imageurl) {
    Bundle args = new Bundle();
    args.putInt("albumid", (int) albumid);
    args.putString("imageurl", imageurl);
    EventBus.getDefault().post(new FragmentRoute(args, AlbumDetailFragment.class));
    this.dismiss();
  }

  /**
   * Routes through EventPoster rather than EventBus; the list id goes in twice, as "list_id" and
   * "cloudListId", both cast to int.
   */
  public void onCloudPlaylistClick(long listid, long listOwnerId, String listOwnerName, String playlistImg, String listName, int listType) {
    Bundle args = new Bundle();
    args.putInt("activity_index_key", 19);
    args.putString("title_key", listName);
    args.putInt("list_id", (int) listid);
    args.putString("playlist_name", listName);
    args.putInt("source_type", 4);
    args.putLong("list_user_id", listOwnerId);
    args.putInt("cloudListId", (int) listid);
    args.putInt("list_type", listType);
    args.putBoolean("is_counter_sign", true);
    args.putBoolean("from_discovery", false);
    args.putString("list_user_name", listOwnerName);
    args.putString("img_url", playlistImg);
    EventPoster.post(new FragmentRoute(args, CSMyCloudMusicListFragment.class));
    this.dismiss();
  }

  /**
   * After the animation a new requestId is stored and the share is requested; the playlist flag
   * selects 1 and "4", otherwise 0 and "17". Songs come back through onMusicsLoaded, matched by
   * that requestId.
   */
  public void onShareSongs(View source, final long ids, final boolean isPlaylist) {
    if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
      ToastUtils.showToast(this.getContext(), R.string.no_network);
    } else if (!LoginManager.isLoggedIn()) {
      DisplayUtils.showLoginDialog(this.getContext());
    } else {
      this.runAfterPlayerAnimation(new FlyAnimationUtil.AnimationCallback() {
        public void onAnimationFinished() {
          CounterSignDialog.this.requestId = TextHelper.nextId();
          CounterSignManager.getInstance().requestShare(CounterSignDialog.this.getContext(), ids, CounterSignDialog.this.requestId, isPlaylist ? 1 : 0, isPlaylist ? "4" : "17", CounterSignDialog.this);
        }
      });
    }
  }

  /**
   * Same checks and animation as onShareSongs, but the request carries the list id, owner and list
   * type.
   */
  public void onSharePlaylist(View source, final long listid, final long listOwnerId, final int listType) {
    if (!DisplayUtils.isNetworkAvailable(this.getContext())) {
      ToastUtils.showToast(this.getContext(), R.string.no_network);
    } else if (!LoginManager.isLoggedIn()) {
      DisplayUtils.showLoginDialog(this.getContext());
    } else {
      this.runAfterPlayerAnimation(new FlyAnimationUtil.AnimationCallback() {
        public void onAnimationFinished() {
          CounterSignDialog.this.requestId = TextHelper.nextId();
          CounterSignManager.getInstance().requestPlaylistShare(listid, listOwnerId, listType, CounterSignDialog.this.requestId, CounterSignDialog.this);
        }
      });
    }
  }

  /**
   * Goes back to loading and parses again under a fresh token, so the old request's answers are
   * ignored.
   */
  public void onRetryFromData() {
    this.showLoadingView();
    this.requestSignFromData();
  }

  /**
   * 关闭暗号
   */
  public void onClose() {
    // When data is a String, posts a NameHolder carrying it before dismissing; with debug logging
    // on, the post's duration in milliseconds is printed followed by "-2".
    if (this.data != null && this.data instanceof String) {
      NameHolder holder = new NameHolder();
      holder.setName(data.toString());
      long start = System.currentTimeMillis();
      EventPoster.post(holder);
      if (DebugLog.enabled) {
        long end = System.currentTimeMillis();
        DebugLog.print("log.test", end - start + "-2");
      }
    }
    this.dismiss();
  }

  /**
   * Plays only songs answering the latest share request; answers to earlier requests are dropped.
   */
  public void onMusicsLoaded(String requestId, ArrayList<KGMusic> musics) {
    if (this.requestId != null && this.requestId.equals(requestId)) {
      this.playListWithFlowCheck(musics);
    }
  }

  /**
   * Goes back to loading and signs again under a fresh token.
   */
  public void onRecreate() {
    this.showLoadingView();
    this.requestSign();
  }

  /**
   * A null song or one with an empty hash value shows a toast instead of playing.
   */
  private void playSingleMusic(KGMusic music) {
    if (music != null && !TextUtils.isEmpty(music.getHashValue())) {
      ArrayList<KGMusic> musics = new ArrayList<>();
      musics.add(music);
      this.playListWithFlowCheck(musics);
    } else {
      ToastUtils.showToast(this.getContext(), R.string.ku_song_which_is_not_in_music_lib_cannot_be_played);
    }

  }

  /**
   * The callback runs only through FlyAnimationUtil, and only when both the cover and note views
   * exist in the current layout; if either is missing the callback is never invoked and the action
   * does not happen.
   */
  private void runAfterPlayerAnimation(FlyAnimationUtil.AnimationCallback callback) {
    View coverView = this.findViewById(R.id.iv_cover_player);
    if (coverView != null) {
      View noteView = this.findViewById(R.id.iv_note);
      if (noteView != null) {
        FlyAnimationUtil.flyFromViewToView(this.getContext(), coverView, noteView, callback);
      }
    }
  }

  /**
   * On mobile data with API 21 or newer, a warning is shown and playback starts only from its
   * click, so the return skips the direct call. Below 21 a long flow notice is shown and playback
   * starts at once; on other networks it starts directly.
   */
  private void playListWithFlowCheck(final ArrayList<KGMusic> musics) {
    if (DisplayUtils.isMobileNetwork(this.getContext())) {
      if (Build.VERSION.SDK_INT >= 21) {
        DisplayUtils.showMobileWarning(this.getContext(), "", new View.OnClickListener() {
          public void onClick(View view) {
            CounterSignDialog.this.playMusicsNow(musics);
          }
        });
        return;
      }

      KGCommonApplication.showLongMsg(this.getContext().getString(R.string.ku_flow_noted));
    }

    this.playMusicsNow(musics);
  }

  /**
   * Copies the list into an array; a null or empty list plays nothing. Playback starts at index 0
   * and position 0.
   */
  private void playMusicsNow(ArrayList<KGMusic> musics) {
    if (musics != null) {
      int size = musics.size();
      if (size > 0) {
        KGMusic[] musicArray = new KGMusic[size];

        for (int index = 0; index < size; ++index) {
          musicArray[index] = musics.get(index);
        }

        PlaybackServiceUtil.playAll(KGApplication.getContext(), musicArray, 0, 0L, "", this.feeCallback);
      }
    }
  }

  /**
   * Returns this so the call can be chained after the constructor.
   */
  public CounterSignDialog setFeeCallback(FeeCallback callback) {
    this.feeCallback = callback;
    return this;
  }

}
