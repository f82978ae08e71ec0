package com.zaltatro.android.app.eq.event;

/**
 * Asks the player page to offer a sound effect: the page checks it with
 * EQSettingFragment.checkEffect and shows it in its effect dialog.
 */
public class EqEffectEvent {

    public int id;//音效id
    public String name;//音效名字
    public String icon;//图标地址
    public int type;//音效类型
    public String extra;//附加信息
}
