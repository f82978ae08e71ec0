package com.zaltatro.common.player.kgplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The APM error type (te) and error number (fs) for each of the player's error codes in
 * PlayerErrorCodes. fs is the player code itself; te follows the failure that KGPlayerManager
 * reports with the code: a network or download failure is E1, a song that may not be played
 * (charge, forbidden, missing, gray list, too frequent) is E5, a device that can't play it is E4.
 */
public class PlayErrorCode {

    /** The APM error types, as ApmReporter's "te" key takes them. */
    public enum TeType {
        E1("E1"),
        E2("E2"),
        E3("E3"),
        E4("E4"),
        E5("E5"),
        E6("E6");

        private final String code;

        TeType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /** One player code's te and fs. */
    public static class Entry {
        private final TeType te;
        private final int fs;

        Entry(TeType te, int fs) {
            this.te = te;
            this.fs = fs;
        }

        public TeType getTe() {
            return te;
        }

        public int getFs() {
            return fs;
        }
    }

    private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

    static {
        for (PlayerErrorCodes.ErrorCode code : PlayerErrorCodes.ErrorCode.values()) {
            ENTRIES.put(code.getCode(), new Entry(teOf(code), code.getCode()));
        }
    }

    private static TeType teOf(PlayerErrorCodes.ErrorCode code) {
        switch (code) {
            case ErrorCode_1012:
            case ErrorCode_1015:
            case ErrorCode_1017:
            case ErrorCode_1019:
            case ErrorCode_1025:
            case ErrorCode_1029:
            case ErrorCode_1030:
            case ErrorCode_1064:
            case ErrorCode_1302:
                return TeType.E5;
            case ErrorCode_1200:
                return TeType.E4;
            default:
                return TeType.E1;
        }
    }

    /** The entry for a player code, or null for a code the player does not report. */
    public static Entry fromCode(int code) {
        return ENTRIES.get(code);
    }
}
