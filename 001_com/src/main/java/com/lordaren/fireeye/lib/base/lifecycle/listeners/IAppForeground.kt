package com.lordaren.fireeye.lib.base.lifecycle.listeners

/** Told when the process's UI comes to the foreground or leaves it. */
interface IAppForeground {
    fun onForeground(isForeground: Boolean)
}
