/*
 * Builds slash-separated source paths for statistics reporting. The static paths join fixed text
 * with localized app string resources. They are read once, when the class is first loaded, so the
 * application context must be available by then. PathBuilder joins non-empty segments with "/" and
 * can force a leading slash.
 */
package com.zaltatro.framework.statistics.path;

import android.text.TextUtils;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;

public class MediaPathConstants {
	public static final String mvPath = "/MV/" +KGCommonApplication.getContext().getString(ResourceIds.StringRes2.mv_cache_mv);
	/** The search page's segment of a source path. */
	public static final String SEARCH = "/搜索";
	public static final String searchPath = "/搜索/" +KGCommonApplication.getContext().getString(ResourceIds.StringRes2.mv_match);
	public static final String localMusicPath = "/"+KGCommonApplication.getContext().getString(ResourceIds.StringRes2.navigation_local_music);
	/**
	 * Unlike the neighbouring paths, this value gets no leading "/" added.
	 */
	public static final String localPlaylistPath = KGCommonApplication.getContext().getString(ResourceIds.StringRes2.navigation_local_playlist);
	public static final String myFavPath = "/"+KGCommonApplication.getContext().getString(ResourceIds.StringRes2.navigation_my_fav);
	public static final String myCloudFavPath = "/"+KGCommonApplication.getContext().getString(ResourceIds.StringRes2.my_cloud_my_fav);
	public static final String cloudPlaylistPath = "/"+KGCommonApplication.getContext().getString(ResourceIds.StringRes2.navigation_cloud_playlist);
	public static final String downloadPath = "/"+KGCommonApplication.getContext().getString(ResourceIds.StringRes2.title_download_media);
	
	public static class  PathBuilder{
		/**
		 * Joined text so far, with no leading or trailing separator added by addSegment.
		 */
		StringBuilder segments = new StringBuilder();

		/**
		 * Skips null or empty segments and puts "/" only between segments, so
		 * addSegment("a").addSegment("").addSegment("b") yields "a/b".
		 */
		public PathBuilder addSegment(String segment){
			if(!TextUtils.isEmpty(segment) && segments!=null){
				if(segments.length()<=0){
					segments.append(segment);
				}else{
					segments.append("/").append(segment);
				}
			}
			return this;
		}
		
		@Override
		public String toString() {
			if(segments!=null){
				return segments.toString();
			}
			
			return "";
		}
		
		/**
		 * Adds "/" only when the joined text does not already start with one: "a/b" becomes "/a/b"
		 * and "/搜索" stays as it is. An empty builder gives indexOf -1 and so returns "/".
		 */
		public String toRootedPath(){
			if(segments!=null){
				String originPath = segments.toString();
				if(originPath.indexOf("/")!=0){
					return "/"+originPath;
				}
				return originPath;
			}else{
				return "/";
			}
		}
		
	}
	
	public static PathBuilder newPathBuilder(){
		return new PathBuilder();
	}
}
