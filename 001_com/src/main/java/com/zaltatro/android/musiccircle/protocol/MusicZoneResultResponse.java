/*
 * Turns the reply text held in the inherited result field into a MusicZoneResult. It reads status
 * and error_code, and only for status 1 reads the data object. From data it first builds a user
 * table from userinfo, then one MusicZoneBean per info entry. Each bean is joined to its user by
 * userId and given Gson-parsed stats plus music and comment data. With reverseOrder set, the last
 * item takes the page offset and the list is reversed before it is stored.
 */
package com.zaltatro.android.musiccircle.protocol;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicZoneResultResponse extends MusicZoneResponsePack<MusicZoneResult> {
    /**
     * Set by the caller: the feed passes true and the follow page passes false.
     */
    private boolean reverseOrder;

    public MusicZoneResultResponse(String key, String iv, boolean reverseOrder) {
        super(key, iv);
        this.reverseOrder = reverseOrder;
    }

    @Override
    public void getResponseData(MusicZoneResult result) {
        if (DebugLog.isEnabled()) {
            DebugLog.print("MusicZoneResponse", "getResponseData: " + this.result);
        }
        // An empty reply leaves the caller's result untouched.
        if (TextUtils.isEmpty(this.result)) {
            return;
        }
        try {
            List<MusicZoneBean> beanList;
            JSONObject object = new JSONObject(this.result);
            result.status = object.optInt("status");
            result.error_code = object.optInt("error_code");
            // Any other status leaves the page fields and beanList at their defaults.
            if (result.status == 1) {
                JSONObject dataObj = object.optJSONObject("data");
                result.follow_total = dataObj.optInt("follow_total");
                result.newdynamic_num = dataObj.optInt("newdynamic_num");  //新动态数
                result.refresh = dataObj.optInt("refresh");
                result.offset = dataObj.optInt("offset");

                JSONArray useriInfoArray = dataObj.optJSONArray("userinfo");
                // Users are indexed by userId so each info item can be matched to its author
                // below. A repeated userId keeps the last entry.
                LongSparseArray<MusicZoneUserBean> userInfoMap = new LongSparseArray<MusicZoneUserBean>();

                if (null != useriInfoArray) {
                    for (int i = 0; i < useriInfoArray.length(); i++) {
                        MusicZoneUserBean userBean = new MusicZoneUserBean();
                        JSONObject infoObj = useriInfoArray.optJSONObject(i);
                        userBean.userid = infoObj.optLong("userId");
                        userBean.gender = infoObj.optInt("gender");
                        userBean.name = infoObj.optString("name");
                        userBean.pic = infoObj.optString("pic");
                        userBean.vip_type = infoObj.optInt("vip_type");
                        userBean.m_type = infoObj.optInt("m_type");
                        userBean.y_type = infoObj.optInt("y_type");
                        userBean.isKugouStar = infoObj.optInt("isKugouStar");
                        JSONObject starObj = infoObj.optJSONObject("starinfo");

                        // Star fields stay at their defaults when starinfo is absent.
                        if (null != starObj) {
                            userBean.starinfoType = starObj.optInt("type");
                            userBean.starinfoPic = starObj.optString("info");

                        }
                        userInfoMap.put(userBean.userid, userBean);
                    }
                }

                JSONArray bodyArray = dataObj.optJSONArray("info");

                if (null != bodyArray) {
                    beanList = new ArrayList<MusicZoneBean>();
                    for (int j = 0; j < bodyArray.length(); j++) {
                        JSONObject dataItem = bodyArray.optJSONObject(j);

                        MusicZoneBean musicZoneBean = new MusicZoneBean();
                        musicZoneBean.fileid = dataItem.optLong("fileid");
                        musicZoneBean.offset = dataItem.optLong("offset");
                        musicZoneBean.commentid = dataItem.optLong("commentid");
                        musicZoneBean.collect_time = dataItem.optLong("collect_time");
                        musicZoneBean.dynamic_type = dataItem.optInt("dynamic_type");
                        musicZoneBean.userid = dataItem.optLong("userId");
                        musicZoneBean.listid = dataItem.optInt("listid");

                        MusicZoneUserBean create_userinfo = userInfoMap.get(musicZoneBean.userid);
                        // Items whose userId has no userinfo entry keep whatever user fields the
                        // bean starts with.
                        if (null != create_userinfo) {
                            musicZoneBean.username = create_userinfo.name;
                            musicZoneBean.userpic = create_userinfo.pic;
                            musicZoneBean.sex = create_userinfo.gender;

                            // extra_userinfo 实体类存储
                            musicZoneBean.userExtraInfo.isKugouStar = create_userinfo.isKugouStar;
                            musicZoneBean.userExtraInfo.y_type = create_userinfo.y_type;
                            musicZoneBean.userExtraInfo.m_type = create_userinfo.m_type;
                            musicZoneBean.userExtraInfo.vip_type = create_userinfo.vip_type;
                            musicZoneBean.userExtraInfo.starinfoType = create_userinfo.starinfoType;
                            musicZoneBean.userExtraInfo.starinfoPic = create_userinfo.starinfoPic;
                        }

                        musicZoneBean.similar = dataItem.optString("similar");
                        musicZoneBean.sid = dataItem.optInt("sid");

                        JSONObject statObj = dataItem.optJSONObject("stats");
                        MusicZoneVariableBean statBean = null;

                        if (null != statObj) {
                            // stats is mapped with Gson straight onto MusicZoneVariableBean; a
                            // missing stats object leaves stat null.
                            statBean = new Gson().fromJson(statObj.toString(), MusicZoneVariableBean.class);
                        }

                        musicZoneBean.stat = statBean;
                        // Music and comment details are parsed by the bean itself from the same
                        // item.
                        musicZoneBean.parseMusic(dataItem);
                        musicZoneBean.parseComment(dataItem.optString("commentinfo"));
                        beanList.add(musicZoneBean);
                    }

                    // beanList is replaced only when at least one item was parsed, so an empty
                    // info array leaves the previous value.
                    if (beanList.size() > 0) {
                        if (reverseOrder) {
                            // The last item takes the page offset, and the reverse then makes it
                            // first. For example, offsets 9, 8, 7 with page offset 5 become 5, 8,
                            // 9.
                            if (beanList.get(beanList.size() - 1).offset != result.offset) {
                                beanList.get(beanList.size() - 1).offset = result.offset;
                            }
                            Collections.reverse(beanList);
                        }
                        result.beanList = beanList;
                    }
                }

            }


        } catch (Exception e) {
            // A parse error stops the loop and leaves result partly filled. Because beanList is
            // assigned only after the loop, it is not updated.
            e.printStackTrace();
        }
    }
}
