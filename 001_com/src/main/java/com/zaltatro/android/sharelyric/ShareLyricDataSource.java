/*
 * Operations a source of share-lyric data provides: setup, lyric lines and author names as string
 * lists, and photo loading.
 */
package com.zaltatro.android.sharelyric;

import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;

import java.util.ArrayList;

interface ShareLyricDataSource {

	void init();
	
	ArrayList<String> getLyricLines(String lyricPath, String hashValue, int aspectRatioWidth, boolean isShareLrc);
	
	ArrayList<String> getAuthorNames(String fileName, ArrayList<AuthorBaseInfo> authors, boolean isRealKtv);
	
	void loadPhoto(String photoPath);
}
