package com.zaltatro.android.userCenter;

import com.zaltatro.common.userCenter.PersonalInfo;

/**
 * Posted when a user's saved info (nicknames or gender) changed, so friend lists reload.
 */
public class PersonalInfoEvent {
    public final PersonalInfo personalInfo;

    public PersonalInfoEvent(PersonalInfo personalInfo) {
        this.personalInfo = personalInfo;
    }
}
