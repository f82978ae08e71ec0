/*
 * Shows one playlist screen: a collapsible playlist header above a song list, with a search bar
 * that restyles as the header scrolls away. On view creation the fragment registers on EventBus,
 * wires its views and starts a background load. The load reads a config value, takes specialId and
 * global_collection_id from its JSON and passes them to BasicPlaylistLoader. onPlaylistLoaded and
 * onSongsLoaded, marked as worker-thread entry points, post to the UI thread to fill the header
 * and adapter, while ListStatusController switches between loading, content and failed states.
 * Scroll callbacks from KtvScrollableLayout keep the header's scroll range, offset and the search
 * bar style in step.
 */
package com.zaltatro.android.app.basic

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView
import com.zaltatro.android.app.basic.adapter.BasicSongAdapter
import com.zaltatro.android.app.basic.data.BasicPlaylistLoader
import com.zaltatro.android.app.basic.framwork.BasicBaseFragment
import com.zaltatro.android.app.basic.response.BasicApi
import com.zaltatro.android.common.entity.KGMusicForUI
import com.zaltatro.android.common.entity.Playlist
import com.zaltatro.common.R
import com.zaltatro.common.app.KGCommonApplication
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.GradientDrawableBuilder
import com.zaltatro.common.utils.TaskExecutor
import com.zaltatro.common.utils.ThreadUtil2
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout
import com.zaltatro.ktv.android.common.widget.ScrollableHelper
import com.zaltatro.ktv.base.util.RateLimiter
import de.greenrobot.event.EventBus
import org.json.JSONObject

/**
 * Acts as the scroll layout's ScrollableContainer, so the outer layout collapses the header first
 * and then hands scrolling to the view from getScrollableView.
 */
