/*
 * Builds a MsgImgPreviewEntity from a message's JSON extra. It reads the url, the original flag
 * and the size, and checks whether a local file path exists. It then derives thumbnail, preview
 * and original URLs by appending the file suffix.
 */
package com.zaltatro.android.app.msgchat.image.utils;

import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *
 * 动态 : 解析预览实体
 * </p>
 */
public class ImgPreviewParser {

    public static MsgImgPreviewEntity parsePreviewEntity(String ext) {
        String localPathFullKey = "";
        String url = "";
        boolean isOriginal = false;
        long originalSize = 0;
        // Parse errors are only printed. Fields read before the failure keep their values, and the
        // defaults stand for the rest.
        try {
            JSONObject previewJson = new JSONObject(ext);
            url = previewJson.optString("url", "");
            isOriginal = previewJson.optBoolean("isOriginal", false);
            // The size is kept only for an original image; otherwise it is 0.
            originalSize = isOriginal ? previewJson.optLong("originalSize", 0) : 0;
            localPathFullKey = previewJson.optString("", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 本地路径有效
        boolean isLocalEffect = !TextUtils.isEmpty(localPathFullKey) && FileUtils.exists(localPathFullKey) && FileUtils.isFile(localPathFullKey);
        String srcKey = appendSuffix(url);
        String goalUrl;
        String goalDefUrl;
        // For an original, the preview URL gets the suffix and the original URL is the bare url.
        // Otherwise the preview is the bare url and the original is empty. thumbUrl always gets
        // the suffix, e.g. .../abc gives .../abc.jpg.
        if (isOriginal){
            goalUrl = appendSuffixIf(url, true);
            goalDefUrl = url;
        }else {
            goalUrl = appendSuffixIf(url, false);
            goalDefUrl = "";
        }
        MsgImgPreviewEntity previewEntity = new MsgImgPreviewEntity(isLocalEffect, localPathFullKey, isOriginal, goalUrl);
        previewEntity.originalUrl = goalDefUrl;
        previewEntity.originalSize = originalSize;
        previewEntity.previewUrl = goalUrl;
        previewEntity.thumbUrl = srcKey;
        return previewEntity;
    }


    public static String appendSuffix(String url) {
        return url + "" + ImageFileUtils.getFileSuffix(url);
    }

    public static String appendSuffixIf(String url, boolean isOrigin) {
        if (isOrigin){
            return url + "" + ImageFileUtils.getFileSuffix(url);
        }else {
            return url;
        }
    }

}
