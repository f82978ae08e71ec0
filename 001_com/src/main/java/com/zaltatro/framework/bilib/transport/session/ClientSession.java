package com.zaltatro.framework.bilib.transport.session;

import com.zaltatro.common.statistics.cscc.CsccManager;

/**
 * The statistics channel's session, as the bilib requests sign and send with it: its app id, its
 * sign secret, and the cookie and cipher of the channel (CsccManager holds them).
 */
public class ClientSession {

    /** The channel's app id, the one CsccUploader signs with. */
    public static final String signKey = "and02";
    /** The channel's sign secret is hidden in the app, so it is blank here. */
    public static final String signSecret = "";

    private static final ClientSession INSTANCE = new ClientSession();

    public static ClientSession getInstance() {
        return INSTANCE;
    }

    public byte[] encrypt(byte[] data) {
        return CsccManager.getInstance().encrypt(data);
    }

    public String getCookie() {
        return CsccManager.getInstance().getCookie();
    }
}
