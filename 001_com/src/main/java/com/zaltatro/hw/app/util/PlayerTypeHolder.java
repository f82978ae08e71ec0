/*
 * The player type is fixed to PHONE, so isPhonePlayer always returns true.
 */
package com.zaltatro.hw.app.util;

/**
 * 当前使用的播放器类型
 */
public class PlayerTypeHolder {

    private static final PlayerType currentPlayerType = PlayerType.PHONE;

    public static PlayerType getPlayerType(){
        return currentPlayerType;
    }
    public static boolean isPhonePlayer(){
        return getPlayerType().equals(PlayerType.PHONE);
    }


}
