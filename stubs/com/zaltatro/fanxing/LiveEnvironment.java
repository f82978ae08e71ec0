// Stand-in for the live-streaming SDK's environment, which tells the app's live requests whether
// they are made from inside a running live room (they then carry the live header): the SDK is not in
// this program, so no live room runs and the app is never in live mode.
package com.zaltatro.fanxing;

public class LiveEnvironment {

    private static final LiveEnvironment INSTANCE = new LiveEnvironment();

    public static LiveEnvironment getInstance() {
        return INSTANCE;
    }

    public boolean isLiveMode() {
        return false;
    }
}
