/*
 * Loads album-store album lists page by page, either from the server or from a local fees query.
 * fetchAlbums records the list type, which AlbumsRequest reads when choosing its config key.
 * fetchAlbumsPage then builds GET parameters, runs the request synchronously through
 * RequestExecutor2 and hands the loader's result entity to AlbumsCallback for parsing.
 * fetchLocalAlbums instead converts FeeSong records through toStoreAlbums into a fresh entity.
 * Because the result entity is created once per loader, every network fetch fills and returns that
 * same object.
 */
package com.zaltatro.android.netmusic.ablumstore.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreAlbumsEntity;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.ListUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumStoreAlbumsLoader {
	/**
	 * Created once in the constructor and returned by every network fetch; parsed albums are
	 * appended to its list, so successive pages accumulate in one entity while status and total
	 * reflect the latest response.
	 */
	private AlbumStoreAlbumsEntity result;
	private Context context;
	private NetworkResponse session;
	/**
	 * Set by fetchAlbums and read when the request resolves its config key: 1 selects the
	 * well-sell key and any other value the monthly one.
	 */
	private int listType;

	public AlbumStoreAlbumsLoader(Context context) {
		this.context = context;
		result = new AlbumStoreAlbumsEntity();
	}

	public AlbumStoreAlbumsEntity fetchAlbums(int page, int pagesize, int type) {
		listType = type;
		// Passes 0 for both sortfield and sort.
		return fetchAlbumsPage(page, pagesize, 0, 0);
	}

	public AlbumStoreAlbumsEntity fetchAlbumsPage(int page, int pagesize,
			int sortfield, int sort) {
		Hashtable<String, Object> params = new Hashtable<String, Object>(5);
		params.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
		params.put("page", page);
		params.put("pagesize", pagesize);
		// The sortfield argument is sent under the key "lang".
		params.put("lang", sortfield);
		params.put("sort", sort);
		AlbumsRequest request = new AlbumsRequest();
		AlbumsCallback callback = new AlbumsCallback();
		request.setParams(params);
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(request, (ResponseCallback) callback);
			session=executor.getResponse();
			// Parsing reads the callback only after execute has returned.
			callback.getResponseData(result);
		} catch (Exception e) {
			// Any failure in executing or parsing marks the entity with status 0 and the exception
			// message, so callers check status rather than catch.
			result.setStatus(0);
			result.setMesssage(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 按页获取专辑，并转换成StoreAlbum列表
	 */
	public AlbumStoreAlbumsEntity fetchLocalAlbums(Context context,int page,int pagesize){
		AlbumStoreAlbumsEntity ret=new AlbumStoreAlbumsEntity();
		ArrayList<StoreAlbum> albums = new ArrayList<StoreAlbum>();
		// page is shifted by one before querying, so page 0 here is sent as 1.
		MusicFeesResponse feesResponse = new ListUtils().queryAlbums(page + 1, pagesize);
		// If the query gives nothing usable, the fresh entity is returned with its defaults and no
		// album list assigned.
		if(feesResponse!=null&&feesResponse.getData()!=null){
			albums = toStoreAlbums(feesResponse.getData().getList());
			ret.setStatus(1);
			ret.mAblums=albums;
			ret.setTotal(feesResponse.getData().getTotal());
		}
		return ret;
		
	}
	/**
	 * 将FeeSong列表转换成StoreAlbum列表，跳过空元素
	 */
	public ArrayList<StoreAlbum> toStoreAlbums(List<FeeSong> list){
		ArrayList<StoreAlbum> albums=new ArrayList<StoreAlbum>();
		if(list!=null){
			for (FeeSong song : list) {
				if(song!=null){
					StoreAlbum mAlbum=new StoreAlbum();
					mAlbum.albumname = StringUtils.formatText(song.getAlbumName());
					// A missing or non-numeric album id becomes 0 through the fallback argument.
					mAlbum.albumid=StringUtils.parseInt(song.getAlbumId(), 0);
					mAlbum.singername=song.getSingerName();
					mAlbum.img=song.getImgUrl();
					albums.add(mAlbum);
				}
			}
		}
		return albums;
	}

	class AlbumsRequest extends ProtocolRequest {
		@Override
		public ConfigKey getConfigKey() {
			if(listType==1){
				return AppConfigKeys.LISTEN_MEDIASTORE_ALBUMRACK_WELLSELL;
			}else {
				return AppConfigKeys.LISTEN_MEDIASTORE_ALBUMRACK_MONTHLY;
			}
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return HttpGet.METHOD_NAME;
		}

		@Override
		public String getRequestModuleName() {
			return "AlbumStoreRecList";
		}
	}

	class AlbumsCallback extends AbsResponseCallback<AlbumStoreAlbumsEntity> {
		@Override
		public void getResponseData(AlbumStoreAlbumsEntity response) {
			// With no response text the entity is left untouched, so it keeps whatever it held
			// before.
			if (TextUtils.isEmpty(responseString))  {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				int status = json.getInt("status");
				response.setStatus(status);
				// Status 0 is the error case: only the message is stored, and total, paging flag
				// and albums stay as they were.
				if (status == 0) {
					response.setMesssage(json.optString("message"));
					return;
				}
				// getInt and getJSONArray throw when total or data is missing, which ends parsing
				// after status is already set; is_last_page defaults to 0.
				int total = json.getInt("total");
				response.setTotal(total);
				int is_last_page = json.optInt("is_last_page", 0);
				response.setIs_last_page(is_last_page);
				JSONArray dataObj = json.getJSONArray("data");
				int albumsLen = dataObj.length();
				if(albumsLen>0){
					for (int i=0;i<albumsLen;i++) {
						JSONObject objx = null;
						// An entry that is not an object is skipped on its own instead of failing
						// the page.
						try {
							objx = dataObj.getJSONObject(i);
						} catch (Exception e) {
							continue;
						}
						StoreAlbum albumx = StoreAlbum.parseAlbum(objx);
						// Albums that parse with id 0 are dropped. Adds go to the loader's result,
						// which is the same object fetchAlbumsPage passes in as response.
						if (albumx.albumid !=0) {
							result.mAblums.add(albumx);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
