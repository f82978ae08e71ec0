/*
 * Turns one guest user's profile fields into an ordered list of GuestTag badges for display. The
 * single static buildBadges method checks fields in a fixed order and appends a tag for each
 * match: gender, auth, level, crown, membership, rich and star levels, VIP level, then the three
 * KTV codes. The list order therefore follows that sequence. Most badges point at fixed drawables;
 * the level badge carries text instead, and the rich and star badges look up their drawable by
 * name at run time. No state is kept between calls.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;

import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a badge list from GuestUserInfoEntity data fields.
 */
public class GuestBadgeBuilder {

    /**
     * Requires a non-null context and user, and the three KTV getters must return non-null
     * strings, since a Java string switch on null throws NullPointerException. The first GuestTag
     * argument is an int code passed through as is: 6 for gender, 5 for auth, 7 for level, 1 for
     * crown and membership, 2 for rich, star and VIP level, and 3 for KTV.
     */
    public static List<GuestTag> buildBadges(Context context, GuestUserInfoEntity user) {
        List<GuestTag> badges = new ArrayList<>();

        // Gender badge
        if (user.getGender() == 1) {
            // Only gender values 1 and 0 produce a badge; any other value adds nothing.
            badges.add(new GuestTag(6, R.drawable.kg_ucenter_male_big));
        } else if (user.getGender() == 0) {
            badges.add(new GuestTag(6, R.drawable.kg_ucenter_female_big));
        }

        // Auth badge
        if (user.getAuthType() == 3 || user.getAuthType() == 1) {
            badges.add(new GuestTag(5, R.drawable.kg_newest_usercenter_authbiz));
        }

        // Level badge
        if (user.getKugouLevel() > -1) {
            // A level of 0 still passes the check and shows "LV.0", while -1 or lower adds no
            // badge. The -1 second argument sits where the other tags carry a drawable id.
            badges.add(new GuestTag(7, -1, "LV." + user.getKugouLevel()));
        }

        // Authentication crown (icon-crown)
        boolean isTmeCrown = (user.getTmeAuthStatus() == 1);
        boolean isKugouCrown = (user.getAuthStatus() == 1);
        if (isKugouCrown || isTmeCrown) {
            // When both statuses are 1, only the tme crown is added, so at most one crown tag
            // appears.
            if (isTmeCrown) {
                badges.add(new GuestTag(1, R.drawable.auth_crown_icon_tme));
            } else if (isKugouCrown) {
                badges.add(new GuestTag(1, R.drawable.auth_crown_icon));
            }
        }

        // Year vip / vip / music pack
        boolean isYearVip = UserBadgeHelper.isSpecialType(user.getYearVipType());
        // Both year flags are read from the same yearVipType field, judged by two different helper
        // checks.
        boolean isYearMusicPac = UserBadgeHelper.isMusicPacType(user.getYearVipType());

        int tmeType = UserBadgeHelper.getBadgeType(user.getVipType(), 0);
        int rankId = UserBadgeHelper.getRankType(user.getMusicPackType(), 0);

        // The first match in this chain wins, so at most one tag comes from it; for example, a
        // year VIP who also has a music pack gets only the year VIP icon. If nothing matches and
        // the user is the logged-in one, a no-VIP icon is added; other users get nothing. This tag
        // shares code 1 with the crown, so two code-1 tags can sit next to each other.
        if (isYearVip) {
            badges.add(new GuestTag(1, R.drawable.ic_sign_year_vip));
        } else if (isYearMusicPac) {
            badges.add(new GuestTag(1, R.drawable.ic_sign_year_music_pac));
        } else if (tmeType == 2) {
            badges.add(new GuestTag(1, R.drawable.ic_sign_vip));
        } else if (rankId > 0) {
            // Music pack badge
            badges.add(new GuestTag(1, R.drawable.ic_sign_music_pac));
        } else if (user.getUserId() == UserVipHelper.getLoginUserId()) {
            // Own profile without vip
            badges.add(new GuestTag(1, R.drawable.ic_sign_vip_none));
        }

        // Fanxing rich level
        if (user.getRichLevel() > 0) {
            try {
                // The drawable is found by name in the app's own package; for example, rich level
                // 5 looks up fx_fanxing_rich_5.
                String resName = "fx_fanxing_rich_" + user.getRichLevel();
                int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                // getIdentifier returns 0 when no such drawable exists, so a level without a
                // matching resource adds no tag.
                if (id > 0) {
                    badges.add(new GuestTag(2, id));
                }
            } catch (Exception e) {
                // Any lookup error is printed and swallowed, so the remaining badges are still
                // built.
                e.printStackTrace();
            }
        }

        // Fanxing star level
        if (user.getStarLevel() > 0) {
            try {
                // Uses the same by-name lookup as the rich level with the fx_fanxing_star_ prefix;
                // for example, star level 3 becomes fx_fanxing_star_3.
                String resName = "fx_fanxing_star_" + user.getStarLevel();
                int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                if (id > 0) {
                    badges.add(new GuestTag(2, id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fanxing vip
        switch (user.getFxVipLevel()) {
            // Only VIP levels 1 and 2 have icons; other values add nothing.
            case 1:
                badges.add(new GuestTag(2, R.drawable.fx_vip_1));
                break;
            case 2:
                badges.add(new GuestTag(2, R.drawable.fx_vip_2));
                break;
        }

        // KTV honor badge
        switch (user.getKtvHonor()) {
            // Each KTV switch adds a code-3 tag only for the exact strings listed: A1 to A3, B1 to
            // B4, and C1 to C5. Any other value adds nothing, and one user can get up to three KTV
            // tags.
            case "A1":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_honor_first));
                break;
            case "A2":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_honor_second));
                break;
            case "A3":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_honor_third));
                break;
        }

        // KTV singer badge
        switch (user.getKtvSinger()) {
            case "B1":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_singer_first));
                break;
            case "B2":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_singer_second));
                break;
            case "B3":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_singer_third));
                break;
            case "B4":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_singer_fourth));
                break;
        }

        // KTV jury badge
        switch (user.getKtvJury()) {
            case "C1":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_jury_iron));
                break;
            case "C2":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_jury_copper));
                break;
            case "C3":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_jury_silver));
                break;
            case "C4":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_jury_gold));
                break;
            case "C5":
                badges.add(new GuestTag(3, R.drawable.ktv_zone_jury_pt));
                break;
        }

        // A new list is built on every call, and it is empty when no field matches.
        return badges;
    }
}
