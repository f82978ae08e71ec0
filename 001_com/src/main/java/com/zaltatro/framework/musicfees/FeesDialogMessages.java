package com.zaltatro.framework.musicfees;

import android.content.res.Resources;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;

public class FeesDialogMessages {

    public static DialogMessage getListenForbiddenMessage() {
        return DialogMessage.createMessage(KGCommonApplication.getContext().getResources(),
                ResourceIds.StringRes2.fees_dialog_message_copyright_listen_forbidden,
                ResourceIds.StringRes2.fees_dialog_message_copyright_listen_forbidden2);
    }

    public static DialogMessage getListenForbiddenMultipleMessage() {
        return DialogMessage.createMessage(KGCommonApplication.getContext().getResources(),
                ResourceIds.StringRes2.fees_dialog_message_copyright_listen_forbidden_multiple,
                ResourceIds.StringRes2.fees_dialog_message_copyright_listen_forbidden_multiple2);
    }

    /**
     * The MV message pairs its own first string with the single-song listen-forbidden second
     * string, so with the flag off it gives the same text as getListenForbiddenMessage.
     */
    public static DialogMessage getOpenMvMessage() {
        return DialogMessage.createMessage(KGCommonApplication.getContext().getResources(),
                ResourceIds.StringRes2.fees_dialog_message_open_mv,
                ResourceIds.StringRes2.fees_dialog_message_copyright_listen_forbidden2);
    }

    public static DialogMessage getDownloadForbiddenMultipleMessage() {
        return DialogMessage.createMessage(KGCommonApplication.getContext().getResources(),
                ResourceIds.StringRes2.fees_dialog_message_copyright_download_forbidden_multiple,
                ResourceIds.StringRes2.fees_dialog_message_copyright_download_forbidden_multiple2);
    }

    public static DialogMessage getDownloadForbiddenMessage() {
        return DialogMessage.createMessage(KGCommonApplication.getContext().getResources(),
                ResourceIds.StringRes2.fees_dialog_message_copyright_download_forbidden,
                ResourceIds.StringRes2.fees_dialog_message_copyright_download_forbidden2);
    }

    /**
     * A plain holder with public mutable fields; isVip records which of the two resource strings
     * was chosen.
     */
    public static class DialogMessage {
        public String message;
        public boolean isVip;
        public DialogMessage(String msg, boolean isVip) {
            this.message = msg;
            this.isVip = isVip;
        }
        /**
         * Only the chosen id is resolved. For example, with the flag off, createMessage(res, a, b)
         * returns the text of res.getString(b) with isVip false.
         */
        public static DialogMessage createMessage(Resources res, int id1,int id2) {
            return IpCheckHelper.isFlagEnabled() ?
                    new DialogMessage(res.getString(id1), true) :
                    new DialogMessage(res.getString(id2),false);
        }
    }
}
