/*
 * Shows a bottom-anchored membership-expiry reminder whose background image is downloaded first.
 * The static showDialog entry point skips when young mode has requested a pause, or when the
 * stored popup time falls on today. Otherwise it downloads the image with Glide, and only once a
 * file arrives does it record the time, build the dialog, fill the text and icons through
 * updateContent, pass the file path through setImagePath and call show. show then decodes that
 * path into the background, so setImagePath must run before show. The single button opens the
 * membership page, sends trace and KPI reports and dismisses the dialog.
 */
package com.zaltatro.common.dialog8.popdialogs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.text.format.DateUtils
import android.view.Display
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.zaltatro.common.ResourceIds
import com.zaltatro.common.dialog8.BaseDialog
import com.zaltatro.common.dialog8.DialogOption
import com.zaltatro.common.settings.AudioSettingsPreferences
import com.zaltatro.common.statistics.tracing.TraceDispatcher
import com.zaltatro.common.utils.DebugLog
import com.zaltatro.common.utils.DisplayUtils
import com.zaltatro.common.utils.ImageUtil
import com.zaltatro.common.youngmode.YoungModeManager
import com.zaltatro.framework.musicfees.VipInfoLauncher
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask
import com.zaltatro.framework.statistics.kpi.FunnelStatTask
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity
import java.io.File

/**
 * 会员到期提醒弹框
 */
