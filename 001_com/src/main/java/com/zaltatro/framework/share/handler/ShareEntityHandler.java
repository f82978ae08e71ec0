package com.zaltatro.framework.share.handler;

import com.zaltatro.android.netmusic.discovery.flow.exposure.FlowTraceEvent;
import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.entity.WxShareEntity;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.util.HashMap;

/**
 * Shares a WxShareEntity and reports each platform choice as an exposure trace, with per-platform
 * stats added through ShareStatHelper.
 */
public class ShareEntityHandler<T extends WxShareEntity> extends BaseShareHandler<WxShareEntity>
{
  private ShareStatHelper shareHelper;

  public ShareEntityHandler(WxShareEntity paramWxShareEntity)
  {
    this(paramWxShareEntity, null);
    initStatHelper();
  }

  public ShareEntityHandler(WxShareEntity paramWxShareEntity, HashMap<String, Object> paramHashMap)
  {
    super(paramWxShareEntity, paramHashMap);
    initStatHelper();
  }

  private void initStatHelper()
  {
    this.shareHelper = new ShareStatHelper<>(this.shareData);
  }

  @Override
  public boolean interceptShare(ShareItem paramShareItem)
  {
    String str1 = "其他";
    // The stat entity is reset on every attempt, before the platform is known. Types 0, 1, 3, 4
    // and 5 get their platform labels, and every other type is traced as "其他".
    this.shareHelper.initStatEntity();
    switch (paramShareItem.getType())
    {
    case 0:
      str1 = "微信朋友圈";
      break;
    case 1:
      str1 = "微信好友";
      break;
    case 3:
      str1 = "QQ好友";
      break;
    case 4:
      str1 = "QQ空间";
      break;
    case 5:
      str1 = "新浪微博";
      break;
    default:
      break;
    }
    // Concatenating with "" turns the content id and type into strings, and a null becomes "null".
    EasyTraceTask localEasyTraceTask = (EasyTraceTask) new EasyTraceTask(FlowTraceEvent.dogMyFollowedShareExposure).setFt(str1).setSvar1("" + ((WxShareEntity)this.shareData).contentId).setSvar2("" + ((WxShareEntity)this.shareData).type).setSource(((WxShareEntity)this.shareData).url);
    BackgroundServiceUtil.trackTask(localEasyTraceTask);
    return super.interceptShare(paramShareItem);
  }

  @Override
  protected boolean handleShare(boolean paramBoolean)
  {
    boolean bool = paramBoolean ^ true;
    // Stats are applied before the share call, and bool is true for Moments.
    this.shareHelper.applyWeixinStat(bool, getWxApi());
    getWxApi().shareEntity(getActivity(), bool, (WxShareEntity)this.shareData);
    return super.handleShare(paramBoolean);
  }

  @Override
  public boolean shareToWeibo(ShareItem paramShareItem)
  {
    getWeiboShare().shareWeibo(getActivity(), (WxShareEntity)this.shareData, this.shareHelper.getStatEntity());
    return super.shareToWeibo(paramShareItem);
  }

  @Override
  public boolean shareToQQ(ShareItem paramShareItem)
  {
    this.shareHelper.applyQqStat(getQqShare());
    getQqShare().shareListEntity((WxShareEntity)this.shareData);
    return super.shareToQQ(paramShareItem);
  }

  @Override
  public boolean shareToQZone(ShareItem paramShareItem)
  {
    this.shareHelper.applyQzoneStat(getQzoneShare());
    getQzoneShare().dispatchWxEntity((WxShareEntity)this.shareData);
    return super.shareToQZone(paramShareItem);
  }

  @Override
  public boolean shareViaType6(ShareItem paramShareItem)
  {
    // Shares the text together with the cached copy of the entity's image.
    ShareHelper.shareContentByIntent(getContext(), ((WxShareEntity)this.shareData).content, new File(((WxShareEntity)this.shareData).cacheImageAndGetPath()), null);
    return super.shareViaType6(paramShareItem);
  }
}
