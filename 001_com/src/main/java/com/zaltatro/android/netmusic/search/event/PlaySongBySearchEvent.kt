/*
 * Event carrying a single KGSong chosen from search results for playback.
 */
package com.zaltatro.android.netmusic.search.event

import com.zaltatro.android.common.entity.KGSong

data class PlaySongBySearchEvent(val song: KGSong) {
}
