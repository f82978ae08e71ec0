/*
 * Turns a shared moment's public fields into what sharing needs: a WeChat webpage message with a
 * thumbnail, a share link built from the three IDs and passed through ShareFetcher, and a cached
 * local copy of the image. The methods don't depend on each other and read only the fields, so
 * callers fill title, content, imageUrl and the IDs before calling them.
 */
package com.zaltatro.framework.share.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.share.protocol.ShareFetcher;
import com.zaltatro.framework.share.helper.ThumbnailCompressor;
import com.zaltatro.viper.R;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WxShareEntity {
    /**
     * 标题
     */
    public String title;
    /**
     * 内容，同时作为描述
     */
    public String content;
    /**
     * 图片地址
     */
    public String imageUrl;
    /**
     * 动态类型 ID
     */
    public int typeId;
    /**
     * 动态 ID
     */
    public int dynamicId;
    /**
     * 评论 ID
     */
    public long commentId;
    public int shareFlag;
    public String extraText;
    /**
     * The shared moment, its content and the content's type, and the sharing page's path with the
     * author (FlowZoneUtils fills them).
     */
    public long momentId;
    public long contentId;
    public int type;
    public String url;
    
    /**
     * The url parameter, not the url field, becomes the webpage address; the title is content when
     * useContent is true, else title, and content is always the description.
     */
    public WXMediaMessage toWxMediaMessage(Context context, boolean useContent, String url) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage wxmsg = new WXMediaMessage();
        wxmsg.mediaObject = webpage;
        wxmsg.title = useContent ? content : title;
        wxmsg.description = content;
        Bitmap thumb = ImageUtil.getBitmap(this.imageUrl, KGCommonApplication.getContext());
        // A loaded image is scaled to 150 by 150 before compression and then recycled; with no
        // image the bundled default avatar is compressed instead, and if that decode also yields
        // null, thumbData stays unset.
        if (thumb != null) {
            wxmsg.thumbData = ThumbnailCompressor.compressBitmap(ImageUtil.scaleBitmap(thumb, 150, 150), true);
            thumb.recycle();
        } else {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.playing_bar_default_avatar);
            if (bitmap != null)
                wxmsg.thumbData = ThumbnailCompressor.compressBitmap(bitmap, true);
        }
        return wxmsg;
    }
    
    public String getShareUrl(){
        ShareFetcher fetcher = new ShareFetcher();
        // For typeId 3, dynamicId 42 and commentId 7 the query reads
        // typeId=3&dynamicId=42&commentId=7; the url of the fetcher's result is what gets
        // returned.
        String url = "http://m.musicapp.example/kuHao/dynamic.html?typeId="+typeId+"&dynamicId="+dynamicId+"&commentId="+commentId;
        return fetcher.fetch(url).url;
    }
    
    public String cacheImageAndGetPath(){
        String path = "";
        // The cache path, named from imageUrl under IMAGE_CACHE_DIR, is returned only when loading
        // succeeds; an empty imageUrl or a null bitmap gives an empty string. A loaded bitmap is
        // also saved as JPEG to the settings' save path, then recycled.
        if(!TextUtils.isEmpty(imageUrl)){
            path = CommonConstants.IMAGE_CACHE_DIR + StringUtils.toCacheFileName(imageUrl);
            final Bitmap bitmap = AsyncImageLoader.loadBitmap(imageUrl, path);
            if (bitmap != null){
                ImageUtil.saveBitmap(bitmap, 
                        CommonSettingPrefs.getInstance().buildImageSavePath(imageUrl),
                        Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
            }else{
                path = "";
            }
        }
        return path;
    }
}
