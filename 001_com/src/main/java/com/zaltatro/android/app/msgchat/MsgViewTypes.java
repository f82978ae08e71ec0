package com.zaltatro.android.app.msgchat;

/**
 * The chat list's view type of a message type. Sent-side view types are the message types that
 * ChatMsgAdapter keys its handlers by; the types that one handler renders share its key, as the
 * handlers themselves read them (voice 203/204, the KTV info card 208/209/211, the KTV invite card
 * 213/217/220/221/222).
 */
public class MsgViewTypes {

    public static int fromMsgType(int msgType) {
        switch (msgType) {
            case 204:
                return 203;
            case 209:
            case 211:
                return 208;
            case 217:
            case 220:
            case 221:
            case 222:
                return 213;
            default:
                return msgType;
        }
    }
}
