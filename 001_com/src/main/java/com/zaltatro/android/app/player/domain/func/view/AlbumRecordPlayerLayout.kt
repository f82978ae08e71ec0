/*
 * Player view that draws the album cover on a disk with a stylus arm beside it. A play-state
 * change first swings the stylus, and only when that swing ends or is cancelled does the cover
 * start, resume or pause an endless rotation, paired with a Lottie outer-ring animation. The
 * nested presenter's lifecycle callbacks and visibility changes set animResume, which pauses a
 * started rotation while the view should not animate. The ring images depend on the playback
 * quality code and a settings flag, and they are refreshed when a cover is set or when presenter
 * events arrive.
 */
package com.zaltatro.android.app.player.domain.func.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.zaltatro.android.app.player.domain.func.dialog.FuncPlaceholder
import com.zaltatro.android.app.player.musicpage.event.MgViperCheckEvent
import com.zaltatro.android.app.player.widget.PivotDebugImageView
import com.zaltatro.common.base.mvp.BaseMvpConstraintLayout
import com.zaltatro.common.base.mvp.MvpPresenter
import com.zaltatro.common.entity.AudioQuality
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.ErrorReporter
import android.animation.AnimatorListenerAdapter
import com.zaltatro.common.widget.base.NavigationBarCompat
import com.zaltatro.common.widget.roundedimageview.RoundedImageView
import com.zaltatro.framework.service.util.PlaybackServiceUtil
import com.zaltatro.framework.setting.preferences.SettingPreferences
import com.zaltatro.viper.R

class AlbumRecordPlayerLayout : BaseMvpConstraintLayout<AlbumRecordPlayerLayout.AlbumRecordPlayerPresenter> {


    private lateinit var albumImg: RoundedImageView
    private lateinit var stylusView: PivotDebugImageView
    private var stylusAnimator: ObjectAnimator? = null
    private var stylusPlaying = false
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * While false, updateRotation pauses any started rotation before it checks the play state.
     */
    private var animResume = false

    private val masterCircleJson = "json/viper_master_circle_out.json"
    private val clearCircleJson = "json/viper_clear_circle_out.json"

    /**
     * These lookups run on first use through the delegates at the end of the class, so they must
     * not be read before the content view is inflated.
     */
    private val albumCircleInLazy = lazy { findViewById<RoundedImageView>(R.id.player_album_circle) }
    private val circleOutLazy =
        lazy { findViewById<LottieAnimationView>(R.id.lav_album_circle_out) }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun createPresenter(): AlbumRecordPlayerPresenter {
        return AlbumRecordPlayerPresenter(this)
    }

    override fun createContentView(context: Context): AlbumRecordPlayerLayout {
        inflate(context, R.layout.viper_player_recordplayer_album, this)
        return this
    }

    override fun bindView(rootView: View) {
        albumImg = findViewById(R.id.player_album_img)
        stylusView = findViewById(R.id.player_stylus)
        initParams()
    }


    private fun initParams() {

        val widthPixels = DisplayUtils.getScreenWidth(context)
        val heightPixels = DisplayUtils.getScreenSize(context)[1] - NavigationBarCompat.getNavigationBarHeight()
        val ratio = heightPixels * 1.0f / widthPixels
        // Example: an available height of 1800 px and a width of 1080 px give a ratio of about
        // 1.67, which is under 1.8, so the smaller disk is used; a real screen height of 1920 px
        // or less also chooses this branch.
        if (ratio < 1.8f || DisplayUtils.getRealScreenSize(context)[1] <= 1920) {
            DebugLog.d("lgh", " small screen")

            // The stylus width and start margin scale with the disk; if dip2px yields 630 px, the
            // stylus becomes 169 px wide with a 504 px start margin.
            val diskW = DisplayUtils.dip2px(210.0f)
            findViewById<View>(R.id.player_disk_layout).apply {
                layoutParams.width = diskW
            }

            stylusView.let {
                val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                lp.width = (diskW * 0.26935485F).toInt()
                lp.marginStart = (diskW * 0.8F).toInt()
            }
        } else {
            DebugLog.d("lgh", "large screen")
        }

    }

    fun setAlbumImage(bitmap: Bitmap) {
        albumImg.setImageBitmap(bitmap)
        updateQuality()
    }

