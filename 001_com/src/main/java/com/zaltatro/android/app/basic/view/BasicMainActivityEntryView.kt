/*
 * A FrameLayout that inflates the basic main entry layout into itself when it is built;
 * @JvmOverloads gives it the (Context) and (Context, AttributeSet) constructors.
 */
package com.zaltatro.android.app.basic.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zaltatro.common.ResourceIds

class BasicMainActivityEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(ResourceIds.Layout2.basic_main_layout_entry, this)
    }

}
