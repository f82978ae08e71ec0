/*
 * Runs two BitmapDetector instances over the view tree, one built with ExceedBitmapChecker and one
 * with InvisibleBitmapChecker, and turns each batch of hits into a JSON issue. start registers
 * both detectors with RootViewDetect and stop unregisters them, while extra size providers are
 * always added to both detectors together. Both reporters build the same payload shape and differ
 * only in the type field and log tags. Each then hands an Issue to MemoryManager.memoryPlugin and
 * sends nothing when that plugin is null.
 */
package com.lordaren.fireeye.memory.bitmap

import android.text.TextUtils

import com.lordaren.fireeye.lib.base.report.Issue
import com.lordaren.fireeye.memory.MemoryManager
import com.lordaren.fireeye.memory.bitmap.checker.ExceedBitmapChecker
import com.lordaren.fireeye.memory.bitmap.checker.InvisibleBitmapChecker
import com.lordaren.fireeye.memory.bitmap.datainfo.BitmapInfo
import com.lordaren.fireeye.memory.bitmap.listener.IBitmapReporter
import com.lordaren.fireeye.memory.bitmap.provider.AbstractDrawableSizeProvider
import com.lordaren.fireeye.memory.util.MLog
import com.lordaren.fireeye.memory.viewdetect.RootViewDetect

import org.json.JSONArray
import org.json.JSONObject

object BitmapDetectorManager {
    private const val TAG = "BitmapDetectorManager"

    /**
     * Keys of the JSON issue: the top level holds type, pageName and bitmapList, and each element
     * of bitmapList holds the per-view keys below.
     */
    private const val KEY_PAGE_NAME = "pageName"
    private const val KEY_BITMAP_LIST = "bitmapList"
    private const val KEY_TYPE = "type"

    private const val KEY_VIEW_ID = "viewId"
    private const val KEY_VIEW_CHAIN = "viewChain"
    private const val KEY_VIEW_WIDTH = "viewWidth" // 控件宽
    private const val KEY_VIEW_HEIGHT = "viewHeight"

    private const val KEY_BITMAP_WIDTH = "bitmapWidth" // bitmap宽
    private const val KEY_BITMAP_HEIGHT = "bitmapHeight"

    private const val KEY_BITMAP_SIZE = "size" // bitmap大小
    private const val KEY_SHOW_TYPE = "showType" // 作为背景or图片
    private const val KEY_IMAGE_URL = "imageUrl" // 图片的路径

    private const val TYPE_EXCEED_BITMAP = "exceed"
    private const val TYPE_INVISIBLE_BITMAP = "invisible"

    private const val SHOW_TYPE_BACKGROUND = "background"
    private const val SHOW_TYPE_SRC = "src"
    private const val SHOW_TYPE_UNKNOWN = "unknown"

    private val exceedBitmapReporter = object : IBitmapReporter {
        override fun report(bitmapList: ArrayList<BitmapInfo>) {
            MLog.i(TAG, "[onBitmapExceed]:exceedBitmapInfo:$bitmapList")
            val jsonObject = JSONObject()
            jsonObject.put(KEY_TYPE, TYPE_EXCEED_BITMAP)
            val jsonArray = JSONArray()

            for (bitmapInfo in bitmapList) {
                // The page name comes from the first entry with a non-empty pageName and is
                // written only once; if every entry's name is empty, the key is left out.
                if (!TextUtils.isEmpty(bitmapInfo.pageName) && !jsonObject.has(KEY_PAGE_NAME)) {
                    jsonObject.put(KEY_PAGE_NAME, bitmapInfo.pageName)
                }
                val obj = JSONObject()
                obj.put(KEY_VIEW_ID, bitmapInfo.viewId)
                obj.put(KEY_VIEW_CHAIN, bitmapInfo.viewChain)
                obj.put(KEY_VIEW_WIDTH, bitmapInfo.viewWidth)
                obj.put(KEY_VIEW_HEIGHT, bitmapInfo.viewHeight)
                obj.put(KEY_BITMAP_WIDTH, bitmapInfo.bitmapWidth)
                obj.put(KEY_BITMAP_HEIGHT, bitmapInfo.bitmapHeight)
                obj.put(KEY_BITMAP_SIZE, bitmapInfo.allocatedByteSize)
                obj.put(KEY_IMAGE_URL, bitmapInfo.imageUrl)
                // showType 0 maps to background, 1 to src and any other value to unknown; for
                // example, a BitmapInfo with showType 1 is reported with showType "src".
                val showTypeStr = when (bitmapInfo.showType) {
                    0 -> SHOW_TYPE_BACKGROUND
                    1 -> SHOW_TYPE_SRC
                    else -> SHOW_TYPE_UNKNOWN
                }
                obj.put(KEY_SHOW_TYPE, showTypeStr)
                jsonArray.put(obj)
            }
            jsonObject.put(KEY_BITMAP_LIST, jsonArray)
            MLog.i(TAG, "[onBitmapExceed]:reportJson:$jsonObject")
            // When memoryPlugin is null the issue is dropped, though the JSON has still been built
            // and logged.
            MemoryManager.memoryPlugin?.reportIssue(
                Issue(
                    "18",
                    "bitmap",
                    jsonObject
                )
            )
        }
    }

