package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.userCenter.GuestUserinfoMainFragment;
import com.zaltatro.android.userCenter.newest.*;
import com.zaltatro.android.userCenter.photo.photowall.UserPhotoFragment;
import com.zaltatro.android.useraccount.UserBirthdayUtils;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowedSingerStore;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.FollowUtils;
import com.zaltatro.common.userCenter.protocol.UserListParser;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.login.UserInfoFetcher2;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.LoginSecondVerifyActivity;
import com.zaltatro.common.useraccount.SsaDialogActivity;
import com.zaltatro.common.useraccount.app.*;
import com.zaltatro.common.userinfo.*;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.userinfo.msglogin.MsgLoginSetPassWordFragment;
import com.zaltatro.common.userinfo.msglogin.MsgLoginSetPasswordActivity;
import com.zaltatro.viper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The user region's jobs open from the running app. */
public class UserJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.userCenter.GuestCloudMusicListFragment",
                "com.zaltatro.android.userCenter.SearchFriendFragment",
                "com.zaltatro.android.userCenter.UserInfoFragment",
                "com.zaltatro.android.userCenter.UserInfosMainFragment",
                "com.zaltatro.android.userCenter.newest.UserCenterArticleListFragment",
                "com.zaltatro.android.userCenter.newest.UserCenterInfoFragment",
                "com.zaltatro.android.userCenter.newest.UserCenterSongListFragment",
                "com.zaltatro.android.userCenter.newest.UserCenterStatusListFragment",
                "com.zaltatro.android.userCenter.newest.UserCenterVideoListFragment",
                "com.zaltatro.android.userCenter.photo.photogallery.PhotoFragment",
                "com.zaltatro.android.userCenter.photo.photogallery.PhotoGalleryActivity",
                "com.zaltatro.android.userCenter.photo.photowall.UserPhotoFragment",
                "com.zaltatro.android.userCenter.visitors.VisitorsFragment",
                "com.zaltatro.android.useraccount.ModifyAvatarAndNameActivity",
                "com.zaltatro.android.useraccount.ModifyUserInfoActivity",
                "com.zaltatro.android.useraccount.ModifyUserJobActivity",
                "com.zaltatro.android.useraccount.UserAccountSettingActivity",
                "com.zaltatro.common.useraccount.app.AccountBindingHelpActivity",
                "com.zaltatro.common.useraccount.app.AccountHelperAnswerActivity",
                "com.zaltatro.common.useraccount.app.BindOldEmailCompleteActivity",
                "com.zaltatro.common.useraccount.app.CloudLoginActivity",
                "com.zaltatro.common.useraccount.app.CloudRegisterFragment",
                "com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity",
                "com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity",
                "com.zaltatro.common.useraccount.app.LoginVerifySucceedActivity",
                "com.zaltatro.common.useraccount.app.OldRetrieveByEmailActivity",
                "com.zaltatro.common.useraccount.app.RegByMobileVerdifyActivity",
                "com.zaltatro.common.useraccount.app.RegByUserNameActivity",
                "com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity",
                "com.zaltatro.common.userinfo.ModifyOrSetBindPhoneActivity",
                "com.zaltatro.common.userinfo.SetOrBindPhoneActivity",
                "com.zaltatro.common.userinfo.SetPasswordActivity",
                "com.zaltatro.common.userinfo.UnbindMobileSucceedActivity",
                "com.zaltatro.common.userinfo.msglogin.MsgLoginSetPasswordActivity",
                // Last: its friend query answers late, on a page a next job would have closed.
                "com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment");
    }

    /**
     * The account pages open only inside the account activity that hosts them, and some activities only with the
     * extras their callers put (RegBaseFragment, UserCenterHandler, CloudLoginFragment, RebindMobileConfirmFragment).
     */
    @Test
    public void accountPagesOpenAsTheirCallersOpenThem() throws Exception {
        boot();
        String mobile = "13800000000";
        Bundle code = extras(RegBaseFragment.REG_MOBILE, mobile, RegBaseFragment.REG_BY_MOBILE_CODE, "token",
                RegBaseFragment.REG_PASSWORD, "password");
        Bundle third = new Bundle(code);
        third.putInt(RegBaseFragment.FROM_TYPE, RegBaseFragment.TYPE_THIRD);
        Bundle second = new Bundle(code);
        second.putInt(RegBaseFragment.FROM_TYPE, RegBaseFragment.TYPE_SECOND);
        Bundle verify = extras("mobile", mobile);
        verify.putInt("from_type", 2);
        StringBuilder failed = new StringBuilder();
        Throwable first = null;
        Object[] pages = {
                AccountBindingHelpActivity.class, AccountBindingHelpFragment.class, null,
                AccountHelperAnswerActivity.class, AccountHelperAnswerFragment.class, null,
                BindMobileChangeActivity.class, BindMobileChangeFragment.class, third,
                CloudLoginActivity.class, CloudLoginFragment.class, null,
                KgUserLoginAndRegActivity.class, FirstLoginFragment.class, null,
                LoginSecondVerifyActivity.class, LoginSecondVerifyFragment.class, verify,
                LoginVerifySucceedActivity.class, LoginVerifySucceedFragment.class, null,
                OldRetrieveByEmailActivity.class, OldRetrieveByEmailFragment.class, null,
                KgUserFirstLoginActivity.class, OneKeyLoginFragment.class, null,
                PhoneRegCodeActivity.class, PhoneRegCodeFragment.class, code,
                RegByMobileCodeActivity.class, RegByMobileCodeFragment.class, second,
                RegByMobileCompleteActivity.class, RegByMobileCompleteFragment.class, code,
                RegByMobileVerdifyActivity.class, RegByMobileVerdifyFragment.class, null,
                ShortMessageLoginActivity.class, ShortMessageLoginFragment.class, null,
                BindMobileSucceedActivity.class, BindMobileSucceedFragment.class, extras("arg_mobile", mobile),
                RebindMobileConfirmActivity.class, RebindMobileConfirmFragment.class,
                extras("arg_mobile", mobile, "arg_sms_code", "1234", "arg_confirm_type", "type_bind_mobile"),
                UnbindMobileSucceedActivity.class, UnbindMobileSucceedFragment.class, null,
                ModifyOrSetBindEmailActivity.class, UserInfoBindEmailFragment.class, null,
                ModifyPasswordActivity.class, UserInfoModifyPassWordFragment.class, null,
                SetOrBindPhoneActivity.class, UserInfoSetBindMobileFragment.class, null,
                ModifyOrSetBindPhoneActivity.class, UserInfoBindMobileVerdifyFragment.class, null,
                SetPasswordActivity.class, UserInfoSetPassWordFragment.class, null,
                MsgLoginSetPasswordActivity.class, MsgLoginSetPassWordFragment.class, null};
        for (int i = 0; i < pages.length; i += 3) {
            try {
                hosted((Class<? extends Activity>) pages[i], (Class<?>) pages[i + 1], (Bundle) pages[i + 2]);
            } catch (Throwable t) {
                failed.append(' ').append(((Class<?>) pages[i + 1]).getSimpleName());
                first = first == null ? t : first;
            }
        }
        try {
            // After a password login (LoginManager marks the user) the login activity shows the recent-login page.
            LoginHelper.getInstance().markUserLoginTime("user");
            hosted(KgUserLoginAndRegActivity.class, FirstLoginMainFragment.class, null);
        } catch (Throwable t) {
            failed.append(" FirstLoginMainFragment");
            first = first == null ? t : first;
        }
        try {
            // The guest page of a user, as ChatFragment and the user-center navigators pass "guest_user_id".
            newFrame();
            FragmentLauncher.startFragment(GuestUserinfoMainFragment.class, extras("guest_user_id", 1L));
            ShadowLooper.idleMainLooper();
            AbsFrameworkFragment shown = FragmentLauncher.getCurrentFragment();
            assertEquals(GuestUserinfoMainFragment.class, shown.getClass());
            assertNotNull(shown.getView());
        } catch (Throwable t) {
            failed.append(" GuestUserinfoMainFragment");
            first = first == null ? t : first;
        }
        try {
            // The notice dialog (type 31) as SsaDialogActivity.newIntent builds it.
            Activity notice = Robolectric.buildActivity(SsaDialogActivity.class,
                    SsaDialogActivity.newIntent(31, app, "hint", null, null, null, null, null)).setup().get();
            ShadowLooper.idleMainLooper();
            assertFalse(notice.isFinishing());
        } catch (Throwable t) {
            failed.append(" SsaDialogActivity");
            first = first == null ? t : first;
        }
        if (first != null) {
            throw new AssertionError("do not open:" + failed, first);
        }
    }

    /** Changing the bound mobile (BindMobileChangeFragment): a six-digit code is taken on Next, not marked wrong. */
    @Test
    public void bindMobileChangeTakesSixDigitCode() throws Exception {
        boot();
        Bundle third = extras(RegBaseFragment.REG_MOBILE, "13800000000", RegBaseFragment.REG_BY_MOBILE_CODE, "token",
                RegBaseFragment.REG_PASSWORD, "password");
        third.putInt(RegBaseFragment.FROM_TYPE, RegBaseFragment.TYPE_THIRD);
        Activity page = Robolectric.buildActivity(BindMobileChangeActivity.class,
                new Intent(app, BindMobileChangeActivity.class).putExtras(third)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        KGInputEditText mobile = (KGInputEditText) page.findViewById(R.id.kg_reg_mobile);
        KGInputEditText code = (KGInputEditText) page.findViewById(R.id.kg_reg_by_mobile_code_edt);
        mobile.setText("13900000000");
        code.setText("123456");
        page.findViewById(R.id.reg_next).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(code.isShowTipIcon());
        assertFalse(mobile.isShowTipIcon());
    }

    /** A guest page opened without a user id (GuestUserinfoMainFragment) closes back to the page before it. */
    @Test
    public void guestPageWithoutUserCloses() throws Exception {
        boot();
        newFrame();
        AbsFrameworkFragment before = FragmentLauncher.getCurrentFragment();
        FragmentLauncher.startFragment(GuestUserinfoMainFragment.class, new Bundle());
        ShadowLooper.idleMainLooper();
        assertEquals(before, FragmentLauncher.getCurrentFragment());
    }

    /**
     * The user centre as UserCenterNavigator.openUserCenterTab opens it (the logged-in user, "extra_ucenter_jump_tab"):
     * each tab, a UserCenterBaseFragment, shows inside NewestUserCenterMainFragment and reads the user from it.
     */
    @Test
    public void userCenterTabsOpenInTheirHost() throws Exception {
        boot();
        Class<?>[] tabs = {UserCenterInfoFragment.class, UserCenterSongListFragment.class,
                UserCenterStatusListFragment.class, UserCenterArticleListFragment.class,
                UserCenterVideoListFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            newFrame();
            UserCenterNavigator.openUserCenterTab(FragmentLauncher.getCurrentFragment(), "其他", i);
            ShadowLooper.idleMainLooper();
            AbsFrameworkFragment center = FragmentLauncher.getCurrentFragment();
            assertEquals(NewestUserCenterMainFragment.class, center.getClass());
            UserCenterBaseFragment tab = (UserCenterBaseFragment) center.getChildFragmentManager()
                    .findFragmentById(R.id.kg_newest_usercenter_content);
            assertEquals(tabs[i], tab.getClass());
            assertNotNull(tab.getView());
            assertNotNull(tab.getGuestHead());
        }
    }

    /** A logged-in user's photo wall whose photo list fails to load ends its loading view and shows the retry button. */
    @Test
    public void photoWallLoadFailureShowsRetry() throws Exception {
        boot();
        LoginHelper.getInstance().saveToken("token42", 42L);
        try {
            newFrame();
            FragmentLauncher.startFragment(UserPhotoFragment.class, extras("user_id", 42L));
            View page = null;
            for (int i = 0; i < 40 && (page == null || page.findViewById(R.id.loading_view).isShown()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                page = FragmentLauncher.getCurrentFragment().getView();
            }
            assertFalse(page.findViewById(R.id.loading_view).isShown());
            assertTrue(page.findViewById(R.id.btn_refresh).isShown());
        } finally {
            LoginHelper.getInstance().clearToken();
        }
    }

    /** The profile's birthday rules (UserBirthdayUtils, for ModifyInfoHandler and the birthday picker): sign, age, account age. */
    @Test
    public void birthdayRules() {
        String[][] signs = {{"1990-01-25", "水瓶座"}, {"1990-01-15", "摩羯座"}, {"1990-03-20", "双鱼座"},
                {"1990-03-25", "白羊座"}, {"1990-12-10", "射手座"}, {"1990-12-25", "摩羯座"}, {"1990-13-01", "none"}};
        for (String[] sign : signs) {
            assertEquals(sign[0], sign[1], UserBirthdayUtils.getConstellationName(
                    UserBirthdayUtils.getConstellationFromBirthday(sign[0]), "none"));
        }
        assertEquals("9", UserBirthdayUtils.getAge("2010-01-01", "2000-06-15"));
        assertEquals("9", UserBirthdayUtils.getAge("2010-06-12", "2000-06-15"));
        assertEquals("0", UserBirthdayUtils.getAge("2000-01-01", "2000-06-15"));
        assertEquals("0", UserBirthdayUtils.getAge("2010-01-01", ""));
        assertEquals("2个月", UserBirthdayUtils.getTimeAgo("2020-01-01 00:00:00", "2019-10-28 00:00:00"));
        assertEquals("5天", UserBirthdayUtils.getTimeAgo("2020-01-01 00:00:00", "2019-12-27 00:00:00"));
        assertEquals("0天", UserBirthdayUtils.getTimeAgo("2020-01-01 00:00:00", "2020-01-03 00:00:00"));
        assertEquals("", UserBirthdayUtils.getTimeAgo("2020-01-01 00:00:00", "bad"));
    }

    /** Recent logins (LoginHelper): newest first; a logout blanks only the token; removeUserIfOpenName takes "kgopen" names. */
    @Test
    public void recentLoginsRule() throws Exception {
        boot();
        LoginHelper helper = LoginHelper.getInstance();
        helper.markUserLoginTime("first_kgopen");
        Thread.sleep(5);
        helper.markUserLoginTime("second");
        assertEquals(Arrays.asList("second", "first_kgopen"), helper.getRecentLoginUsers().subList(0, 2));
        helper.saveUserInfo("second", "token", 42L, "http://localhost/a.jpg");
        assertEquals("token", helper.getTokenByName("second"));
        helper.saveUserInfo("second", "", 42L, null);
        assertEquals("", helper.getTokenByName("second"));
        assertEquals(42L, helper.getUserIdByName("second"));
        assertEquals("http://localhost/a.jpg", helper.getUserImgByName("second"));
        helper.removeUserIfOpenName("second");
        helper.removeUserIfOpenName("first_kgopen");
        assertEquals("second", helper.getRecentLoginUsers().get(0));
        assertFalse(helper.getRecentLoginUsers().contains("first_kgopen"));
        helper.removeUserByName("second");
        assertFalse(helper.getRecentLoginUsers().contains("second"));
        assertEquals(0L, helper.getUserIdByName("second"));
        assertEquals("", helper.getUserImgByName("second"));
    }

    /**
     * The follow stores that the pages read: a singer followed or unfollowed (FocusSingerFetcher, UnfocusSingerFetcher)
     * joins or leaves the followed-singer list of the singer page; a fetched follow list (FollowUtils) is read back with
     * its names.
     */
    @Test
    public void followStoresRule() throws Exception {
        boot();
        FollowedSingerStore.setFollowState(42L, 3520L, true);
        assertEquals(3520L, FollowedSingerStore.getFollowedSingers(42L).get(0).getSingerId());
        FollowedSingerStore.setFollowState(42L, 3520L, false);
        assertEquals(0, FollowedSingerStore.getFollowedSingers(42L).size());
        FollowUser user = new FollowUser();
        user.setUserId(77L);
        user.setNickname("Ann");
        assertEquals(1L, FollowUtils.insertFriends(new java.util.ArrayList<FollowUser>(Arrays.asList(user)), 42L, 1));
        assertEquals("Ann", FollowUtils.queryFriends(42L, 0).get(0).getNickname());
    }

    /** The logged-in token the requests read (LoginHelper.saveToken / getCurrentToken / clearToken). */
    @Test
    public void loginTokenRule() throws Exception {
        boot();
        LoginHelper helper = LoginHelper.getInstance();
        helper.saveToken("token42", 42L);
        assertEquals(42L, helper.getLoginInfo().userId);
        assertEquals("token42", helper.getCurrentToken());
        helper.saveToken("token0", 0L);
        assertEquals("", helper.getCurrentToken());
        helper.clearToken();
        assertEquals("", helper.getCurrentToken());
        assertEquals(0L, helper.getLoginInfo().userId);
    }

    /** A follow/fan list page (UserListParser): status 1 only when parsed whole; a bad item keeps the users before it. */
    @Test
    public void userListParsing() throws Exception {
        FollowListResult page = parseUsers("{\"status\":1,\"data\":{\"total\":9,\"lists\":[{\"userId\":7,\"nickname\":\"a\","
                + "\"pic\":\"p\",\"is_star\":1},{\"userId\":8,\"nickname\":\"b\",\"pic\":\"q\"}]}}");
        assertEquals(1, page.getStatus());
        assertEquals(9, page.getTotal());
        assertEquals(2, page.getUsers().size());
        assertEquals(7L, page.getUsers().get(0).getUserId());
        assertEquals("a", page.getUsers().get(0).getNickname());
        assertEquals("p", page.getUsers().get(0).getPic());
        assertEquals(1, page.getUsers().get(0).getIsStar());
        FollowListResult broken = parseUsers("{\"status\":1,\"data\":{\"total\":2,\"lists\":[{\"userId\":7,\"nickname\":\"a\","
                + "\"pic\":\"p\"},{\"userId\":8}]}}");
        assertEquals(0, broken.getStatus());
        assertEquals(1, broken.getUsers().size());
        FollowListResult failed = parseUsers("{\"status\":0,\"error_code\":20018}");
        assertEquals(0, failed.getStatus());
        assertEquals(0, failed.getUsers().size());
        assertEquals(0, parseUsers("").getStatus());
    }

    /**
     * The bind page's registered-number dialog (UserInfoSetBindMobileFragment, type 0) for an account without a
     * nickname: abandoning it asks first, naming the account by its user name.
     */
    @Test
    public void abandonDialogNamesAccountWithoutNickname() throws Exception {
        boot();
        Activity host = Robolectric.buildActivity(SetOrBindPhoneActivity.class,
                new Intent(app, SetOrBindPhoneActivity.class)).setup().get();
        MobileRegisteredDialog.AccountInfo info = new MobileRegisteredDialog.AccountInfo();
        info.mobile = "13800000000";
        info.userName = "olduser";
        MobileRegisteredDialog dialog = new MobileRegisteredDialog(host, info, 0);
        dialog.show();
        dialog.findViewById(ResourceIds.Id.positiveBtn).performClick();
        ShadowLooper.idleMainLooper();
        MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.getMessageView().getText().toString().contains("\"olduser\""));
    }

    /** Own user info (UserInfoFetcher2, mode 0) is cached for UserDataUtil; an error reply keeps the cached one. */
    @Test
    public void ownUserInfoErrorKeepsCache() throws Exception {
        boot();
        String good = "{\"status\":1,\"data\":\"{\\\"userid\\\":42,\\\"nickname\\\":\\\"Ann\\\"}\"}";
        ownUserInfo(good);
        UserPrivateInfoResultInfo failed = ownUserInfo("{\"status\":0,\"error_code\":20018}");
        assertFalse(failed.isSuccess());
        assertEquals(good, CommonSettingPrefs.getInstance().getString("user_data_json", ""));
    }

    private static UserPrivateInfoResultInfo ownUserInfo(String body) throws Exception {
        return (UserPrivateInfoResultInfo) new UserInfoFetcher2.UserInfoResponseConverterFactory(0)
                .responseBodyConverter(UserPrivateInfoResultInfo.class, new java.lang.annotation.Annotation[0], null)
                .convert(okhttp3.ResponseBody.create(null, body));
    }

    private static FollowListResult parseUsers(String body) throws Exception {
        UserListParser parser = new UserListParser();
        parser.setContent(body.getBytes("UTF-8"));
        FollowListResult result = new FollowListResult();
        parser.getResponseData(result);
        return result;
    }

    private void hosted(Class<? extends Activity> host, Class<?> page, Bundle extras) {
        Intent intent = new Intent(app, host);
        if (extras != null) {
            intent.putExtras(extras);
        }
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.kg_reg_layout);
        assertEquals(page, shown.getClass());
        assertNotNull(shown.getView());
        // Closed as its own back does, so a page's timer (BindMobileSucceedFragment's countdown) ends here, not in a later test.
        ((AbsFrameworkFragment) shown).finish();
    }

    private static Bundle extras(Object... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Long) {
                bundle.putLong((String) pairs[i], (Long) pairs[i + 1]);
            } else {
                bundle.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return bundle;
    }
}
