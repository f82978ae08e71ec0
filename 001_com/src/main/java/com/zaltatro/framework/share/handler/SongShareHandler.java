/*
 * Shares a song comment as a generated picture. Each platform method asks its dispatcher for a
 * share link. When a link comes back, startThirdPartyApm draws a card from the ShareSong fields,
 * the link and downloaded images, and saves it as a JPEG whose path goes to the dispatcher; an
 * EasyTrace event with the platform label follows. Weibo, QQ and QZone show a network error and
 * skip the base class without a link, while WeChat and other apps still report and defer.
 */
package com.zaltatro.framework.share.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.request.AvatarRequest;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.ShareImageBuilder;
import com.zaltatro.android.app.player.comment.helper.CommentBannerHelper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.wxapi.WeixinShareHelper;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.FxToast;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.dispatch.ShareDispatcher2;
import com.zaltatro.framework.share.dispatch.ShareDispatcher3;
import com.zaltatro.framework.share.dispatch.ShareDispatcher4;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SongShareHandler extends BaseShareHandler<ShareSong>
{
  public SongShareHandler(ShareSong shareSong)
  {
    super(shareSong);
  }

  /**
   * Without share data nothing is reported; otherwise the song name, hash and the two stat fields
   * go into the event.
   */
  private void reportShareTrace(String platformLabel)
  {
    if (this.shareData == null)
      return;
    EasyTraceTask traceTask = new EasyTraceTask(EasyTraceIds.SHARE_SONG);
    traceTask.setFt(platformLabel);
    traceTask.setSty("音频");
    traceTask.setSn(((ShareSong)this.shareData).songName);
    traceTask.setSh(((ShareSong)this.shareData).hash);
    traceTask.setSvar1(((ShareSong)this.shareData).statSource);
    traceTask.setSvar2(((ShareSong)this.shareData).statExtra);
    BackgroundServiceUtil.trackTask(traceTask);
  }

  @Override
  protected void shareItemAt(int which)
  {
    // Returning before super means no platform method runs at all when the network check fails.
    if (!NetworkUtils.ensureNetworkAvailable(getContext()))
      return;
    super.shareItemAt(which);
  }

  @Override
  public boolean shareToWeibo(ShareItem shareItem)
  {
    ShareDispatcher4 weiboShare = getWeiboShare();
    String shareLink = weiboShare.fetchShareLink(getActivity(), (ShareSong)this.shareData);
    // null marks a failed lookup; an empty but non-null link still shares, with a caption that
    // leaves the link out and an image drawn with an empty URL.
    if (shareLink != null)
    {
      if (TextUtils.isEmpty(shareLink))
        weiboShare.shareText(startThirdPartyApm(shareLink), "分享评论 (@ExampleApp)");
      else
        weiboShare.shareText(startThirdPartyApm(shareLink), "分享评论：" + shareLink + " (@ExampleApp)");
      reportShareTrace("新浪微博");
      return super.shareToWeibo(shareItem);
    }
    FxToast.showLongToast(getContext(), getContext().getString(R.string.network_error));
    // true is returned without calling super and without reporting a trace.
    return true;
  }

  @Override
  public boolean shareToQQ(ShareItem shareItem)
  {
    ShareDispatcher2 qqShare = getQqShare();
    String shareLink = qqShare.buildSongShareUrl((ShareSong)this.shareData);
    if (shareLink != null)
    {
      qqShare.shareViaQq(startThirdPartyApm(shareLink));
      reportShareTrace("QQ好友");
      return super.shareToQQ(shareItem);
    }
    FxToast.showLongToast(getContext(), getContext().getString(R.string.network_error));
    return true;
  }

  @Override
  public boolean shareToQZone(ShareItem shareItem)
  {
    ShareDispatcher3 qzoneShare = getQzoneShare();
    String shareLink = qzoneShare.buildSongShareUrl((ShareSong)this.shareData);
    if (shareLink != null)
    {
      // QZone receives both the raw link and the path of the image drawn around it.
      qzoneShare.shareSong(shareLink, startThirdPartyApm(shareLink));
      reportShareTrace("QQ空间");
      return super.shareToQZone(shareItem);
    }
    FxToast.showLongToast(getContext(), getContext().getString(R.string.network_error));
    return true;
  }

  @Override
  protected boolean handleShare(boolean toFriend)
  {
    WeixinShareHelper wxShare = getWxApi();
    // toFriend true means WeChat friends, so the negated value is true for Moments. Unlike the
    // other platforms, the trace is reported and super is called even when no link was built.
    String shareLink = wxShare.buildShareLink((ShareSong)this.shareData, toFriend ^ true);
    if (shareLink != null)
      wxShare.shareImageWithTitle(startThirdPartyApm(shareLink), getActivity(), null, null, toFriend ^ true);
    else
      FxToast.showLongToast(getContext(), getContext().getString(R.string.network_error));
    String platformLabel;
    if (toFriend)
      platformLabel = "微信好友";
    else
      platformLabel = "微信朋友圈";
    reportShareTrace(platformLabel);
    return super.handleShare(toFriend);
  }

  @Override
  public boolean shareToOther(ShareItem shareItem)
  {
    WeixinShareHelper wxShare = getWxApi();
    // The false flag matches what handleShare passes for WeChat friends, so other apps get the
    // friends-variant link.
    String shareLink = wxShare.buildShareLink((ShareSong)this.shareData, false);
    if (shareLink != null)
      ShareHelper.shareImageToApp(this.activity, "", "", "", startThirdPartyApm(shareLink), "", false);
    else
      FxToast.showLongToast(getContext(), getContext().getString(R.string.network_error));
    reportShareTrace("其他");
    return super.shareToOther(shareItem);
  }

  public String startThirdPartyApm(String shareUrl)
  {
    // The badge, cover and secondary image are each fetched synchronously and may each be null
    // when missing or failing; the builder receives them as they are.
    Bitmap shareImage = new ShareImageBuilder(getContext()).setShareUrl(shareUrl).setUserName(((ShareSong)this.shareData).userName).setContent(((ShareSong)this.shareData).content).setTime(((ShareSong)this.shareData).time).setAvatarUrl(((ShareSong)this.shareData).avatarUrl).setSinger(((ShareSong)this.shareData).singer).setTitle(((ShareSong)this.shareData).title).setLikeCount(((ShareSong)this.shareData).likeCount).setReply(((ShareSong)this.shareData).reply).setBadge(getBadgeDrawable()).setCover(getColorFilter()).setSecondaryImage(getSecondaryBitmap()).setExtraText(((ShareSong)this.shareData).extraText).build();
    File imageFile = CommentHelper.getSharingImageFile();
    FileOutputStream out = null;
    try
    {
      // The card is written as a JPEG at quality 100 into the file from CommentHelper, replacing
      // what was there.
      out = new FileOutputStream(imageFile);
      shareImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    catch (FileNotFoundException e)
    {
      // On failure only a log line is written and the path is still returned, so callers get no
      // sign that the file was not written.
      DebugLog.log("log.test", e.getMessage());
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    return imageFile.getAbsolutePath();
  }

  /**
   * Returns the cover picture for the card. An empty coverUrl falls back to CommentBannerHelper;
   * otherwise coverUrl is checked as a local file, then its size segment is rewritten and written
   * back into shareData, so later calls reuse the new address.
   */
  public Bitmap getColorFilter()
  {
    if (this.shareData == null)
      return null;
    if (TextUtils.isEmpty(((ShareSong)this.shareData).coverUrl))
    {
      String coverUrl = CommentBannerHelper.getCoverUrl(((ShareSong)this.shareData).hash, ((ShareSong)this.shareData).songName);
      if (TextUtils.isEmpty(coverUrl))
        return null;
      try
      {
        // Integer.MIN_VALUE for both sides is Glide's original-size value, and get() blocks the
        // calling thread until the load ends; any failure yields null.
        return (Bitmap)com.bumptech.glide.Glide.with(getActivity()).load(coverUrl).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
      }
      catch (Exception e)
      {
        return null;
      }
    }
    try
    {
      // A coverUrl that is not an existing file skips the lookup; any exception here is swallowed
      // and the rewrite below still runs.
      File coverFile = new File(((ShareSong)this.shareData).coverUrl);
      if ((coverFile.exists()) && (coverFile.isFile()))
      {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(coverFile.getAbsolutePath(), options);
        // a small local cover is replaced by a larger online one
        if ((options.outWidth <= 200) && (options.outHeight <= 200))
        {
          // Only when both sides are at most 200 pixels, say 150x150, is an online URL requested,
          // and its "/{size}/" segment becomes "/400/".
          String onlineUrl = new AvatarRequest().fetchAvatarUrl(((ShareSong)this.shareData).hash, ((ShareSong)this.shareData).songName);
          if (!TextUtils.isEmpty(onlineUrl))
            ((ShareSong)this.shareData).coverUrl = onlineUrl.replace("/{size}/", "/400/");
        }
      }
    }
    catch (Exception e)
    {
    }
    // Each size segment is rewritten only when it appears exactly once: "x/200/c.jpg" becomes
    // "x/400/c.jpg", while with two "/200/" segments indexOf and lastIndexOf differ and the "/93/"
    // check is tried instead.
    int n = ((ShareSong)this.shareData).coverUrl.indexOf("/200/");
    if ((n == ((ShareSong)this.shareData).coverUrl.lastIndexOf("/200/")) && (n > -1))
    {
      ((ShareSong)this.shareData).coverUrl = ((ShareSong)this.shareData).coverUrl.replace("/200/", "/400/");
    }
    else
    {
      // A single "/93/" or, failing that, a single "/76/" segment is removed, so "x/93/c.jpg"
      // becomes "x/c.jpg".
      int k = ((ShareSong)this.shareData).coverUrl.indexOf("/93/");
      if ((k == ((ShareSong)this.shareData).coverUrl.lastIndexOf("/93/")) && (k > -1))
      {
        ((ShareSong)this.shareData).coverUrl = ((ShareSong)this.shareData).coverUrl.replace("/93/", "/");
      }
      else
      {
        int j = ((ShareSong)this.shareData).coverUrl.indexOf("/76/");
        if ((j == ((ShareSong)this.shareData).coverUrl.lastIndexOf("/76/")) && (j > -1))
          ((ShareSong)this.shareData).coverUrl = ((ShareSong)this.shareData).coverUrl.replace("/76/", "/");
      }
    }
    try
    {
      return (Bitmap)com.bumptech.glide.Glide.with(getActivity()).load(((ShareSong)this.shareData).coverUrl).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Bitmap getSecondaryBitmap()
  {
    // Missing data, an empty URL or a failed download all yield null, leaving the card without
    // this image.
    if ((this.shareData == null) || (TextUtils.isEmpty(((ShareSong)this.shareData).secondaryImageUrl)))
      return null;
    try
    {
      return (Bitmap)com.bumptech.glide.Glide.with(getActivity()).load(((ShareSong)this.shareData).secondaryImageUrl).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public Drawable getBadgeDrawable()
  {
    if (this.shareData == null)
      return null;
    // A badge URL takes precedence: if set, badgeType is never consulted, and a failed or null
    // download returns null.
    if (!TextUtils.isEmpty(((ShareSong)this.shareData).badgeUrl))
    {
      try
      {
        Bitmap badge = (Bitmap)com.bumptech.glide.Glide.with(KGApplication.getContext()).load(((ShareSong)this.shareData).badgeUrl).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        if (badge != null)
          return new BitmapDrawable(KGApplication.getContext().getResources(), badge);
      }
      catch (Exception e)
      {
      }
      return null;
    }
    // Without a badge URL, only badgeType 1 yields the bundled drawable; any other value gives no
    // badge.
    if (((ShareSong)this.shareData).badgeType == 1)
      return KGApplication.getContext().getResources().getDrawable(R.drawable.ic_spuser_badge);
    return null;
  }
}
