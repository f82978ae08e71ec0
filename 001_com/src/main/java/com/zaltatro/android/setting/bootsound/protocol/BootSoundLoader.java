/*
 * Fetches the boot sound list from the server, turns each entry of the JSON reply into a pending
 * BootSound, and keeps the last non-empty reply in a cache file as a fallback. loadBootSounds
 * executes the request, then calls the callback's getResponseData directly with the list to fill.
 * If anything throws, or the fresh reply yields no entries, the list is filled from the cached
 * text instead. Callers therefore get network data, cached data or an empty list.
 */
package com.zaltatro.android.setting.bootsound.protocol;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.setting.bootsound.entity.BootSound;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootSoundLoader {

    /**
     * Path of the cached raw JSON reply, formed by appending .cache to the list file constant; it
     * is read and written as a single file.
     */
    public static final String CACHE_DIR = CommonConstants.BOOT_SOUND_LIST_FILE + ".cache";

    public ArrayList<BootSound> loadBootSounds() {
        ArrayList<BootSound> bootSounds = new ArrayList<BootSound>();
        BootSoundRequest bootSoundRequest = new BootSoundRequest();
        ResponseCallback callback = new LoadCallback();
        try {
            RequestExecutor2 executor2 = RequestExecutor2.create();
            executor2.execute(bootSoundRequest, callback);
            // The callback parses the response string it holds after execute, writes the cache or
            // falls back to it, all before the list is returned.
            callback.getResponseData(bootSounds);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from creating the executor, executing or parsing lands here; the cache
            // is read only if the file exists, otherwise the list stays empty.
            if (FileUtils.isFileExist(CACHE_DIR)) {
                loadFromCache(bootSounds);
            }
        }
        return bootSounds;
    }

    private void loadFromCache(ArrayList<BootSound> bootSounds) {
        try {
            // Only an encoding failure is caught here; the cached text goes through the same
            // parser as a live reply, so it must hold a full server response.
            String response = FileUtils.readFileText(CACHE_DIR);
            parseBootSounds(bootSounds, response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the given list rather than replacing it, and only when status is 1; the reply
     * must have the shape status plus data.info array. A JSONException on any entry ends the loop,
     * but entries added before it stay in the list.
     */
    private void parseBootSounds(ArrayList<BootSound> bootSounds, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            int status = jObj.getInt("status");
            if (status == 1) {
                JSONArray infosJsonArray = jObj.getJSONObject("data").getJSONArray("info");
                for (int i = 0; i < infosJsonArray.length(); i++) {
                    BootSound bootSound = new BootSound();
                    String bootSoundString = infosJsonArray.getString(i);
                    JSONObject objectJSONObject = new JSONObject(bootSoundString);
                    bootSound.setId(objectJSONObject.getInt("id"));
                    bootSound.setName(objectJSONObject.getString("name"));
                    bootSound.setFileSize(objectJSONObject.getInt("filesize"));
                    bootSound.setHash(objectJSONObject.getString("hash"));
                    bootSound.setSource(objectJSONObject.getString("source"));
                    bootSound.setMark(objectJSONObject.getInt("mark"));
                    // Example: name song with a source ending in .m4a gives the download directory
                    // followed by song.m4a; two entries with the same name and extension share one
                    // file path.
                    String filePath = CommonConstants.BOOT_SOUND_DOWNLOAD_DIR + bootSound.getName() + "." +
                            FileUtils.getExtension(bootSound.getSource());
                    bootSound.setFilePath(filePath);
                    // Every parsed entry is pending, so getPlayPath plays the downloaded file when
                    // present and the source otherwise.
                    bootSound.setType(BootSound.TYPE_PENDING);
                    bootSound.setDownloaded(FileUtils.isFileExist(filePath));
                    bootSounds.add(bootSound);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class BootSoundRequest extends ProtocolRequest {
        public BootSoundRequest() {
            initParams();
        }

        private void initParams() {
            this.params = new Hashtable<String, Object>();
            // Platform and version code are the only request parameters; getPostRequestEntity
            // returns null since the request type is GET.
            this.params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            this.params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_URL_WELCOME_LIST;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "ViperEQ";
        }
    }

    public class LoadCallback extends AbsResponseCallback<ArrayList<BootSound>> {

        @Override
        public void getResponseData(ArrayList<BootSound> bootSounds) {
            // The cache is rewritten only when parsing produced at least one entry, so a reply
            // with a non-1 status or bad JSON never replaces cached data.
            parseBootSounds(bootSounds, responseString);
            if (bootSounds.size() > 0) {
                FileUtils.writeText(CACHE_DIR, responseString);
            } else {
                loadFromCache(bootSounds);
            }
        }
    }

}
