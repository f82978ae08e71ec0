package com.zaltatro.framework.hack;

/**
 * Names the hack layer gives to what it traces.
 */
public class Const {

    /** The privacy item that a query of a content provider reads, by the provider's authority. */
    public static class InfoDesc {

        /** The item's name, or null when the authority holds none of them. */
        public static String ofAuthority(String authority) {
            if (authority == null) {
                return null;
            }
            switch (authority) {
                case "com.android.contacts":
                case "contacts":
                    return "contacts";
                case "call_log":
                    return "callLog";
                case "sms":
                case "mms":
                case "mms-sms":
                    return "sms";
                case "com.android.calendar":
                    return "calendar";
                case "media":
                    return "media";
                default:
                    return null;
            }
        }
    }
}
