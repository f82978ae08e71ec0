package com.lordaren.fireeye.memory.util

/**
 * Lets this process reflect on the framework's hidden members (Android P and later), by exempting
 * every signature through VMRuntime, reached itself by reflection.
 */
object Reflection {
    fun unseal(): Boolean {
        return try {
            val forName = Class::class.java.getDeclaredMethod("forName", String::class.java)
            val getDeclaredMethod = Class::class.java.getDeclaredMethod(
                "getDeclaredMethod", String::class.java, arrayOf<Class<*>>()::class.java
            )
            val runtimeClass = forName.invoke(null, "dalvik.system.VMRuntime") as Class<*>
            val getRuntime = getDeclaredMethod.invoke(runtimeClass, "getRuntime", null) as java.lang.reflect.Method
            val setExemptions = getDeclaredMethod.invoke(
                runtimeClass, "setHiddenApiExemptions", arrayOf<Class<*>>(Array<String>::class.java)
            ) as java.lang.reflect.Method
            setExemptions.invoke(getRuntime.invoke(null), arrayOf("L") as Any)
            true
        } catch (e: Throwable) {
            MLog.e("Reflection", "unseal fail", e)
            false
        }
    }
}
