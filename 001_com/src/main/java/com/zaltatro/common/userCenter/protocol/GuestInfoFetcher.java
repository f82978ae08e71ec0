package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.PersonalInfo;

/**
 * Fetches the info that a user page shows about its user, through the user info request, and
 * hands it on as the page's entity. Runs the request on the calling thread.
 */
public class GuestInfoFetcher {

    /** Null when the request failed or the reply was not read (status other than 1). */
    public static GuestUserInfoEntity fetch(long userId) {
        PersonalInfo info = new UserInfoProvider().fetchUserInfo(userId, 1, 0);
        if (info.getStatus() != 1) {
            return null;
        }
        GuestUserInfoEntity entity = new GuestUserInfoEntity();
        // The entity is keyed by the requested user.
        entity.setUserId((int) userId);
        entity.setNickName(info.getNickName());
        entity.setName(info.getNickName());
        entity.setHeadImage(info.getPic());
        entity.setAvatarUrl(info.getAvatarUrl());
        entity.setHomepageUrl(info.getKtvNickName());
        entity.setAvatar(info.getKtvPic());
        entity.setBackgroundUrl(info.getFxNickName());
        entity.setSignatureText(info.getFxPic());
        entity.setFollowCount(info.getFollowCount());
        entity.setFansCount(info.getFansCount());
        entity.setSignature(info.getSignature());
        entity.setGender(info.getGender());
        entity.setVipType(info.getVipType());
        entity.setYearVipType(info.getYearType());
        entity.setMusicPackType(info.getMusicPackType());
        return entity;
    }
}
