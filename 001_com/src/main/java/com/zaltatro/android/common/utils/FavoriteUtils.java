package com.zaltatro.android.common.utils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.MyFavUtils;

public class FavoriteUtils {

	/**
	 * Adds the song to the signed-in user's favourites (as the notification's fav button does),
	 * tagged with its source. MyFavUtils makes the cloud add with its own fixed options, so the
	 * two flags change nothing there.
	 */
	public static void addFavorite(KGMusic music, String source, boolean showToast, boolean sync) {
		MyFavUtils.getInstance().addFavorite(0, music, source, null);
	}
    
	/**
	 * Owner 0 maps by exact name to 1008 or 1009, otherwise 1011. Any other owner gives 1010.
	 */
	public static int getFavoriteType(long ownerId, String name){
		if (0 == ownerId){
			if ("\u6211\u559c\u6b22".equals(name)){
				return 1008;
			} else if ("\u9ed8\u8ba4\u6536\u85cf".equals(name)) {
				return 1009;
			}
		    return 1011;
		} else {
			return 1010;
		}
		
	}

}
