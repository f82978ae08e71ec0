/*
 * Reads account data published by a companion package, choosing the source by the
 * quick_login_version meta-data it declares. Version 1 reads its shared preferences, version 2
 * tries preferences then a file, and version 3 reads only the file; any other value gives "".
 * Preference data is Base64, while file data is Base64 text that is AES-decrypted. Failures are
 * caught and turned into 0 or an empty result rather than thrown.
 */
package com.zaltatro.common.useraccount.app.quicklogin2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;
import com.zaltatro.common.useraccount.utils.Base64Utils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class QuickLoginUtil {

    /**
     * The key is the first 16 characters of the seed's MD5 string and the IV the next 16, which
     * needs the 32-character hex digest. Any decryption error returns "".
     */
    private static String decrypt(String data) {
        final String AES_KEY = new Md5Helper().md5("YOUR_AES_KEY_SEED").substring(0, 16);
        final String IV = new Md5Helper().md5("YOUR_AES_KEY_SEED").substring(16, 32);

        String content = "";
        try {
            content = RequestEncryptor.decrypt(Base64Utils.decode(data), "utf-8", AES_KEY, IV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static boolean isInstalled() {
        return getVersion() > 0;
    }

    /**
     * Returns 0 when the package is absent or on any other error, such as the package having no
     * meta-data bundle.
     */
    public static int getVersion() {
        try {
            ApplicationInfo info = KGCommonApplication.getContext().getPackageManager().getApplicationInfo(
                    "com.zaltatro.android", PackageManager.GET_META_DATA);
            int version = info.metaData.getInt("quick_login_version", 0);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("OneKeyLoginFragment===exception");
            return 0;
        }
    }

    public static String readAccountInfo() {
        int version = getVersion();
        if (DebugLog.isDebug()) {
            DebugLog.log("KugouQuickLoginUtil", "readAccountInfo - 酷狗一键登录版本:" + version);
        }

        if (version == 1) {
            return readFromPrefs();
        }
        // Version 2 falls back to the file only when the preference value is empty.
        if (version == 2) {
            String text = readFromPrefs();
            if (TextUtils.isEmpty(text)) {
                text = readFromFile();
            }
            return text;
        }

        if (version == 3) {
            return readFromFile();
        }

        return "";

    }

    /**
     * Opens the other package's context to read its "fanxing" preference. Any failure, or an empty
     * stored value, decodes to "".
     */
    private static String readFromPrefs() {
        String json = "";
        try {
            Context context = KGCommonApplication.getContext().getApplicationContext().createPackageContext(
                    "com.zaltatro.android", Context.CONTEXT_IGNORE_SECURITY);

            SharedPreferences prefs = context.getSharedPreferences("fanxing", Context.MODE_MULTI_PROCESS);
            String base64 = prefs.getString("fanxing", "");


            json = new String(Base64.decode(base64, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only the first line of the file is used. A missing file gives "", while an empty file makes
     * readLine return null, which is returned unchanged since decryption is skipped.
     */
    public static String readFromFile() {
        String result = "";
        String path = Environment.getExternalStorageDirectory().toString() + "/kugou/quicklogin/";
        File file = new File(path + "quicklogin");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            result = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after a failed read, so the reader is always closed once it was opened.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(result)) {
            result = decrypt(result);
        }

        return result;
    }

}
