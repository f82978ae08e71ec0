/*
 * Holds the SDK, app and device details attached to reports. Most properties are filled on first
 * read from AppInfo, DeviceInfo or Utils using Global.app, and then kept in the backing field. A
 * null, or -1 for the sizes, marks a value as not yet read. A lookup that still returns that
 * marker is repeated on the next read. Any property can also be set directly, and a set value is
 * returned without a lookup.
 */
package com.lordaren.fireeye.lib.base.report

import android.os.Process
import android.text.TextUtils
import com.lordaren.fireeye.lib.base.Global
import com.lordaren.fireeye.lib.base.util.AppInfo
import com.lordaren.fireeye.lib.base.util.DeviceInfo
import com.lordaren.fireeye.lib.base.util.Utils

class ComInfo {
    // sdk的版本  必填
    var sdkVersion: String = "2.4.14"

    // sdk的id  必填
    var sdkId: String = "com.lordaren.fireeye"

    // 填1 为 Android；2. 为 iOS；3为 PC；4为其他。  必填
    var platformId: Int = 1

    var appId: String = ""

    /**
     * App MA 使用填业务 ID(appId);
    脱敏上报 -> 由SDK侧填入上报
    若上报的是微信，QQ号他只能随机生成；
     */
    var userId: String = "10000"

    var appVersion: String = ""
        get() {
            // A null or empty version triggers a package lookup. If Global.app or the package info
            // is null, the value stays empty and the lookup is retried on the next read.
            if (TextUtils.isEmpty(field)) {
                Global.app?.let { context ->
                    AppInfo.getPackageInfo(context)?.let { packageInfo ->
                        field = packageInfo.versionName
                        // The two manifest fields are only filled here, so they stay empty until
                        // appVersion has been read once.
                        manifestVersionName = field
                        manifestVersionCode = packageInfo.versionCode.toString()
                    }
                }
            }
            return field
        }

    // 应用在各自应用市场发布包的名字
    var manifestVersionName: String = ""
    var manifestVersionCode: String = ""

    // 设备类型，平板、手机 MA 可以不填
    var model: String = "unknown"

    // 设备id
    var deviceId: String? = null
        get() {
            if (field == null) {
                // When auto lookup is off, "unknown" is returned without being stored, so turning
                // the flag on later still fetches the Android ID.
                if (!autoGetAndroidId) return "unknown"
                field = DeviceInfo.getAndroidId(Global.app)
            }
            return field
        }

    // 手机品牌，手机 MA 可以不填
    var brand: String? = null
        get() {
            if (field == null) field = DeviceInfo.getBrand()
            return field
        }

    // 手机os的版本 必填
    var osVersion: String? = null
        get() {
            if (field == null)
                // Produces text such as "Android 10, level 29".
                field = "Android " + DeviceInfo.getVersion() + ", level " + DeviceInfo.getApiLevelInt()
            return field
        }

    // android包名
    var packageName: String? = null
        get() {
            if (field == null) field = AppInfo.getPackageName(Global.app)
            return field
        }

    // 应用名(应用的label)
    var appName: String? = null
        get() {
            // If Global.app is null, this stays null and is retried on the next read.
            if (field == null) field = Global.app?.let { it.applicationInfo.loadLabel(it.packageManager).toString() }
            return field
        }

    // 进程名字
    var processName: String? = null
        get() {
            if (field == null) field =
                AppInfo.getProcessName(Global.app, Process.myPid())
            return field
        }

    // 是否是root机，安卓 必填
    var isRoot: Boolean? = null
        get() {
            if (field == null) field = DeviceInfo.isDeviceRooted()
            return field
        }

    // 是否是模拟器
    var isVmDevice: Boolean? = null
        get() {
            if (field == null) field = DeviceInfo.isVmDevice(Global.app)
            return field
        }

    // 是否安装了HOOK框架
    var hasHookFrame: Boolean? = null
        get() {
            if (field == null) field = DeviceInfo.hasHookFrame(Global.app)
            return field
        }

    // 总内存,单位byte
    var totalRam: Long = -1
        get() {
            // Any value other than -1 is cached, and -1 leads to another lookup on the next read.
            if (field == -1L) field = DeviceInfo.getRamTotalSize()
            return field
        }

    // 总硬盘符,单位byte
    var totalRom: Long = -1
        get() {
            if (field == -1L) field = DeviceInfo.getRomTotalSize()
            return field
        }

    // 总Sdcard大小
    var totalSdcard: Long = -1
        get() {
            if (field == -1L) field = DeviceInfo.getTotalSdCard()
            return field
        }

    // cpu型号
    var cpuName: String? = null
        get() {
            if (field == null) field = DeviceInfo.getCpuName(Global.app)
            return field
        }
    // cpu类型arm32
    var cpuType: String? = null
        get() {
            // The true argument is passed through to DeviceInfo.getCpuAbi unchanged.
            if (field == null) field = DeviceInfo.getCpuAbi(Global.app, true)
            return field
        }
    // 国家名字
    var countryName: String? = null
        get() {
            if (field == null) field = DeviceInfo.getCountry()
            return field
        }

    // 系统镜像版本号
    var romId: String? = null
        get() {
            if (field == null) field = DeviceInfo.getRomFingerPrint(Global.app)
            return field
        }

    var rdmUuid: String? = null

    // 是否是64位系统,安卓 MA可以不填
    var is64Bit: Boolean? = null
        get() {
            // Read from Utils rather than DeviceInfo, and cached once it is non-null.
            if (field == null) field = Utils.isForkFromZygote64()
            return field
        }

    /**
     * Only the deviceId getter checks this flag, and it must be set before deviceId is first read
     * to take effect.
     */
    var autoGetAndroidId = true

}
