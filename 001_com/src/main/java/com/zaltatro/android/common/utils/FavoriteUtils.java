package com.zaltatro.android.common.utils;

public class FavoriteUtils {
    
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
