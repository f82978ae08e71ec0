/*
 * Shows a song search screen. A query is submitted from the search button or the keyboard's search
 * or Enter action, checked for a network connection and for emptiness, then run through SongSearch
 * on an io thread. The returned song states become KGMusicForUI rows in BasicSongAdapter, and only
 * the newest query's result is shown, tracked by the keyword field and a single cancellable
 * subscription. EventBus registration in onViewCreated is paired with unregistering in
 * onDestroyView, and the entry button hands off to the host activity's media screen.
 */
package com.zaltatro.android.app.basic

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltatro.android.app.basic.adapter.BasicSongAdapter
import com.zaltatro.android.app.basic.framwork.BasicBaseFragment
import com.zaltatro.android.common.entity.KGMusicForUI
import com.zaltatro.common.R
import com.zaltatro.common.app.KGCommonApplication
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.ThreadUtil2
import com.zaltatro.framework.netmusic.search.SongSearch
import com.zaltatro.framework.netmusic.search.entity.SearchResult
import com.zaltatro.ktv.base.util.RateLimiter
import de.greenrobot.event.EventBus
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * 搜索歌曲页：输入关键词搜索歌曲，支持前往媒体库
 */
class BasicSearchSongFragment : BasicBaseFragment(), View.OnClickListener {

    private lateinit var etQuery: EditText
    private lateinit var btnSearch: TextView
    private lateinit var btnBack: View
    private lateinit var rvSongs: RecyclerView
    private lateinit var emptyView: View
    private lateinit var mBtnEntry: View

