/*
 * Formats dates and durations for display, keeps per-user comment snapshots and deletion marks in
 * the "UserCenterStatusList" cache, and opens MV playback. Cache keys start with the user id.
 * "userid-statusId-commentid" holds a comment JSON string that saveStatusList writes and
 * loadCommentCache reads back. "userid-cid-delete" holds a comma-terminated list of deleted ids
 * that addDeletedStatus writes and isStatusDeleted and filterDeleted check. Writes run inside
 * Runnables handed to TaskExecutor, while reads run on the caller's thread.
 */
package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言助手类
 */
public class UserCenterStatusHelper
{
	/**
	 * 格式化日期
	 */
	public static String formatDate(String date)
	{
		// A parse result of zero or below is treated as unparseable and yields an empty string.
		long datel = DateFormatUtils.parseTimeMillis(date);
		if(datel<=0)
			return "";
		else {
			String time = "";
			// The checks are tried in the order today, yesterday, this year, and the first match
			// wins, so a date from today shows "今天" rather than month and day.
			boolean today = DateCheckUtils.isToday(datel);
			boolean yesterday = DateCheckUtils.isYesterday(datel);
			boolean thisyear = DateCheckUtils.isThisYear(datel);

			Time cachetime = new Time();
			cachetime.set(datel);
			int year = cachetime.year;
			// Time.month is zero-based, hence the +1; a March date gives month 3.
			int month = cachetime.month + 1;
			int day = cachetime.monthDay;

			if (today)
				time = "今天";
			else if (yesterday)
				time = "昨天";
			else if (thisyear)
				time = month + "月" + day + "日";
			else
				time = year + "年" + month + "月" + day + "日";

			return time;
		}
	}
	
	/**
	 * 格式化时长
	 */
	public static String formatDuration(int length)
	{
		// Length is in seconds, and hours are not zero-padded. For 3725, the hour part is "1:" and
		// the remainder 125 splits into 2 minutes and 5 seconds, giving "1:02:05".
		if (length / 3600 > 0) {
			String d = length / 3600 + ":";
			int second = (length)%3600;
			int minute = second/60;
			d+=(minute>9 ? minute : "0" + minute) + ":";
			second = second - minute*60;
			return d + (second > 9 ? second : ("0" + second));
		} else if ((length / 60) > 0) {
			// Under an hour, minutes and seconds are each padded to two digits, so 125 gives
			// "02:05".
			int minute = length / 60;
			String d = minute > 9 ? (minute + ":") : "0" + minute
					+ ":";
			int second = (length- 60 * minute);
			d += (second > 9 ? second : "0" + second);
			return d;
		} else {
			// Under a minute the minutes part is fixed at "00", so 7 gives "00:07".
			return "00:" + (length > 9 ? length : "0" + length);
		}
	}
	
