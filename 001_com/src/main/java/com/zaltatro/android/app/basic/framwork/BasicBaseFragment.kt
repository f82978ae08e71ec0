/*
 * Base fragment that holds an optional key-value cache and empties it each time its view is
 * destroyed; subclasses may override clearCache.
 */
package com.zaltatro.android.app.basic.framwork

import androidx.fragment.app.Fragment
import java.util.HashMap

open class BasicBaseFragment : Fragment() {

    private var cache: HashMap<Any, Any>? = null
    open fun clearCache(){
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
