/*
 * Pairs a parsed card result with network APM info and a cache-origin flag.
 */
package com.zaltatro.hw.biz.repo.recommend

import com.zaltatro.common.apm.auto.net.NetTaskInfo

data class RecommendSongCardResponse(
    val result: RecommendSongCardResult?,
    val netApmData: NetTaskInfo?, val fromCache:Boolean)
