/*
 * Uploads metadata for a batch of cloud music files and turns the server's reply into a quota
 * snapshot plus one result per returned file. requestAddFiles builds a JSON request with fee and
 * area settings and one entry per file. It encrypts that request with a key pair that the signing
 * builder hands back through a listener, then posts it synchronously through Retrofit. A
 * successful body goes to parseAddFilesResponse, which fills an AddResult, pairs each returned
 * file with the sent file at the same index through compareFiles, and posts a CloudChangeEvent.
 * The files, signKey and signValue fields are overwritten on every call and read again later in
 * that same call.
 */
package com.zaltatro.android.musiccloud.procotol;

import android.text.TextUtils;

import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.android.musiccloud.bean.MusicCloudExtra;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.QualityMapper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.useraccount.utils.HexUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.mymusic.cloud.AesGsonConverterFactory;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class AddCloudFileProtocol {

	/**
	 * Holds the list from the latest requestAddFiles call, so the response parser can compare each
	 * returned file with the one sent at the same position.
	 */
	private ArrayList<MusicCloudFile> files;

	/**
	 * Filled by the listener registered in createSigningRequest and empty until it runs; the same
	 * pair encrypts the request body and configures the converter that reads the response.
	 */
	private String signKey = "";
	private String signValue = "";

	interface ProtocolApi {
		@POST(".")
		Call<String> postAddFiles(@QueryMap Map<String, String> query,  @Body RequestBody body);
	}


	/**
	 * Blocks on the network and catches every Exception, so failures come back only through the
	 * returned AddResult. A non-2xx reply or a null body sets only httpCode; an exception sets
	 * httpCode to the ErrorClassifier code and leaves status at 0.
	 */
	public AddResult requestAddFiles(ArrayList<MusicCloudFile> files) {
		this.files = files;
		AddResult result = new AddResult();
		JSONObject obj = new JSONObject();
		try {
			JSONObject confObj = new JSONObject();
			// The fee switch and old-user flag are sent as 0 or 1, and any old-user value other
			// than 1 becomes 0.
			boolean isFeeWXSwitchOn = MusicFeeHelper.isFeeEnabled();
			confObj.put("switch", isFeeWXSwitchOn ? 1 : 0);
			confObj.put("area_code", UserVipHelper.getAreaCode());
			confObj.put("old_user", UserVipHelper.getOldUserFlag() == 1 ? 1 : 0);
			obj.put("conf", confObj);

			JSONArray array = new JSONArray();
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

				if (DebugLog.DEBUG) {
					DebugLog.debug("MusicCloudId3", "getPostRequestEntity fileHash: " + file.getCloudPath() + " trackerName: "
							+ file.getTrackerName() + " hashValue: " + file.getStdHash());
				}

				//hash_std
				if (!TextUtils.isEmpty(file.getStdHash())) {
					itemObj.put("hash_std", file.getStdHash());
				} else {
					itemObj.put("hash_std", file.getCloudPath());
				}

				itemObj.put("audio_id", file.getAudioId());
				itemObj.put("bitrate", MusicCloudManager.adjustByFlag(true, QualityMapper.toQualityCode(file.getBitrate())));
				itemObj.put("album_audio_id", file.getAlbumAudioId());
				itemObj.put("size", file.getSize());
				itemObj.put("timelen", file.getDuration());
				array.put(itemObj);
			}

			obj.put("data", array);

			obj.put("list_ver", CommonSettingPrefs.getInstance().getMusicCloudVer());

			if (DebugLog.DEBUG)
			  DebugLog.debug("jdoe_mcloud", "add cloud file: " + obj.toString() );

			// Called before encryption so that the signing listener can set signKey and signValue,
			// which the next line and the converter factory both read.
			RequestParamsBuilder builder = createSigningRequest();
			// The JSON text is encrypted as UTF-8 with the key pair and then hex-encoded; that hex
			// string is both the POST body and what the query builder receives through withBody.
			String body = HexUtils.toHexString(RequestEncryptor.encrypt(obj.toString(), "UTF-8", signKey, signValue));
			// A new Retrofit instance is built per call because its converter depends on this
			// call's key pair; the endpoint comes from app config with a built-in default.
			ProtocolApi apis = new Retrofit.Builder()
			.addConverterFactory(AesGsonConverterFactory.create(signKey, signValue))
			.baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.musicCloudAddCollectionFiles, "http://mcloudservice.example/v1/add_collection_files")))
			.build().create(ProtocolApi.class);
			RequestBody rbody = RequestBody.create(MediaType.parse("application/json"), body);
			Response<String> rawResp = apis.postAddFiles(builder.withBody(body).build(), rbody).execute();
			if (rawResp.isSuccessful() && rawResp.body() != null) {
				parseAddFilesResponse(rawResp.body(), rawResp.code(),result);
			} else {
				// HTTP failures are offset by 1000000, so a 404 reply is reported as 1000404.
				result.httpCode = rawResp.code() + 1000000; //http ErrorCode
			}
		} catch (IOException e) {
			result.httpCode = ErrorClassifier.classify(e);
			e.printStackTrace();
		} catch (JSONException e) {
			result.httpCode = ErrorClassifier.classify(e);
			e.printStackTrace();
		} catch (Exception e ) {
			result.httpCode = ErrorClassifier.classify(e);
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * httpCode is set before parsing, so it survives a parse failure; any exception in the try,
	 * including a missing data object, ends in the catch that resets status to 0.
	 */
	private void parseAddFilesResponse(String response, int code, AddResult result) {
	   result.httpCode = code;
	   try {
	   		if(DebugLog.isLogEnabled()) DebugLog.log("MusicCloudManager","add music result :"+response);
	   		JSONObject json = new JSONObject(response);
	   		if (DebugLog.DEBUG)
	   		DebugLog.debug("jdoe_mcloud", "add cloud file resp : " + response);
			int status = json.optInt("status");
			int errorCode = json.optInt("error_code");
			// Only status 1 counts as success; any other value is copied along with error_code,
			// and nothing else is filled.
			if (status == 1) {
				result.status = status;

				JSONObject data = json.optJSONObject("data");
				int ver = data.optInt("list_ver");
				int count = data.optInt("list_count");
				long available = data.optLong("availble_size");
				// A missing used_size becomes -1, which keeps it distinct from zero usage; it is
				// stored through setCacheTime.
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

                if(type_size!=null && type_size.has("type_0")) {
                    long expire = type_size.optLong("type_0");
                	long lastdate = type_size.optLong("type_1");
                	long uplimit = type_size.optLong("type_2");

                	result.info.setExpireTime(expire);
                	result.info.setLastSyncTime(lastdate);
                	result.info.setType2Size(uplimit);
                }


                JSONArray array=data.optJSONArray("list");
                // An empty or missing list returns here, so no CloudChangeEvent is posted in that
                // case.
                if (array == null || array.length() == 0) {
    				return;
    			}

                int arraysize = array.length();

    			JSONObject obj;
    			MusicCloudFile cloudfile;
    			String tracker = null;

    			// Response entry i is paired with request entry i, so the reply must follow
    			// request order; an index past the end of the request list throws, and the catch
    			// sets status to 0.
    			ArrayList<MusicCloudFile> localFiles  = files;

                for (int i=0; i<arraysize; i++) {
    				obj = array.optJSONObject(i);
    				if (obj!=null) {
    					tracker = obj.optString("name");
    					String name=MusicCloudUtils.extractFileName(obj.optString("name"));
    					String ext=obj.optString("ext");
    					String artist=obj.optString("author_name");
    					cloudfile = new  MusicCloudFile();
    					cloudfile.setUploadedBytes((long) obj.optInt("kv_id"));
    					cloudfile.setDisplayName(name);
                        cloudfile.setTrackerName(tracker);
    					cloudfile.setCloudExtName(ext);
    					cloudfile.setExtName(ext);
    					cloudfile.setHash( obj.optString("hash").toLowerCase());
    					cloudfile.setAuthorName(artist);
    					cloudfile.setStdHash(obj.optString("hash_std").toLowerCase());
    					cloudfile.setAlbumAudioId(obj.optLong("album_audio_id"));
    					cloudfile.setAudioId(obj.optLong("audio_id"));

                        JSONObject album = obj.optJSONObject("album_info");
                        if (album != null) {
                            cloudfile.setAlbumId(album.optLong("album_id"));
                            cloudfile.setAlbumName(album.optString("album_name"));
                        }

                        CloudFileResult item = new CloudFileResult();
                        item.file = cloudfile;
    					result.items.add(item);

    					// No diff is set when the local list is null; compareFiles also returns
    					// null if either file is null.
    					if(localFiles!=null)
    					item.diff = compareFiles(localFiles.get(i),cloudfile);
    				}
    			}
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


	/**
	 * A field counts as matching only if the local value is non-empty and equal to the cloud
	 * value, and changed is true if the artist, track name or extension does not match. For
	 * example, local track "T" against cloud "T2" gives changed = true even when artist and
	 * extension agree. The diff also carries the local identity and the cloud ids.
	 */
	private MusicCloudExtra compareFiles(MusicCloudFile local,MusicCloudFile cloud){
		if(local!=null && cloud!=null) {
			String tracker_l = local.getTrackerName();
			String artist_l = local.getAuthorName();
			String ext_l = local.getCloudExtName();

			String tracker_c =cloud.getTrackerName();
			String artist_c=cloud.getAuthorName();
			String ext_c=cloud.getCloudExtName();

			boolean tracker =(!TextUtils.isEmpty(tracker_l) && tracker_l.equals(tracker_c));
			boolean artist =(!TextUtils.isEmpty(artist_l) && artist_l.equals(artist_c));
			boolean ext =(!TextUtils.isEmpty(ext_l) && ext_l.equals(ext_c));
			MusicCloudExtra diff=new MusicCloudExtra();
			diff.changed=(!artist || !tracker || !ext);
			diff.authorName=artist_l;
			diff.trackerName=tracker_l;
			diff.albumAudioId=local.getAlbumAudioId();

			if(!TextUtils.isEmpty(local.getStdHash()))
				diff.hash=local.getStdHash();
			else
				diff.hash=local.getCloudPath();

			diff.audioId=local.getAudioId();
			diff.extension=local.getCloudExtName();

			diff.cloudAlbumAudioId=cloud.getAlbumAudioId();
			diff.cloudAudioId=cloud.getAudioId();

			return diff;
		}
		return null;
	}

	/**
	 * Adds default parameters plus userid and token; the listener passed to withKeys receives a
	 * name and a value, which become this instance's encryption key pair.
	 */
	private RequestParamsBuilder createSigningRequest() {

		return RequestParamsBuilder.create().
				withDefaults().
				with("userid", "token").
				withKeys(new RequestParamsBuilder.ParamListener() {

					@Override
					public void onParam(String paramName, String paramValue) {
						signKey = paramName;
						signValue = paramValue;

					}
				}, "p");
	}


	/**
	 * The initializer block creates info and items, so callers never see null for them, even after
	 * a failure.
	 */
	public static class AddResult{
		public int status;
	    public int errorCode;
	    public CloudQuota info;
	    public ArrayList<CloudFileResult> items ;
	    public int httpCode;
	    {
	    	 info = new CloudQuota();
			 items = new ArrayList<CloudFileResult>();
	    }
    }

	public static class CloudFileResult
	{
			public MusicCloudFile file;
			public MusicCloudExtra diff;
	}


}
