/*
 * Switches a list screen between loading, content, empty and failure states. It toggles a progress
 * view and an empty bar directly and hands the failure bar to a StateManager. bindViews must run
 * first: until then every field is null, and each show method and setErrorClickListener does
 * nothing.
 */
package com.zaltatro.android.app.basic

import android.view.View
import android.widget.TextView
import com.zaltatro.common.ResourceIds
import com.zaltatro.common.state.StateManager
import com.zaltatro.common.state.StateManagerBuilder
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase

class ListStatusController {
    private var progressView: View? = null
    private var failBarView: KGLoadFailureCommonViewBase? = null
    private var emptyTextView: TextView? = null
    private var emptyBarView: View? = null
    private var stateManager: StateManager? = null

    fun bindViews(view: View) {
        progressView = view.findViewById(ResourceIds.Id.progress_info)
        failBarView = view.findViewById(ResourceIds.Id.fail_bar_layout)

        val emptyBar = view.findViewById<View>(ResourceIds.Id.empty_bar_layout)
        emptyTextView = emptyBar.findViewById<View>(ResourceIds.Id.empty_bar_text) as TextView
        // Sets the placeholder text shown when the list has no songs.
        emptyTextView?.text = "暂无歌曲"
        emptyBarView = emptyBar.findViewById(ResourceIds.Id.empty_bar_layout)

        stateManager = StateManagerBuilder.builder().setFailureView(failBarView).build()
    }

    fun showContent() {
        // Resetting first clears any failure the StateManager is showing before the content is
        // shown.
        stateManager?.reset()
        stateManager?.showContent()
        progressView?.visibility = View.GONE
        emptyBarView?.visibility = View.GONE
    }

    fun showFailed() {
        stateManager?.showFailure()
        progressView?.visibility = View.GONE
        emptyBarView?.visibility = View.GONE
    }

    fun showLoading() {
        stateManager?.reset()
        progressView?.visibility = View.VISIBLE
        emptyBarView?.visibility = View.GONE
    }

    fun showEmpty() {
        stateManager?.reset()
        stateManager?.showContent()
        progressView?.visibility = View.GONE
        // This differs from showContent only in leaving the empty bar visible.
        emptyBarView?.visibility = View.VISIBLE
    }

    fun setErrorClickListener(onErrorClick: () -> Unit) {
        // Each call replaces the previous click handler on the failure bar, because a view keeps
        // only one OnClickListener.
        failBarView?.setOnClickListener(ErrorClickListener(onErrorClick))
    }

    private class ErrorClickListener(private val onErrorClick: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            onErrorClick()
        }
    }
}
