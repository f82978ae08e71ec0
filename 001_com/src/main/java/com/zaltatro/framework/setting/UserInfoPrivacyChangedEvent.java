package com.zaltatro.framework.setting;

/**
 * Posted when the user chose who may see their information: the chosen setting value ("0" for
 * hidden).
 */
public class UserInfoPrivacyChangedEvent {

    public final String value;

    public UserInfoPrivacyChangedEvent(CharSequence value) {
        this.value = value == null ? null : value.toString();
    }
}
