/*
 * Checks a singer library version against the server and caches the reply in a local file.
 * checkLibraryVersion reads the version from the first line of that file, falling back to a
 * built-in default. It sends the version with a command number as GET query parameters through
 * RequestExecutor2, and LibVersionCallback overwrites the file with the raw response body. Writing
 * a non-empty body also clears the setting that marks singer names as saved to the database.
 * Because the same file is read for the outgoing version and written from the reply, the next
 * check sends whatever number the reply's first line holds.
 */
package com.zaltatro.framework.service.metadata;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class LibVersionChecker {

    /**
     * 检查歌手库版本
     */
    public boolean checkLibraryVersion() {
        Hashtable<String, String> params = new Hashtable<String, String>(2);
        params.put("cmd", String.valueOf(107));
        params.put("libver", String.valueOf(readLocalVersion()));
        LibVersionRequest request = new LibVersionRequest(params);
        LibVersionCallback callback = new LibVersionCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private int readLocalVersion() {
        BufferedReader bReader = null;
        InputStreamReader isReader = null;
        FileInputStream fileIn = null;
        // The default stands unless the file's first line parses as an int.
        int verNum = ARTIST_DEFAULT_VER;
        try {
            fileIn = new FileInputStream(
                    new FileHelper2(SING_ID_FILE));
            isReader = new InputStreamReader(fileIn);
            bReader = new BufferedReader(isReader);
            // An empty file yields a null line, and Integer.valueOf(null) throws
            // NumberFormatException, so the default is kept. A missing file or a read error also
            // keeps the default.
            String verStr = bReader.readLine();
            verNum = Integer.valueOf(verStr);
        } catch (FileNotFoundException e) {

        } catch (NumberFormatException e) {

        } catch (IOException e) {

        } finally {
            // Closing the BufferedReader also closes the readers and stream it wraps. Closing
            // fileIn again afterward does no harm.
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return verNum;
    }

    class LibVersionCallback implements ResponseCallback<Object> {

        @Override
        public void setContent(byte[] body) {
            // A null or empty body leaves both the cached file and the setting untouched.
            if (body == null || body.length < 1)
                return;
            FileOutputStream fout = null;
            try {
                // FileOutputStream truncates the existing file, so the body fully replaces the
                // cached content.
                fout = new FileOutputStream(new FileHelper2(SING_ID_FILE));
                fout.write(body);
                CommonSettingPrefs mCommonSettingPrefs = CommonSettingPrefs.getInstance();
                // The flag is reset only after the write succeeds. If write throws, the catch
                // skips this and the flag keeps its old value.
                mCommonSettingPrefs.setHasSaveSingerNameToDb(false);
                DebugLog.i("wuhq", "ArtistDataProtocol===setAlreadySaveSingerNameToDB false");
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * No result object is produced. setContent is the only callback here that acts on the
         * response.
         */
        @Override
        public void getResponseData(Object result) {

        }

        @Override
        public void onResponseBody(int errCode, String errMsg, int statusCode,
                            byte[] body) {
        }

        @Override
        public void onResponseHeaders(int errCode, String errMsg, int statusCode,
                            Header[] headers) {
            return;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

    }

    class LibVersionRequest extends ProtocolRequest {
        private Hashtable<String, String> params;

        public LibVersionRequest(Hashtable<String, String> params) {
            this.params = params;
        }

        @Override
        public String getRequestModuleName() {
            return "Artist";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenSingermoduleUrlLib;
        }

        /**
         * Builds the query as ?k=v&k=v without URL-encoding. A null table gives "", and an empty
         * table gives "?" alone. Keys follow the Hashtable's enumeration order, so cmd and libver
         * may come in either order.
         */
        @Override
        public String getGetRequestParams() {
            if (params == null)
                return "";
            StringBuilder bulider_ = new StringBuilder();
            bulider_.append("?");
            Enumeration<String> keysEnumeration = params.keys();
            int index = -1;
            int entrySize = params.size();
            while (keysEnumeration.hasMoreElements()) {
                String key = keysEnumeration.nextElement();
                bulider_.append(key);
                bulider_.append("=");
                bulider_.append(params.get(key));
                // index is the zero-based position of the entry just appended, and an "&" follows
                // every entry but the last. With two entries, index 0 adds "&" and index 1 adds
                // nothing, giving e.g. "?cmd=107&libver=N".
                index++;
                if (index != entrySize - 1) {
                    bulider_.append("&");
                }
            }
            return bulider_.toString();
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    /**
     * One path shared by readLocalVersion and the callback's write.
     */
    private final static String SING_ID_FILE = com.zaltatro.common.constant.CommonConstants.SINGER_LIB_FILE;
    /**
     * Used when the cache file is missing, empty or not a number.
     */
    private final static int ARTIST_DEFAULT_VER = 1420394401;// 默认版本号

}
