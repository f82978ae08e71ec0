package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;

import org.json.JSONObject;

import java.io.File;

/**
 * Sound-effect (fx) tip that is shipped as a file: the tip folder under the app root and the
 * title/content read from its info file. No folder or no readable file means no tip.
 */
public class AppPackageNames {

    public static final String FX_TIP_DIR = CommonConstants.ROOT_PATH + "fxtip/";

    private static final String FX_TIP_INFO_FILE = "fxtip.json";

    public static FxTipInfo getFxTipInfo() {
        File file = new File(FX_TIP_DIR, FX_TIP_INFO_FILE);
        if (!file.isFile()) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.InputStreamReader(new java.io.FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                reader.close();
            }
            String text = sb.toString();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            FxTipInfo info = new FxTipInfo();
            info.title = json.optString("title");
            info.content = json.optString("content");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static class FxTipInfo {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
