package com.lordaren.fireeye.lib.base.util

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import java.io.File
import java.util.Locale

/** What the reports say of the device: its build, memory, storage, CPU and network. */
object DeviceInfo {

    @JvmStatic
    fun getAndroidId(context: Context?): String? {
        return context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
    }

    @JvmStatic
    fun getBrand(): String = Build.BRAND

    @JvmStatic
    fun getVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun getApiLevelInt(): Int = Build.VERSION.SDK_INT

    /** Whether an su binary lies in one of the usual places. */
    @JvmStatic
    fun isDeviceRooted(): Boolean {
        return listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
            .any { File(it).exists() }
    }

    /** Whether the build is an emulator's. */
    @JvmStatic
    fun isVmDevice(context: Context?): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk")
    }

    /** Whether a hooking framework is loaded in the process. */
    @JvmStatic
    fun hasHookFrame(context: Context?): Boolean {
        return listOf("de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS").any {
            try {
                Class.forName(it, false, ClassLoader.getSystemClassLoader())
                true
            } catch (e: Throwable) {
                false
            }
        }
    }

    /** A /proc/meminfo figure in bytes, or -1. */
    private fun memInfo(key: String): Long {
        return try {
            File("/proc/meminfo").readLines().firstOrNull { it.startsWith(key) }
                ?.let { Regex("\\d+").find(it)?.value?.toLong()?.times(1024) } ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    @JvmStatic
    fun getRamTotalSize(): Long = memInfo("MemTotal")

    @JvmStatic
    fun getRamAvailSize(): Long = memInfo("MemAvailable")

    private fun totalBytes(dir: File): Long = try { StatFs(dir.path).totalBytes } catch (e: Exception) { -1 }

    private fun availBytes(dir: File): Long = try { StatFs(dir.path).availableBytes } catch (e: Exception) { -1 }

    @JvmStatic
    fun getRomTotalSize(): Long = totalBytes(Environment.getDataDirectory())

    @JvmStatic
    fun getRomAvailSize(): Long = availBytes(Environment.getDataDirectory())

    private fun sdCardMounted() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    @JvmStatic
    fun getTotalSdCard(): Long = if (sdCardMounted()) totalBytes(Environment.getExternalStorageDirectory()) else -1

    @JvmStatic
    fun getFreeSdCard(): Long = if (sdCardMounted()) availBytes(Environment.getExternalStorageDirectory()) else -1

    /** The "Hardware" line of /proc/cpuinfo, else the build's hardware name. */
    @JvmStatic
    fun getCpuName(context: Context?): String {
        return try {
            File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("Hardware") }
                ?.substringAfter(":")?.trim()
        } catch (e: Exception) {
            null
        } ?: Build.HARDWARE
    }

    /** The device's first ABI (the process's own one when it is the 32-bit one of a 64-bit device and fromProcess). */
    @JvmStatic
    fun getCpuAbi(context: Context?, fromProcess: Boolean): String {
        if (fromProcess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.os.Process.is64Bit()) {
            return Build.SUPPORTED_32_BIT_ABIS.firstOrNull() ?: ""
        }
        return Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    }

    @JvmStatic
    fun getCountry(): String = Locale.getDefault().country

    @JvmStatic
    fun getRomFingerPrint(context: Context?): String = Build.FINGERPRINT

    /** "wifi", "mobile" or "none". */
    @JvmStatic
    fun getNetWorkType(context: Context?): String {
        return when {
            context == null || !NetworkUtil.isNetworkAvailable(context) -> "none"
            NetworkUtil.isWifiNetwork(context) -> "wifi"
            else -> "mobile"
        }
    }
}
