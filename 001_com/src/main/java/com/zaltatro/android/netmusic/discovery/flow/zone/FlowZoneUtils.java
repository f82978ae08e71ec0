/*
 * Opens the moment detail screen with comment arguments, builds msginfo JSON strings, and fills
 * WxShareEntity objects for sharing moments. The openComments overloads all build the same comment
 * Bundle. They pick the video screen for types 4 and 6 and the picture/text screen otherwise. One
 * form passes a zone id and type, and the other passes a parcelled FlowZoneBean. The share
 * builders start from the author's name and avatar, then replace the title suffix, text and image
 * according to the item type.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.netmusic.discovery.flow.adapter.card.BaseFlowAdapter;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.GroupExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.RecommendExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SongExtra;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.PicTextMomentFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.VideoMomentFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.share.entity.WxShareEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowZoneUtils {
    /**
     * The long id is turned into a String with Long.toString, so every overload ends in the
     * String-id form below.
     */
    public static void openComments(AbsFrameworkFragment context, int zoneType, int zoneId, long itemId, boolean fromFlow) {
        openComments(context, zoneType, zoneId, Long.toString(itemId), fromFlow);
    }

    public static void openComments(AbsFrameworkFragment context, int zoneType, int zoneId, boolean fromFlow) {
        // Passing a null id leaves request_children_id out of the Bundle.
        openComments(context, zoneType, zoneId, null, fromFlow);
    }

    public static void openComments(AbsFrameworkFragment context, int zoneType, int zoneId, long itemId) {
        openComments(context, zoneType, zoneId, Long.toString(itemId), false);
    }

    public static void openComments(AbsFrameworkFragment context, int zoneType, int zoneId) {
        openComments(context, zoneType, zoneId, null, false);
    }

    public static void openComments(AbsFrameworkFragment context, int zoneType, int zoneId, String itemId) {
        openComments(context, zoneType, zoneId, itemId, false);
    }

    /**
     * Target for all id-based overloads; fromFlow is stored under zone_show_comment_key, and
     * from_type is always 1.
     */
    public static void openComments(AbsFrameworkFragment context, int zoneType, int zoneId, String itemId, boolean fromFlow) {
        Bundle bundle = new Bundle();
        bundle.putString("cmt_code_generator", "kugouaccount");
        if (itemId != null) {
            bundle.putString("request_children_id", itemId);
        }
        bundle.putString("request_children_name", "示例号动态详情评论");
        bundle.putInt("from_type", 1);
        bundle.putBoolean("zone_show_comment_key", fromFlow);
        bundle.putInt("zone_id_key", zoneId);
        bundle.putInt("zone_type_key", zoneType);
        // Types 4 and 6 go through startFragmentFromRecent with true; every other type uses a
        // plain startFragment to the picture/text screen.
        if (zoneType == 4 || zoneType == 6) {
            context.startFragmentFromRecent(VideoMomentFragment.class, bundle, true);
        } else {
            context.startFragment(PicTextMomentFragment.class, bundle);
        }
    }

    public static void openComments(AbsFrameworkFragment context, FlowZoneBean flowZoneBean) {
        openComments(context, flowZoneBean, false);
    }

    /**
     * Unlike the id-based form, this one puts the whole bean in the Bundle under zone_data_key and
     * uses its momentId as the request id, with no zone id or type keys.
     */
    public static void openComments(AbsFrameworkFragment fragment, FlowZoneBean flowZoneBean, boolean fromFlow) {
        Bundle bundle = new Bundle();
        bundle.putString("cmt_code_generator", "kugouaccount");
        bundle.putString("request_children_id", Long.toString(flowZoneBean.momentId));
        bundle.putString("request_children_name", "示例号动态详情评论");
        bundle.putInt("from_type", 1);
        bundle.putBoolean("zone_show_comment_key", fromFlow);
        bundle.putParcelable("zone_data_key", flowZoneBean);
        if (flowZoneBean.type == 4 || flowZoneBean.type == 6) {
            fragment.startFragmentFromRecent(VideoMomentFragment.class, bundle, true);
        } else {
            fragment.startFragment(PicTextMomentFragment.class, bundle);
        }
    }

    /**
     * Produces {"msginfo":{"type":…,"uniq_key":…,"title":…}}; for example, type 7, key 42 and
     * title "a" give those three values under msginfo.
     */
    public static String buildMsgInfo(int type, long key, String title) {
        JSONObject root = new JSONObject();
        JSONObject msginfo = new JSONObject();
        try {
            msginfo.put("type", type);
            msginfo.put("uniq_key", key);
            msginfo.put("title", title);
            root.put("msginfo", msginfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * Types 3 and 5 return bean.title, types 4 and 6 return bean.video.title (so video must be
     * non-null), and any other type returns content.
     */
    public static String getContentTitle(FlowZoneBean bean) {
        String title = bean.content;
        switch (bean.type) {
            case 3:
            case 5:
                return bean.title;
            case 4:
            case 6:
                return bean.video.title;
            default:
                return title;
        }
    }

    /**
     * With org.json, putting a null url removes the key, which yields {"msginfo":{}}.
     */
    public static String buildUrlMsgInfo(String url) {
        JSONObject root = new JSONObject();
        JSONObject msginfo = new JSONObject();
        try {
            msginfo.put("url", url);
            root.put("msginfo", msginfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * The url joins shareParam, userName and userId with slashes; for example, "p", "a" and 7 give
     * "p/a/7".
     */
    public static WxShareEntity buildShareData(FlowZoneBean zone, String shareParam) {
        WxShareEntity entity = new WxShareEntity();
        entity.momentId = zone.momentId;
        entity.type = zone.type;
        entity.contentId = zone.contentId;
        entity.url = shareParam + "/" + zone.userName + "/" + zone.userId;
        // Defaults are the avatar as the image and content as the text; types not listed in the
        // switch keep them.
        String shareTitle = "分享【" + zone.userName + "】的";
        String shareImg = zone.userAvatar;
        String shareContent = zone.content;
        switch (zone.type) {
            case 3:
                shareTitle = shareTitle + "歌单";
                shareContent = zone.title;
                shareImg = zone.coverUrl;
                break;
            case 4:
            case 6:
                shareTitle = shareTitle + "视频";
                shareContent = zone.video.title;
                shareImg = zone.video.cover;
                break;
            case 5:
                shareTitle = shareTitle + "文章";
                shareContent = zone.title;
                shareImg = zone.coverUrl;
                break;
            // Type 7 prefers the first image; when there is none, it falls back to the song, which
            // must then be non-null.
            case 7:
                shareTitle = shareTitle + "动态";
                if (zone.images.size() > 0) {
                    ImageItem item = zone.images.get(0);
                    // For a local file path, the item's url is shared instead of the path.
                    if (FileUtils.isLocalFile(item.getPath())) {
                        shareImg = item.url;
                    } else {
                        shareImg = item.getPath();
                    }
                } else if (!TextUtils.isEmpty(zone.song.getSongKey())) {
                    shareContent = "[歌曲]" + zone.song.getSongName();
                    // The {size} placeholder in the cover URL is filled with 150.
                    shareImg = zone.song.getCoverUrl().replace("{size}", "150");
                }
                break;
        }
        entity.title = shareTitle;
        entity.content = shareContent;
        entity.imageUrl = shareImg;
        if (DebugLog.isDebug) {
            DebugLog.d("jdoe", "FlowZoneUtils -- getShareFlowData: " + shareImg);
        }
        return entity;
    }

    /**
     * Builds the same kind of share entity from a FlowBean, mapping the bean's type onto
     * entity.type: 4 becomes 7 and 5 becomes 6.
     */
    public static WxShareEntity buildShareDataFromEntity(FlowBean bean, String shareParam) {
        WxShareEntity entity = new WxShareEntity();
        // A missing stat gives -1.
        entity.momentId = bean.getStat() == null ? -1L : bean.getStat().getEndTime();
        entity.url = shareParam + "/" + bean.getUserNameValue() + "/" + bean.getUserId();
        entity.contentId = bean.getId();
        String shareTitle = "分享【" + bean.getUserNameValue() + "】的";
        String shareImg = bean.getUserAvatar();
        String shareContent = bean.getUserAvatarValue();
        // Other bean types leave entity.type as WxShareEntity constructs it and keep the default
        // title, text and image.
        switch (bean.getType()) {
            case 4:
                // The extra is cast without a check, so a type-4 bean must carry a GroupExtra.
                GroupExtra groupExtra = (GroupExtra) bean.getExtra();
                shareTitle = shareTitle + "动态";
                if (groupExtra.getArticles() != null && groupExtra.getArticles().size() > 0) {
                    GroupExtra.ImageSpec imageSpec = (GroupExtra.ImageSpec) groupExtra.getArticles().get(0);
                    // The first entry's text is used as the image URL, resized with its width and
                    // height; songs are checked only when there are no entries.
                    shareImg = BaseFlowAdapter.resizeImageUrl(imageSpec.getText(), imageSpec.getWidth(), imageSpec.getHeight());
                } else if (groupExtra.getSongs() != null && groupExtra.getSongs().size() > 0) {
                    SongExtra songExtra = (SongExtra) groupExtra.getSongs().get(0);
                    shareContent = "[歌曲]" + songExtra.getName();
                    shareImg = StringUtils.getSizedImageUrl(songExtra.getLyric(), 150);
                }
                entity.type = 7;
                break;
            case 5:
                // A type-5 bean must carry a RecommendExtra, whose cover becomes the image.
                RecommendExtra recommendExtra = (RecommendExtra) bean.getExtra();
                shareTitle = shareTitle + "视频";
                shareImg = recommendExtra.getCoverUrl();
                shareContent = bean.getUserAvatarValue();
                entity.type = 6;
                break;
        }
        entity.title = shareTitle;
        entity.content = shareContent;
        entity.imageUrl = shareImg;
        // Logging happens only in debug builds.
        if (DebugLog.isDebug) {
            DebugLog.d("jdoe", "FlowZoneUtils -- getShareFlowData: " + shareImg);
        }
        return entity;
    }
}
