/*
 * Holds one guest user entity; checkStatus is true only when an entity is set and its user id
 * equals 1.
 */
package com.zaltatro.android.userCenter.guestpage;

import com.zaltatro.common.userCenter.GuestUserInfoEntity;

public class GuestUserInfoHolder {
    GuestUserInfoEntity userInfo;
    public GuestUserInfoHolder() {

    }

    public boolean checkStatus(){
        return userInfo!=null && userInfo.getUserId()==1;
    }

    public void setUserInfo(GuestUserInfoEntity entity) {
        userInfo = entity;
    }
}