    private lateinit var mAdapter: BasicSongAdapter
    /**
     * Holds the one search in flight; cancelSearch unsubscribes it before a new search starts and
     * when the view is destroyed.
     */
    private var searchSubscription: Subscription? = null
    /**
     * Query of the newest search. A result is applied only while it still equals this value, and
     * it is reset to null once a result or error arrives.
     */
    private var keyword: String? = null
    /**
     * True only until the first resume's posted focus request runs, so the keyboard opens once
     * rather than on every return to the page.
     */
    private var focusOnResume = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.basic_search_song_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so onEventMainThread receives events
        // only while the view exists.
        EventBus.getDefault()
            .register(this)
        DisplayUtils.setStatusBarHeight(
            view.findViewById(R.id.v_statusbar),
            context
        )
        // Views must be bound first, since the recycler setup and the listeners both read the
        // lateinit fields.
        bindViews(view)
        setupRecyclerView()
        setupSearchListeners()
    }

    private fun bindViews(view: View) {
        // 入口按钮 - 前往媒体库
        mBtnEntry = view.findViewById(R.id.btn_entry_view)
        mBtnEntry.setOnClickListener(this)

        // 返回按钮 - 返回上一页
        btnBack = view.findViewById(R.id.btnBack)
        etQuery = view.findViewById(R.id.etQuery)
        btnSearch = view.findViewById(R.id.btnSearch)
        rvSongs = view.findViewById(R.id.rvSongs)
        emptyView = view.findViewById(R.id.emptyView)
        btnBack.setOnClickListener {
            hideKeyboard()
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        mAdapter = BasicSongAdapter()
        rvSongs.layoutManager = LinearLayoutManager(context)
        rvSongs.adapter = mAdapter
        rvSongs.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)

                // 最后一个item添加额外bottom padding
                val itemCount = mAdapter.itemCount
                // Only the last row gets the 95 dp bottom offset; every other row keeps zero
                // offsets.
                if (position == itemCount - 1) {
                    val miniControllerHeight = DisplayUtils.dp2px(95f)
                    outRect.bottom = miniControllerHeight
                }
            }
        })
    }

    private fun setupSearchListeners() {
        btnSearch.setOnClickListener(this)
        etQuery.setOnEditorActionListener { _, actionId, event ->
            val isEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            if (actionId == EditorInfo.IME_ACTION_SEARCH || isEnterKey) {
                readQueryAndSearch()
                true
            } else {
                false
            }
        }
    }

    override fun onClick(v: View?) {
        // 防重复点击
        val shouldIgnoreClick = RateLimiter.isTooFrequent(500)
        // Throttling is checked before the view id, so a rapid click on either button within the
        // 500 passed to RateLimiter is dropped.
        if (shouldIgnoreClick) return

        val id = v?.id
        if (id == R.id.btn_entry_view) {
            // 入口按钮：前往媒体库
            (activity as BasicMainActivity).gotoMediaActivity()
            return
        }
        if (id == R.id.btnSearch) {
            readQueryAndSearch()
            return
        }
    }

    override fun onResume() {
        super.onResume()
        if (!focusOnResume) {
            return
        }
        // Posted so the focus and soft keyboard request run after the resume pass; the flag is
        // cleared only once the posted block runs.
        ThreadUtil2.postToMainThread {
            etQuery.requestFocus()
            DisplayUtils.showSoftInput(activity, etQuery)
            focusOnResume = false
        }
    }

    private fun readQueryAndSearch() {
        // Network is checked first, so with no connection the keyboard stays open and the query is
        // never read.
        val isAvailable = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())
        if (!isAvailable) {
            Toast.makeText(context, "未找到可用的网络连接", Toast.LENGTH_LONG).show()
            return
        }

        hideKeyboard()
        // Null text becomes empty and surrounding spaces are trimmed, so a query of only spaces is
        // rejected by the next check.
        val query = etQuery.text?.toString()?.trim() ?: ""
        if (query.isEmpty()) {
            Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_SHORT).show()
            return
        }
        searchSongs(query)
    }

    private fun updateSongs(songs: List<KGMusicForUI>) {
        mAdapter.setSongs(songs)
        mAdapter.notifyDataSetChanged()
    }

    private fun hideKeyboard() {
        val focusView: View? = view?.findFocus()
        val imm: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (focusView != null && imm != null) {
            imm.hideSoftInputFromWindow(focusView.windowToken, 0)
            focusView.clearFocus()
        }
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        rvSongs.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    fun onEventMainThread(event: MessageEvent) {
        // Both event names only redraw rows from the adapter's current data, and any other name is
        // ignored.
        if (event.getEventName() == "EVENT_MATA_CHANGED") {
            mAdapter.notifyDataSetChanged()
        } else if (event.getEventName() == "STATE_CHANGED") {
            // 状态变化时刷新列表
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // Cancelling first stops a pending result from touching views that are about to be
        // destroyed.
        cancelSearch()
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun searchSongs(query: String) {
        keyword = query
        // Unsubscribing the previous search here keeps at most one search running at a time.
        cancelSearch()
        // The emitted empty string only starts the chain. KeywordSearchFunc searches with the
        // query it was built with on the io scheduler, and results arrive on the main thread.
        searchSubscription = Observable.just("")
            .map(KeywordSearchFunc(query))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val songs: List<KGMusicForUI> = if (result != null && result.isSuccess) {
                    val playerStateList = result.songStates
                    if (playerStateList == null || playerStateList.isEmpty()) {
                        emptyList()
                    } else {
                        // States that are null or have no current song are skipped, so three
                        // states with one missing song give two rows.
                        playerStateList.mapNotNull { playerState ->
                            val currentSong = playerState?.currentSong
                            if (currentSong != null) KGMusicForUI(currentSong.toKGMusic()) else null
                        }
                    }
                } else {
                    emptyList()
                }
                // A result is applied only if the fragment is still attached and no newer query
                // has replaced keyword. For example, searching "a" then "ab" drops a late "a"
                // result. A null or unsuccessful result still shows the empty view.
                if (isAdded && query == keyword) {
                    updateSongs(songs)
                    updateEmptyState(songs.isEmpty())
                    keyword = null
                }
            }, { e ->
                keyword = null
                e.printStackTrace()
                updateEmptyState(isEmpty = true)
            })
    }

    private fun cancelSearch() {
        searchSubscription?.unsubscribe()
        searchSubscription = null
    }

    private class KeywordSearchFunc(private val keyword: String) : Func1<String, SearchResult?> {
        override fun call(t: String?): SearchResult? {
            return requestSearch(t)
        }

        private fun requestSearch(t: String?): SearchResult? {
            // A new SongSearch is built with the application context on each call, and a null
            // result reaches the subscriber as no songs.
            return SongSearch(KGCommonApplication.getContext()).search(keyword, 1, "search", false, false)
        }
    }

}
