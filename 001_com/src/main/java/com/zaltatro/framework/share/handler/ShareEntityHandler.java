/*
 * Shares a WxShareEntity and attaches statistics to each platform dispatcher. interceptShare runs
 * for a chosen item: it resets the stat entity and queues an exposure trace carrying the platform
 * label, content id, type and URL. The platform method then applies the stats to its dispatcher
 * before calling it with the entity, and finally defers to the base class.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.util.HashMap;

public class ShareEntityHandler<T extends WxShareEntity> extends BaseShareHandler<WxShareEntity>
{
  private ShareStatHelper shareHelper;

  public ShareEntityHandler(WxShareEntity shareEntity)
  {
    this(shareEntity, null);
    initStatHelper();
  }

  public ShareEntityHandler(WxShareEntity shareEntity, HashMap<String, Object> params)
  {
    super(shareEntity, params);
    initStatHelper();
  }

  private void initStatHelper()
  {
    // Built after super has stored the entity, so the helper is given the shareData passed to the
    // constructor.
    this.shareHelper = new ShareStatHelper<>(this.shareData);
  }

  @Override
  public boolean interceptShare(ShareItem shareItem)
  {
    // Types without a case, such as 2 or 6, keep this label.
    String platformLabel = "其他";
    // Runs on every selection, before any platform method applies the stats.
    this.shareHelper.initStatEntity();
    switch (shareItem.getType())
    {
    case 0:
      platformLabel = "微信朋友圈";
      break;
    case 1:
      platformLabel = "微信好友";
      break;
    case 3:
      platformLabel = "QQ好友";
      break;
    case 4:
      platformLabel = "QQ空间";
      break;
    case 5:
      platformLabel = "新浪微博";
      break;
    default:
      break;
    }
    // contentId and type are turned into strings by concatenation with "", so a null value becomes
    // the text "null".
    EasyTraceTask traceTask = (EasyTraceTask) new EasyTraceTask(FlowTraceEvent.dogMyFollowedShareExposure).setFt(platformLabel).setSvar1("" + ((WxShareEntity)this.shareData).contentId).setSvar2("" + ((WxShareEntity)this.shareData).type).setSource(((WxShareEntity)this.shareData).url);
    BackgroundServiceUtil.trackTask(traceTask);
    return super.interceptShare(shareItem);
  }

  @Override
  protected boolean handleShare(boolean toFriend)
  {
    boolean toTimeline = toFriend ^ true;
    // Stats are applied before the share call, and toTimeline is true for Moments.
    this.shareHelper.applyWeixinStat(toTimeline, getWxApi());
    getWxApi().shareEntity(getActivity(), toTimeline, (WxShareEntity)this.shareData);
    return super.handleShare(toFriend);
  }

  @Override
  public boolean shareToWeibo(ShareItem shareItem)
  {
    // Weibo takes the stat entity as an argument rather than having stats applied to the
    // dispatcher first.
    getWeiboShare().shareWeibo(getActivity(), (WxShareEntity)this.shareData, this.shareHelper.getStatEntity());
    return super.shareToWeibo(shareItem);
  }

  @Override
  public boolean shareToQQ(ShareItem shareItem)
  {
    this.shareHelper.applyQqStat(getQqShare());
    getQqShare().shareListEntity((WxShareEntity)this.shareData);
    return super.shareToQQ(shareItem);
  }

  @Override
  public boolean shareToQZone(ShareItem shareItem)
  {
    this.shareHelper.applyQzoneStat(getQzoneShare());
    getQzoneShare().dispatchWxEntity((WxShareEntity)this.shareData);
    return super.shareToQZone(shareItem);
  }

  @Override
  public boolean shareToOther(ShareItem shareItem)
  {
    // Shares the text together with the cached copy of the entity's image.
    ShareHelper.shareContentByIntent(getContext(), ((WxShareEntity)this.shareData).content, new File(((WxShareEntity)this.shareData).cacheImageAndGetPath()), null);
    return super.shareToOther(shareItem);
  }
}
