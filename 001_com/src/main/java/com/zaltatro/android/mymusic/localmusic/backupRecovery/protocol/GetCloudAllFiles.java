/*
 * Downloads the songs of one cloud list, page by page, and turns each returned entry into a
 * KGSong. fetch stores the list id, module, media type and source in fields, and the request
 * constructor writes the page number into the outer page field. The request body and the parser
 * read those fields later, so calls on one instance must not overlap. Each reply is decrypted in
 * setContent and parsed in getResponseData into a CloudFileListResult: status, a check of the user
 * id, counts and paging, then per song its hashes and sizes by quality level. The privilege values
 * of each song are packed into one int.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.CloudFileListResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenter;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取歌单的所有歌曲的协议 
 */
public class GetCloudAllFiles {
	
	/**
	 * The fields from here to sourceName are set by fetch or the request constructor and are read
	 * by getPostRequestEntity and parseResponse.
	 */
	private int mediaId;
	private String module;
	/**
	 * Written by the GetCloudAllFilesRequest constructor, not by fetch.
	 */
	private int page;
	private String mediaType;
	private String sourceName;

	/** All songs of the device's list, page by page, or null when a request failed. */
	public ArrayList<KGSong> fetchAll(String reqMID, int listId, String module, String mediaType, String source) {
		ArrayList<KGSong> songs = new ArrayList<KGSong>();
		int page = 1;
		while (true) {
			CloudFileListResult result = fetch(reqMID, page, listId, module, mediaType, source);
			// One failed page discards everything collected so far.
			if (result == null || result.getStatus() != 1) {
				return null;
			}
			List<KGSong> pageSongs = result.getSongs();
			// An empty page ends the loop with the songs gathered so far, which also stops paging
			// if count overstates the real total.
			if (pageSongs == null || pageSongs.isEmpty()) {
				return songs;
			}
			songs.addAll(pageSongs);
			// Pages are 300 songs each. With count 650, the loop collects 300, 600, then 650 songs
			// and stops after three requests. Skipped null entries can keep the size below count
			// until an empty page arrives.
			if (songs.size() >= result.getCount()) {
				return songs;
			}
			page++;
		}
	}

