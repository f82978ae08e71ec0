/*
 * An empty search fragment built on BasicBaseFragment, with an empty companion object.
 */
package com.zaltatro.android.app.basic

import com.zaltatro.android.app.basic.framwork.BasicBaseFragment

/**
 * 搜索页面
 */
class SearchFragment : BasicBaseFragment() {

    companion object
}
