/*
 * Keeps entities of one class as a JSON array string under one preference key, reading and writing
 * it with Gson. saveEntity is the only public entry point: it loads the stored array into a list,
 * removes the entity's earlier copy, empties the list through sortAndRemoveAll and writes the new
 * entity back.
 */
package com.zaltatro.common.useraccount

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.zaltatro.common.preferences.BasePreferences
import com.zaltatro.common.utils.DebugLog

private const val TAG = "ThirdInfoPrefs"

class PrefsEntityStore<T:Comparable<T>> (
        private val perfKey: String,
        private val clazz: Class<T>,
        private val sharedPreference:BasePreferences
) {
    /**
     * With HTML escaping off, characters such as < or & are written literally rather than as
     * unicode escapes.
     */
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    fun saveEntity(entity: T) {
        var json: String = sharedPreference.getString(perfKey, "")
            ?: ""
        // If the stored value is not a JSON array, or an element can't be mapped to clazz, an
        // exception is thrown here. The catch logs it and leaves the preference unchanged.
        try {
            if (!json.isBlank()) {
                val jsonParser = JsonParser()
                val asJsonArray = jsonParser.parse(json).asJsonArray

                val list = mutableListOf<T>()
                asJsonArray.forEach {
                    list.add(gson.fromJson(it, clazz))
                }

                // 删除旧的(用equals判断), 保证最新的一个在队尾
                list.find { it == entity }?.let {
                    list.remove(it)
                }
                // 清空旧数据
                sortAndRemoveAll(list)
                // The entity is appended after the list has been emptied, so the array written
                // below holds exactly one element.
                list.add(entity)

                json = gson.toJson(list)
                sharedPreference.putString(perfKey, json)
                DebugLog.log(TAG, "save, %s", perfKey)
                return
            }

            val list = listOf(entity)
            json = gson.toJson(list)

            sharedPreference.putString(perfKey, json)
            DebugLog.log(TAG, "save, %s", perfKey)
        } catch (e: Exception) {
            DebugLog.logException(TAG, e, "save err")
        }
    }

    /**
     * 倒序后逐个移除，清空列表
     */
    private fun sortAndRemoveAll(list: MutableList<T>) {
        if (list.isEmpty()) {
            return
        }
        list.reverse()
        for (idx in list.size - 1 downTo 0) {
            list.remove(list[idx])
        }
    }

}
