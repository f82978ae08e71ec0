/*
 * Picks one of three content variants per target platform, then shares it to WeChat or Weibo only
 * when the chosen variant is not null. interceptShare sets shareData from the item type, so the
 * variant chosen there is what the later platform method sends.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareCustomContent;

public class SwitchableContentShareHandler extends ContentSwitchShareHandler<ShareCustomContent>
{
  public SwitchableContentShareHandler(ShareCustomContent paramShareCustomContent1, ShareCustomContent paramShareCustomContent2, ShareCustomContent paramShareCustomContent3)
  {
    super(paramShareCustomContent1, paramShareCustomContent2, paramShareCustomContent3);
  }

  @Override
  protected boolean handleShare(boolean paramBoolean)
  {
    // bool is the negated flag that shareWebpage receives.
    boolean bool = paramBoolean ^ true;
    // A null variant skips the WeChat call, but the base class still runs.
    if (this.shareData != null)
      getWxApi().shareWebpage(this.activity, bool, ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getContent(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getUrl());
    return super.handleShare(paramBoolean);
  }

  @Override
  public boolean shareToWeibo(ShareItem paramShareItem)
  {
    // Likewise a null variant sends nothing to Weibo yet still defers to the base class.
    if (this.shareData != null)
      getWeiboShare().shareImage(getActivity(), ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getContent(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getUrl());
    return super.shareToWeibo(paramShareItem);
  }

  @Override
  public boolean interceptShare(ShareItem paramShareItem)
  {
    // Types 0, 1, 3 and 4 get the friend variant, only type 5 the microblog variant, and every
    // other type, 6 included, the default.
    switch (paramShareItem.getType())
    {
    case 0:
    case 1:
    case 3:
    case 4:
      this.shareData = this.friendContent;
      break;
    case 5:
      this.shareData = this.microblogContent;
      break;
    default:
      this.shareData = this.defaultContent;
      break;
    }
    return super.interceptShare(paramShareItem);
  }
}
