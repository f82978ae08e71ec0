/*
 * Carries a personal FM EventBus event: what picks the event kind, arg holds an optional int that
 * stays -1 when not given, and payload holds any object.
 */
package com.zaltatro.android.app.personalfm;

/**
 * 私人FM eventbus事件
 */
public class PersonalFmEvent {

    /**
     * 事件标记
     */
    public int what;
    /**
     * 携带参数
     */
    public int arg = -1;
    /**
     * 载荷
     */
    public Object payload;

    public PersonalFmEvent() {}
    public PersonalFmEvent(int what) {
        this.what = what;
    }
    public PersonalFmEvent(int what, int arg) {
        this.what = what;
        this.arg = arg;
    }
}
