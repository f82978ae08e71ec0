/*
 * Immutable value with a fromCache string and nullable position, fsCode and fs strings.
 */
package com.zaltatro.hw.biz.repo

data class ApmInfoData @JvmOverloads constructor(val fromCache:String, val position:String?,
                       val fsCode:String?, val fs:String?)
