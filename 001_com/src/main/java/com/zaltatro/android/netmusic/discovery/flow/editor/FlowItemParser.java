/*
 * Turns one JSON feed entry into a BaseItem that carries a FlowBean. Shared fields are read first.
 * A switch on "type" then fills a type-specific extra object from the "extra" object; any type
 * other than 1 to 5 returns null. Types 4 and 5 also read "dynamic_more". The item class is picked
 * from the type, and type 1 picks by cover count. Any JSONException makes parse return null, and
 * FlowEditorLoader drops such entries.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.AlbumItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.ArticleItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.BaseItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.MvItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.VideoItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.SpecialItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.ArticleExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.GroupExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.RecommendExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SongExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowItemParser {
    public FlowItemParser() {
    }

    public BaseItem parse(JSONObject jsonObject) {
        try {
            FlowBean flowBean = new FlowBean();
            // "id" and "type" are required: getInt throws when either is missing, and the whole
            // entry is rejected.
            flowBean.setId(jsonObject.getInt("id"));
            flowBean.setType(jsonObject.getInt("type"));
            flowBean.setUserAvatarValue(jsonObject.optString("title"));
            JSONArray coverArray = jsonObject.optJSONArray("cover");
            // The cover is only set when the array has at least one element; otherwise the bean
            // keeps its default.
            int coverCount = coverArray == null ? 0 : coverArray.length();
            if (coverCount > 0) {
                String[] coverList = new String[coverCount];
                for (int i = 0; i < coverCount; i++) {
                    coverList[i] = coverArray.getString(i);
                }
                flowBean.setCover(coverList);
            }
            // Written into the entry by FlowEditorLoader.parseResponse; false when absent.
            boolean history = jsonObject.optBoolean("history");
            // A missing req_time (0) goes to the publish_time branch. For example, 1000 s becomes
            // 1000000 ms below.
            long requestTime = jsonObject.optLong("req_time");
            // 非历史数据且有请求时间时，以请求时间作为显示时间
            if (history || requestTime <= 0) {
                // publish_time is used as the server sent it; the current time string is used only
                // when the field is absent.
                flowBean.setTimeString(jsonObject.optString("publish_time", DateFormatUtils.getCurrentTimeString()));
            } else {
                flowBean.setTimeString(DateFormatUtils.format(
                    new Date(requestTime * 1000), "yyyy-MM-dd HH:mm:ss"));
            }
            flowBean.setRecReason(jsonObject.optString("recommend_reason"));
            flowBean.setUserId(jsonObject.optLong("user_id"));
            flowBean.setUserAvatar(jsonObject.optString("avatar"));
            flowBean.setVerified(jsonObject.optInt("verified"));
            flowBean.setUserNameValue(jsonObject.optString("user_name"));
            // comment_sum is stored through setCreateTime and then formatted with the 评论 suffix,
            // so 3 comments give an empty label and 120 give a formatted count plus 评论.
            flowBean.setCreateTime(jsonObject.optLong("comment_sum"));
            flowBean.setCommSumDesc(formatCount(flowBean.getCreateTime(), "评论"));
            flowBean.setUserNameValue(jsonObject.optString("user_name"));
            // Comes from the reply-level timestamp injected by the loader; an absent value becomes
            // "0".
            flowBean.setTimestamp(Long.toString(jsonObject.optLong("timestamp")));
            flowBean.setTag(jsonObject.optString("user_intro"));
            // The full entry JSON is kept, including the injected timestamp and history fields.
            flowBean.setSubTitle(jsonObject.toString());
            switch (flowBean.getType()) {
                case 1: // 文章
                    // Every case from 1 to 5 uses getJSONObject, so an entry of a known type
                    // without "extra" is rejected whole.
                    JSONObject jsonArticleExtra = jsonObject.getJSONObject("extra");
                    ArticleExtra articleExtra = new ArticleExtra();
                    articleExtra.setUrl(jsonArticleExtra.optString("url"));
                    articleExtra.setHeat(jsonArticleExtra.optLong("heat"));
                    // Heat gets no suffix; like every formatCount call, it stays empty below 5.
                    articleExtra.setHeatDesc(formatCount(articleExtra.getHeat(), ""));
                    articleExtra.setPlayCount(jsonArticleExtra.optLong("read_count"));
                    articleExtra.setDesc(formatCount(articleExtra.getPlayCount(), "阅读"));
                    articleExtra.setFlowBean(flowBean);
                    flowBean.setExtra(articleExtra);
                    break;
                case 2: // 视频
                    JSONObject mvExtra = jsonObject.getJSONObject("extra");
                    MvExtra mv = new MvExtra();
                    mv.setVideoId(mvExtra.optInt("video_id"));
                    mv.setVideoName(mvExtra.optString("video_name"));
                    mv.setMvHash(mvExtra.optString("video_hash"));
                    mv.setRemark(mvExtra.optString("remark"));
                    mv.setPlayCount(mvExtra.optLong("play_count"));
                    // An absent duration is formatted as 0.
                    mv.setDuration(DateFormatUtils.formatDuration(KGApplication.getContext(), mvExtra.optInt("duration")));
                    // The formatted play-count label is stored through setUserName.
                    mv.setUserName(formatCount(mv.getPlayCount(), "播放"));
                    mv.setFlowBean(flowBean);
                    flowBean.setExtra(mv);
                    break;
                case 3: // 歌单
                    JSONObject jsonSpecialExtra = jsonObject.getJSONObject("extra");
                    SpecialExtra specialExtra = new SpecialExtra();
                    // audio_total is kept in the slid field and used for the song-count tag below.
                    specialExtra.setSlid(jsonSpecialExtra.optInt("audio_total"));
                    JSONArray specialSongArray = jsonSpecialExtra.optJSONArray("songs");
                    int specialSongArrayLength = specialSongArray == null ? 0 :
                        specialSongArray.length();
                    if (specialSongArrayLength > 0) {
                        List<SongExtra> songExtraList = new ArrayList<>();
                        for (int i = 0; i < specialSongArrayLength; i++) {
                            // Array elements that are not objects are skipped rather than failing
                            // the entry.
                            JSONObject jsonSongExtra = specialSongArray.optJSONObject(i);
                            if (jsonSongExtra != null) {
                                SongExtra songExtra = new SongExtra();
                                songExtra.setName(jsonSongExtra.optString("filename"));
                                songExtra.setArtist(jsonSongExtra.optString("hash"));
                                songExtra.setDuration(jsonSongExtra.optInt("album_id"));
                                songExtra.setBitrate(jsonSongExtra.optInt("song_mixid"));
                                songExtra.setHash(jsonSongExtra.optString("author_cover"));
                                songExtra.setAlbum(jsonSongExtra.optString("album_cover"));
                                songExtra.setCover(jsonSongExtra.optString("singer_name"));
                                songExtra.setUrl(jsonSongExtra.optString("song_name"));
                                songExtraList.add(songExtra);
                            }
                        }
                        specialExtra.setSongs(songExtraList);
                        // The tag needs at least one parsed song and audio_total above 1; for
                        // example, audio_total 12 gives "等12首歌", while 1 gives no tag.
                        if (songExtraList.size() > 0 &&
                            specialExtra.getSlid() > 1) {// 输出等x首歌
                            specialExtra.setTag(String.format("等%d首歌", specialExtra.getSlid()));
                        }
                    }
                    // The "slid" field goes into type, while audio_total went into slid above.
                    specialExtra.setType(jsonSpecialExtra.optInt("slid"));
                    specialExtra.setSpecialId(jsonSpecialExtra.optInt("special_id"));
                    specialExtra.setTitle(jsonSpecialExtra.optString("special_name"));
                    specialExtra.setIntro(jsonSpecialExtra.optString("intro"));
                    specialExtra.setCollectCount(jsonSpecialExtra.optLong("collect_count"));
                    specialExtra.setPlayCount(jsonSpecialExtra.optLong("play_count"));
                    specialExtra.setPlayCountDesc(formatCount(specialExtra.getPlayCount(), "播放"));
                    // The formatted collect-count label is stored through setCover.
                    specialExtra.setCover(formatCount(specialExtra.getCollectCount(), "收藏"));
                    specialExtra.setFlowBean(flowBean);
                    flowBean.setExtra(specialExtra);
                    break;
                case 4: // 动态
                    GroupExtra group = new GroupExtra();
                    JSONObject groupExtra = jsonObject.getJSONObject("extra");
                    group.setName(groupExtra.optString("content"));
                    group.setDesc(groupExtra.optString("hash"));
                    group.setTip(groupExtra.optString("cover"));
                    JSONArray groupSongArray = groupExtra.optJSONArray("songs");
                    int groupSongArrayLength = groupSongArray == null ? 0 : groupSongArray.length();
                    if (groupSongArrayLength > 0) {
                        List<SongExtra> songExtraList = new ArrayList<>();
                        for (int i = 0; i < groupSongArrayLength; i++) {
                            JSONObject jsonSongExtra = groupSongArray.optJSONObject(i);
                            if (jsonSongExtra != null) {
                                SongExtra songExtra = new SongExtra();
                                songExtra.setName(jsonSongExtra.optString("filename"));
                                songExtra.setArtist(jsonSongExtra.optString("hash"));
                                songExtra.setLyric(jsonSongExtra.optString("cover"));
                                // The filename is split at its first " - ": "Alpha - Beta" gives
                                // cover "Alpha" and url "Beta". The split needs text before the
                                // separator (i1 > 0), so a name that starts with " - " or has no
                                // separator leaves both fields unset.
                                int i1 = songExtra.getName().indexOf(" - ");
                                if (i1 > 0) {
                                    songExtra.setCover(songExtra.getName().substring(0, i1));
                                    songExtra.setUrl(songExtra.getName().substring(i1 + 3, songExtra.getName().length()));
                                }
                                songExtraList.add(songExtra);
                            }
                        }
                        group.setSongs(songExtraList);
                    }

                    JSONArray imageArray = groupExtra.optJSONArray("pics");
                    int imageArrayLength = imageArray == null ? 0 : imageArray.length();
                    if (imageArrayLength > 0) {
                        List<GroupExtra.ImageSpec> imageSpecList = new ArrayList<>();
                        for (int i = 0; i < imageArrayLength; i++) {
                            JSONObject jsonImageExtra = imageArray.optJSONObject(i);
                            if (jsonImageExtra != null) {
                                GroupExtra.ImageSpec imageSpec = new GroupExtra.ImageSpec();
                                // The picture URL is stored through setText; width and height are
                                // 0 when absent.
                                imageSpec.setText(jsonImageExtra.optString("url"));
                                imageSpec.setWidth(jsonImageExtra.optInt("width"));
                                imageSpec.setHeight(jsonImageExtra.optInt("height"));
                                imageSpecList.add(imageSpec);
                            }
                        }
                        group.setArticles(imageSpecList);
                    }

                    group.setFlowBean(flowBean);
                    flowBean.setExtra(group);
                    break;
                case 5: // 推荐视频
                    JSONObject jsonRecExtra = jsonObject.getJSONObject("extra");
                    JSONArray jsonRecArray = jsonRecExtra.optJSONArray("videos");
                    // The play count is read from the extra object, not from the video entry.
                    long jsonRecPlayCount = jsonRecExtra.optLong("play_count");
                    int jsonRecArrayLength = jsonRecArray == null ? 0 : jsonRecArray.length();
                    RecommendExtra recommendExtra = new RecommendExtra();
                    // Only the first video is used. With an empty or absent array, the
                    // recommendExtra keeps its defaults but is still attached.
                    if (jsonRecArrayLength > 0) {
                        // getJSONObject throws if the first element is not an object, which
                        // rejects the entry.
                        JSONObject recExtra = jsonRecArray.getJSONObject(0);
                        recommendExtra.setSummary(recExtra.optString("filename"));
                        recommendExtra.setCoverUrl(recExtra.optString("cover"));
                        recommendExtra.setCount(recExtra.optInt("duration"));
                        recommendExtra.setStatus(recExtra.optInt("width"));
                        recommendExtra.setLevel(recExtra.optInt("height"));
                        recommendExtra.setTimestamp(jsonRecPlayCount);
                        recommendExtra.setTag(formatCount(recommendExtra.getTimestamp(), "播放"));
                        recommendExtra.setTitle(recExtra.optString("intro"));
                    }
                    recommendExtra.setFlowBean(flowBean);
                    flowBean.setExtra(recommendExtra);
                    break;
                default:
                    return null;
            }
            // Only types 4 and 5 read dynamic_more, and only when the key is present; other types
            // never get a stat here.
            if (flowBean.getType() == 4 ||
                flowBean.getType() == 5) {
                if (jsonObject.has("dynamic_more")) {
                    flowBean.setStat(MomentJsonParser.parseMoment(
                        jsonObject.optJSONObject("dynamic_more")));
                }
            }
            // Mapping: 2 gives ArticleItem, 3 SpecialItem, 4 AlbumItem and 5 VideoItem. Type 1,
            // the only other type that reaches here, gives MvItem when the bean reports at least 3
            // covers, otherwise BaseItem.
            BaseItem feed;
            if (flowBean.getType() == 2) {
                feed = new ArticleItem();
            } else if (flowBean.getType() == 3) {
                feed = new SpecialItem();
            } else if (flowBean.getType() == 4) {
                feed = new AlbumItem();
            } else if (flowBean.getType() == 5) {
                feed = new VideoItem();
            } else if (flowBean.getCoverCount() >= 3) {
                feed = new MvItem();
            } else {
                feed = new BaseItem();
            }
            feed.setInfo(flowBean);
            return feed;
        } catch (JSONException e) {
            if (DebugLog.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts below 5, including 0 and negatives, give an empty string so small numbers show no
     * label; from 5 up, the result is NumberFormatUtils' text followed by the suffix.
     */
    public static String formatCount(long count, String suffix) {
        if (count >= 5L) {
            return NumberFormatUtils.formatCount(count) + suffix;
        }
        return "";
    }
}
