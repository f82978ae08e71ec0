/*
 * Helpers around the logged-in user's profile and relations. They cache the profile as JSON in
 * settings, rebuild it from account data when that cache is missing or belongs to another account,
 * tear down session state on logout, and update follow relations. saveUserInfo and loadUserInfo
 * share one settings key, which logout also empties. Relation changes go through
 * applyFollowChange, which persists the new value, and notifyUserRelationChanged, which broadcasts
 * it over EventBus. The grade and gender helpers map numbers to drawables.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.widget.CenteredImageSpan;
import com.zaltatro.android.mymusic.FocusSingerListFetcher;
import com.zaltatro.android.netmusic.bills.singer.b.LoadFlags;
import com.zaltatro.android.userCenter.event.UserFollowEvent;
import com.zaltatro.android.userCenter.event.UserRelationEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.util.MsgCenterUtils;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.service.connection.MessageUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudTaskDispatcher;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.CookieSyncManager;

import de.greenrobot.event.EventBus;

public class UserInfoUtils {
    /**
     * Holds 36 icons indexed by grade 0 through 35; getGradeIcon clamps any grade into this range.
     */
    public static int[] gradeIcons = { R.drawable.kg_userinfo_grade_0,
            R.drawable.kg_userinfo_grade_1, R.drawable.kg_userinfo_grade_2,
            R.drawable.kg_userinfo_grade_3, R.drawable.kg_userinfo_grade_4,
            R.drawable.kg_userinfo_grade_5, R.drawable.kg_userinfo_grade_6,
            R.drawable.kg_userinfo_grade_7, R.drawable.kg_userinfo_grade_8,
            R.drawable.kg_userinfo_grade_9, R.drawable.kg_userinfo_grade_10,
            R.drawable.kg_userinfo_grade_11, R.drawable.kg_userinfo_grade_12,
            R.drawable.kg_userinfo_grade_13, R.drawable.kg_userinfo_grade_14,
            R.drawable.kg_userinfo_grade_15, R.drawable.kg_userinfo_grade_16,
            R.drawable.kg_userinfo_grade_17, R.drawable.kg_userinfo_grade_18,
            R.drawable.kg_userinfo_grade_19, R.drawable.kg_userinfo_grade_20,
            R.drawable.kg_userinfo_grade_21, R.drawable.kg_userinfo_grade_22,
            R.drawable.kg_userinfo_grade_23, R.drawable.kg_userinfo_grade_24,
            R.drawable.kg_userinfo_grade_25, R.drawable.kg_userinfo_grade_26,
            R.drawable.kg_userinfo_grade_27, R.drawable.kg_userinfo_grade_28,
            R.drawable.kg_userinfo_grade_29, R.drawable.kg_userinfo_grade_30,
            R.drawable.kg_userinfo_grade_31, R.drawable.kg_userinfo_grade_32,
            R.drawable.kg_userinfo_grade_33, R.drawable.kg_userinfo_grade_34,
            R.drawable.kg_userinfo_grade_35 };

    /**
     * 根据等级动态返回图片id
     * @param grade 等级
     */
    public static int getGradeIcon(int grade) {
        // Clamping keeps the index in bounds: -3 maps to grade 0, and 40 maps to grade 35.
        if (grade < 0) {
            grade = 0;
        }
        if (grade >= 35) {
            grade = 35;
        }
        return gradeIcons[grade];
    }

    public static void saveUserInfo(PersonalInfo info) {
        if (DebugLog.isDebug) {
            DebugLog.log("UserInfoKugouUtils", "savePersonalInfo");
        }
        // Only profiles with validate status 1 are stored and broadcast. A null profile or any
        // other status does nothing at all.
        if (info != null && info.getValidateStatus() == 1) {
            PreferenceValues values = new PreferenceValues();
            values.put("user_personal_info",
                    info.toJsonString());
            CommonSettingPrefs.getInstance().apply(values);
            UserVipHelper.setNickname(info.getNickName());
            UserVipHelper.saveUserCenterData(info);

            // Both events follow the settings and helper updates. The second carries the new
            // nickname with type 3.
            EventBus.getDefault().post(new UserInfoSavedEvent());
            EventBus.getDefault().post(new UserAccountInfo(3, info.getNickName()));
        }
    }


    public static PersonalInfo loadUserInfo() {
        PersonalInfo p = PersonalInfo.fromJson(CommonSettingPrefs.getInstance().getString(
                "user_personal_info", ""));
        // A profile cached for a different account is discarded, so the fallback below builds one
        // for the current user instead.
        if (p != null && p.getUserId() != UserVipHelper.getLoginUserId()) {
            // if此账号的用户信息缓存与当前账号不服，则清空还是先前缓存的信息
            CommonSettingPrefs.getInstance().putString(
                    "user_personal_info", "");
            p = null;
        }
        if (p == null) {
            // Falls back to the current user data, then to data built from the account. If both
            // are null, the method returns null.
            UserData userData = UserDataUtil.getCurrentUserData();
            if (userData == null) {
                userData = UserDataUtil.buildUserDataFromAccount();
            }
            if (userData != null) {
                p = new PersonalInfo();
                p.setUserId(userData.getUserId());
                p.setUserName(userData.getUserName());
                p.setKugouId(userData.getKugouId());
                p.setKInfo(userData.getKInfo());
                p.setKValue(userData.getKValue());
                p.setMemberInfo(userData.getMemberInfo());
                p.setMemberType(userData.getMemberType());
                p.setStampLevel(userData.getStampLevel());
                // Fields the user data cannot supply are set to -1 rather than left at their
                // defaults.
                p.setCType(-1);
                p.setGrade(-1);
                p.setGrowthValue(-1);
                p.setReceiveFriendGiftNum(-1);

                // Both paths mark the result valid with status 1, the same status saveUserInfo
                // requires, so a loaded profile can be saved back.
                p.setValidateStatus(1);
            }
        } else {
            p.setValidateStatus(1);
        }
        if (p != null){
        	// The FuxiId from settings overrides whatever the cached JSON held.
        	p.setFuxiId(CommonSettingPrefs.getInstance().getFuxiId());
        }
        return p;
    }

    public static void logout() {
        // Notifications 1000 and 1001 are cancelled, and push is unbound with the stored push
        // account, before any account state is reset.
        NotificationHelper.getInstance().cancel(1000);
        NotificationHelper.getInstance().cancel(1001);
        LoginHelper.getInstance().unbindPush(CommonSettingPrefs.getInstance().getPushAccount());

        // User id and login time go to 0, the two end times go to -1, and the profile cache under
        // the saveUserInfo key is emptied.
        CommonSettingPrefs.getInstance().setUserId(0l);
        CommonSettingPrefs.getInstance()
                .setVipEndTime(-1L);
        CommonSettingPrefs.getInstance().setLoginTime(0l);
        CommonSettingPrefs.getInstance()
                .setMusicPackEndTime(-1L);
        CommonSettingPrefs.getInstance().putString(
                "user_personal_info", "");

        UserVipHelper.setToken("0"); // the token store that the login paths write (LoginManager, slide LoginPresenter)
        CommonSettingPrefs.getInstance().setUserGrade(0);
        CommonSettingPrefs.getInstance().setLocalVipType(0);
        LoginHelper.getInstance().clearLoginState();
        NavigationUtils.refreshUserCenter();
        CookieSyncManager.createInstance(KGCommonApplication.getContext());
        CommonSettingPrefs.getInstance().setLoveLoginNickName("");
        UserCenterHelper.reset();
		CommonSettingPrefs.getInstance().setMemberType(0);
		com.zaltatro.android.download.DownloadManager.getInstance().clearTasks();
        CloudLoadCallback.getInstance().clear();
        // The logout broadcast goes out only after settings, download tasks and cloud callbacks
        // have been cleared.
        BroadcastUtils.send(new Intent("com.zaltatro.viper.user_logout"));
        MessageUtil.stopPush();
        //重置未读信息标记
        MsgCenterUtils.resetUnread(0, 0, true);
        VariableStore.getInstance().putBoolean(50, false);
        CloudTaskDispatcher.getInstance().stop();
		com.zaltatro.common.useraccount.privilege.PrivilegeManager.getInstance().clear();
    }
    

    public static int applyFollowChange(UserFollowEvent event,int oldRelation,long toUserId){
    	
    	//计算新的关系
    	int nowRelationShip = oldRelation;
    	// Following adds 1 only to 0 or 2, and unfollowing subtracts 1 only from 1 or 3, so the
    	// low bit toggles while the high bit stays. For example, old 2 followed gives 3, old 3
    	// unfollowed gives 2, and old 1 followed stays 1. Values outside 0 to 3 pass through
    	// unchanged.
    	if(event.isFollowed()){
    		if(oldRelation == 2|| oldRelation == 0){
    			nowRelationShip = ++ oldRelation; 
    		}
    	}else{
    		if(oldRelation == 3|| oldRelation == 1){
    			nowRelationShip = -- oldRelation ;
    		}
    	}
    	
    	// The result is saved even when the relation did not change.
    	RelationshipEntity entity = new RelationshipEntity();
    	entity.userId = toUserId;
    	entity.relation = nowRelationShip;
    	
    	MsgParser.saveRelationship(entity);
    	
    	return nowRelationShip;
    }

    public static void notifyUserRelationChanged(int relShipStatus , long toUserId, long fromUserId){
    	// Nothing is sent for status 0 or a non-positive target id. The follow flag is
    	// relShipStatus != 1, so 2 and 3 give true and 1 gives false.
    	if (relShipStatus != 0 &&  toUserId > 0) {
    		//1. 更新关系状态
			EventBus.getDefault().post(new UserRelationEvent(toUserId,  fromUserId, relShipStatus != 1));

    		//2. 刷新关注列表
			new FocusSingerListFetcher()
					.fetchFocusSingers(0);

    		//3. 刷新歌手页的关注状态
			LoadFlags loadFlags = new LoadFlags(true);
    		loadFlags.setSingerId(toUserId);
    		loadFlags.setFollowState(relShipStatus != 1);
    		loadFlags.setRefreshAll(true);
    		EventBus.getDefault().post(loadFlags);
    		//4. 刷新头像页面
			AvatarPageRefreshEvent presenter = new AvatarPageRefreshEvent(true);
			presenter.setRefresh(true);
			EventBus.getDefault().post(presenter);
    	}
    }
    
    public static SpannableString getGenderIcon(Context context,int gender){
		try{
			Bitmap originBitmap = null;
			// Gender 1 and gender 0 each pick their drawable. Any other value leaves the bitmap
			// null, and the method returns null.
			if(gender == 1){
				originBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.kg_other_userinfo_man);
			}else if(gender == 0){
				originBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.kg_other_userinfo_woman);
			}
			if(originBitmap!=null && !originBitmap.isRecycled()) {
				// The image span replaces characters 2 to 4, the placeholder "ic", leaving the two
				// leading spaces as a gap before the icon.
				SpannableString spannableString = new SpannableString("  ic");
				spannableString.setSpan(new CenteredImageSpan(context, originBitmap), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				return spannableString;
			}
		}catch(Throwable e){
		}
		// Reached for unknown genders, for a null or recycled bitmap, or after any Throwable
		// caught above.
		return null;
	}
}