    /**
     * A null value falls back to the playback service's state. Rotation changes only in the stylus
     * callback, so the cover does not start or stop spinning while the arm is still moving.
     */
    fun updateStylusAnim(playing: Boolean?) {
        ErrorReporter.checkMainThread()
        val actualPlaying = playing ?: PlaybackServiceUtil.isPlaying()
        playStylusAnim(actualPlaying) {
            stylusAnimator = null
            updateRotation(actualPlaying)
        }
    }

    private companion object

    /**
     * Ensures the callback fires at most once, because a cancelled ObjectAnimator reports
     * onAnimationCancel and then onAnimationEnd.
     */
    private class StylusEndListener(private val endListener: () -> Unit) : AnimatorListenerAdapter() {

        private var finished = false

        override fun onAnimationEnd(animation: Animator?) {
            runOnce()
        }

        override fun onAnimationCancel(animation: Animator?) {
            runOnce()
        }

        private fun runOnce() {
            if (!finished) {
                endListener()
                finished = true
            }
        }

    }


    private fun updateRotation(playing: Boolean) {
        // Created once and then reused: one full turn every 10 s, at linear speed, repeating
        // forever.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(albumImg, "rotation", 0f, 360f).apply {
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                duration = 10000
            }
        }
        val rAnimator = rotationAnimator!!
        // The checks run in order. A paused animator still counts as started, so the second branch
        // only starts a fresh animator, while the third resumes a paused one.
        if (!animResume && rAnimator.isStarted) {
            rAnimator.pause()
            lottieCircleOut.pauseAnimation()
        } else if (playing && !rAnimator.isStarted) {
            rAnimator.start()
            lottieCircleOut.playAnimation()
        } else if (playing && rAnimator.isPaused) {
            rAnimator.resume()
            lottieCircleOut.resumeAnimation()
        } else if (!playing && rAnimator.isStarted) {
            rAnimator.pause()
            lottieCircleOut.pauseAnimation()
        }
    }

    /**
     * Stores the gate, then lets the cover spin only if animation is allowed and playback is
     * playing and not buffering; for example, onPause passes false, so a running rotation is
     * paused.
     */
    private fun setAnimResume(resumeAnim: Boolean) {
        if (animResume != resumeAnim) {
            animResume = resumeAnim
        }
        val isPlaying = PlaybackServiceUtil.isPlaying()
        val isBuffering = PlaybackServiceUtil.isBuffering()
        if (DebugLog.isDebug) {
            DebugLog.d(
                "AlbumRecordPlayerLayout", "setAnimResume: resumeAnim=$resumeAnim, isPlaying=$isPlaying, isBuffering=$isBuffering"
            )
        }
        updateRotation(resumeAnim && isPlaying && !isBuffering)
    }

    // The stylus swings to 12 degrees while playing and back to 0 when stopped
    private fun playStylusAnim(playing: Boolean, endListener: () -> Unit) {
        var start = if (playing) 0f else 12f
        var end = if (playing) 12f else 0f
        if (DebugLog.isDebug) {
            DebugLog.d("[StylusAnim] doStylusChangeAnim being. playing=$playing")
        }
        // A previous animator that is still running is left to finish, and only its callback is
        // swapped for the new one, so the newer play value still reaches updateRotation. One that
        // has started but is not yet running is cancelled after its listeners are removed, so its
        // old callback never fires.
        val last = stylusAnimator
        val animatedValue = last?.animatedValue
        if (last != null) {
            if (last.isRunning) {
                if (DebugLog.isDebug) {
                    DebugLog.d("[StylusAnim] just-return; cause last anim is running")
                }
                last.removeAllListeners()
                last.addListener(StylusEndListener(endListener))
                return
            } else if (last.isStarted) {
                if (DebugLog.isDebug) {
                    DebugLog.d("[StylusAnim] cancel anim; started but not running")
                }
                last.removeAllListeners()
                last.cancel()
            }
        }
        val targetView = stylusView
        val values = floatArrayOf(start, end)
        // If the arm already rests at the target angle, the callback runs at once, so the rotation
        // still follows the play state.
        if (targetView.rotation == end) {
            endListener()
            if (DebugLog.isDebug) {
                DebugLog.d("[StylusAnim] just-return; cause already at right position. ")
            }
            return
        }
        // For a 160×600 px stylus, the pivot lands at (75.2, 99), near the top of the arm.
        targetView.pivotX = targetView.width * 0.47f
        targetView.pivotY = targetView.height * 0.165f
        stylusAnimator = ObjectAnimator.ofFloat(targetView, "rotation", *values).apply {
            addListener(StylusEndListener(endListener))
            duration = 300
        }
        // The cover pauses while the arm moves, and the end callback restarts it if playback is
        // on.
        updateRotation(playing = false)
        this.stylusPlaying = playing
        stylusAnimator!!.start()
    }

    override fun afterInit() {

    }

    /**
     * isShown is true only when this view and all of its ancestors are visible, so hiding a parent
     * also pauses the rotation.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        setAnimResume(isShown)
    }

    /**
     * Start and resume allow animation, pause and stop block it, and destroy cancels the stylus
     * animator, which runs its pending callback once.
     */
    class AlbumRecordPlayerPresenter(view: AlbumRecordPlayerLayout) :
        MvpPresenter<AlbumRecordPlayerLayout>(view) {

        override fun onDestroy() {
            view.stylusAnimator?.cancel()
            super.onDestroy()
        }

        override fun onResume() {
            super.onResume()
            view.setAnimResume(true)
        }

        override fun onStart() {
            super.onStart()
            view.setAnimResume(true)
        }

        override fun onPause() {
            super.onPause()
            view.setAnimResume(false)
        }

        override fun onStop() {
            super.onStop()
            view.setAnimResume(false)
        }

        /**
         * Index 1 shows the quality rings; any other index hides them.
         */
        fun onEventMainThread(event: MgViperCheckEvent) {
            view.updateCircleVisibility(event.index == 1)
        }


        /**
         * Re-reads the settings flag and the quality to refresh the rings.
         */
        fun onEventMainThread(event: FuncPlaceholder) {
            view.updateQuality()
        }

    }

    /**
     * Remembers which asset is loaded so setAnimation is not repeated for the same file; it starts
     * empty, so the first call always loads.
     */
    private var currentJson = ""
    private fun loadLottie(k: String) {

        lottieCircleOut.visibility = VISIBLE
        if (currentJson != k) {
            currentJson = k
            lottieCircleOut.setAnimation(currentJson)
            lottieCircleOut.repeatCount = LottieDrawable.INFINITE
        }

        // The ring plays only while the cover rotation is actually running and not paused, so the
        // two stay in step.
        if (rotationAnimator?.isRunning == true && rotationAnimator?.isPaused == false) {
            lottieCircleOut.playAnimation()
        } else {
            lottieCircleOut.pauseAnimation()
        }

    }

    /**
     * The two supported quality codes each get their own inner image and outer animation; any
     * other quality, or show being false, cancels the ring and hides both views.
     */
    fun updateCircleVisibility(show: Boolean) {
        if (!show) {
            lottieCircleOut.cancelAnimation()
            lottieCircleOut.visibility = GONE
            albumCircleIn.visibility = GONE
            return
        }
        val quality = PlaybackServiceUtil.getCurrentQuality()
        when (quality) {
            AudioQuality.QUALITY_VIPER_MASTERTAPE.code -> {
                albumCircleIn.visibility = VISIBLE
                albumCircleIn.setImageResource(R.drawable.hw_viper_icon_circle_in_master)
                loadLottie(masterCircleJson)
            }
            AudioQuality.QUALITY_VIPER_CLEAR.code -> {
                albumCircleIn.visibility = VISIBLE
                albumCircleIn.setImageResource(R.drawable.hw_viper_icon_circle_in_clear)
                loadLottie(clearCircleJson)
            }
            else -> {
                lottieCircleOut.cancelAnimation()
                lottieCircleOut.visibility = GONE
                albumCircleIn.visibility = GONE
            }
        }
    }

    private fun updateQuality() {
        val viperPref = SettingPreferences.getInstance()
        val viperAnim = viperPref.playAniInViperPlayer
        // Only a setting value of 1 enables the rings; any other value hides them.
        updateCircleVisibility(viperAnim == 1)
    }

    private val albumCircleIn by albumCircleInLazy
    private val lottieCircleOut by circleOutLazy

}
