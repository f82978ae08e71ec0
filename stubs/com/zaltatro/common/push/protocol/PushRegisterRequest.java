// Stand-in for the push server's device registration (a vendor push token or reg id tied to the
// device and user; user 0 deregisters): the push server cannot be reached here, so no request
// succeeds.
package com.zaltatro.common.push.protocol;

public class PushRegisterRequest {

    private final String deviceUuid;
    private final long userId;
    private final String regId;

    public PushRegisterRequest(String deviceUuid, long userId, String regId) {
        this.deviceUuid = deviceUuid;
        this.userId = userId;
        this.regId = regId;
    }

    /** The server's status, 1 on success; 0 here, as nothing is sent. */
    public int execute() {
        return 0;
    }
}