    /**
     * Builds the same payload as exceedBitmapReporter, except that the type value is invisible and
     * the log tags differ.
     */
    private val invisibleBitmapReporter = object : IBitmapReporter {
        override fun report(bitmapList: ArrayList<BitmapInfo>) {
            MLog.i(TAG, "[onInvisibleBitmap]:invisibleBitmapInfo:$bitmapList")
            val jsonObject = JSONObject()
            jsonObject.put(KEY_TYPE, TYPE_INVISIBLE_BITMAP)
            val jsonArray = JSONArray()

            for (bitmapInfo in bitmapList) {
                if (!TextUtils.isEmpty(bitmapInfo.pageName) && !jsonObject.has(KEY_PAGE_NAME)) {
                    jsonObject.put(KEY_PAGE_NAME, bitmapInfo.pageName)
                }
                val obj = JSONObject()
                obj.put(KEY_VIEW_ID, bitmapInfo.viewId)
                obj.put(KEY_VIEW_CHAIN, bitmapInfo.viewChain)
                obj.put(KEY_VIEW_WIDTH, bitmapInfo.viewWidth)
                obj.put(KEY_VIEW_HEIGHT, bitmapInfo.viewHeight)
                obj.put(KEY_BITMAP_WIDTH, bitmapInfo.bitmapWidth)
                obj.put(KEY_BITMAP_HEIGHT, bitmapInfo.bitmapHeight)
                obj.put(KEY_BITMAP_SIZE, bitmapInfo.allocatedByteSize)
                obj.put(KEY_IMAGE_URL, bitmapInfo.imageUrl)
                val showTypeStr = when (bitmapInfo.showType) {
                    0 -> SHOW_TYPE_BACKGROUND
                    1 -> SHOW_TYPE_SRC
                    else -> SHOW_TYPE_UNKNOWN
                }
                obj.put(KEY_SHOW_TYPE, showTypeStr)
                jsonArray.put(obj)
            }
            jsonObject.put(KEY_BITMAP_LIST, jsonArray)
            MLog.i(TAG, "[onInvisibleBitmap]:reportJson:$jsonObject")
            MemoryManager.memoryPlugin?.reportIssue(
                Issue(
                    "18",
                    "bitmap",
                    jsonObject
                )
            )
        }
    }

    /**
     * Each detector keeps its own provider map and its own record of already reported hashes, so a
     * hit in one detector does not suppress a hit for the same view in the other.
     */
    private var exceedBitmapDetector: BitmapDetector = BitmapDetector(ExceedBitmapChecker(), exceedBitmapReporter)
    private var invisibleBitmapDetector: BitmapDetector = BitmapDetector(InvisibleBitmapChecker(), invisibleBitmapReporter)

    /**
     * Adding the provider to both detectors keeps their provider sets in step; in each detector, a
     * provider whose type is already registered is ignored.
     */
    @JvmStatic
    fun addDrawableSizeProvider(drawableSizeChecker: AbstractDrawableSizeProvider) {
        this.exceedBitmapDetector.addDrawableSizeProvider(drawableSizeChecker)
        this.invisibleBitmapDetector.addDrawableSizeProvider(drawableSizeChecker)
    }

    @JvmStatic
    internal fun start() {
        // stop runs first so that any registration left over from an earlier start is removed
        // before the detectors are registered again.
        stop()
        MLog.i(TAG, "start exceed bitmap and invisible bitmap monitor.")
        RootViewDetect.registerDetector(this.exceedBitmapDetector)
        RootViewDetect.registerDetector(this.invisibleBitmapDetector)
    }

    @JvmStatic
    internal fun stop() {
        RootViewDetect.unregisterDetector(this.exceedBitmapDetector)
        RootViewDetect.unregisterDetector(this.invisibleBitmapDetector)
    }

}
