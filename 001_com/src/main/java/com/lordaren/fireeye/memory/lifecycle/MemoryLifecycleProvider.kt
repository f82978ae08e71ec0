/*
 * Starts memory lifecycle tracking automatically. Android creates content providers while the app
 * process starts, before Application.onCreate, so onCreate here hands the application to
 * MemoryLifecycleOwner without any app code calling it. Every data method does nothing and returns
 * null or 0, so the provider serves no content.
 */
package com.lordaren.fireeye.memory.lifecycle

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

internal class MemoryLifecycleProvider : ContentProvider() {
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projectionArg: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun onCreate(): Boolean {
        MemoryLifecycleOwner.init(context!!.applicationContext as Application)
        return true
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
}
