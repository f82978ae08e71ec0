/*
 * Pairs a track wrapper with a two-element flag array: [0] means the song was found, and [1] means
 * it is a favourite, as filled by PlaylistFavHelper.
 */
package com.zaltatro.android.kuqun.model;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class SongState {

	private boolean[] flags;

	private KGMusicWrapper wrapper;

	public KGMusicWrapper getWrapper()
	{
		return wrapper;
	}

	public void setWrapper(KGMusicWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	public boolean[] getFlags()
	{
		// With no flags set, each call returns a new all-false pair, so writes to it are not kept.
		if (flags == null)
		{
			return new boolean[] { false, false };
		}
		return flags;
	}

	public void setFlags(boolean[] flags)
	{
		this.flags = flags;
	}
	public void setFav(boolean isFav){
        // Only changes an array that is stored and has exactly two elements.
        if (flags != null && flags.length == 2)
        {
            flags[1] = isFav;
        }
    }
}
