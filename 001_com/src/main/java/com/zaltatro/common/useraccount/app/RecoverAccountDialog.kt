/*
 * Tells the user the account was closed in this app and offers to restore it. The positive button
 * dismisses the dialog and opens a recovery web page, and the negative one only dismisses. The
 * type set before the click is added to that page's address.
 */
package com.zaltatro.common.useraccount.app

import android.content.Context
import com.zaltatro.common.dialog8.DialogClickListener
import com.zaltatro.common.dialog8.DialogOption
import com.zaltatro.common.dialog8.popdialogs.MessageDialog
import com.zaltatro.common.useraccount.utils.WebLauncher

internal class RecoverAccountDialog(context: Context) : MessageDialog(context) {

    private var type: String = ""

    init {
        setTitleVisible(true)
        setTitle("")
        setMessage("账号已在当前APP注销。恢复后即可登录，并找回账号资产。")
        setPositiveText("")
        setNegativeText("")
        setCanceledOnTouchOutside(false)
        setClickListener(object : DialogClickListener {
            override fun onPositiveClick() {
                dismiss()
                openRecoverPage()
            }

            override fun onNegativeClick() {
                dismiss()
            }

            override fun onOptionClick(option: DialogOption?) {
            }
        })
    }

    fun setType(type: String) {
        this.type = type
    }

    override fun show() {
        super.show()
    }

    private fun openRecoverPage() {
        var url = "https://h5.account-recovery.example/recover/v-e063c2ff/index.html"
        // A blank type adds nothing, while a type of "abc" gives the base address followed by
        // "?type=abc".
        if (type.isNotBlank()) {
            url += "?type=$type"
        }
        WebLauncher.openAccountWebActivity(context, "", url)
    }

    companion object

}
