package com.zaltatro.common.player.kgplayer;

/**
 * The player's error codes as reported to the APM and play-error statistics; each constant carries
 * the number in its name.
 */
public class PlayerErrorCodes {

    public enum ErrorCode {
        ErrorCode_1003(1003),
        ErrorCode_1005(1005),
        ErrorCode_1010(1010),
        ErrorCode_1012(1012),
        ErrorCode_1013(1013),
        ErrorCode_1015(1015),
        ErrorCode_1017(1017),
        ErrorCode_1019(1019),
        ErrorCode_1020(1020),
        ErrorCode_1022(1022),
        ErrorCode_1024(1024),
        ErrorCode_1025(1025),
        ErrorCode_1026(1026),
        ErrorCode_1027(1027),
        ErrorCode_1028(1028),
        ErrorCode_1029(1029),
        ErrorCode_1030(1030),
        ErrorCode_1051(1051),
        ErrorCode_1052(1052),
        ErrorCode_1053(1053),
        ErrorCode_1054(1054),
        ErrorCode_1055(1055),
        ErrorCode_1056(1056),
        ErrorCode_1057(1057),
        ErrorCode_1058(1058),
        ErrorCode_1059(1059),
        ErrorCode_1060(1060),
        ErrorCode_1061(1061),
        ErrorCode_1062(1062),
        ErrorCode_1063(1063),
        ErrorCode_1064(1064),
        ErrorCode_1200(1200),
        ErrorCode_1201(1201),
        ErrorCode_1302(1302);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
