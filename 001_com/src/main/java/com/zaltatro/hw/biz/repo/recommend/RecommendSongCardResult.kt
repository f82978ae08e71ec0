/*
 * Parsed card outcome; status 1 means success, with title, nickname and songs.
 */
package com.zaltatro.hw.biz.repo.recommend

import com.zaltatro.android.common.entity.KGSong

data class RecommendSongCardResult(
    val status:Int, val errCode:Int,val title:String?, val nickName:String?,
    val songList:List<KGSong>?
)
