/*
 * Lazily created singleton that stores kuqun state as strings in CacheManager, one entry per key
 * field. Each getter maps a missing value to a default (-1, an empty string or false). Each setter
 * writes String.valueOf of its argument.
 */
package com.zaltatro.android.kuqun;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CacheManager;

/**
 * 酷群本地存储
 */
public class KuqunPrefs {
	private static KuqunPrefs instance = null;

	/**
	 * Key fields are per instance and non-final, so changing one on the singleton redirects every
	 * later read and write of that entry.
	 */
	public String idKey = "kuqun_id";
	public String nameKey = "kuqun_name";
	public String imgUrlKey = "kuqun_imgurl";
	public String playingKey = "kuqun_playing";
	public String displayNameKey = "kuqun_display_name";


	public static KuqunPrefs getInstance() {
		if (instance == null) {
			instance = new KuqunPrefs();
		}
		return instance;
	}

	public int getId() {
		String id = CacheManager.getInstance(KGCommonApplication.getContext()).get(idKey);
		if (id == null || TextUtils.isEmpty(id)) {
			return -1;
		}

		else {
			// A stored value that is not a decimal integer makes parseInt throw
			// NumberFormatException.
			return Integer.parseInt(id);
		}
	}

				public void setName(String name) {
        // String.valueOf turns a null name into the text "null", which getName then returns as is.
        CacheManager.getInstance(KGCommonApplication.getContext()).put(nameKey, String.valueOf(name));
    }

				public String getName() {
        String name = CacheManager.getInstance(KGCommonApplication.getContext()).get(nameKey);
        if (name == null) {
            return "";
        } else {
            return name;
        }
    }

				public void setImgUrl(String imgUrl) {
        CacheManager.getInstance(KGCommonApplication.getContext()).put(imgUrlKey, String.valueOf(imgUrl));
    }

				public String getImgUrl() {
        String url = CacheManager.getInstance(KGCommonApplication.getContext()).get(imgUrlKey);
        if (url == null)
            return "";
        else
            return url;
    }

				public void setPlaying(boolean play) {
        CacheManager.getInstance(KGCommonApplication.getContext()).put(playingKey, String.valueOf(play));
    }

				public boolean isPlaying() {
        String play = CacheManager.getInstance(KGCommonApplication.getContext()).get(playingKey);
        if (play == null || TextUtils.isEmpty(play))
            return false;
        else
            return play.equals("true") ? true : false;
    }

				public String getDisplayName() {
        String name = CacheManager.getInstance(KGCommonApplication.getContext()).get(displayNameKey);
        if (name == null)
            return "";
        else
            return name;
    }

}
