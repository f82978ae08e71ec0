/*
 * Applies counter and state changes to a flow item bean, keeping its parsed fields in step with
 * the raw JSON held in its subtitle. Each count setter checks the item's type or extra class and
 * skips unchanged values. It then updates the field and its formatted label, rewrites one JSON
 * key, and stores the text back. The boolean result says whether a change was written.
 * sendFlowEvent separately posts a keyed FlowEntry on the default event bus.
 */
package com.zaltatro.android.netmusic.discovery.flow.update;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.editor.FlowItemParser;
import com.zaltatro.android.netmusic.discovery.flow.model.FlowEntry;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.ArticleExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.PlayStatExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.RecommendExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.zone.state.FlowDynamicUpdate;
import com.zaltatro.common.environment.UserVipHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowJsonUpdater {
    /**
     * Nothing is posted for a null bundle, an empty flow_key or a value of 5.
     */
    public static void sendFlowEvent(Bundle bundle, long value) {
        String flowKey = bundle == null ? "" : bundle.getString("flow_key", "");
        if (value == 5 || TextUtils.isEmpty(flowKey)) {
            return;
        }
        EventBus.getDefault().post(new FlowEntry(flowKey, value));
    }

    /**
     * The comment count is kept in the bean's createTime field. Negative or unchanged counts
     * return false. The fields are set before the subtitle is parsed, so a parse failure returns
     * false with the fields already changed.
     */
    public static boolean setCommentCount(FlowBean flowBean, long count) {
        if (count < 0 || count == flowBean.getCreateTime()) {
            return false;
        }
        flowBean.setCreateTime(count);
        flowBean.setCommSumDesc(FlowItemParser.formatCount(count, "评论"));
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            json.put("comment_sum", flowBean.getCreateTime());
            flowBean.setSubTitle(json.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs an ArticleExtra and a non-negative count, and the label becomes the formatted count
     * plus "阅读". The subtitle must hold an "extra" object, or getJSONObject throws and false is
     * returned.
     */
    public static boolean setReadCount(FlowBean flowBean, long count) {
        if (count < 0 || !(flowBean.getExtra() instanceof ArticleExtra)) {
            return false;
        }
        ArticleExtra articleExtra = (ArticleExtra) flowBean.getExtra();
        if (count == articleExtra.getPlayCount()) {
            return false;
        }
        articleExtra.setPlayCount(count);
        articleExtra.setDesc(NumberFormatUtils.formatCount(count) + "阅读");
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            json.getJSONObject("extra").put("read_count", articleExtra.getPlayCount());
            flowBean.setSubTitle(json.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the read and comment setters, this accepts negative counts. The formatted "收藏" label
     * is stored through setCover.
     */
    public static boolean setCollectCount(FlowBean flowBean, long count) {
        if (!(flowBean.getExtra() instanceof SpecialExtra)) {
            return false;
        }
        SpecialExtra specialExtra = (SpecialExtra) flowBean.getExtra();
        if (count == specialExtra.getCollectCount()) {
            return false;
        }
        specialExtra.setCollectCount(count);
        specialExtra.setCover(FlowItemParser.formatCount(count, "收藏"));
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            json.getJSONObject("extra").put("collect_count", specialExtra.getCollectCount());
            flowBean.setSubTitle(json.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same flow as setCollectCount, writing play_count and a "播放" label.
     */
    public static boolean setPlayCount(FlowBean flowBean, long count) {
        if (!(flowBean.getExtra() instanceof SpecialExtra)) {
            return false;
        }
        SpecialExtra specialExtra = (SpecialExtra) flowBean.getExtra();
        if (count == specialExtra.getPlayCount()) {
            return false;
        }
        specialExtra.setPlayCount(count);
        specialExtra.setPlayCountDesc(FlowItemParser.formatCount(count, "播放"));
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            json.getJSONObject("extra").put("play_count", specialExtra.getPlayCount());
            flowBean.setSubTitle(json.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires type 5, a RecommendExtra and a count of at least 5; the count is held in the
     * extra's timestamp. JSON is edited before the bean, so a missing "extra" object leaves the
     * bean untouched. With 1000 stored, a count of 1200 is written, while 3 or 1000 return false.
     */
    public static boolean setAudioPlayCount(FlowBean flowBean, long count) {
        if (flowBean.getType() != 5 || !(flowBean.getExtra() instanceof RecommendExtra)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            RecommendExtra recommendExtra = (RecommendExtra) flowBean.getExtra();
            if (count < 5 || recommendExtra.getTimestamp() == count) {
                return false;
            }
            json.getJSONObject("extra").put("play_count", count);
            recommendExtra.setTimestamp(count);
            recommendExtra.setTag(FlowItemParser.formatCount(count, "播放"));
            flowBean.setSubTitle(json.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same rules for type 2 items with an MvExtra, whose "播放" label is stored through setUserName.
     */
    public static boolean setAlbumPlayCount(FlowBean flowBean, long count) {
        if (flowBean.getType() != 2 || !(flowBean.getExtra() instanceof MvExtra)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            MvExtra mvExtra = (MvExtra) flowBean.getExtra();
            if (count < 5 || mvExtra.getPlayCount() == count) {
                return false;
            }
            json.getJSONObject("extra").put("play_count", count);
            mvExtra.setPlayCount(count);
            mvExtra.setUserName(FlowItemParser.formatCount(count, "播放"));
            flowBean.setSubTitle(json.toString());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces dynamic_more with the object parsed from the stat's extra JSON. The stat is
     * attached first, so it stays set even if parsing fails.
     */
    public static void setDynamicInfo(FlowBean flowBean, PlayStatExtra playStatExtra) {
        flowBean.setStat(playStatExtra);
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            if (json.has("dynamic_more")) {
                json.remove("dynamic_more");
            }
            json.put("dynamic_more", new JSONObject(playStatExtra.getExtraJson()));
            flowBean.setSubTitle(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * dynamic_more must already exist, for example from setDynamicInfo. Otherwise optJSONObject
     * returns null and the put throws a NullPointerException, which this handler does not catch.
     */
    public static void setDynamicLikeInfo(FlowBean flowBean, PlayStatExtra playStatExtra) {
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            JSONObject dynamicMore = json.optJSONObject("dynamic_more");
            dynamicMore.put("like_count", playStatExtra.getShareCount());
            dynamicMore.put("haslike", playStatExtra.isLiked());
            dynamicMore.put("request_user_id", playStatExtra.getRequestUserId());
            flowBean.setSubTitle(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates dynamic_more and the stat when missing; the new object is attached before filling,
     * so later puts reach the rewritten subtitle. The type picks the key: 1 comment_count, 2
     * like_count, 3 share_count, 4 display_count, 6 commentid. Any other type still rewrites the
     * subtitle unchanged. For example, type 1 with count 12 over a stored 10 writes 12 and returns
     * true.
     */
    public static boolean updateDynamicCounts(FlowBean flowBean, FlowDynamicUpdate updateEntry) {
        boolean changed = false;
        try {
            JSONObject json = new JSONObject(flowBean.getSubTitle());
            JSONObject dynamicMore = json.optJSONObject("dynamic_more");
            PlayStatExtra stat = flowBean.getStat();
            JSONObject dynamicJson = dynamicMore == null ? new JSONObject() : dynamicMore;
            if (dynamicMore == null) {
                json.put("dynamic_more", dynamicJson);
            }
            if (stat == null) {
                stat = new PlayStatExtra();
                flowBean.setStat(stat);
            }
            long count = updateEntry.count;
            switch (updateEntry.type) {
                case 1:
                    if (stat.getCommentCount() != count) {
                        dynamicJson.put("comment_count", count);
                        stat.setCommentCount(count);
                        changed = true;
                    }
                    break;
                case 2:
                    if (stat.getShareCount() != count) {
                        dynamicJson.put("like_count", count);
                        stat.setShareCount(count);
                        changed = true;
                    }
                    // The like state only applies to the logged-in user
                    if (updateEntry.userId == UserVipHelper.getLoginUserId()) {
                        dynamicJson.put("haslike", updateEntry.liked);
                        stat.setLiked(updateEntry.liked);
                        dynamicJson.put("request_user_id", updateEntry.userId);
                        stat.setRequestUserId(updateEntry.userId);
                        changed = true;
                    }
                    break;
                case 3:
                    if (stat.getLikeCount() != count) {
                        dynamicJson.put("share_count", count);
                        stat.setLikeCount(count);
                        changed = true;
                    }
                    break;
                case 4:
                    if (stat.getClickCount() != count) {
                        dynamicJson.put("display_count", count);
                        stat.setClickCount(count);
                        changed = true;
                    }
                    break;
                case 6:
                    // Storing the comment id is not reported as a change
                    if (stat.getEndTime() != count) {
                        dynamicJson.put("commentid", count);
                        stat.setEndTime(count);
                    }
                    break;
            }
            flowBean.setSubTitle(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return changed;
    }
}
