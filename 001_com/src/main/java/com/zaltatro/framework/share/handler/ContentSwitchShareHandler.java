/*
 * Keeps three content variants for one share and sends whichever one shareData holds at the moment
 * a platform method runs. The constructor hands the default variant to the base class, so
 * shareData starts as the default. Subclasses that reassign shareData before these methods run
 * decide which variant reaches QQ, QZone or the system share.
 */
package com.zaltatro.framework.share.handler;

import com.zaltatro.common.share.adapter.ShareItem;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.framework.share.helper.ShareHelper;

public class ContentSwitchShareHandler<T extends ShareCustomContent> extends BaseShareHandler<ShareCustomContent>
{
  protected ShareCustomContent defaultContent;
  protected ShareCustomContent friendContent;
  protected ShareCustomContent microblogContent;

  public ContentSwitchShareHandler(ShareCustomContent paramShareCustomContent1, ShareCustomContent paramShareCustomContent2, ShareCustomContent paramShareCustomContent3)
  {
    // The first argument doubles as the base share data, so with no reassignment every platform
    // gets the default content.
    super(paramShareCustomContent1);
    this.defaultContent = paramShareCustomContent1;
    this.friendContent = paramShareCustomContent2;
    this.microblogContent = paramShareCustomContent3;
  }

  @Override
  public boolean shareToQQ(ShareItem paramShareItem)
  {
    getQqShare().shareCustomContent((ShareCustomContent)this.shareData);
    return super.shareToQQ(paramShareItem);
  }

  @Override
  public boolean shareToQZone(ShareItem paramShareItem)
  {
    getQzoneShare().dispatchCustom((ShareCustomContent)this.shareData);
    return super.shareToQZone(paramShareItem);
  }

  @Override
  public boolean shareToOther(ShareItem paramShareItem)
  {
    ShareHelper.shareImageByUrl(getActivity(), ((ShareCustomContent)this.shareData).getTitle(), ((ShareCustomContent)this.shareData).getContent(), ((ShareCustomContent)this.shareData).getImageUrl(), ((ShareCustomContent)this.shareData).getUrl());
    return super.shareToOther(paramShareItem);
  }
}
