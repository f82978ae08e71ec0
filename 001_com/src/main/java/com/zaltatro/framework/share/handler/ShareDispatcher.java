/*
 * Creates platform share dispatchers lazily, one per field, and keeps each for reuse. Only the
 * dispatcher from getQqShare gets messageHandler, whose message codes show toasts and may close
 * the share activity. onActivityResult passes a result on to whichever of three dispatchers
 * already exist.
 */
package com.zaltatro.framework.share.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.wxapi.WeixinShareHelper;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.dispatch.OtherShareDispatcher;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher3;
import com.zaltatro.framework.share.dispatch.ShareDispatcher4;
import com.zaltatro.framework.share.dispatch.ShareStub;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.viper.R;

public class ShareDispatcher<T>
{
  protected WeixinShareHelper api = null;
  protected ShareDispatcher4 weiboShare = null;
  protected ShareDispatcher2 qqShare = null;
  protected ShareDispatcher3 qzoneShare = null;
  protected ShareStub shareStub = null;
  protected OtherShareDispatcher otherShare = null;
  /**
   * Bound to the main looper, so messages sent from any thread run on the UI thread where toasts
   * and finish are allowed. Codes 1, 2, 3 and 5 close the activity, code 4 only shows a toast, and
   * other codes are ignored.
   */
  public Handler messageHandler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message paramAnonymousMessage)
    {
      switch (paramAnonymousMessage.what)
      {
      case 1:
        ToastUtils.showToast(ShareDispatcher.this.activity, R.string.share_song_cannot_share);
        ShareDispatcher.this.activity.finish();
        break;
      case 2:
        ToastUtils.showToast(ShareDispatcher.this.activity, R.string.share_list_cannot_share);
        ShareDispatcher.this.activity.finish();
        break;
      case 3:
        ShareDispatcher.this.activity.finish();
        break;
      case 4:
        ToastUtils.showShortRes(ShareDispatcher.this.activity, R.string.share_lyric_no_qzone);
        break;
      case 5:
      {
        // obj must be a FetchResult here. Code 2 shows the cannot-share text, codes 1 and 3 a
        // network message, any other code no toast, and the activity finishes in every case.
        ShareFetcher.FetchResult localFetchResult = (ShareFetcher.FetchResult)paramAnonymousMessage.obj;
        if (localFetchResult.code == 2)
          ToastUtils.showShortRes(ShareDispatcher.this.activity, R.string.share_song_cannot_share);
        else if ((localFetchResult.code == 1) || (localFetchResult.code == 3))
          ToastUtils.showShort(ShareDispatcher.this.activity, "网络问题请稍后再试");
        ShareDispatcher.this.activity.finish();
        break;
      }
      default:
        break;
      }
    }
  };
  /**
   * Read by the handler only when a message arrives, by which time the constructor has set it.
   */
  private KGShareMainActivity activity;

  public ShareDispatcher(KGShareMainActivity paramKGShareMainActivity)
  {
    this.activity = paramKGShareMainActivity;
  }

  public WeixinShareHelper getWeChatShare()
  {
    // This helper receives the application context, while the other dispatchers receive the
    // activity itself.
    if (this.api == null)
      this.api = new WeixinShareHelper(this.activity.getApplicationContext());
    return this.api;
  }

  public boolean hasQqShare()
  {
    // True once getQqShare has run, as both use the weiboShare field.
    return this.weiboShare != null;
  }

  public ShareDispatcher4 getQqShare()
  {
    if (this.weiboShare == null)
    {
      this.weiboShare = new ShareDispatcher4(this.activity);
      this.weiboShare.setHandler(this.messageHandler);
    }
    return this.weiboShare;
  }

  public ShareDispatcher2 getQqFriendShare()
  {
    // Shares the qqShare field with createDispatcher, so whichever runs first decides which
    // constructor builds the instance.
    if (this.qqShare == null)
      this.qqShare = new ShareDispatcher2(this.activity);
    return this.qqShare;
  }

  /**
   * If a QQ dispatcher already exists, the path is ignored and the existing instance is
   * returned.
   */
  public ShareDispatcher2 createDispatcher(String safePath)
  {
    if (this.qqShare == null)
      this.qqShare = new ShareDispatcher2(this.activity, safePath);
    return this.qqShare;
  }

  protected ShareDispatcher3 getQzoneShare()
  {
    if (this.qzoneShare == null)
      this.qzoneShare = new ShareDispatcher3(this.activity);
    return this.qzoneShare;
  }

  protected OtherShareDispatcher getOtherShare()
  {
    if (this.otherShare == null)
      this.otherShare = new OtherShareDispatcher(this.activity);
    return this.otherShare;
  }

  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Dispatchers never created are skipped; otherShare and the WeChat helper get no result.
    if (this.weiboShare != null)
      this.weiboShare.onActivityResult(paramInt1, paramInt2, paramIntent);
    if (this.qzoneShare != null)
      this.qzoneShare.onActivityResult(paramInt1, paramInt2, paramIntent);
    if (this.qqShare != null)
      this.qqShare.onActivityResult(paramInt1, paramInt2, paramIntent);
  }
}