open class BasicMainFragment : BasicBaseFragment(), View.OnClickListener,
    KtvScrollableLayout.OnScrollListener,
    ScrollableHelper.ScrollableContainer {

    private lateinit var adapter: BasicSongAdapter
    private lateinit var refreshDelegate: ListStatusController
    private lateinit var rvSongList: RecyclerView

    private lateinit var searchBarMask: ImageView
    private lateinit var searchBar: View
    private lateinit var tvSearchText: TextView
    private lateinit var ivSearchIcon: ImageView
    private lateinit var btnEntry: View //换背景仅用作点击事件
    private lateinit var scrollableLayout: KtvScrollableLayout
    /**
     * Holds the header range read once in initViews; later range changes in onScroll go straight
     * to setMaxY and do not update this field.
     */
    private var specialHeadMaxY: Int = 0
    private lateinit var specialHeadView: PlaylistHeaderHolder

    /**
     * These two hold defaults that stay in place when the JSON lacks a key, and they are written
     * from the background task in loadInitData.
     */
    private var specialId: Int = 0
    private var globalCollectionId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.viper_basic_main_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView; onEventMainThread below is the receiver.
        EventBus.getDefault()
            .register(this)
        initViews(view)
        loadInitData()
    }

    private fun initViews(view: View) {
        val vStatusBar = view.findViewById<View>(R.id.v_statusbar)
        DisplayUtils.setStatusBarHeight(vStatusBar, context)

        searchBarMask = view.findViewById(R.id.search_bar_bg_mask)
        searchBar = view.findViewById(R.id.search_bar)
        tvSearchText = view.findViewById(R.id.tv_search_label)
        ivSearchIcon = view.findViewById(R.id.iv_search_icon)
        btnEntry = view.findViewById(R.id.btn_entry_view)
        btnEntry.setOnClickListener(this)
        searchBar.setOnClickListener(this)

        refreshDelegate = ListStatusController()
        refreshDelegate.bindViews(view)
        refreshDelegate.setErrorClickListener {
            loadInitData()
        }

        val headLayout = view.findViewById<ViewGroup>(R.id.basic_head_layout)
        if (headLayout != null) {
            headLayout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            specialHeadView = PlaylistHeaderHolder(this)
            headLayout.addView(specialHeadView.getHeaderView())
        }

        rvSongList = view.findViewById(R.id.song_list)
        adapter = BasicSongAdapter()
        rvSongList.adapter = adapter
        rvSongList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the item at the last adapter position gets a 95dp bottom gap, and itemCount
                // is read at layout time, so the gap moves to whichever song is last after
                // setSongs.
                if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                    outRect.bottom = DisplayUtils.dip2px(95f)
                }
            }
        })
        scrollableLayout = view.findViewById(R.id.basic_scroll_layout)
        specialHeadMaxY = specialHeadView.getScrollRange()
        // The outer layout can move the header by at most its scroll range before the list itself
        // scrolls.
        scrollableLayout.setMaxY(specialHeadMaxY, true)
        scrollableLayout.helper.setCurrentScrollableContainer(this)
        scrollableLayout.setOnScrollListener(this)
        // Layout starts at scroll 0, which is below the header midpoint, so the active style
        // matches the first onScroll result.
        setSearchBarStyle(true)
    }

    fun loadInitData() {
        // The whole body runs off the UI thread, including the blocking searchGeneral call; each
        // status change is posted back through the helpers below.
        TaskExecutor.runAsync{
            showLoading()
            //第一步查接口拿到具体要加载的歌单id
            val pair = BasicApi.searchGeneral("basic_collection_id").data
            val initString = pair?.value
            // A null or empty value shows the failed state via showEmpty, and nothing else is
            // loaded.
            if (TextUtils.isEmpty(initString)) {
                showEmpty(1)
                return@runAsync
            }
            Log.d("basic_dev","initLoadData: " + initString)
            // A string that is not a JSON object makes the constructor throw inside this task, and
            // no handler here catches it.
            val initJSON = JSONObject(initString!!)
            // Missing keys keep the current values: {"global_collection_id":"abc"} leaves
            // specialId at 0 and loads collection "abc".
            specialId = initJSON.optInt("specialId", specialId)
            globalCollectionId =
                initJSON.optString("global_collection_id", globalCollectionId)
            if (globalCollectionId.isNotEmpty()) {
                val playListLoader = BasicPlaylistLoader(this, specialId, globalCollectionId)
                // Songs are requested only when loadPlaylist returns true.
                if (playListLoader.loadPlaylist()) {
                    playListLoader.loadSongs()
                }
            } else {
                showEmpty(1)
            }
        }
    }

    override fun onClick(v: View?) {
        // When the limiter reports a second click within 500 ms, that click is dropped; both
        // targets cast the activity to BasicMainActivity.
        if (RateLimiter.isTooFrequent(500)) {
            return
        }
        when (v?.id) {
            R.id.btn_entry_view -> {
                (activity as BasicMainActivity).gotoMediaActivity()
            }
            R.id.search_bar -> {
                (activity as BasicMainActivity).gotSearch()
            }
        }
    }

    fun onEventMainThread(event: MessageEvent) {
        // Either event name redraws every row, and any other name is ignored.
        if (event.getEventName() == "EVENT_MATA_CHANGED") {
            adapter.notifyDataSetChanged()
        } else if (event.getEventName() == "STATE_CHANGED") {
            adapter.notifyDataSetChanged()
        }
    }

    fun refresh() {
        ThreadUtil2.runOnUiThread {
            refreshDelegate.showContent()
        }
    }


    fun showLoading() {
        ThreadUtil2.runOnUiThread {
            refreshDelegate.showLoading()
        }
    }

    /**
     * The state argument is not used; every call shows the failed view.
     */
    fun showEmpty(state: Int) {
        ThreadUtil2.runOnUiThread {
            refreshDelegate.showFailed()
        }
    }

    /**
     * Despite its name, this shows the empty view rather than starting a reload.
     */
    fun onRetry() {
        ThreadUtil2.runOnUiThread {
            refreshDelegate.showEmpty()
        }
    }

    @WorkerThread
    fun onPlaylistLoaded(playlist: Playlist) {
        ThreadUtil2.runOnUiThread {
            updatePlaylist(playlist)
        }
    }

    @MainThread
    fun updatePlaylist(playlist: Playlist) {
        // The runnable may run after the fragment is detached, so it returns early in that case.
        if (!isActivityAlive()) return
        if (playlist.isSecret) {
            //隐私歌单
            refreshDelegate.showFailed()
            return
        }
        // Both this check and the secret check leave the header unbound, so it keeps whatever it
        // showed before.
        if (!playlist.isSyncFlag) {
            //歌单未发布
            refreshDelegate.showFailed()
            return
        }
        specialHeadView.bindPlaylist(playlist)
    }

    @WorkerThread
    fun onSongsLoaded(update: Boolean, songs: List<KGMusicForUI>?) {
        ThreadUtil2.runOnUiThread {
            updateSongs(update, songs)
        }
    }

    /**
     * update false leaves the list untouched; songs may be null and is passed to the adapter as
     * is.
     */
    fun updateSongs(update: Boolean, songs: List<KGMusicForUI>?) {
        if (!isActivityAlive()) return
        if (update) {
            adapter.setSongs(songs)
            adapter.notifyDataSetChanged()
        }
    }

    override fun getScrollableView(): View {
        return getSongList()
    }

    /**
     * Open so a subclass can return a different list as the scrollable view.
     */
    open fun getSongList(): RecyclerView {
        return rvSongList
    }

    override fun onScroll(currentY: Int, maxY: Int, moveY: Int) {
        // Header height can change after bindPlaylist, so the scroll range is read again and
        // pushed to the layout only when it changed.
        val heightChanged = specialHeadView.syncHeaderHeight()
        if (heightChanged) {
            scrollableLayout.setMaxY(specialHeadView.getScrollRange(), true)
        }
        specialHeadView.setScrollOffset(currentY)
        //调整搜索框样式
        setSearchBarStyle(currentY < specialHeadView.getMidScroll())
    }

    private fun setSearchBarStyle(active: Boolean) {
        if (active) {
            searchBar.background = searchBarActiveDrawable
            tvSearchText.setTextColor(Color.BLACK)
            ivSearchIcon.setColorFilter(Color.BLACK)
            searchBarMask.visibility = View.GONE
        } else {
            searchBar.background = searchBarNormalDrawable
            tvSearchText.setTextColor(Color.WHITE)
            ivSearchIcon.setColorFilter(Color.WHITE)
            searchBarMask.visibility = View.VISIBLE
        }
    }

    /**
     * Touch actions from the scroll layout are not handled.
     */
    override fun onAction(me: MotionEvent, currentY: Int, maxY: Int, moveY: Int) {
    }


    private fun isActivityAlive(): Boolean {
        val act = activity
        // Requires attachment, a non-null activity and an activity that is not yet destroyed.
        return isAdded && act != null && !act.isDestroyed
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super; the header is released before EventBus stops delivering events to this
        // fragment.
        specialHeadView.release()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Built once per fragment on first use; the two drawables differ only in fill color and share
     * 2dp corners.
     */
    private val searchBarActiveDrawable: Drawable by lazy {
        GradientDrawableBuilder().setSolidColor(KGCommonApplication.getContext().resources.getColor(
                R.color.white_80alpha)).setCornerRadiusDp(2).build()
    }

    private val searchBarNormalDrawable: Drawable by lazy {
        GradientDrawableBuilder().setSolidColor(KGCommonApplication.getContext().resources.getColor(
                R.color.white_30alpha)).setCornerRadiusDp(2).build()
    }


    companion object Factory {
        /**
         * Takes no arguments, so the fragment carries no Bundle and loads everything through
         * loadInitData.
         */
        fun newInstance(): BasicMainFragment {
            return BasicMainFragment()
        }
    }
}
