/*
 * Builds category-paging info for a keyword search from a server JSON object: an enable flag, a
 * paging key and a list of category items with counts. parse is the only place that fills an
 * instance, through the setters. It catches every exception, so a partly filled object can come
 * back. The fields have no getters here.
 */
package com.zaltatro.framework.netmusic.channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectagInfo
{
	private boolean sectagEnabled;

	private String sectag;

	private String keyword;

	private List<SectagItem> sectagItems;

	/**
	 * 设置关键字
	 * 
	 * @param keyword
	 */
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * 设置是否启用分类分页
	 * 
	 * @param sectagEnabled
	 */
	public void setSectagEnabled(boolean sectagEnabled)
	{
		this.sectagEnabled = sectagEnabled;
	}

	/**
	 * 设置分类分页key 参数
	 * 
	 * @param sectag
	 */
	public void setSectag(String sectag)
	{
		this.sectag = sectag;
	}

	/**
	 * 设置分类列表
	 * 
	 * @param sectagItems
	 */
	public void setSectagItems(List<SectagItem> sectagItems)
	{
		this.sectagItems = sectagItems;
	}

	public static SectagInfo parse(JSONObject data, String keyword)
	{
		SectagInfo info = new SectagInfo();
		try
		{
			// 关键字
			info.setKeyword(keyword);
			// 是否支持分类
			info.setSectagEnabled(data.optInt("is_sectag", 0) == 1);
			// 分类key
			info.setSectag(data.optString("sectag"));
			// 分类数据
			JSONArray sectagArray = data.optJSONArray("sectag_data");
			// When sectag_data is absent or empty, sectagItems stays null rather than becoming an
			// empty list.
			if (sectagArray != null && sectagArray.length() > 0)
			{
				List<SectagItem> sectagItems = new ArrayList<SectagItem>();
				for (int i = 0; i < sectagArray.length(); i++)
				{
					JSONObject sectagItemObject = sectagArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped, and a missing key or count
					// falls back to the optString and optInt defaults.
					if (sectagItemObject != null)
					{
						SectagItem sectagItem = new SectagItem();
						sectagItem.setKey(sectagItemObject.optString("key"));
						sectagItem.setCount(sectagItemObject.optInt("count"));
						sectagItems.add(sectagItem);
					}
				}
				// The synthetic 全部 item with count 0 goes first only when at least one real item
				// was parsed. For example, two entries give a list of three with 全部 at index 0. If
				// every entry was skipped, an empty list is stored instead.
				if (!sectagItems.isEmpty())
				{
					SectagItem allItem = new SectagItem();
					allItem.setKey("全部");
					allItem.setCount(0);
					sectagItems.add(0, allItem);
				}
				info.setSectagItems(sectagItems);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return info;
	}

	public static class SectagItem
	{
		private String key;

		private int count;

		public void setKey(String key)
		{
			this.key = key;
		}

		public void setCount(int count)
		{
			this.count = count;
		}
	}
}
