package com.zaltatro.common.widget.loading;

/**
 * How long a loading bar waits before it shows that loading takes long.
 */
public final class TimeSpec {

    public static final int SHORT = 0;
    public static final int NORMAL = 1;
    public static final int LONG = 2;

    private TimeSpec() {
    }

    public static int toSeconds(int spec) {
        switch (spec) {
            case SHORT:
                return 3;
            case LONG:
                return 10;
            default:
                return 5;
        }
    }
}
