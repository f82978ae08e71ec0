/*
 * Turns game-share JSON into share contents and passes them to ShareHelper. shareMulti expects
 * three objects, defaultShare, tencent and weibo, and converts each with parseShareContent.
 * shareOld reads one flat object and builds three variants whose text comes from
 * buildRecommendText and buildShareText. In both, link and image are URL-decoded as UTF-8 while
 * intro and title are used as given, and caught errors are printed and end the share.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.util.Xml;

import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.framework.share.helper.ShareHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中心分享处理工具类
 */
public class GameShareUtil {


	/**
	 * Returns null for a null object or a missing link, image, intro or title key.
	 */
	private static ShareCustomContent parseShareContent(JSONObject json){
		if (json != null) {
			try {
				// Decoding turns %20 and + into spaces. A malformed % escape throws
				// IllegalArgumentException, which is not caught in this method.
				String app_url = URLDecoder.decode(json.getString("link"), Xml.Encoding.UTF_8.name());
				String url = URLDecoder.decode(json.getString("image"), Xml.Encoding.UTF_8.name());
				String text = json.getString("intro");
				String title = json.getString("title");
				ShareCustomContent content = ShareHelper.buildCustomContent(title, text, url, app_url);
				return content;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public static void shareMulti(Context context, String jsonStr) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			// A missing defaultShare, tencent or weibo object throws, which ends in the catch
			// below without sharing.
			JSONObject default_share = jsonObject.getJSONObject("defaultShare");
			JSONObject shareTencent = jsonObject.getJSONObject("tencent");
			JSONObject shareSinawebo = jsonObject.getJSONObject("weibo");
			ShareCustomContent shareDefault = parseShareContent(default_share);
			ShareCustomContent shareQQ = parseShareContent(shareTencent);
			ShareCustomContent shareWeiBo = parseShareContent(shareSinawebo);
			// Only the default content is checked; an empty URL there stops the share.
			if (shareDefault.getUrl().isEmpty()) {
				return;
			}
			ShareHelper.shareCustomA(context, shareDefault, shareQQ, shareWeiBo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

    /**
     * 游戏中心分享处理
     *
     * @param jsonStr 分享过来的json
     */
	public static void shareOld(Context context, String jsonStr) {
		JSONObject json;


		try {
			json = new JSONObject(jsonStr);
			String app_url = URLDecoder.decode(json.getString("link"), Xml.Encoding.UTF_8.name());
			String url = URLDecoder.decode(json.getString("image"), Xml.Encoding.UTF_8.name());
			String text = json.getString("intro");
			String title = json.getString("title");
			// An empty decoded link stops the share before any content is built.
			if (app_url.isEmpty()) {
				return;
			}
			ShareCustomContent content = ShareHelper.buildCustomContent(title, text, url, app_url);
			// The friend variant (WeChat, QQ) gets the recommend text, which carries no link.
			ShareCustomContent content_weibo = ShareHelper.buildCustomContent(title, buildRecommendText(title), url, app_url);
			// The microblog variant (Weibo, sent no separate link) gets the hashtag text, which
			// carries the link at its end.
			ShareCustomContent content_qq = ShareHelper.buildCustomContent(title, buildShareText(title, app_url), url, app_url);
			ShareHelper.shareCustomB(context, content, content_weibo, content_qq);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 拼装游戏中心分享文本
     *
     * @param title   游戏标题
     * @param app_url 游戏链接
     * @return 分享文本
     */
    public static String buildShareText(String title, String app_url) {
        // E.g. title Snake and link L give "#Snake#", then the fixed promotion text, a space and
        // L.
        StringBuilder sb = new StringBuilder();
        sb.append("#");
        sb.append(title);
        sb.append("#");
        sb.append("真的很好玩喔，介绍给你们！（来自#悦听安卓版#之悦听游戏）");
        sb.append(" ").append(app_url);
        return sb.toString();
    }

    /**
     * 拼装游戏中心分享文本
     *
     * @param title 游戏标题
     * @return 游戏推荐分享文本
     */
    public static String buildRecommendText(String title) {
        // The title sits inside 《》 between a fixed prefix and suffix; no link is added.
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("【推荐】好玩的游戏 - 《");
        localStringBuilder.append(title);
        localStringBuilder.append("》，快来一起玩吧！");
        return localStringBuilder.toString();
    }

}
