/*
 * Shows a message dialog whose two buttons each dismiss it and then run a Runnable supplied by the
 * caller. The title, message and button texts start empty and both actions start null, so callers
 * set them before show. A null action makes its button only close the dialog.
 */
package com.zaltatro.common.useraccount.app

import android.content.Context
import com.zaltatro.common.dialog8.DialogClickListener
import com.zaltatro.common.dialog8.DialogOption
import com.zaltatro.common.dialog8.popdialogs.MessageDialog

internal class ConfirmActionDialog(context: Context) : MessageDialog(context) {

    private var type: String = ""
    private var negativeAction: Runnable? = null
    private var positiveAction: Runnable? = null

    init {
        setTitleVisible(true)
        setTitle("")
        setMessage("")
        setPositiveText("")
        setNegativeText("")
        setCanceledOnTouchOutside(false)
        setClickListener(object : DialogClickListener {
            override fun onPositiveClick() {
                // Dismissing first means an action that opens another screen or dialog runs after
                // this one is already closed.
                dismiss()
                positiveAction?.run()
            }

            override fun onNegativeClick() {
                dismiss()
                negativeAction?.run()
            }

            override fun onOptionClick(option: DialogOption?) {
            }
        })
    }

    fun setType(type: String) {
        this.type = type
    }

    /**
     * The listener reads the action field at click time, so replacing an action after show still
     * takes effect.
     */
    fun getNegativeAction(): Runnable? = negativeAction

    fun setNegativeAction(negativeAction: Runnable?) {
        this.negativeAction = negativeAction
    }

    fun getPositiveAction(): Runnable? = positiveAction

    fun setPositiveAction(positiveAction: Runnable?) {
        this.positiveAction = positiveAction
    }

    override fun show() {
        super.show()
    }

    companion object

}
