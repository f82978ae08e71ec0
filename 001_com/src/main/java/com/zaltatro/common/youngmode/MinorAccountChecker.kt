/*
 * Answers age and prompt-state questions for young mode. The static isMinor works out a full age
 * from a yyyy-MM-dd birth date. The instance methods, reached through the lazily created
 * singleton, read and write flags per uid in YoungModePreferences.
 */
package com.zaltatro.common.youngmode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 未成年账号检测工具
 */
class MinorAccountChecker private constructor() {

    companion object {

        @Volatile
        private var instance: MinorAccountChecker? = null

        @JvmStatic
        fun obtainInstance(): MinorAccountChecker {
            // The volatile read skips the lock once the instance exists, and the second read
            // inside the lock stops two threads from each creating one.
            var tempInstance: MinorAccountChecker? = instance
            if (tempInstance == null) {
                synchronized(this) {
                    tempInstance = instance
                    if (tempInstance == null) {
                        tempInstance = MinorAccountChecker()
                        instance = tempInstance
                    }
                }
            }
            return tempInstance!!
        }

        /**
         * 判断是否为未成年（小于18岁）
         * @param birthDateStr 格式：2006-01-02（yyyy-MM-dd）
         */
        @JvmStatic
        fun isMinor(birthDateStr: String): Boolean {
            return try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe.
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val birthDate = format.parse(birthDateStr) ?: return false

                val birth = Calendar.getInstance().apply { time = birthDate }
                val now = Calendar.getInstance()

                // This is the year difference, less one if this year's birthday is still ahead:
                // someone born in June 18 calendar years ago and checked in May gets 18 - 1 = 17,
                // so the result is true.
                var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
                // 未到生日
                if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                    (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                            now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
                ) {
                    age--
                }
                age < 18
            } catch (e: Exception) {
                // Input that cannot be parsed counts as not minor.
                false
            }
        }


    }

    fun isBirthDateUnset(): Boolean =
        YoungModePreferences.getInstance().getYoungModeTipTime() <= 0

    fun hasShownDialog(uid: Long): Boolean {
        // A uid of zero or below is never stored, so it always reads false and marking it does
        // nothing.
        if (uid <= 0) return false
        val key = buildShownKey(uid.toString())
        return YoungModePreferences.getInstance().getBoolean(key, false)
    }

    fun markDialogShown(uid: Long) {
        if (uid <= 0) return
        val key = buildShownKey(uid.toString())
        YoungModePreferences.getInstance().putBoolean(key, true)
    }

    private fun buildShownKey(uid: String): String = "key_account_shown_$uid"

}