	/**
	 * 保存序列留言评论到缓存
	 * @param save 为true时保存commentJson，否则保存由toCommentJson生成的字符串
	 */
	public static void saveStatusList(final List<UCenterStatusEntity> list,final boolean save,final long userid)
	{
		// A null or empty list returns without scheduling any work.
		if(CollectionUtils.isEmpty((Collection<?>) list))
			return;
		
		// The list is iterated when the task runs, not when it is scheduled.
		TaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				for(UCenterStatusEntity entity:list)
				{
					if(entity==null)
						continue;
					
					// With save true, entries whose commentJson is empty are skipped and leave any
					// cached value in place. With save false, every non-null entry is rewritten
					// from toCommentJson.
					if(save)
					{
						if(!TextUtils.isEmpty(entity.commentJson))
							CacheManager.get(KGCommonApplication.getContext(), "UserCenterStatusList").put(userid+"-"+entity.statusId + "-" + entity.commentid, entity.commentJson);
					}else
					{
						CacheManager.get(KGCommonApplication.getContext(), "UserCenterStatusList").put(userid+"-"+entity.statusId + "-" + entity.commentid, toCommentJson(entity));
					}
					
				}
			}
		});
	}
	
	/**
	 * 将删除的序列ID保存到缓存
	 */
	public static void addDeletedStatus(final long userid,final int cid)
	{
		// Ids of zero or below are ignored, which matches isStatusDeleted never reporting them as
		// deleted.
		if(cid>0)
		{
			TaskExecutor.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// The key includes cid, so each deleted id has its own entry. Appending cid
					// plus a comma lets isStatusDeleted find it with a substring check.
					String old = CacheManager.get(KGCommonApplication.getContext(), "UserCenterStatusList").getString(userid + "-" + cid + "-delete");
					old += cid+",";
					CacheManager.get(KGCommonApplication.getContext(), "UserCenterStatusList").put(userid + "-" + cid + "-delete", old);
				}
			});
			
		}
	}
	
	/**
	 * 查询序列是否已被删除
	 */
	public static boolean isStatusDeleted(final long userid,final int cid)
	{
		String old = CacheManager.get(KGCommonApplication.getContext(), "UserCenterStatusList").getString(userid + "-" + cid + "-delete");
		// Reads the cache synchronously, so a mark queued by addDeletedStatus counts only once its
		// task has run.
		return cid>0 && !TextUtils.isEmpty(old) && old.contains(cid+",");
	}
	
	/**
	 * 过滤被删除的序列
	 */
	public static ArrayList<UCenterStatusEntity> filterDeleted(ArrayList<UCenterStatusEntity> list,final long userid)
	{
		// Null or empty input is returned as is; otherwise a new list is built and the input list
		// is not modified.
		if(CollectionUtils.isEmpty((Collection<?>) list))
			return list;
		
		ArrayList<UCenterStatusEntity> result = new ArrayList<UCenterStatusEntity>();
		
		for(UCenterStatusEntity item:list)
		{
			if(isStatusDeleted(userid, item.statusId))
				continue;
			
			result.add(item);
			
		}
		return result;
	}
	
	/**
	 * 从缓存载入评论
	 */
	public static void loadCommentCache(UCenterStatusEntity entity,final long userid)
	{
		// Only entities with positive status and comment ids are looked up, because those two ids
		// form the cache key that saveStatusList writes.
		if(entity==null || entity.statusId<=0 || entity.commentid<=0)
			return;
		
		String old = CacheManager.get(KGCommonApplication.getContext(), "UserCenterStatusList").getString(userid + "-" + entity.statusId + "-" + entity.commentid);

		// Any exception from parseComment is printed and swallowed, leaving the entity however
		// parseComment left it.
		try {
			entity.parseComment(old);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将Entity转成json字符串
	 */
	public static String toCommentJson(UCenterStatusEntity entity)
	{
		// Stays empty for a null entity or when a JSONException is thrown, because json is
		// assigned only after the whole object is built.
		String json = "";
		if(entity!=null)
		{
			// Builds
			// {"count":…,"like":{"count":…,"haslike":…},"likelist":[{addtime,user_id,user_name,user_pic},…]},
			// the shape stored under the comment cache key.
			JSONObject object = new JSONObject();
			try {
				object.put("count", entity.commentCount);
				JSONObject likeobj = new JSONObject();
				likeobj.put("count", entity.likeCount);
				likeobj.put("haslike", entity.hasLike);
				object.put("like",likeobj);
				JSONArray jsonLikeList = new JSONArray();
				for(int i=0;i<entity.likeList.size();i++)
				{
					JSONObject commentItem = new JSONObject();
					commentItem.put("addtime", entity.likeList.get(i).addtime);
					commentItem.put("user_id", entity.likeList.get(i).user_id);
					commentItem.put("user_name", entity.likeList.get(i).user_name);
					commentItem.put("user_pic", entity.likeList.get(i).user_pic);
					jsonLikeList.put(commentItem);
				}
				object.put("likelist", jsonLikeList);
				
				
				json = object.toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	/**
	 * 空实现
	 */
	public static void reservedAction(final DelegateFragment activity, final boolean checkLogin, final int action,
            final boolean checkNetwork, final boolean isOpenTitleProgress)
	{
		
	}
	
	/**
	 * 播放MV
	 */
	public static void playMv(DelegateFragment fragment,String filehash,String mvHash,String singer,long albumid)
	{
		// Wraps one MV in a list so playback opens in quick-play mode at position 0 with that
		// single entry.
		ArrayList<MV> mvList = new ArrayList<MV>(0);
		MV mv = new MV("");
		mv.setFileHash(filehash);
		mv.setMvHash(mvHash);
		mv.setSource("个人中心");
		mv.setSinger(singer);
		mv.setAlbumId(albumid);
		mvList.add(mv);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("mv_is_list_data", false);
		bundle.putBoolean("mv_is_update_data", true);
		bundle.putBoolean("is_from_flow", true);
		// The hash, filename, singer and source values are read from the list entry just built, so
		// they match the MV passed in mv_quick_play_array.
		bundle.putString("mv_hash_key", mvList.get(0).getMvHash());
		bundle.putString("mv_filename_key", mvList.get(0).getFileName());
		bundle.putString("mv_singer_key", mvList.get(0).getSinger());
		bundle.putString("mv_source_key", mvList.get(0).getSource());
		bundle.putInt("mv_play_pos", 0);
		bundle.putParcelableArrayList("mv_quick_play_array", mvList);
		bundle.putBoolean("mv_quick_play", true);
		
		fragment.startFragmentFromRecent(MVPlaybackFragment.class, bundle, true);
	}
	


}
