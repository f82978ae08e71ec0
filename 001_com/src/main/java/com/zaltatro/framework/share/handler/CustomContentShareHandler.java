/*
 * Shares one custom content item to WeChat, Weibo, QQ, QZone or other apps. Each path follows the
 * same order: mark the user share flag, record a countersign code, and hand title, content, image
 * and link to the platform dispatcher. It then queues a ShareTraceTask labelled with the platform
 * and returns the base class result. Only the system share path skips the share flag.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.android.app.flexowebview.UrlRewriter;
import com.zaltatro.android.share.countersign.CounterSignTrace;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.entity.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ShareTraceTask;

import java.util.HashMap;

public class CustomContentShareHandler<T extends ShareCustomContent> extends BaseShareHandler<ShareCustomContent>
{
  public CustomContentShareHandler(ShareCustomContent paramShareCustomContent)
  {
    // With no extra parameters the base class receives null for its map.
    this(paramShareCustomContent, null);
  }

  public CustomContentShareHandler(ShareCustomContent paramShareCustomContent, HashMap<String, Object> paramHashMap)
  {
    super(paramShareCustomContent, paramHashMap);
  }

  @Override
  protected boolean handleShare(boolean paramBoolean)
  {
    UserVipHelper.setShareFlag(true);
    // bool is the opposite of paramBoolean and is passed as the WeChat target flag, and the trace
    // label follows bool. So paramBoolean true gives code 1, a false flag to shareWebpage and the
    // label "微信好友", while false gives code 0, a true flag and "微信朋友圈".
    boolean bool = paramBoolean ^ true;
    if (paramBoolean)
      CounterSignTrace.trackByCode(1);
    else
      CounterSignTrace.trackByCode(0);
    getWxApi().shareWebpage(this.activity, bool, ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getContent(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getUrl());
    BackgroundServiceUtil.trackTask(new ShareTraceTask(this.activity, new TraceEvent(((ShareCustomContent)this.shareData).getSource(), bool ? "微信朋友圈" : "微信好友", 5, ((ShareCustomContent)this.shareData).getTitle())));
    return super.handleShare(paramBoolean);
  }

  @Override
  public boolean shareToWeibo(ShareItem paramShareItem)
  {
    UserVipHelper.setShareFlag(true);
    CounterSignTrace.trackByCode(5);
    // Concatenating with "" turns a null URL into the text "null" instead of passing null to
    // isHifiUrl. When that check holds, the title is sent in both the title and text slots;
    // otherwise the text slot carries the content.
    if (UrlRewriter.isHifiUrl("" + ((ShareCustomContent)this.shareData).getUrl()))
      getWeiboShare().shareImage(getActivity(), ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getUrl());
    else
      getWeiboShare().shareImage(getActivity(), ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getContent(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getUrl());
    BackgroundServiceUtil.trackTask(new ShareTraceTask(this.activity, new TraceEvent(((ShareCustomContent)this.shareData).getSource(), "新浪微博", 5, ((ShareCustomContent)this.shareData).getTitle())));
    return super.shareToWeibo(paramShareItem);
  }

  @Override
  public boolean shareToQQ(ShareItem paramShareItem)
  {
    UserVipHelper.setShareFlag(true);
    CounterSignTrace.trackByCode(3);
    getQqShare().shareCustomContent((ShareCustomContent)this.shareData);
    BackgroundServiceUtil.trackTask(new ShareTraceTask(this.activity, new TraceEvent(((ShareCustomContent)this.shareData).getSource(), "QQ好友", 5, ((ShareCustomContent)this.shareData).getTitle())));
    return super.shareToQQ(paramShareItem);
  }

  @Override
  public boolean shareToQZone(ShareItem paramShareItem)
  {
    UserVipHelper.setShareFlag(true);
    CounterSignTrace.trackByCode(4);
    getQzoneShare().dispatchCustom((ShareCustomContent)this.shareData);
    BackgroundServiceUtil.trackTask(new ShareTraceTask(this.activity, new TraceEvent(((ShareCustomContent)this.shareData).getSource(), "QQ空间", 5, ((ShareCustomContent)this.shareData).getTitle())));
    return super.shareToQZone(paramShareItem);
  }

  @Override
  public boolean shareToOther(ShareItem paramShareItem)
  {
    // No share flag is set on this path, unlike the platform-specific methods.
    CounterSignTrace.trackByCode(6);
    // Only title and link go out as plain text, joined by one space, so title "A" and URL "u"
    // become "A u"; content and image are dropped.
    ShareHelper.shareText(getContext(), ((ShareCustomContent)this.shareData).getTitle() + " " + ((ShareCustomContent)this.shareData).getUrl());
    BackgroundServiceUtil.trackTask(new ShareTraceTask(this.activity, new TraceEvent(((ShareCustomContent)this.shareData).getSource(), "其他", 5, ((ShareCustomContent)this.shareData).getTitle())));
    return super.shareToOther(paramShareItem);
  }
}
