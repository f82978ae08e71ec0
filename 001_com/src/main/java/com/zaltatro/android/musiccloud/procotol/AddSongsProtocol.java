/*
 * Sends a batch of music files to a cloud add-files endpoint through the RequestExecutor2 pipeline
 * and turns the JSON reply into an AddSongsResult. requestAddSongs creates an AddSongsRequest,
 * which supplies the URL, headers, signed query parameters and JSON POST body. It also creates an
 * AddSongsCallback, which stores the HTTP status and raw body. After execute returns, the callback
 * parses the stored body into quota data and per-file results, pairs each returned file with the
 * sent file at the same index via compareFiles, and posts a CloudChangeEvent on success. Both
 * fields are replaced on each call, and the callback reads the sent list back from the request.
 */
package com.zaltatro.android.musiccloud.procotol;

import android.text.TextUtils;

import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.android.musiccloud.bean.MusicCloudExtra;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.QualityMapper;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddSongsProtocol {

    /**
     * Kept as fields so the callback can read the sent files back from the request while it parses
     * the reply.
     */
    AddSongsRequest request;
    AddSongsCallback callback;

    /**
     * Blocks until the executor returns; an exception from execute is only logged, and the
     * callback is still asked for data. With no stored body, parsing fails and the result ends
     * with status 0.
     */
    public AddSongsResult requestAddSongs(ArrayList<MusicCloudFile> files) {

        AddSongsResult result = new AddSongsResult();
        request = new AddSongsRequest(files);
        callback = new AddSongsCallback();

        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) callback);
        } catch (Exception e) {
            DebugLog.printException(e);
        }

        callback.getResponseData(result);

        return result;
    }

    /**
     * Returns null if either file is null. A field matches only when the local value is non-empty
     * and equal to the cloud value, and changed is true when the artist, track name or extension
     * fails to match. For example, an empty local extension alone gives changed = true. The diff
     * keeps the local identity, using the standard hash or else the cloud path as the hash, plus
     * the cloud audio and album-audio ids.
     */
    private MusicCloudExtra compareFiles(MusicCloudFile local, MusicCloudFile cloud) {
        if (local != null && cloud != null) {
            String tracker_l = local.getTrackerName();
            String artist_l = local.getAuthorName();
            String ext_l = local.getCloudExtName();

            String tracker_c = cloud.getTrackerName();
            String artist_c = cloud.getAuthorName();
            String ext_c = cloud.getCloudExtName();

            boolean tracker = (!TextUtils.isEmpty(tracker_l) && tracker_l.equals(tracker_c));
            boolean artist = (!TextUtils.isEmpty(artist_l) && artist_l.equals(artist_c));
            boolean ext = (!TextUtils.isEmpty(ext_l) && ext_l.equals(ext_c));
            MusicCloudExtra diff = new MusicCloudExtra();
            diff.changed = (!artist || !tracker || !ext);
            diff.authorName = artist_l;
            diff.trackerName = tracker_l;
            diff.albumAudioId = local.getAlbumAudioId();

            if (!TextUtils.isEmpty(local.getStdHash()))
                diff.hash = local.getStdHash();
            else
                diff.hash = local.getCloudPath();

            diff.audioId = local.getAudioId();
            diff.extension = local.getCloudExtName();

            diff.cloudAlbumAudioId = cloud.getAlbumAudioId();
            diff.cloudAudioId = cloud.getAudioId();

            return diff;
        }
        return null;
    }

    /**
     * Describes the HTTP call for the executor: a POST with a JSON body, signed query parameters,
     * and a URL taken from config.
     */
    private class AddSongsRequest extends BaseProtocol {

        private ArrayList<MusicCloudFile> files;

        public ArrayList<MusicCloudFile> getFiles() {
            return files;
        }

        public AddSongsRequest (ArrayList<MusicCloudFile> files) {
            this.files = files;
        }

        @Override
        public String getGetRequestParams() {

            // Long.valueOf throws NumberFormatException if the configured appid is empty or not
            // numeric.
            final long appid = Long.valueOf(ConfigManager2.getInstance().getString(
                    ListenConfigKeys.listenUsersdkparamAppid));
            final int clientver = CodeUtils.getVersionCode(KGCommonApplication
                    .getContext());
            final String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
            // clienttime counts whole seconds since the epoch, truncated from milliseconds.
            final int clienttime = (int) (System.currentTimeMillis() / 1000);

            // params is the inherited table that super.getGetRequestParams renders, so it is
            // rebuilt on each call and must hold the signature before that call.
            params = new Hashtable<String, Object>();

            params.put("appid", appid);
            params.put("clientver", clientver);
            params.put("mid", mid);
            params.put("clienttime", clienttime);
            params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
            params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());

            // signature covers the query parameters followed by the JSON body
            String joined = RequestParamsBuilder.joinParams(params);
            // The body is built here only to sign it, and getPostRequestEntity builds it again.
            // The signature matches the sent body only if both builds give the same text, which
            // needs the stored list version, user id and token to be unchanged in between.
            String data = buildRequestBody();
            String signature = RequestParamsBuilder.sign(joined + data);

            params.put("signature",signature);
            return super.getGetRequestParams();
        }

        /**
         * Produces one item per file plus list_ver, userid and token; returns null if building
         * throws.
         */
        private String buildRequestBody() {

            JSONObject requestObj = new JSONObject();
            JSONArray array = new JSONArray();

            try {
                for (MusicCloudFile file : files) {
                    JSONObject itemObj = new JSONObject();
                    String artist = file.getAuthorName();
                    String trackName = file.getTrackerName();
                    String ext = file.getCloudExtName();

                    //name
                    String tilte = MusicCloudUtils.buildTitle(artist,trackName,ext);
                    itemObj.put("name",tilte);

                    //ext
                    itemObj.put("ext", ext);

                    //author_name
                    itemObj.put("author_name", artist);

                    //hash
                    itemObj.put("hash", file.getCloudPath());

                    //receipt
                    if (!TextUtils.isEmpty(file.getRemark())) {
                        // Sent only when the file has a non-empty remark; otherwise the item has
                        // no receipt key.
                        itemObj.put("receipt", file.getRemark());
                    }

                    if (DebugLog.DEBUG) {
                        DebugLog.debug("MusicCloudId3", "getPostRequestEntity fileHash: " + file.getCloudPath() + " trackerName: "
                                + file.getTrackerName() + " hashValue: " + file.getStdHash());
                    }

                    //hash_std
                    if (!TextUtils.isEmpty(file.getStdHash())) {
                        // When the standard hash is empty, the cloud path is sent as hash_std
                        // instead, so every item carries the field.
                        itemObj.put("hash_std", file.getStdHash());
                    } else {
                        itemObj.put("hash_std", file.getCloudPath());
                    }

                    itemObj.put("audio_id", file.getAudioId());
                    // The bitrate is first mapped to a quality code and then passed through
                    // adjustByFlag.
                    itemObj.put("bitrate", MusicCloudManager.adjustByFlag(true, QualityMapper.toQualityCode(file.getBitrate())));
                    itemObj.put("album_audio_id", file.getAlbumAudioId());
                    itemObj.put("size", file.getSize());
                    itemObj.put("timelen", file.getDuration());
                    array.put(itemObj);
                }

                requestObj.put("data", array);
                requestObj.put("list_ver", CommonSettingPrefs.getInstance().getMusicCloudVer());
                // The log is written before userid and token are added, so neither appears in it.
                if (DebugLog.DEBUG)
                    DebugLog.debug("jdoe_mcloud", "musiccloud addmusic: " + requestObj.toString());
                requestObj.put("userid", UserVipHelper.getLoginUserId());
                requestObj.put("token", UserVipHelper.getTokenOrCloud());
                return requestObj.toString();
            } catch (Exception e) {
                DebugLog.printException(e);
            }

            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {

            String body = buildRequestBody();
            StringEntity entity = null;

            try {
                // Encoded as UTF-8, the charset named in the Content-Type header that getHeaders
                // supplies.
                entity = new StringEntity(body, "UTF-8");
                entity.setContentType("application/json");
            } catch (UnsupportedEncodingException e) {
                DebugLog.printException(e);
            }
            return entity;
        }

        @Override
        public String getRequestModuleName() {
            return "";
        }

        @Override
        public String getUrl() {

            String endPoint = ConfigManager2.getInstance().getString(
                    ListenConfigKeys.listenCloudlistmoduleMusicAddFilesV3);
            // An empty or missing config value falls back to the built-in endpoint.
            return TextUtils.isEmpty(endPoint)
                    ? "http://mcloudservice.example/v3/add_files"
                    : endPoint;

        }

        @Override
        public Header[] getHeaders() {
            Header[] clientHeaders = new Header[] {
                    new BasicHeader("Content-Type", "application/json;charset=utf-8"),
                    new BasicHeader("KG-TID", "viper hifi"),
            };
            return clientHeaders;
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * Collects what the executor delivers, the status through setNetTaskInfo and the body through
     * setContent, and parses it only when getResponseData is called afterwards.
     */
    private class AddSongsCallback extends ApmListener <AddSongsResult> {

        /**
         * Stays 0 unless setNetTaskInfo receives non-null info.
         */
        private int httpCode;
        private String responseBody;


        @Override
        public void setContent(byte[] data) {
            try {
                // Decoded with the platform default charset; stays null if setContent is never
                // called.
                responseBody = new String(data);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public void onResponseBody(int code, String msg, int count, byte[] data){
        }

        @Override
        public void getResponseData(AddSongsResult result) {
            // Copied before parsing so the HTTP status survives a parse failure.
            result.httpCode = httpCode;
            try {
                if(DebugLog.isLogEnabled()) DebugLog.log("MusicCloudManager","add music result :"+responseBody);
                // A null or non-JSON body throws here, and the catch leaves status at 0.
                JSONObject json = new JSONObject(responseBody);
                if (DebugLog.DEBUG)
                    DebugLog.debug("jdoe_mcloud", "add songs : " + responseBody);
                int status = json.optInt("status");
                int errorCode = json.optInt("error_code");
                // Only status 1 is success; any other value is copied along with error_code, and
                // nothing else is filled.
                if (status == 1) {
                    result.status = status;

                    // A missing data object makes the next line throw; the catch then resets
                    // status to 0 even though it was just set to 1.
                    JSONObject data = json.optJSONObject("data");
                    int ver = data.optInt("list_ver");
                    int count = data.optInt("list_count");
                    long available = data.optLong("availble_size");
                    // A missing used_size becomes -1, which keeps it distinct from zero usage; it
                    // is stored through setCacheTime.
                    long cache = data.optLong("used_size",-1);

                    result.info.setCacheTime(cache);
                    result.info.setVersion(ver);
                    result.info.setSize(count);
                    result.info.setAvailable(available);

                    JSONObject type_size = data.optJSONObject("type_size");

                    if(data.has("user_type")) {
                        int user_type = data.optInt("user_type");
                        result.info.setQuality(user_type);
                    }

                    // The type_size values are read only when type_0 is present; type_1 and type_2
                    // then default to 0 if absent.
                    if(type_size!=null && type_size.has("type_0")) {
                        long expire = type_size.optLong("type_0");
                        long lastdate = type_size.optLong("type_1");
                        long uplimit = type_size.optLong("type_2");

                        result.info.setExpireTime(expire);
                        result.info.setLastSyncTime(lastdate);
                        result.info.setType2Size(uplimit);
                    }


                    JSONArray array=data.optJSONArray("list");
                    // An empty or missing list returns here, before the CloudChangeEvent is
                    // posted.
                    if (array == null || array.length() == 0) {
                        return;
                    }

                    int arraysize = array.length();

                    JSONObject obj;
                    MusicCloudFile cloudfile;
                    String tracker = null;

                    // Returned entries are matched to sent files by index, so response entry 2 is
                    // compared with request file 2. A reply longer than the request throws, and
                    // the catch sets status to 0.
                    ArrayList<MusicCloudFile> localFiles = request.getFiles();

                    for (int i=0; i<arraysize; i++) {
                        obj = array.optJSONObject(i);
                        if (obj!=null) {
                            tracker = obj.optString("name");
                            String name=MusicCloudUtils.extractFileName(obj.optString("name"));
                            String ext=obj.optString("ext");
                            String artist=obj.optString("author_name");
                            cloudfile = new  MusicCloudFile();
                            // The server's kv_id is stored in the uploaded-bytes field.
                            cloudfile.setUploadedBytes((long) obj.optInt("kv_id"));
                            cloudfile.setDisplayName(name);
                            cloudfile.setTrackerName(tracker);
                            cloudfile.setCloudExtName(ext);
                            cloudfile.setExtName(ext);
                            // optString yields an empty string for a missing key, so toLowerCase
                            // never runs on null.
                            cloudfile.setHash( obj.optString("hash").toLowerCase());
                            cloudfile.setAuthorName(artist);
                            cloudfile.setStdHash(obj.optString("hash_std").toLowerCase());
                            cloudfile.setAlbumAudioId(obj.optLong("album_audio_id"));
                            cloudfile.setAudioId(obj.optLong("audio_id"));

                            JSONObject album = obj.optJSONObject("album_info");
                            // Album id, name and cover are set only when album_info is a JSON
                            // object.
                            if (album != null) {
                                cloudfile.setAlbumId(album.optLong("album_id"));
                                cloudfile.setAlbumName(album.optString("album_name"));
                                cloudfile.setAlbumCover(album.optString("sizable_cover"));
                            }

                            SongResult item = new SongResult();
                            item.file = cloudfile;
                            result.items.add(item);

                            if (localFiles != null) {
                                MusicCloudFile localFile = localFiles.get(i);
                                item.diff = compareFiles(localFile, cloudfile);
                            }
                        }
                    }
                    // Reached only for status 1 with a non-empty list.
                    final CloudChangeEvent changeEvent =new CloudChangeEvent();
                    EventBus.getDefault().post(changeEvent);
                } else {
                    result.status = status;
                    result.errorCode = errorCode;
                }
            } catch ( Exception e) {
                DebugLog.printException(e);result.status=0;
            }
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo info) {
            if (info != null) {
                httpCode = info.getHttpStatus();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Tells the executor to treat the reply as JSON.
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void onResponseHeaders(int code, String msg, int count, Header[] headers) {
        }


    }

    /**
     * The initializer block creates info and items, so callers never see null for them, even after
     * a failure.
     */
    public static class AddSongsResult{
        public int status;
        public int errorCode;
        public CloudQuota info;
        public ArrayList<SongResult> items;
        public int httpCode;
        {
            info = new CloudQuota();
            items = new ArrayList<SongResult>();
        }
    }

    public static class SongResult
    {
        public MusicCloudFile file;
        public MusicCloudExtra diff;
    }
}
