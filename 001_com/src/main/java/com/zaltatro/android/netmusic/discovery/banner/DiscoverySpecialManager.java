/*
 * Fetches a category tree and paged lists of specials with blocking GET requests, parses the JSON
 * replies into entity objects, and keeps a small cache of the first page. fetchCategories and
 * requestSpecials each build a parameter table and run a ProtocolRequest through RequestExecutor2
 * with a callback that stores the UTF-8 body. Each then creates an empty entity and has the
 * callback parse into it. Only the query categoryId 0, page 1, sortType 3 is cacheable:
 * saveCachedSpecials stores up to 12 items as JSON in the shape the parser reads, and
 * loadCachedSpecials parses it back. Each of these refreshes a static in-memory copy of those
 * items when it succeeds.
 */
package com.zaltatro.android.netmusic.discovery.banner;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mv.SpecialCategoryEntity;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity.SpecialItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverySpecialManager
{
	/**
	 * Used only to look up the platform value sent as the "plat" parameter.
	 */
	private Context context;

	/**
	 * Static, so every instance reads and writes the same stored first-page list under this key.
	 */
	private static String cacheKey = CommonConstants.SPECIAL_CACHE_KEY;
	/**
	 * Static and shared across instances; holds at most 12 items, is replaced as a whole by
	 * cacheTopSpecials, and is handed out only as a copy.
	 */
	private static List<DiscoverySpecialItemEntity.SpecialItem> cachedSpecials = new ArrayList<>();
	/**
	 * Overwritten by each call; unlike specialResponse it has no getter here.
	 */
	private NetworkResponse categoryResponse;
	private NetworkResponse specialResponse;

	/**
	 * Read by SpecialRequest.getConfigKey to choose between two endpoint config keys.
	 */
	private boolean useAltConfig;

	public DiscoverySpecialManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Blocks until the executor returns. It returns null only when an exception is thrown;
	 * otherwise it returns an entity even when parsing failed, and then the entity's fields are
	 * left as constructed.
	 */
	public SpecialCategoryEntity fetchCategories()
	{
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("plat", DisplayUtils.getPlatform(this.context));

		CategoryRequest request = new CategoryRequest();
		request.setParams(params);
		CategoryCallback callback = new CategoryCallback();

		SpecialCategoryEntity result = null;
		try
		{
			RequestExecutor2 executor = RequestExecutor2.create();
			// The callback's setContent fills responseText during this call, which getResponseData
			// below depends on, so parsing must come after request returns.
			executor.request(request, callback);
			if (DebugLog.isDebug)
				DebugLog.log("devuser", "手机示例乐库");
			categoryResponse = executor.getResponse();

			result = new SpecialCategoryEntity();

			callback.getResponseData(result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static class CategoryParser
	{
		/**
		 * Returns false when status is not 1, when info is missing or empty, or on any
		 * JSONException. Because getInt, getString and getJSONObject throw on missing keys,
		 * errcode, error, data and timestamp are all required.
		 */
		public static boolean parseCategories(String json, SpecialCategoryEntity categories)
		{
			boolean result;
			try
			{
				result = true;
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.getInt("status");
				if (status != 1)
					return false;
				categories.status = status;
				categories.errCode = jsonObject.getInt("errcode");
				categories.error = jsonObject.getString("error");

				JSONObject data = jsonObject.getJSONObject("data");
				categories.timestamp = data.getInt("timestamp");

				JSONArray info = data.optJSONArray("info");
				if ((info == null) || (info.length() == 0))
					return false;

				int length = info.length();
				categories.categories = new ArrayList();
				for (int i = 0; (info != null) && (i < length); ++i)
				{
					JSONObject cate = info.optJSONObject(i);
					// Entries that are not objects or lack categoryid are skipped silently rather
					// than failing the whole parse.
					if ((cate == null) || (!cate.has("categoryid")))
						continue;

					SpecialCategoryEntity.Category category = new SpecialCategoryEntity.Category();
					category.id = cate.optInt("categoryid", 0);
					category.name = cate.optString("categoryname", "");

					// A category without a "child" array throws here, so the method returns false,
					// yet categories added before it stay in the list.
					JSONArray childArray = cate.getJSONArray("child");
					int childLength = childArray.length();
					category.children = new ArrayList();
					for (int j = 0; (childArray != null) && (j < childLength); ++j)
					{
						// getJSONObject throws on a non-object child, which also ends the whole
						// parse with false.
						JSONObject childCate = childArray.getJSONObject(j);

						SpecialCategoryEntity.Category.ChildCategory child = new SpecialCategoryEntity.Category.ChildCategory();
						child.id = childCate.optInt("categoryid", 0);
						child.name = childCate.optString("categoryname", "");

						category.children.add(child);
					}

					categories.categories.add(category);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = false;
			}
			return result;
		}
	}

	/**
	 * Plain GET with no body; the URL comes from the config key and the parameters set by the
	 * caller.
	 */
	public class CategoryRequest extends ProtocolRequest
	{
		@Override
		public ConfigKey getConfigKey()
		{
			return AppConfigKeys.LISTEN_CATEGORYMODULE_URL_ALLLIST;
		}

		@Override
		public HttpEntity getPostRequestEntity()
		{
			return null;
		}

		@Override
		public String getRequestType()
		{
			return "GET";
		}

		@Override
		public String getRequestModuleName()
		{
			return "DiscoverySpecialCategory";
		}
	}

	public class CategoryCallback implements ResponseCallback<SpecialCategoryEntity>
	{
		private String responseText;

		@Override
		public void onResponseHeaders(int statusCode, String message, int errorType, Header[] headers)
		{
		}

		@Override
		public void getResponseData(SpecialCategoryEntity data)
		{
			CategoryParser.parseCategories(this.responseText, data);
		}

		@Override
		public void onResponseBody(int statusCode, String message, int errorType, byte[] content)
		{

		}

		/**
		 * Decodes the body as UTF-8 and queues a CacheWriteTask with both the raw bytes and the
		 * text, so the file write happens on the executor's thread and not on the caller's.
		 */
		@Override
		public void setContent(byte[] data)
		{
			try
			{
				this.responseText = new String(data, "UTF-8");

				// store the raw response off the calling thread
				TaskExecutor.getInstance().execute(new DiscoverySpecialManager.CacheWriteTask(data, this.responseText));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType()
		{
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}
	}

	/**
	 * Parses the text again to check that status is 1 before writing the raw bytes, so malformed
	 * JSON or any other status leaves the cache file untouched.
	 */
	class CacheWriteTask implements Runnable
	{
		private byte[] rawBytes;
		private String json;

		public CacheWriteTask(byte[] rawBytes, String json)
		{
			this.rawBytes = rawBytes;
			this.json = json;
		}

		@Override
		public void run()
		{
			try
			{
				JSONObject j = new JSONObject(this.json);
				if (j.getInt("status") == 1)
				{
					FileUtils.createFile(CommonConstants.SPECIAL_CACHE_FILE_NAME, 1);
					FileUtils.writeBytes(CommonConstants.SPECIAL_CACHE_FILE_NAME, this.rawBytes);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null unless the query is the cacheable one, something is stored, and it parses. For
	 * example, (0, 1, 3) reads the cache and (5, 1, 3) returns null at once. Parsing uses page 0,
	 * so a stored empty info list is rejected.
	 */
	public DiscoverySpecialItemEntity loadCachedSpecials(int categoryId, int page, int sortType)
	{
		boolean cacheable = isCacheable(categoryId, page, sortType);

		if (cacheable)
		{
			String json = HttpCache.getCachedString(this.context, cacheKey);
			if (!StringUtils.isEmpty(json))
			{
				DiscoverySpecialItemEntity entity = new DiscoverySpecialItemEntity();
				boolean parsed = SpecialParser.parseSpecials(json, entity);

				if (parsed)
				{
					cacheTopSpecials(entity.specialItems);
					return entity;
				}
			}
		}

		return null;
	}

	public DiscoverySpecialItemEntity requestSpecials(int categoryId, int page, int pageSize, int sortType,
			int isSelected)
	{
		// is_selected is added only when positive, so 0 or a negative value sends no filter at
		// all.
		Hashtable<String, Object> params = new Hashtable(5);
		params.put("categoryid", Integer.valueOf(categoryId));
		params.put("page", Integer.valueOf(page));
		params.put("pagesize", Integer.valueOf(pageSize));
		params.put("plat", DisplayUtils.getPlatform(this.context));
		params.put("sort", Integer.valueOf(sortType));
		params.put("withsong", Integer.valueOf(1));
		params.put("ugc", Integer.valueOf(1));
		if (isSelected > 0)
			params.put("is_selected", Integer.valueOf(isSelected));

		PassRecommendArgsUtil.putRecommendArgs(0, params);

		DiscoverySpecialManager.SpecialRequest request = new SpecialRequest();
		request.setParams(params);
		DiscoverySpecialManager.SpecialCallback callback = new SpecialCallback(categoryId, page, sortType);

		DiscoverySpecialItemEntity result = null;
		try
		{
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.release();
			executor.request(request, callback);
			if (DebugLog.isDebug)
				DebugLog.log("devuser", "手机示例乐库");
			specialResponse = executor.getResponse();

			// The entity is created only after the request finishes, so an exception thrown by
			// request leaves the result null.
			result = new DiscoverySpecialItemEntity();

			callback.getResponseData(result);
			// Set after parsing, so the sort type is recorded even when parsing failed.
			result.sortType = sortType;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Fixed page size of 20 and no is_selected filter.
	 */
	public DiscoverySpecialItemEntity requestSpecialsPage(int categoryId, int page, int sortType)
	{
		return requestSpecials(categoryId, page, 20, sortType, 0);
	}

	public DiscoverySpecialItemEntity requestSpecialsFiltered(int categoryId, int page, int sortType, int isSelected)
	{
		return requestSpecials(categoryId, page, 20, sortType, isSelected);
	}

	public NetworkResponse getSpecialResponse()
	{
		return specialResponse;
	}

	public static class SpecialParser
	{
		/**
		 * Page 0 counts as a first page, so an empty info list makes this return false.
		 */
		public static boolean parseSpecials(String json, DiscoverySpecialItemEntity entity)
		{
			return parseSpecialList(json, entity, 0);
		}

		/**
		 * Returns false for empty input, a status other than 1, a JSONException, or an empty info
		 * list on page 1 or lower. On later pages an empty list returns true with empty
		 * specialItems; for example, page 3 with info [] gives an empty list.
		 */
		public static boolean parseSpecialList(String json, DiscoverySpecialItemEntity entity, int page)
		{
			if (StringUtils.isEmpty(json))
				return false;

			boolean result;
			try
			{
				result = true;
				JSONObject jsonObject = new JSONObject(json);

				int status = jsonObject.getInt("status");
				if (status != 1)
					return false;
				entity.status = status;
				entity.errCode = jsonObject.optInt("errcode", 0);
				entity.errorMsg = jsonObject.optString("error", "");
				JSONObject data = jsonObject.optJSONObject("data");
				entity.timeStamp = data.optInt("timestamp", 0);
				entity.total = data.optInt("total", 0);

				JSONArray list = data.optJSONArray("info");
				if (((list == null) || (list.length() == 0)) && (page <= 1))
				{
					return false;
				}
				entity.specialItems = new ArrayList<>();
				for (int i = 0; (list != null) && (i < list.length()); ++i)
				{
					JSONObject rootNode = list.optJSONObject(i);
					// An item is kept if it has either id; the absent one defaults to 0 or "".
					if ((rootNode == null) || (!rootNode.has("specialid") && !rootNode.has("global_specialid")))
						continue;

					DiscoverySpecialItemEntity.SpecialItem item = new DiscoverySpecialItemEntity.SpecialItem();

					item.specialId = rootNode.optInt("specialid", 0);
					item.globalCollectionId = rootNode.optString("global_specialid", "");
					item.specialName = rootNode.optString("specialname", "");
					item.singerName = rootNode.optString("singername", "");
					item.intro = rootNode.optString("intro", "");
					if (rootNode.has("selected_reason"))
						item.selectedReason = rootNode.optString("selected_reason", "");
					item.publishTime = rootNode.optString("publishtime", "");
					item.recommendFirst = rootNode.optInt("recommendfirst", 0);
					item.userAvatar = rootNode.optString("user_avatar");
					item.userType = rootNode.optInt("user_type");
					item.isSelected = rootNode.optInt("is_selected");
					// Counts items with recommendfirst equal to 1, added to the entity's existing
					// value rather than starting from zero.
					if (item.recommendFirst == 1)
						entity.editorRecIndex += 1;
					item.imageUrl = rootNode.optString("imgurl", "");
					item.userId = rootNode.optLong("suid", 0L);
					item.slId = rootNode.optInt("slid", 0);
					item.playCount = rootNode.optLong("playcount", 0L);

					item.isVerified = rootNode.optInt("verified", 0);
					item.userName = rootNode.optString("username", "");
					item.collectCount = rootNode.optInt("collectcount", 0);

					entity.specialItems.add(item);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				result = false;
			}
			return result;
		}
	}

	/**
	 * Keeps the page so the parser can tell whether an empty list means no data or the end of the
	 * list.
	 */
	public class SpecialCallback implements ResponseCallback<DiscoverySpecialItemEntity>
	{
		private String responseText;
		private int categoryId;
		private int page;
		private int sortType;

		SpecialCallback(int categoryId, int page, int sortType)
		{
			this.categoryId = categoryId;
			this.page = page;
			this.sortType = sortType;
		}

		@Override
		public void onResponseHeaders(int statusCode, String message, int errorType, Header[] headers)
		{
		}

		@Override
		public void getResponseData(DiscoverySpecialItemEntity data)
		{
			DiscoverySpecialManager.SpecialParser.parseSpecialList(this.responseText, data, this.page);
		}

		@Override
		public void onResponseBody(int statusCode, String message, int errorType, byte[] content)
		{

		}

		@Override
		public void setContent(byte[] data)
		{
			try
			{
				this.responseText = new String(data, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType()
		{
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}
	}

	public class SpecialRequest extends ProtocolRequest
	{
		@Override
		public ConfigKey getConfigKey()
		{
			// Reads the enclosing manager's flag on each call, so its value when the request runs
			// decides the endpoint.
			if (DiscoverySpecialManager.this.useAltConfig)
				return AppConfigKeys.LISTEN_CATEGORYMODULE_SPECIAL_SELECTED;
			return AppConfigKeys.listenCategorymoduleUrlSpecial;
		}

		@Override
		public HttpEntity getPostRequestEntity()
		{
			return null;
		}

		@Override
		public String getRequestType()
		{
			return "GET";
		}

		@Override
		public String getRequestModuleName()
		{
			return "DiscoverySpecial";
		}
	}

	/**
	 * Empty input leaves both caches as they were. The list is copied, so later changes to the
	 * caller's list do not reach the cache, though the items themselves are shared.
	 */
	public static void saveCachedSpecials(int categoryId, int page, int sortType,
			List<DiscoverySpecialItemEntity.SpecialItem> cachedSpecialsp, int total)
	{
		if ((cachedSpecialsp == null) || (cachedSpecialsp.size() == 0))
		{
			return;
		}
		List<DiscoverySpecialItemEntity.SpecialItem> list = new ArrayList<DiscoverySpecialItemEntity.SpecialItem>(
				cachedSpecialsp);
		boolean cacheable = isCacheable(categoryId, page, sortType);

		if (cacheable)
		{
			cacheTopSpecials(list);
			final String json = buildCacheJson(list, total);
			if (!StringUtils.isEmpty(json))
				HttpCache.saveCache(cacheKey, json);
		}
	}

	/**
	 * Writes status 1, errcode 0, an empty error and timestamp 0 so that parseSpecialList accepts
	 * the result. total is passed through unchanged, so 15 items with total 40 give 12 entries and
	 * total 40. Null items are skipped; if all of the first 12 are null, info is empty and a later
	 * load fails. selected_reason is not written.
	 */
	public static String buildCacheJson(List<DiscoverySpecialItemEntity.SpecialItem> list,int total)
	{
		if ((list == null) || (list.size() == 0))
		{
			return null;
		}
		try
		{

            JSONObject jObjAll = new JSONObject();
            jObjAll.put("status", 1);
            jObjAll.put("errcode" , 0);
            jObjAll.put("error" , "");
            
            JSONObject jObjData = new JSONObject();
            jObjAll.put("data",jObjData);
            jObjData.put("timestamp" , 0);
            jObjData.put("total", total);
            
            JSONArray jArray = new JSONArray();
            jObjData.put("info", jArray);
			
			// Only the first 12 positions are examined; null entries among them are skipped, not
			// replaced by later items.
			int cacheSize = 12;
			for (int i = 0; (i < cacheSize) && (i < list.size()); ++i)
			{
				final SpecialItem si = list.get(i);
				if(si != null){
					JSONObject jObj = new JSONObject();
					
					jObj.put("specialid", si.specialId);
					jObj.put("global_specialid", si.globalCollectionId);
					jObj.put("specialname", si.specialName);
					jObj.put("singername", si.singerName);
					jObj.put("intro", si.intro);
					
					jObj.put("publishtime", si.publishTime);
					jObj.put("recommendfirst", si.recommendFirst);
					
					jObj.put("user_avatar", si.userAvatar);
					jObj.put("user_type", si.userType);
					jObj.put("is_selected", si.isSelected);
					
					jObj.put("imgurl", si.imageUrl);
					jObj.put("suid", si.userId);
					jObj.put("slid", si.slId);
					
					// playcount is written as a string; the parser reads it with optLong, which
					// also accepts numeric strings.
					jObj.put("playcount", String.valueOf(si.playCount));
					jObj.put("verified", si.isVerified);
					
					jObj.put("username", si.userName);
					jObj.put("collectcount", si.collectCount);
					
					jArray.put(jObj);
				}
			}
			
			return jObjAll.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Clears and refills with the first 12 items, so a 30-item list leaves 12 cached. An empty or
	 * null list leaves the previous contents in place.
	 */
	public static void cacheTopSpecials(List<DiscoverySpecialItemEntity.SpecialItem> list)
	{
		if ((list == null) || (list.size() <= 0))
		{
			return;
		}
		// Recreates the list if it was ever null, so clear and add below are always called on a
		// real list.
		if (cachedSpecials == null)
		{
			cachedSpecials = new ArrayList<SpecialItem>();
		}
		cachedSpecials.clear();

		int cacheSize = 12;
		for (int i = 0; (i < cacheSize) && (i < list.size()); ++i)
		{
			final SpecialItem si = list.get(i);
			cachedSpecials.add(si);
		}
	}

	/**
	 * Returns a new list so callers cannot change the shared cache, or null when nothing is
	 * cached.
	 */
	public static List<DiscoverySpecialItemEntity.SpecialItem> getCachedSpecials()
	{
		if ((cachedSpecials != null) && (cachedSpecials.size() > 0))
		{
			return new ArrayList<SpecialItem>(cachedSpecials);
		}
		return null;
	}

	/**
	 * True only for categoryId 0, page 1 and sortType 3; for example, (0, 2, 3) or (0, 1, 1) is
	 * false.
	 */
	public static boolean isCacheable(int categoryId, int page, int sortType)
	{
		return (categoryId == 0) && (page == 1) && (sortType == 3);
	}
}
