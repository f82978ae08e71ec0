/*
 * Holds one lazily built ad-tracking configuration for the process and tells which status codes
 * apply to a URL's host. The config text comes from the cached "sdkConfig" string, or from the
 * bundled adTrackConfig.json asset when that cache is empty. It is parsed once, in the
 * constructor, so later changes to the cache are not seen by the existing instance.
 */
package com.zaltatro.android.advertise.tracking;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zaltatro.android.advertise.config.AdTrackCompany;
import com.zaltatro.android.advertise.config.AdTrackConfig;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdTrackConfigManager {

    private final static String LOG_TAG = AdTrackConfigManager.class
            .getSimpleName();

    private static volatile AdTrackConfigManager instance;

    private AdTrackConfig config;

    private AdTrackConfigManager() {
        String adTrackConfig = CacheManager.getInstance(KGCommonApplication.getContext()).getString(
                "sdkConfig");
        if (TextUtils.isEmpty(adTrackConfig)) {
            adTrackConfig = readAssetFile("adTrackConfig.json");
        }
        config = AdTrackConfigParser.parse(adTrackConfig);
    }

    /**
     * Double-checked locking: the unsynchronized null check avoids taking the lock once the
     * instance exists, and volatile makes the fully constructed instance visible to other threads.
     */
    public static AdTrackConfigManager getInstance() {
        if (instance == null)
            createInstance();
        return instance;
    }

    private synchronized static void createInstance() {
        if (instance == null)
            instance = new AdTrackConfigManager();
    }

    public String[] getArgumentsForUrl(String url) {
        if (config == null || config.companies == null)
            return null;

        // The first company whose domain is a suffix of the host wins, so list order in the config
        // decides overlaps; for example, host a.b.c matches domain b.c.
        String domain = NetworkUtils.getHostName(url);
        for (AdTrackCompany company : config.companies) {
            if (domain.endsWith(company.domain)) {
                // For example, "200,302" gives {"200","302"} and "200" gives {"200"}.
                if (company.statusCode.contains(","))
                    return company.statusCode.split(",");
                return new String[] { company.statusCode };
            }
        }

        return null;
    }

    /**
     * Lines are joined with no newline characters between them. On an IOException the text read so
     * far is returned.
     */
    private String readAssetFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        AssetManager aMger = KGCommonApplication.getContext().getAssets();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(aMger.open(filePath)));
            String read;
            while ((read = br.readLine()) != null)
                sb.append(read);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(br);
        }
        return sb.toString();
    }

    /**
     * 去掉开头的版本号及其后的分隔符
     */
    public static String stripPrefix(String chooseFileName, long versionId) {
        // Removes the version and exactly one following character, only when that character is not
        // a digit. With versionId 12, "12_song" becomes "song", while "123song" and "12" stay
        // unchanged because the next character is a digit or absent.
        final String version = String.valueOf(versionId);
        if (!TextUtils.isEmpty(chooseFileName)
                && chooseFileName.startsWith(version)
                && chooseFileName.length() > version.length()
                && !Character.isDigit(chooseFileName.charAt(version.length()))) {
            chooseFileName = chooseFileName.substring(version.length() + 1);
        }
        return chooseFileName;
    }

}
