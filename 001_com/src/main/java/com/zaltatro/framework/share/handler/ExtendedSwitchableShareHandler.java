/*
 * Chooses one of three content variants per target platform and then sends only text-based fields.
 * interceptShare sets shareData from the item type, so the variant chosen there is what the later
 * platform method sends. WeChat gets the content text as both title and description, and Weibo
 * gets no link.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareCustomContent;

public class ExtendedSwitchableShareHandler extends ContentSwitchShareHandler<ShareCustomContent>
{
  public ExtendedSwitchableShareHandler(ShareCustomContent paramShareCustomContent1, ShareCustomContent paramShareCustomContent2, ShareCustomContent paramShareCustomContent3)
  {
    super(paramShareCustomContent1, paramShareCustomContent2, paramShareCustomContent3);
  }

  @Override
  protected boolean handleShare(boolean paramBoolean)
  {
    String str = ((ShareCustomContent)this.shareData).getContent();
    getWxApi().shareWebpage(this.activity, paramBoolean ^ true, str, str, ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getUrl());
    return super.handleShare(paramBoolean);
  }

  @Override
  public boolean shareToWeibo(ShareItem paramShareItem)
  {
    String str = ((ShareCustomContent)this.shareData).getContent();
    // The empty final argument means Weibo receives title, content and image but no URL.
    getWeiboShare().shareImage(getActivity(), ((ShareCustomContent)this.shareData).getTitle(), str, ((ShareCustomContent)this.shareData).getImageUrl(), "");
    return super.shareToWeibo(paramShareItem);
  }

  @Override
  public boolean interceptShare(ShareItem paramShareItem)
  {
    // Types 0, 1, 3 and 4 take the friend variant, 5 and 6 the microblog variant, and any other
    // type the default one.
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
    case 6:
      this.shareData = this.microblogContent;
      break;
    default:
      this.shareData = this.defaultContent;
      break;
    }
    return super.interceptShare(paramShareItem);
  }
}
