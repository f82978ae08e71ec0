package com.zaltatro.ktv.android.common.user;

import android.os.Bundle;

/**
 * A page of a user's space that is handed the user's info when its host has loaded it: the
 * PersonalInfo under "personalInfo".
 */
public interface UserInfoListener {
    void onUserInfoResult(Bundle bundle);
}
