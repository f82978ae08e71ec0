/*
 * Builds and drives the header of a playlist detail page. Construction sizes the collapsed and
 * expanded heights, inflates the header layout and hands it to a ScrollAlphaHolder along with an
 * inverted decelerate curve. bindPlaylist fills the title and loads the sized cover through Glide.
 * The owning page feeds scroll offsets to setScrollOffset and reads the range and midpoint derived
 * from the two heights, and syncHeaderHeight lets the measured header height replace the computed
 * expanded height.
 */
package com.zaltatro.android.app.basic

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zaltatro.android.common.entity.Playlist
import com.zaltatro.common.R
import com.zaltatro.common.app.KGCommonApplication
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.glide.CenterCropTransformation

/**
 * 歌单详情页头部信息持有者
 * 封装歌单头部的显示逻辑
 */
class PlaylistHeaderHolder(mFragment: Fragment) {

    private val fragment: Fragment = mFragment

    private val offsetHelper: ScrollAlphaHolder = ScrollAlphaHolder()

    // 头部视图
    private var headerView: View? = null

    // 播放量标签
    private var tvPlayCount: TextView? = null

    // 歌单标题
    private var tvListTitle: TextView? = null

    // 头部背景图
    private var ivHeaderImg: ImageView? = null

    // 头部折叠最小高度
    private var collapsedHeight: Int = 0
    // 头部展开最大高度
    private var expandedHeight: Int = 0

    /**
     * Order matters: the heights must be set before setupOffsetHelper reads them, and the header
     * must be inflated before it is added as an alpha view.
     */
    init {
        initHeights()
        inflateHeader()
        setupOffsetHelper()
    }

    /**
     * 获取头部视图
     */
    fun getHeaderView(): View? {
        return headerView
    }

    /**
     * 初始化头部高度
     */
    private fun initHeights() {
        collapsedHeight = DisplayUtils.dp2px(110f)
        // Expanded height is 345 dp above the collapsed 110 dp, so the scroll range starts as
        // dp2px(345) and the midpoint as half of that.
        expandedHeight = DisplayUtils.dp2px(345f) + collapsedHeight
    }

    /**
     * 加载并初始化头部视图
     */
    private fun inflateHeader() {
        // Inflated with a null parent, so the layout root's params are not applied until the
        // caller attaches the view.
        headerView = LayoutInflater.from(getContext())
            .inflate(R.layout.viper_basic_head, null, false)

        tvPlayCount = headerView!!.findViewById(R.id.tv_play_count)
        tvListTitle = headerView!!.findViewById(R.id.tv_list_title)

        ivHeaderImg = headerView!!.findViewById(R.id.iv_header_img)
    }

    /**
     * 配置滚动偏移助手
     */
    private fun setupOffsetHelper() {
        offsetHelper.setMaxHeight(expandedHeight - collapsedHeight)
        offsetHelper.addAlphaView(headerView)
        // This interpolator returns (1 - x)², so 0 gives 1, 0.5 gives 0.25 and 1 gives 0.
        offsetHelper.setInterpolator(InvertedDecelerateInterpolator())
    }

    /**
     * 绑定歌单数据
     * @param playlist 歌单实体
     */
    fun bindPlaylist(playlist: Playlist?) {
        // A null playlist leaves the title and cover as they were.
        if (playlist == null) return

        // 显示歌单标题
        tvListTitle!!.visibility = View.VISIBLE
        tvListTitle!!.text = playlist.name

        // 加载封面图
        val imageUrl = DisplayUtils.getSizedImageUrl(
            getContext(),
            playlist.iconUrlTemplate,
            1,
            false
        )
        loadCover(imageUrl)
    }

    /**
     * 加载封面图
     */
    protected fun loadCover(url: String?) {
        Glide.with(fragment)
            .load(url)
            .asBitmap()
            .transform(CenterCropTransformation(KGCommonApplication.getContext()))
            .placeholder(R.drawable.viper_special_default_bg2)
            .listener(HeaderImageListener())
            .into(ivHeaderImg)
    }

    /**
     * 设置滚动偏移
     * @param offset 偏移量，负值时按最大滚动范围处理
     */
    fun setScrollOffset(offset: Int) {
        // Zero and positive offsets pass through unchanged, while any negative offset counts as
        // fully scrolled; for example, -5 becomes expandedHeight - collapsedHeight.
        if (offset >= 0) {
            offsetHelper.onScrollChanged(offset)
        } else {
            // 负值时传入最大滚动范围
            offsetHelper.onScrollChanged(expandedHeight - collapsedHeight)
        }
    }

    /**
     * 获取Context
     */
    private fun getContext(): Context? = fragment.context

    /**
     * 同步头部高度
     * @return 高度是否发生变化
     */
    fun syncHeaderHeight(): Boolean {
        // Returns true only when the measured height differs from the stored one; getScrollRange
        // and getMidScroll use the new value afterwards.
        if (expandedHeight == headerView!!.height) return false
        expandedHeight = headerView!!.height
        return true
    }

    /**
     * 获取滚动范围
     */
    fun getScrollRange(): Int = expandedHeight - collapsedHeight

    /**
     * 获取滚动中点
     */
    fun getMidScroll(): Int = (expandedHeight - collapsedHeight) / 2

    /**
     * 释放资源
     */
    fun release() {
        // 无特殊资源需要释放
    }

    /**
     * 头部图片加载监听器
     */
    private class HeaderImageListener : RequestListener<String, Bitmap> {
        override fun onException(
            e: Exception?,
            model: String?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            e?.printStackTrace()
            // Returning false lets Glide go on with its normal failure handling on the target
            // after the stack trace is printed.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: String?,
            target: Target<Bitmap>?,
            isFromMemoryCache: Boolean,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide set the bitmap on the target itself.
            return false
        }
    }
}