class VipOverdueDialog(context: Context) :
    BaseDialog(context, ResourceIds.Style.BottomDialogTheme) {

    companion object {
        @JvmField
        var RES_IMAGE_URL = "https://assets.example/df48c7f9d9efe35b0814ad39581e7727.png"

        /**
         * @param context 上下文
         * @param dayLeft 剩余天数
         * @param vipType 会员类型
         */
        @JvmStatic
        fun showDialog(context: Context, dayLeft: Int, vipType: Int) {
            //青少年模式停止
            if (YoungModeManager.pauseRequested) {
                if (DebugLog.isDebug) {
                    DebugLog.log("VIPOverdueDialog", "showDialog: 青少年模式")
                }
                return
            }
            //每天最多弹一次
            val sharedInstance = AudioSettingsPreferences.getInstance()
            val vipOverdueDialogPopupTime = sharedInstance.getVipOverdueDialogPopupTime()
            // DateUtils.isToday compares against the device's local calendar day, so a popup
            // recorded late yesterday still allows one today.
            if (DateUtils.isToday(vipOverdueDialogPopupTime)) {
                if (DebugLog.isDebug) {
                    DebugLog.log("VIPOverdueDialog", "showDialog: is Today")
                }
                return
            }
            //请求图片
            Glide.with(context).load(RES_IMAGE_URL).downloadOnly(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File?, glideAnimation: GlideAnimation<in File>?) {
                    if (resource != null) {
                        //上报
                        TraceDispatcher.runTask(EasyTraceTask(EasyTraceEvent.EVENT_25420021))
                        //更新每天Dialog显示时间
                        val sharedInstance = AudioSettingsPreferences.getInstance()
                        // The time is stored on download success, before the dialog is built, and
                        // this is the value the isToday check at the top reads.
                        sharedInstance.setVipOverdueDialogPopupTime(System.currentTimeMillis())
                        //弹框
                        VipOverdueDialog(context)
                            .apply {
                                updateContent(dayLeft, vipType)
                                setImagePath(resource.absolutePath)
                            }
                            .show()
                    }
                }
            })
        }
    }

    /**
     * View references filled by initLayout. They are nullable because findViewById may find no
     * matching view in the layout.
     */
    private var overdueText: TextView? = null
    private var descIcon1: ImageView? = null
    private var descIcon2: ImageView? = null
    private var descIcon3: ImageView? = null
    private var imagePath: String? = null

    /**
     * Runs after the property initializers above, so the view lookups are not overwritten with
     * null.
     */
    init {
        initLayout()
    }

    override fun getLayoutRes(): Int {
        return ResourceIds.Layout2.kg_vip_overdue_dialog
    }

    fun setImagePath(imagePath: String?) {
        this.imagePath = imagePath
    }

    /**
     * 更新内容
     */
    fun updateContent(dayLeft: Int, vipType: Int) {
        //到期时间
        overdueText?.let{
            it.text = when {
                // vipType 2 is tested first, so it always gets the already-expired text, even when
                // dayLeft is 0. Example: (3, 1) gives the in-3-days text, (0, 1) the today text,
                // and (5, 2) the expired-5-days text.
                vipType == 2 -> "VIPER会员已到期${dayLeft}天"
                dayLeft == 0 -> "VIPER会员将在今天到期"
                else -> "VIPER会员将在${dayLeft}天后到期"
            }
        }
        //描述icon
        if (vipType == 2) {
            // vipType 2 uses one icon for all three slots, and any other value gets three distinct
            // icons.
            descIcon1?.setImageResource(ResourceIds.DrawableRes2.icon_vip_overdue_dialog_descprion0)
            descIcon2?.setImageResource(ResourceIds.DrawableRes2.icon_vip_overdue_dialog_descprion0)
            descIcon3?.setImageResource(ResourceIds.DrawableRes2.icon_vip_overdue_dialog_descprion0)
        } else {
            descIcon1?.setImageResource(ResourceIds.DrawableRes2.icon_vip_overdue_dialog_descprion1)
            descIcon2?.setImageResource(ResourceIds.DrawableRes2.icon_vip_overdue_dialog_descprion2)
            descIcon3?.setImageResource(ResourceIds.DrawableRes2.icon_vip_overdue_dialog_descprion3)
        }

        // Deferred with post so the gradient is applied on the UI thread after the new text is
        // set. The shader must be rebuilt whenever the text changes, because its end x is the
        // text's width.
        overdueText?.post {
            val paint: TextPaint = overdueText!!.getPaint()
            val strLength: Float = paint.measureText(overdueText!!.text.toString())
            // Horizontal gradient from x 0 to the measured text width. For example, text measuring
            // 300 px blends between the two colors over exactly 0..300 px, and CLAMP holds the end
            // color beyond that.
            val shader = LinearGradient(
                0f,
                0f,
                strLength,
                0f,
                intArrayOf(
                    Color.parseColor("#FFE4CD"), Color.parseColor("#FFC390")
                ), null,
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
            overdueText!!.invalidate()
        }
    }

    override fun setupWindow(context: Context) {
        super.setupWindow(context)
        // Stretches the window to the full display width with zero decor padding and content
        // height, and pins it to the bottom edge.
        val mWM = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val mDisplay: Display = mWM.getDefaultDisplay()
        val width: Int = mDisplay.width
        val mWindow = window!!
        mWindow.decorView.setPadding(0, 0, 0, 0)
        val params: WindowManager.LayoutParams = mWindow.attributes
        params.width = width
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mWindow.attributes = params
        mWindow.setGravity(Gravity.BOTTOM)
    }

    /**
     * Ignores all options, leaving only the layout's own button.
     */
    override fun addOption(option: DialogOption?) {
        //不添加选项
    }

    override fun cropBitmap(source: Bitmap?, left: Int, top: Int, right: Int, bottom: Int): Bitmap {
        // Ignores left, top and right and passes bottom as a fraction of screen height; for
        // example, bottom 960 on a 1920 px-high screen gives 0.5.
        return ImageUtil.cropBitmap(source, bottom.toFloat() / DisplayUtils.getScreenSize(getContext())[1],
            1f,
            1f)
    }

    override fun show() {
        // The background is set after super.show. If imagePath is null, the skin background is
        // still turned off but no image replaces it.
        super.show()
        setSkinBackgroundEnabled(false)
        imagePath?.let { imagePath ->
            val bitmap = BitmapFactory.decodeFile(imagePath)
            setBackgroundImage(BitmapDrawable(bitmap))
        }
    }

    /**
     * 初始化View
     */
    private fun initLayout() {
        //到期信息
        overdueText = findViewById<TextView>(ResourceIds.Id.tv_overdue_content)
        //介绍图标
        descIcon1 = findViewById<ImageView>(ResourceIds.Id.iv_descrption_1)
        descIcon2 = findViewById<ImageView>(ResourceIds.Id.iv_descrption_2)
        descIcon3 = findViewById<ImageView>(ResourceIds.Id.iv_descrption_3)
        //按钮点击事件
        val clickBtn = findViewById<Button>(ResourceIds.Id.btn_click)
        // The safe call skips wiring if the layout lacks the button, leaving the dialog with no
        // way to open the membership page.
        clickBtn?.setOnClickListener {
            //上报
            TraceDispatcher.runTask(EasyTraceTask(EasyTraceEvent.EVENT_25420022))
            //打开会员页
            VipInfoLauncher.startVipInfoForSourceType(context, 1, 2013)
            //上报统计
            reportKpi(true)
            //关闭Dialog
            dismiss()
        }
    }

    /**
     * 上报统计
     *
     * @param os 是否点击
     */
    private fun reportKpi(os: Boolean) {
        val entity = KpiEntity().apply {
            setType(3007)
            setSourceId(2013)
            // Exposure is the inverse of the click flag. The only call here passes true, so
            // exposure is always sent as false.
            setExposure(!os)
            setAction(4001)
        }
        CsccStatisticsSender.sendOrderStat(FunnelStatTask(entity))
    }


}
