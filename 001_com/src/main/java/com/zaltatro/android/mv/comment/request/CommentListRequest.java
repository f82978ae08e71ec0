/*
 * Fetches one page of comments for a child item, with like data, and parses the reply into a
 * CommentListResult. buildQuery signs the request with an MD5 key over the app id, app key, client
 * version and current time in seconds. parseResponse fills the summary fields and turns both the
 * weightList and list arrays into MVComment objects through parseCommentList and parseComment.
 * parseVInfo is public and static, so it can be called without a request instance.
 */
package com.zaltatro.android.mv.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.request.CommentParams;
import com.zaltatro.android.mv.comment.entity.CommentListResult;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListRequest extends BaseCommentRequest<CommentListResult> {
	private String extData;
	private String childrenName;
	private int page;
	private int pageSize;



	/**
	 * page and pageSize are sent unchanged as p and pagesize; no range check is done here.
	 */
	public CommentListRequest(String extData, String childrenName, int page,
			int pageSize) {

		this.extData = extData;
		this.childrenName = childrenName;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	protected String buildQuery() {
	    // An empty configured app id falls back to the fixed default, and the same value is used
	    // for both the signature and the appid parameter.
	    String appid=ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
	    if(TextUtils.isEmpty(appid)) {
	        appid="YOUR_APP_ID";
        }

        String appkey=ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        int clientver= DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // The time is in seconds. This single value feeds both the signature and the clienttime
        // parameter, so the signed and sent times match.
        long clienttime=System.currentTimeMillis()/1000;
        String mid= StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        // The parts are joined with no separators: appid "a", appkey "k", clientver 120 and
        // clienttime 1000 give "ak1201000", and its MD5 hash becomes key.
        String signSrc=appid+appkey+String.valueOf(clientver)+String.valueOf(clienttime);
        String key=new Md5Helper().hash(signSrc);

        StringBuilder sb=new StringBuilder();
        sb.append("r=comments/getCommentWithLike");
        sb.append("&");
        sb.append("code=");
        sb.append("YOUR_COMMENT_CODE");
        sb.append("&");
        sb.append("extdata=");
        // extData is appended without URL encoding, unlike childrenName.
        sb.append(extData);
        sb.append("&");
        sb.append("childrenname=");
        sb.append(UrlEncodeUtils.urlEncode(childrenName));
        sb.append("&");
        sb.append("p=").append(page).append("&");
        sb.append("pagesize=").append(pageSize).append("&");

        sb.append("clienttoken=").append(UserVipHelper.getTokenOrCloud()).append("&");
        sb.append("kugouid=").append(UserVipHelper.getLoginUserId()).append("&");

        sb.append("clientver=").append(clientver).append("&");
        sb.append("mid=").append(mid).append("&");
        sb.append("clienttime=").append(clienttime).append("&");
        sb.append("key=").append(key).append("&");
        sb.append("appid=").append(appid);
        return sb.toString();

	}

	@Override
	protected void parseResponse(CommentListResult result, JSONObject json)
			throws JSONException {
        result.status=json.optInt("status");
        result.errCode=json.optInt("err_code");
        result.msg=json.optString("msg");
        result.count=json.optInt("count");
        // A missing array gives an empty list rather than null, through parseCommentList.
        result.weightList=parseCommentList(json.optJSONArray("weightList"));
        result.list=parseCommentList(json.optJSONArray("list"));
		result.childrenId=json.optString("childrenid");

	}

	/**
	 * Returns a new list, which is empty for a null or zero-length array; elements are read with
	 * optJSONObject and parsed in array order.
	 */
	private List<MVComment> parseCommentList(JSONArray array)
			throws JSONException {
		List<MVComment> result = new ArrayList<MVComment>();
		if (array == null) {
			return result;
		}
		int len = array.length();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				JSONObject json = array.optJSONObject(i);
				result.add(parseComment(json));
			}
		}

		return result;
	}

	/**
	 * Copies the scalar fields with opt getters, so missing keys give 0 or "". It then builds the
	 * Like from the nested like object and applies the three type setters. refresh is called next,
	 * and parseVInfo adds the vinfo fields last.
	 */
	private MVComment parseComment(JSONObject json) throws JSONException {
		MVComment comment=new MVComment();
		comment.id=json.optString("id");
		comment.userName=json.optString("user_name");
		comment.userId=json.optString("user_id");
		comment.userPic=json.optString("user_pic");
		comment.userSex=json.optInt("user_sex");
		comment.content=json.optString("content");
		comment.addTime=json.optString("addtime");
		comment.delPid=json.optInt("delPid");

		comment.starVStatus = json.optInt("star_v_status");
		// The key for the star V type comes from CommentParams rather than being fixed here.
		comment.starVType = json.optInt(CommentParams.getStarVTypeKey());
		comment.starVInfo = json.optString("star_v_info");

		MVComment.Like like=new MVComment.Like();
		JSONObject jsonLike=json.optJSONObject("like");
		like.liked=jsonLike.optBoolean("haslike");
		like.count=jsonLike.optInt("count");
		comment.setMType(json.optInt("m_type"));
		comment.setVipType(json.optInt("vip_type"));
		comment.setYType(json.optInt("y_type"));

		comment.like=like;
		// refresh is called only after like and the m, vip and y types have been set.
		comment.refresh();

		parseVInfo(comment, json);
		return comment;
	}

	/**
	 * Leaves comment unchanged when the object or its vinfo child is absent. Otherwise it sets
	 * vType and vPic, using 0 or "" for missing keys.
	 */
	public static void parseVInfo(MVComment comment,JSONObject commentJsonObj){
		if(commentJsonObj == null)
			return;
		JSONObject vipInfoObj = commentJsonObj.optJSONObject("vinfo");
		if(vipInfoObj == null){
			return;
		}
		comment.vType = vipInfoObj.optInt("type");
		comment.vPic =  vipInfoObj.optString("pic");
	}

	
}
