/*
 * Sends the hash and mixsongid of each local song, plus the device model, to a configured URL in
 * one encrypted POST, and parses the decrypted JSON reply into an UploadResult. upload builds an
 * UploadRequest and an UploadResponseHandler that shares the request's encryption key and IV. The
 * executor sends the request and feeds the raw reply to setContent, which decrypts it into body.
 * getResponseData must run after execute, since it parses whatever body holds at that point.
 */
package com.zaltatro.android.mymusic.localmusic.upload.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalListUploader
{
	private final String	tag	= "LocalListUploadProtocol";
	/**
	 * Read when the request body is built; songs without a file record get one set from the DAO
	 * during that step.
	 */
	private List<LocalMusic>	musics;

	public LocalListUploader(List<LocalMusic> ms)
	{
		this.musics = ms;
	}

	/**
	 * Throws if the executor fails; a reply that can't be decrypted or parsed is not thrown and
	 * yields a result with zero fields and no songs.
	 */
	public UploadResult upload() throws Exception
	{
		UploadResult result = new UploadResult();
		UploadRequest request = new UploadRequest();
		// The handler must decrypt with the same key and IV that encrypted the request, so both
		// come from this request instance.
		UploadResponseHandler handler = new UploadResponseHandler(request.getEncryptKey(), request.getEncryptIv());
		RequestExecutor2.create().execute(request, handler);

		handler.getResponseData(result);

		return result;
	}

	/**
	 * Holds the decrypted reply text between setContent and getResponseData.
	 */
	class UploadResponseHandler extends DecryptingRequest<UploadResult>
	{
		private String	body	= null;

		public UploadResponseHandler(String token, String key)
		{
			super(token, key);
		}

		@Override
		public void setContent(byte[] response)
		{
			try
			{
				// If decryption throws, body stays null and getResponseData then leaves the result
				// untouched.
				body = decrypt(response);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onResponseBody(int statusCode, String message, int length, byte[] data)
		{
			
		}
		
		@Override
		public void onResponseHeaders(int statusCode, String message, int length, Header[] headers)
		{
			
		}
		
		/**
		 * Missing keys default to 0 or an empty string; if a JSONException occurs partway through
		 * info, the items already added stay in result.songs.
		 */
		@Override
		public void getResponseData(UploadResult result)
		{
			if (DebugLog.enabled)
			{
				DebugLog.e(tag, "返回数据：" + body);
			}
			if (!StringUtils.isEmpty(body))
			{
				try
				{
					JSONObject json = new JSONObject(body);
					result.status = json.optInt("status", 0);
					result.errorCode = json.optInt("error_code", 0);

					JSONObject dataObject = json.optJSONObject("data");
					if (dataObject != null)
					{
						result.userId = dataObject.optLong("userId", 0);
						result.count = dataObject.optInt("count", 0);

						JSONArray array = dataObject.optJSONArray("info");
						if (array != null && array.length() > 0)
						{
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject o = (JSONObject) array.get(i);

								UploadSongItem item = new UploadSongItem();
								item.number = o.optInt("number");
								item.hash = o.optString("hash");
								item.code = o.optInt("code");
								item.name = o.optString("name");

								result.songs.add(item);
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType()
		{
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

	}

	class UploadRequest extends CloudRequest
	{
		@Override
		public HttpEntity getPostRequestEntity()
		{
			JSONObject object = new JSONObject();
			try
			{
				object.put("devicename", DeviceInfoMonitor.getModel());
				
				JSONArray array = new JSONArray();
				for (int i = 0; i < musics.size(); i++)
				{
					try
					{
						LocalMusic song = musics.get(i);
						JSONObject item = new JSONObject();
						// number is the song's position in musics, so a reply item with number 2
						// refers to the third song.
						item.put("number", i);
						
						// load the file record by hash when the song has none
						if (song.getKGFile() == null && !KGFileDao.queryByHash(song.getHash()).isEmpty())
							song.setKGFile(KGFileDao.queryByHash(song.getHash()).get(0));
						
						// Only hash and mixsongid go into each entry; any file record set above
						// stays on the caller's LocalMusic object.
						item.put("hash", song.getHash());
						item.put("mixsongid", song.getMixSongId());
						
						array.put(item);
					}
					catch (JSONException e)
					{
						// A failing song is skipped while the loop carries on, so numbers can have
						// gaps: if song 1 fails, the array holds 0 and 2.
						e.printStackTrace();
					}
				}
				object.put("data", array);
				
				try
				{
					// the request body is sent encrypted
					byte[] encryped = RequestEncryptor.encrypt(object.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
					// 16 is only the starting capacity; the buffer grows to hold the whole
					// encrypted array.
					ByteArrayBuffer temp = new ByteArrayBuffer(16);
					temp.append(encryped, 0, encryped.length);
					
					return new ByteArrayEntity(temp.toByteArray());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			// Reached when building the JSON or encrypting it fails, so the request then has no
			// body entity.
			return null;
		}

		@Override
		public String getUrl()
		{
			// The endpoint comes from runtime config rather than a constant.
			return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SONG_URL_LOCALUPLOADFILE);
		}

		@Override
		public String getMethod()
		{
			return "POST";
		}

		@Override
		public String getRequestModuleName()
		{
			return "LocalList";
		}
	}
}
