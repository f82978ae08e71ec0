/*
 * Shared base for the profile-edit activities, holding public bind-status flags, user info, a head
 * bitmap and a UI handler for subclasses to use.
 */
package com.zaltatro.android.useraccount;

import android.graphics.Bitmap;
import android.os.Handler;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;

public abstract class ModifyInfoActivityBase extends KGSwipeBackActivity {
    public int mPhoneBindStatus = 0;
    public int mEmailBindStatus = 0;
    public UserPrivateInfoResultInfo mUserInfo;
    public Bitmap headImageveBitpMap;
    boolean hasLoaded = false;
    public Handler mUIHandler;
}