	/**
	 * index is the page number. Returns null only when execute or parsing throws.
	 */
	public CloudFileListResult fetch(String reqMID, int index, int listId, String module, String mediaType, String source) {
		this.module = module;
		this.mediaId = listId;
		this.mediaType = mediaType;
		this.sourceName = source;
		
		final CloudFileListResult resultReturn = new CloudFileListResult();
		final GetCloudAllFilesRequest request = new GetCloudAllFilesRequest(reqMID, index);
		final ResponseCallback callback = new GetCloudAllFilesResponse(request.getEncryptKey(), request.getEncryptIv());
		final RequestExecutor2 executor = RequestExecutor2.create();
		
		try {
			executor.execute(request, callback);
			callback.getResponseData(resultReturn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return resultReturn;
	}
	
	
	class GetCloudAllFilesRequest extends CloudRequest {

		private String reqMid;

		public GetCloudAllFilesRequest(String reqMID, int page) {
			reqMid = reqMID;
			// Sets the outer page field that getPostRequestEntity sends.
			GetCloudAllFiles.this.page = page;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("req_mid", reqMid);
				jobj.put("vip", UserVipHelper.getVipLevel());
				if (DebugLog.enabled)
					DebugLog.log("GetCloudAllFileProtocol", "vip类型值: " + UserVipHelper.getVipLevel());
				jobj.put("module", module);
				jobj.put("media_type", mediaType);
				jobj.put("media_id", mediaId);
				jobj.put("page", page);
				// The fixed page size that fetchAll relies on when it compares its total with
				// count.
				jobj.put("pagesize", 300);
				byte[] bytes = RequestEncryptor.encrypt(jobj.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
				ByteArrayBuffer dst = new ByteArrayBuffer(16);
				dst.append(bytes, 0, bytes.length);
				return new ByteArrayEntity(dst.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_LOCALLIST_URL_GET_ALL_FILE);
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "GetCloudAllFileProtocol";
		}

	}
	
	
	/**
	 * 解析返回的歌曲列表，结果写入CloudFileListResult
	 */
	class GetCloudAllFilesResponse extends DecryptingRequest<CloudFileListResult> {
		
		private String str;
		
		public GetCloudAllFilesResponse(String uri, String tag) {
			super(uri, tag);
		}
		
		@Override
		public void setContent(byte[] bytes) {
			try {
				str = decrypt(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onResponseBody(int statusCode, String responseBody, int errorCode, byte[] rawResponse) {
			
		}

		@Override
		public void onResponseHeaders(int statusCode, String message, int errorCode, Header[] headers) {
		}
		
		@Override
		public void getResponseData(CloudFileListResult result) {
			parseResponse(result);
		}
		
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}
		
		
		/**
		 * Every early return leaves the fields that follow unset. An empty or undecryptable reply
		 * sets nothing at all.
		 */
		private void parseResponse(CloudFileListResult resultReturn) {
			if(TextUtils.isEmpty(str))
				return;
			if(DebugLog.enabled)
				DebugLog.log("GetCloudAllFileProtocol", "请求返回结果: " + str);
			
			JSONObject jdata;
			try {
				final JSONObject jsonObject = new JSONObject(str);
				resultReturn.setStatus(jsonObject.optInt("status"));
				if(jsonObject.optInt("status") == 1) {
					
					if(DebugLog.enabled)
						DebugLog.log("GetCloudAllFileProtocol", "请求返回成功");
					
					jdata = jsonObject.optJSONObject("data");
					if(jdata != null) {
						
						final long un = UserVipHelper.getLoginUserId();
						final long userId = jdata.optLong("userId");
						if(DebugLog.enabled)
							DebugLog.log("GetCloudAllFileProtocol", "原userid: " +  un +"; 返回的userid: " + userId);
						// When the id differs from the logged-in user, only status 1 is kept; no
						// user id, count or songs are set.
						if(un != userId) {
							
							if(DebugLog.enabled)
								DebugLog.log("GetCloudAllFileProtocol", "请求返回实体中userid跟原userid不一样");
							return;
						}
						
						resultReturn.setUserId(userId);
						
						// A missing list_ver becomes -1, not 0.
						resultReturn.setListVersion(jdata.optInt("list_ver", -1));
						
						// A count of 0, or a missing count, returns before count, page and songs
						// are set.
						if(jdata.optLong("count") == 0) {
							if(DebugLog.enabled)
								DebugLog.log("GetCloudAllFileProtocol", "云端无对应收藏文件");
							return;
						}
						
						// Negative counts are clamped to 0, and page to at least 1 below.
						resultReturn.setCount(Math.max(0L, jdata.optLong("count")));
						
						if(DebugLog.enabled)
							DebugLog.log("GetCloudAllFileProtocol", "返回歌曲列表总数量: " + resultReturn.getCount());
						
						resultReturn.setPage(Math.max(1, jdata.optInt("page")));
						
						resultReturn.setPageSize(jdata.optInt("pagesize"));
						
						final JSONArray jinfo = jdata.optJSONArray("info");
						if(jinfo != null && jinfo.length() > 0) {
							final ArrayList<KGSong> list = new ArrayList<>();
							
							JSONObject jobj;
							for(int i=0; i < jinfo.length(); i++) {
								
								jobj = jinfo.optJSONObject(i);
								
								if(jobj != null) {
									
									final KGSong kgSong = new KGSong(sourceName);
									kgSong.setCode(jobj.optInt("code"));
									// vfid is read with optInt, so it is held to int range before
									// widening to long.
									kgSong.setVfid((long) jobj.optInt("vfid"));
									
									if(DebugLog.enabled)
										DebugLog.log("GetCloudAllFileProtocol", "vfid: " + kgSong.getVfid());
									
									String originDisname = jobj.optString("name");
									if(DebugLog.enabled)
										DebugLog.log("GetCloudAllFileProtocol", "原displayname: " + originDisname);
									
									String name, singer;
									// An empty name gets placeholder titles and an mp3 extension.
									// Otherwise the extension is split off the name by the
									// BackupPresenter helpers.
									if(TextUtils.isEmpty(originDisname)) {
										name = "未知歌曲";
										singer = "未知歌手";
										kgSong.setDisplayName(name);
										kgSong.setSingerName(singer);
										kgSong.setExtension("mp3");
									} else {
										name = BackupPresenter.stripExtension(originDisname);
										kgSong.setExtension(BackupPresenter.getExtension(originDisname));
										kgSong.setDisplayName(name);// 歌曲名
									
										singer = kgSong.getSingerName();// 歌手名
										kgSong.setSingerName(singer);
									}
									
									if (DebugLog.enabled)
										DebugLog.log("GetCloudAllFileProtocol", name +" "+ singer);
									kgSong.setDuration(jobj.optLong("timelen"));
									kgSong.setBitrate(jobj.optInt("bitrate"));
									kgSong.setMvHash(jobj.optString("mvhash"));
									kgSong.setSourceType(300);
									kgSong.setSongType(1);
									kgSong.setMvTrack(jobj.optInt("mvtrack"));
									kgSong.setMvType(jobj.optInt("mvtype"));
									
									// Privilege bits pack by quality. Level 2 uses the low 4 bits,
									// level 4 is shifted 4 left, and level 5 is shifted 8 left.
									// For example, privilege 3 at level 4 adds 3 << 4 = 48. Shift
									// binds tighter than |, so each value is shifted before it is
									// OR-ed in.
									int preModuleId = 0;
									
									int level = jobj.optInt("level");// 歌曲音质
									if(DebugLog.enabled)
										DebugLog.log("GetCloudAllFileProtocol", "level: " + level);
									int privilege = jobj.optInt("privilege");
									String hash = jobj.optString("hash");
									// Hashes are lowercased before they are stored.
									if(!TextUtils.isEmpty(hash))
										hash = hash.toLowerCase();
									kgSong.setHash(hash);
									if(DebugLog.enabled)
										DebugLog.log("GetCloudAllFileProtocol", "hash值：" + hash);
									// Other levels set only the plain hash, with no
									// quality-specific hash, size or privilege bits.
									if (level == 2) {
										kgSong.setStandardHash(hash);// hash
										kgSong.setStandardSize(jobj.optLong("size"));// size
										preModuleId = preModuleId | privilege;// privilege
									} else if (level == 4) {
										kgSong.setSqHash(hash);// sqhash
										kgSong.setSqSize(jobj.optInt("size"));// sqfilesize
										preModuleId = preModuleId | privilege << 4;// sq_privilege
									} else if (level == 5) {
										kgSong.setHighResHash(hash);// ultrahadhash
										kgSong.setHighResSize((long) jobj.optInt("size"));// ultrahadsize
										preModuleId = preModuleId | privilege << 8;
									}
									
									// 加入付费信息download
									JSONObject jsonObject2 = jobj.optJSONObject("download");
									// Pay info is copied only when the download type is audio, in
									// any letter case.
									if(jsonObject2 != null && jsonObject2.length() > 0) {
										String type = jsonObject2.optString("type");
										if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("audio")) {
											kgSong.setFailProcess(jsonObject2.optInt("fail_process"));
											kgSong.setPayType(jsonObject2.optInt("pay_type"));
											kgSong.setPayInfoType(jsonObject2.optString("type"));
											kgSong.setDisplayMode(DisplayUtils.getDisplayMode());
										}
									}

									//如果有搭售信息
									JSONArray relateGoods = jobj.optJSONArray("relate_goods");
									// Related goods fill in the other quality hashes and OR in
									// their privilege bits. Level 3 is ignored. A non-object
									// element makes getJSONObject throw JSONException, which ends
									// the whole parse before setSongs, so no song of this page is
									// stored.
									if(relateGoods != null && relateGoods.length() > 0)
									{
										JSONObject oj1;
										for(int k=0; k < relateGoods.length(); k++)
										{
											oj1 = relateGoods.getJSONObject(k);
											if(oj1 != null)
											{
												int level1 = oj1.optInt("level");
												if(DebugLog.enabled)
													DebugLog.log("GetCloudAllFileProtocol", "level1: " + level1);
												String hash1 = oj1.optString("hash");
												if(!TextUtils.isEmpty(hash1))
													hash1 = hash1.toLowerCase();
												if(DebugLog.enabled)
													DebugLog.log("GetCloudAllFileProtocol", "hash1值：" + hash1);
												//搭售信息不处理level是3的情况
												if (level1 == 2)
												{
													//说明有128的
													kgSong.setStandardHash(hash1);// hash
													kgSong.setStandardSize(oj1.optLong("size"));// size
													preModuleId = preModuleId | oj1.optInt("privilege");// privilege
												}
												else if (level1 == 4)
												{
													//说明有无损的
													kgSong.setSqHash(hash1);// sqhash
													kgSong.setSqSize(oj1.optInt("size"));// sqfilesize
													preModuleId = preModuleId | oj1.optInt("privilege") << 4;// sq_privilege
												}
												else if (level1 == 5)
												{
													kgSong.setHighResHash(hash1);// ultrahadhash
													kgSong.setHighResSize((long) oj1.optInt("size"));// ultrahadsize
													preModuleId = preModuleId | oj1.optInt("privilege") << 8;
												}
								
											}
										}
									}
									
									// A missing old_cpy becomes -1, and a missing mixsongid
									// becomes 0.
									kgSong.setOldCpy(jobj.optInt("old_cpy", -1));
									kgSong.setMixSongId(jobj.optLong("mixsongid", 0L));
									kgSong.setQualityPrivilege(preModuleId);
									list.add(kgSong);
								}
							}
							// Null info entries are skipped, so this list can be shorter than
							// info.
							resultReturn.setSongs(list);
							if(DebugLog.enabled)
								DebugLog.log("GetCloudAllFileProtocol", "当前这批歌曲的数量是: " + list.size());
						} else {
							if(DebugLog.enabled)
								DebugLog.log("GetCloudAllFileProtocol", "请求返回实体中的info为空");
						}
						
					} else {
						if(DebugLog.enabled)
							DebugLog.log("GetCloudAllFileProtocol", "请求返回实体为空");
					}
				} else {
					if(DebugLog.enabled)
						DebugLog.log("GetCloudAllFileProtocol", "请求返回失败");
					// On failure only status and error_code are filled in.
					resultReturn.setErrorCode(jsonObject.optInt("error_code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(DebugLog.enabled)
					DebugLog.log("GetCloudAllFileProtocol", "解析异常");
			}
			
		}
	}
	
}
