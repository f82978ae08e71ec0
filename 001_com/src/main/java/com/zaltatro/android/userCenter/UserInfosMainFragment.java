/*
 * Drives the logged-in user's profile screen. It shows a header with the avatar, name, ID, counts,
 * VIP and star badges and grade, a blurred skin background, and up to four child tab fragments in
 * a content container. BackgroundHandler runs on the work looper and fetches or saves profile
 * data, grades and blur bitmaps, then posts the results to MainThreadHandler, which binds them to
 * views; message codes missing from either switch fall through to workHandleMessage or
 * uiHandleMessage. The shared personalInfo object is replaced on the main thread, patched in place
 * by broadcast and EventBus handlers, and handed back to the work thread for saving. Changing the
 * avatar runs camera or album, then cropping, a JPEG write, an upload on an executor and finally
 * refreshAvatar, while plugin tab fragments need switchFragment called again after their module
 * loads.
 */
package com.zaltatro.android.userCenter;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.common.utils.BitmapUtils3;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.app.msgchat.picture.FullScreenActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.friend.FollowManager;
import com.zaltatro.android.mv.util.DateTextFormatter;
import com.zaltatro.android.msgcenter.MsgJumpUtils;
import com.zaltatro.android.userCenter.event.ActivityResultEvent;
import com.zaltatro.android.userCenter.event.UpdateUserStarVipEvent;
import com.zaltatro.android.userCenter.event.UserInfoUpdateEvent;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.base.VIPMusicImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.diagnostic.StorageUtils;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.msgcenter.utils.UnreadIconUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.userCenter.BlacklistEvent;
import com.zaltatro.common.userCenter.FollowStateEvent;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.userCenter.protocol.UserGradeProvider;
import com.zaltatro.common.userCenter.protocol.UserInfoProtocol;
import com.zaltatro.common.useraccount.entity.AvatarUploadResult;
import com.zaltatro.common.useraccount.entity.UserAccountEvent;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.login.AvatarUpdater;
import com.zaltatro.common.utils.BitmapFileUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.overscroll.OverScrollDecoratorHelper;
import com.zaltatro.common.widget.overscroll.VerticalOverScrollBounceEffectDecorator;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.FxResource;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.user.UserInfoListener;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserInfosMainFragment extends DelegateFragment implements View.OnClickListener {

    private static final String TAG = "vz-UserInfosMainFragment";

    /**
     * The upgrade dialog that is showing or still pending. Its dismiss listener clears this field,
     * onResume shows it again when it exists but is not showing, and a UserAccountEvent dismisses
     * it.
     */
    private UserGradeUpDialog upgradeDialog;
    /**
     * Set by refreshGrade when the service flag is off. While it is true, refreshGrade no longer
     * queues MSG_CHECK_UPGRADE on the work looper.
     */
    private boolean upgradeChecked = false;

    /**
     * Delivers work-thread results on the main looper. It holds the fragment through a
     * WeakReference so queued messages do not keep it alive, and it drops a message once the
     * fragment has been collected. MSG_UPLOAD_IMAGE, MSG_UPLOAD_SUCCESS and MSG_UPLOAD_FAIL have
     * no case here and reach uiHandleMessage through the default branch.
     */
    private static class MainThreadHandler extends Handler {

        private WeakReference<UserInfosMainFragment> fragmentRef = null;

        public MainThreadHandler(Looper looper, UserInfosMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // Redraws the badges and the grade from the values that fetchVipInfo or
                // syncUserGrade have just stored in the preference stores.
                case MSG_UPDATE_STAR_VIP_STATUS:
                    fragmentRef.get().showUserStarVipStatus();
                    fragmentRef.get().refreshGrade();
                    break;
                case MSG_UPDATE_SHOW_UPGRADE_MESSAGE:
                    // arg1 carries the grade that refreshGrade displayed, arg2 the grade parsed
                    // from the upgrade message, and obj that message's id as a Long.
                    // BackgroundHandler fills them in under MSG_CHECK_UPGRADE.
                    fragmentRef.get().showUpgradeDialog(msg.arg1, msg.arg2, (Long) msg.obj);
                    break;
                case MSG_LOAD_MODULE_SUCCESS:
                    fragmentRef.get().onModuleLoaded((String) msg.obj, true);
                    break;
                case MSG_LOAD_MODULE_FAILED:
                    fragmentRef.get().onModuleLoaded((String) msg.obj, false);
                    break;
                // arg1 == 1 asks for the fade-in. onViewCreated posts 0 with the sharp icon, and
                // refreshMenuBackground posts 1 when hasMenuBitmap was still set.
                case MSG_SET_BG:
                    boolean animaBack = msg.arg1 == 1;
                    fragmentRef.get().setBlurBackground((Bitmap) msg.obj, animaBack);
                    break;
                // One code serves both the cached profile posted in onViewCreated and the result
                // that fetchPersonalInfo posts after a network or cache load.
                case MSG_LOADED_CACHE_USERINFO:
                    fragmentRef.get().bindPersonalInfo((PersonalInfo) msg.obj);
                    break;
                case MSG_LOAD_USER_INFO_FAILED:
                    fragmentRef.get().showRefreshBar();
                    break;
                default:
                    fragmentRef.get().uiHandleMessage(msg);
                    break;
            }
        }
    }


    /**
     * Runs blocking work on the looper from getWorkLooper() and hands every view change to
     * mainHandler. MSG_SET_BLUR_BG has the same value 3 as MSG_SET_BG, but each code is only ever
     * sent to its own handler, so the two do not clash.
     */
    private static class BackgroundHandler extends Handler {
        private WeakReference<UserInfosMainFragment> fragmentRef = null;

        public BackgroundHandler(Looper looper, UserInfosMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final UserInfosMainFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_BLUR_BG:
                    fragmentRef.get().refreshMenuBackground();
                    break;
                // msg.obj holds the grade refreshGrade displayed, boxed as an Integer by
                // obtainMessage. It is forwarded in arg1, and the parsed grade goes in arg2 for
                // showUpgradeDialog.
                case MSG_CHECK_UPGRADE:
                    UserGradeProvider.UserGradeResult result =
                            UserGradeProvider.UserGradeResult.fromUpgradeMessage("uupgrade");
                    // Only a result with status 1 leads to a dialog request. A null result or any
                    // other status ends the check without posting anything.
                    if (result != null && result.status == 1) {
                        Message m = fragment.mainHandler.obtainMessage(MSG_UPDATE_SHOW_UPGRADE_MESSAGE);
                        m.obj = result.msgId;
                        m.arg1 = (Integer) msg.obj;
                        m.arg2 = result.grade;
                        m.sendToTarget();
                    }
                    break;
                case MSG_SYNC_STAR_VIP_STATUS:
                    fragment.syncUserGrade();
                    break;
                case MSG_REFRESH_MUSIC_TYPE:
                    UserVipManager.refreshUserInfo(KGApplication.getContext());
                    break;
                // The result reaches the UI as MSG_LOADED_CACHE_USERINFO or
                // MSG_LOAD_USER_INFO_FAILED, both posted from inside fetchPersonalInfo.
                case MSG_LOAD_USER_INFO:
                    fragmentRef.get().fetchPersonalInfo();
                    if (DebugLog.enabled) DebugLog.i("vz-test", "BackGroundHandler end");
                    break;
                default:
                    // MSG_UPLOAD_AVATAR, MSG_SAVE_PERSONAL_INFO_TO_LOCAL and MSG_SAVE_AVATAR have
                    // no case here and are handled in workHandleMessage.
                    fragmentRef.get().workHandleMessage(msg);
                    break;
            }
        }
    }

    private static final List<Subscription> subscriptions = Collections.emptyList();
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    /**
     * Keys read from the arguments. fromTypeKey fills sourceType, which decides whether
     * default-avatar checks apply. fragmentTypeKey picks the first tab through setTabForSource.
     */
    public static String fragmentTypeKey = "current_fragment_type";
    public static String fromTypeKey = "from_type";

    /**
     * Edge length of the square menu icon in pixels. initViews sets it to 20dp, and scaleMenuIcon
     * falls back to 60dp while it is still zero or less.
     */
    private int menuIconSize;

    /**
     * blurView carries the blurred skin background that fades in. blurBgView holds the sharp icon
     * underneath it until that fade ends.
     */
    private ImageView blurView;
    private ImageView blurBgView;
    private View notLoginLayout;
    private ImageView notLoginIcon;
    private TextView gradeText;
    private View gradeLayout;
    private VIPMusicImageView vipLogo;
    private VIPMusicImageView musicPkgLogo;
    private TextView usernameText;
    private TextView accountText;
    private TextView detailInfoText;
    private TextView updateAvatarText;
    private TextView friendNumText;
    private TextView followNumText;
    private TextView fansNumText;

    /**
     * Only one of loadingBar and refreshBar is meant to be visible. Binding a profile hides both,
     * and a failed load swaps the loading bar for the retry bar.
     */
    private View loadingBar;
    private LinearLayout refreshBar;
    private Button refreshButton;

    private KGCircularImageViewWithLabel avatarView;

    private View moduleContainer;

    /**
     * Indices into tabFragments and tabTags. The same values are saved under the current-tab key
     * and passed to switchFragment.
     */
    private static final int TAB_TING = 0;
    private static final int TAB_KAN = 1;
    private static final int TAB_CHANG = 2;
    private static final int TAB_WAN = 3;

    // 主线程消息
    private static final int MSG_LOAD_MODULE_SUCCESS = 1;
    private static final int MSG_LOAD_MODULE_FAILED = 2;
    private static final int MSG_SET_BG = 3;
    private static final int MSG_LOADED_CACHE_USERINFO = 4;
    private static final int MSG_LOAD_USER_INFO_FAILED = 5;
    private static final int MSG_UPLOAD_IMAGE = 9;
    private static final int MSG_UPLOAD_SUCCESS = 10;
    private static final int MSG_UPLOAD_FAIL = 11;
    private static final int MSG_UPDATE_STAR_VIP_STATUS = 16;
    private static final int MSG_UPDATE_SHOW_UPGRADE_MESSAGE = 18;

    // 工作线程消息
    private static final int MSG_SET_BLUR_BG = 3;
    private static final int MSG_REFRESH_MUSIC_TYPE = 7;
    private static final int MSG_LOAD_USER_INFO = 8;
    private static final int MSG_UPLOAD_AVATAR = 12;
    private static final int MSG_SAVE_PERSONAL_INFO_TO_LOCAL = 13;
    private static final int MSG_SAVE_AVATAR = 14;
    private static final int MSG_CHECK_UPGRADE = 17;
    private static final int MSG_SYNC_STAR_VIP_STATUS = 19;

    /**
     * Request codes for startActivityForResult. They share values with some MSG_ constants, but
     * they are only compared in onActivityResult and handleCropResult and never sent to a handler.
     */
    private static final int REQUEST_PICK_PHOTO = 11;
    private static final int REQUEST_TAKE_PHOTO = 12;
    private static final int REQUEST_CROP_PHOTO = 13;

    /**
     * A value of 0 means the default source. Only then does isDefaultAvatar consult
     * GlobalUserManager.
     */
    private int sourceType = 0;
    private int fanxingState = 0;//0 未加载 1 加载中 2 加载成功 3 加载失败
    private int ktvState = 0;//0 未加载 1 加载中 2 加载成功 3 加载失败
    private int gameState = 0;//0 未加载 1 加载中 2 加载成功 3 加载失败
    /**
     * Stays -1 until onViewCreated resolves a tab. switchFragment sets it even when the child
     * cannot be created, so a later onModuleLoaded can still recognise the tab as current.
     */
    private int currentTab = -1;
    /**
     * Set only when a user was already logged in at view creation. While it is true, the login
     * broadcast does not call onUserLoginSuccess.
     */
    private boolean isLoaded;
    /**
     * The current profile. bindPersonalInfo replaces it on the main thread, the EventBus handlers
     * patch its counts in place, and the same object is passed to the work thread to be saved.
     */
    private PersonalInfo personalInfo;

    private Space topSpace;
    /**
     * True while the sharp menu icon is on screen, so the next blurred background fades in over
     * it. refreshMenuBackground clears it after its first post.
     */
    private boolean hasMenuBitmap = false;
    /**
     * Set by handleLogout. Saves on the work thread check it both before and after writing, so a
     * logout that lands during a save still leaves the stored profile cleared.
     */
    private boolean hasLoggedOut = false;

    /**
     * Child fragments, created lazily and indexed by the TAB_ constants. Every loop over this
     * array skips null entries.
     */
    private AbsFrameworkFragment[] tabFragments = new AbsFrameworkFragment[4];
    /**
     * Tags used when children are added, so that after recreation onViewCreated can recover a
     * child with findFragmentByTag.
     */
    private final String[] tabTags = new String[]{"user_info_fragment_tag_ting", "user_info_fragment_tag_kan",
            "user_info_fragment_tag_chang", "user_info_fragment_tag_wan"};
    /**
     * The bitmap delivered by the Glide callback in setAvatarImage. MSG_SAVE_AVATAR writes it to
     * disk on the work thread.
     */
    private Bitmap avatarBitmap;
    /**
     * Cleared in onPause and set in onResume. showUpgradeDialog only shows a dialog while this is
     * true and otherwise leaves it for onResume.
     */
    private boolean isForeground = true;

    /**
     * Created in onViewCreated before anything is posted. Their queued messages are removed in
     * onDestroyView.
     */
    private MainThreadHandler mainHandler;
    private BackgroundHandler backgroundHandler;
    /**
     * Kept so that opening the dialog again replaces the old one, and so onDestroyView can dismiss
     * a dialog that is still showing.
     */
    private OptionListDialog avatarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. initViews looks up every view from this
        // layout afterwards.
        return inflater.inflate(R.layout.kg_user_info_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation only TAB_TING and TAB_WAN are restored from the child fragment manager
        // by tag. Any other saved index is reset to -1, so the arguments decide the tab again.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("user_info_fragment_current_tab_index", -1);
            if (currentTab == TAB_TING || currentTab == TAB_WAN) {
                tabFragments[currentTab] = (AbsFrameworkFragment) getChildFragmentManager().findFragmentByTag(tabTags[currentTab]);
                if (DebugLog.enabled) DebugLog.i(TAG, "onViewCreated mFragments[" + currentTab + "] " + tabFragments[currentTab]);
            } else {
                currentTab = -1;
            }
        }
        // The sourceType field is filled from fromTypeKey. The local variable of the same name
        // below reads fragmentTypeKey instead.
        if (this.getArguments() != null) {
            sourceType = this.getArguments().getInt(fromTypeKey, 0);
        }
        if (DebugLog.enabled) DebugLog.i(TAG, "onViewCreated1 mCurrentTabIndex " + currentTab);
        if (currentTab < 0) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                int sourceType = bundle.getInt(fragmentTypeKey, 0);
                if (DebugLog.enabled)DebugLog.i(TAG, "onViewCreated2 sourceType " + sourceType);
                // Example: a fragmentTypeKey of 4 selects TAB_WAN and 1 selects TAB_TING. Any
                // other value returns false and falls back to TAB_TING.
                if (!setTabForSource(sourceType)) {
                    currentTab = TAB_TING;
                }
            }
        }
        // Both handlers must exist before the receiver is registered and before any message is
        // posted further down in this method.
        mainHandler = new MainThreadHandler(Looper.getMainLooper(), this);
        backgroundHandler = new BackgroundHandler(getWorkLooper(), this);
        // initTitleBar reads currentTab, so the tab is resolved first. initViews must run before
        // the view fields are used below.
        initTitleBar();
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.update_user_image_action");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
        intentFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.viper.action.music_package_state_change");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.action.net_mode_changed");
        // Unregistered in onDestroyView. Its callbacks use backgroundHandler and view fields,
        // which are both set up by this point.
        BroadcastUtils.registerLocal(loginReceiver, intentFilter);
        // Covers the case where there were neither arguments nor saved state, so currentTab is
        // still -1.
        if (currentTab < 0) {
            currentTab = TAB_TING;
        }
        if (DebugLog.enabled) DebugLog.i(TAG, "onViewCreated2 mCurrentTabIndex " + currentTab);
        // With a logged-in user this shows the tab and a loading bar at once, paints the sharp
        // skin icon, and binds the cached profile when it belongs to this user. The network fetch
        // itself waits for onFragmentFirstStart.
        if (UserVipHelper.hasLoginUser()) {
            isLoaded = true;
            notLoginLayout.setVisibility(View.GONE);
            switchFragment(currentTab);
            loadingBar.setVisibility(View.VISIBLE);
            Bitmap bitmap = SkinEngine.getInstance().getPageBitmap(SkinPage.MENU);
            Bitmap scaleBitmap = null;
            if (bitmap != null) {
                scaleBitmap = scaleMenuIcon(bitmap);
            }
            if (scaleBitmap != null) {
                // The unblurred icon is posted as blurView's background without animation and is
                // also set straight onto blurBgView. It therefore stays visible underneath while
                // the blurred version fades in later.
                mainHandler.obtainMessage(MSG_SET_BG, 0, 0, scaleBitmap).sendToTarget();
                if (Build.VERSION.SDK_INT >= 16) {
                    blurBgView.setBackground(ImageUtil.toDrawable(scaleBitmap));
                } else {
                    blurBgView.setBackgroundDrawable(ImageUtil.toDrawable(scaleBitmap));
                }
                hasMenuBitmap = true;
            }
            // The cached profile is bound through the main handler. The loading bar is hidden only
            // when the cache is valid; otherwise it stays until fetchPersonalInfo reports a
            // result.
            PersonalInfo personalInfo = UserInfoUtils.loadUserInfo();
            if (isValidPersonalInfo(personalInfo)) {
                Message msg = new Message();
                msg.what = MSG_LOADED_CACHE_USERINFO;
                msg.obj = personalInfo;
                mainHandler.sendMessage(msg);
                loadingBar.setVisibility(View.GONE);
            }
        } else {
            showNotLogin();
        }

        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_INFO_ENTER));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusKeys.register(getContext().getClassLoader(), UserInfosMainFragment.class.getName(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onViewCreated, where only TAB_TING and TAB_WAN are restored.
        outState.putInt("user_info_fragment_current_tab_index", currentTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * Undoes onViewCreated's setup: the receiver, all queued handler messages, the EventBus
     * registration, the subscriptions and any open avatar dialog. Removing the messages keeps
     * queued results from touching views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(loginReceiver);
        mainHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        unsubscribeAll();
        if (avatarDialog != null && avatarDialog.isShowing()) {
            avatarDialog.dismiss();
        }
    }

    private void unsubscribeAll() {
        for (Subscription subscription : subscriptions) {
            if (subscription != null)
                subscription.unsubscribe();
        }
    }

    /**
     * Chooses between the avatar URL saved in preferences and the one on personalInfo. When the
     * profile's URL is non-empty and differs, the file for the preference URL is shown and
     * setAvatarImage reloads the profile URL with Glide. Otherwise loadAvatar decides from the
     * local file. An OutOfMemoryError during decoding is caught and logged.
     */
    private void refreshAvatar () {
        try {
            String refreshUrl = CommonSettingPrefs.getInstance().getUserImageUrl();
            String nowUrl = personalInfo != null ? personalInfo.getAvatarUrl() : "";
            if (!TextUtils.isEmpty(nowUrl) && !nowUrl.equals(refreshUrl)) {
                setAvatarImage(CommonSettingPrefs.getInstance().buildImageSavePath(refreshUrl));
            } else {
                loadAvatar(refreshUrl);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * With no local file it calls setAvatarImage(null), which draws the bundled default and then
     * fetches with Glide. For a default avatar URL it shows the encouragement image and its text.
     * Otherwise it decodes the file and rounds it.
     */
    private void loadAvatar(String url) {
        String path = CommonSettingPrefs.getInstance().buildImageSavePath(url);
        if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
            setAvatarImage((String) null);
        } else if (isDefaultAvatar(url)) {
            avatarView.setImageResource(R.drawable.kg_encourage_update_vavtar_default);
            updateAvatarText.setVisibility(View.VISIBLE);
        } else {
            updateAvatarText.setVisibility(View.GONE);
            Bitmap bitmap = ImageUtil.loadBitmap(path);
            avatarView.setImageBitmap(decodeUserRoundBitmap(bitmap));
        }
    }

    /**
     * Scales the bitmap to a square of the navigation_header_icon_size dimension, cuts it to an
     * oval and crops it to the same size. Both intermediate bitmaps are recycled, so only the
     * returned one remains usable. A null input gives null.
     */
    public Bitmap decodeUserRoundBitmap(Bitmap bitmap) {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.navigation_header_icon_size);
        int height = res.getDimensionPixelSize(R.dimen.navigation_header_icon_size);
        Bitmap roundBitmap = null;
        Bitmap inputBitmap = zoomBitmap(bitmap, width, width);
        if (inputBitmap != null) {
            Bitmap outputBitmap = getRoundedBitmapWithBorder(inputBitmap, 5, 0, 0);
            roundBitmap = BitmapUtils3.cropBitmap(outputBitmap, 0, 0, width, height);
            inputBitmap.recycle();
            outputBitmap.recycle();
        }
        return roundBitmap;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. Example: a 400x300 bitmap with
     * w = h = 120 gets factors 0.3 and 0.4 and comes out 120x120.
     */
    public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Draws an oval in the border colour on a canvas enlarged by borderwidth on every side, then
     * draws the rounded bitmap inset by that amount. With the zero border used by
     * decodeUserRoundBitmap, a 120x120 input stays 120x120. A null input gives null.
     */
    public Bitmap getRoundedBitmapWithBorder(Bitmap bitmap, float roundPx, int borderwidth, int color) {
        Bitmap output = getRoundedBitmap(bitmap, roundPx);
        if (output == null) {
            return null;
        }
        final int outputWith = output.getWidth();
        final int finalW = outputWith + 2 * borderwidth;// 总宽
        final int finalH = output.getHeight() + 2 * borderwidth;// 总高
        Bitmap finalBitmap = Bitmap.createBitmap(finalW, finalH, Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);
        Paint finalPaint = new Paint();
        Rect finalRect = new Rect(0, 0, output.getWidth() + 2 * borderwidth, output.getHeight() + 2 * borderwidth);
        RectF finalRectF = new RectF(finalRect);
        finalPaint.setAntiAlias(true);
        finalPaint.setColor(color);// 填充颜色，也就是边框颜色
        finalCanvas.drawOval(finalRectF, finalPaint);// 先画圆形边框，再画头像
        // 画图像
        Paint avatarPaint = new Paint();
        Rect srcRect = new Rect(0, 0, output.getWidth(), output.getHeight());
        Rect destRect = new Rect(borderwidth, borderwidth, output.getWidth() + borderwidth, output.getHeight() + borderwidth);
        avatarPaint.setAntiAlias(true);
        // A fully transparent ARGB drawn in the default blend mode leaves the oval already on the
        // canvas unchanged.
        finalCanvas.drawARGB(0, 0, 0, 0);
        finalCanvas.drawBitmap(output, srcRect, destRect, avatarPaint);

        return finalBitmap;
    }

    /**
     * Draws an opaque oval, then draws the bitmap with SRC_IN so it shows only where the oval has
     * alpha. The corners outside the oval stay transparent. A null input gives null.
     */
    public Bitmap getRoundedBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private boolean isFromDefaultSource() {
        return sourceType == 0;
    }

    /**
     * 判断是否是默认头像
     */
    private boolean isDefaultAvatar(String url) {
        // Default-avatar checks apply only when sourceType is 0. For any other source every URL is
        // treated as a custom avatar.
        if (isFromDefaultSource() && GlobalUserManager.isDefaultAvatar(url))
            return true;
        return false;
    }

    /**
     * Needs a non-null personalInfo. It returns early for a default avatar and leaves the view as
     * it was. Otherwise it shows the local file, or the bundled default when there is none, then
     * asks Glide for the profile URL. When that arrives, the unrounded bitmap replaces the view's
     * image and MSG_SAVE_AVATAR writes it to disk.
     */
    private void setAvatarImage(String path) {
        if (isDefaultAvatar(personalInfo.getAvatarUrl())) {
            if (DebugLog.enabled) DebugLog.d("zzm-log", "check is un valid --userinfoMain");
            return;
        }
        if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kg_userinfo_defalut_);
            avatarView.setImageBitmap(decodeUserRoundBitmap(bitmap));
        } else {
            Bitmap bitmap = ImageUtil.loadBitmap(path);
            avatarView.setImageBitmap(decodeUserRoundBitmap(bitmap));
        }
        // Glide.with(this) ties the request to this fragment's lifecycle. The callback runs on the
        // main thread, where it may touch the view.
        Glide.with(this)
                .load(personalInfo.getAvatarUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A recycled bitmap can be neither drawn nor saved, so it is ignored.
                        if (bitmap == null || bitmap.isRecycled()) {
                            return;
                        }
                        try {
                            avatarBitmap = bitmap;
                            avatarView.setImageBitmap(avatarBitmap);
                            backgroundHandler.sendEmptyMessage(MSG_SAVE_AVATAR);
                        } catch (OutOfMemoryError cp) {}
                    }
                });
    }

    /**
     * Returns 0 when fees are disabled. showUserStarVipStatus passes this value on as the purple
     * badge type.
     */
    public int getMusicTypeForSP() {
        if (!MusicFeeHelper.isFeeEnabled()) {
            return 0;
        } else {
            return CommonSettingPrefs.getInstance().getUserMusicType();
        }
    }

    /**
     * Called from the login broadcast when nobody was logged in at view creation. It rebuilds the
     * header state that onViewCreated would have set and restarts blur and profile loading.
     * Removing each message before sending it keeps at most one copy queued.
     */
    private void onUserLoginSuccess() {
        getTitleDelegate().setAddFriendVisible(true);
        switchFragment(currentTab);
        loadingBar.setVisibility(View.VISIBLE);
        notLoginLayout.setVisibility(View.GONE);
        backgroundHandler.removeMessages(MSG_SET_BLUR_BG);
        backgroundHandler.sendEmptyMessage(MSG_SET_BLUR_BG);
        backgroundHandler.removeMessages(MSG_LOAD_USER_INFO);
        backgroundHandler.sendEmptyMessage(MSG_LOAD_USER_INFO);
    }

    /**
     * Any profile-update event reloads the profile from the network or the cache. A reload already
     * queued is replaced rather than doubled.
     */
    public void onEventMainThread(UserInfoUpdateEvent event) {
        backgroundHandler.removeMessages(MSG_LOAD_USER_INFO);
        backgroundHandler.sendEmptyMessage(MSG_LOAD_USER_INFO);
    }

    /**
     * Type 1 carries a forwarded activity result. onActivityResult builds the same kind of event
     * for its own results.
     */
    public void onEventMainThread(ActivityResultEvent event){
        if (event.type == 1){
            handleCropResult(event);
        }
    }

    /**
     * Every result is first forwarded to the current child fragment. A successful crop is read
     * either from a file path in the data extra, when the action is inline-data, or by parsing the
     * action string as a content Uri. A decoded bitmap goes to the main handler as
     * MSG_UPLOAD_IMAGE; a failed decode leaves it null and nothing else happens.
     */
    private void handleCropResult(ActivityResultEvent event) {
        ActivityResultEvent.ResultData resultData = event.data;
        if (currentTab > -1 && tabFragments[currentTab] != null) {
            tabFragments[currentTab].onActivityResult(resultData.requestCode, resultData.resultCode, resultData.intent);
        }

        // 头像裁剪完成
        if (resultData.resultCode == Activity.RESULT_OK) {
            if (resultData.requestCode == REQUEST_CROP_PHOTO) {
                Uri bitmapPath = null;
                Bitmap bitmap = null;
                String action = resultData.intent.getAction();
                if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                    String filePath = resultData.intent.getStringExtra("data");
                    if (!TextUtils.isEmpty(filePath))
                        bitmap = BitmapUtils3.decodeFile(filePath);
                } else {
                    bitmapPath = Uri.parse(action);
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), bitmapPath);
                    } catch (FileNotFoundException e) {
                        if (DebugLog.enabled) DebugLog.w(e.getMessage());
                    } catch (IOException e) {
                        if (DebugLog.enabled) DebugLog.w(e.getMessage());
                    }
                }
                if (bitmap != null) {
                    // Removing the pending message first means that two quick results upload only
                    // the later bitmap.
                    mainHandler.removeMessages(MSG_UPLOAD_IMAGE);
                    Message msg = Message.obtain();
                    msg.what = MSG_UPLOAD_IMAGE;
                    msg.obj = bitmap;
                    mainHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Handles the local broadcasts registered in onViewCreated. Each action maps to an avatar
     * refresh, a profile reload, closing the page, a grade resync or nothing.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.enabled) DebugLog.d(TAG, action);
            if ("com.zaltatro.android.update_user_image_action".equals(action)) {
                if (DebugLog.enabled) DebugLog.i("musicfees", "LOGOUT_UPDATE_USER_IMAGE_ACTION");
                // The avatar is refreshed only when the saved image file exists.
                if (FileUtils.exists(CommonSettingPrefs.getInstance().getUserImageSavePath())) {
                    refreshAvatar();
                }
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                UserInfosMainFragment.this.finish();
            } else if ("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS".equals(intent.getAction())) {
                // 资料修改成功时不做处理
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(action) || "com.zaltatro.viper.action.music_package_state_change".equals(action)) {
                // Both a VIP change and a music package change reload the whole profile.
                backgroundHandler.sendEmptyMessage(MSG_LOAD_USER_INFO);
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                if (!isLoaded) {
                    onUserLoginSuccess();
                }
            } else if ("com.zaltatro.viper.action.net_mode_changed".equals(action)) {
                // gradeLayout becomes visible only once refreshGrade has run. Until then the
                // profile has not been bound and the resync is skipped.
                if (gradeLayout.getVisibility() == View.VISIBLE) {
                    backgroundHandler.removeMessages(MSG_SYNC_STAR_VIP_STATUS);
                    backgroundHandler.sendEmptyMessage(MSG_SYNC_STAR_VIP_STATUS);
                }
            }
        }
    };

    /**
     * Sets up the delegates before configuring the title. Add-friend is visible only for a
     * logged-in user on TAB_TING or TAB_WAN, and the same tab test sets the legacy flag.
     */
    private void initTitleBar() {
        enablePlayModeDelegate();
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        getTitleDelegate().setAddFriendListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                NavigationUtils.startAddFriend(UserInfosMainFragment.this);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_INFO_ADD_FRIEND));
            }
        });
        boolean addFriendVisible = false;
        if (UserVipHelper.hasLoginUser())
            if (currentTab == TAB_TING || currentTab == TAB_WAN) {
                addFriendVisible = true;
            }
        getTitleDelegate().setAddFriendVisible(addFriendVisible);
        getTitleDelegate().setShadowVisible(false);
        getTitleDelegate().setTitle("个人信息");
        getTitleDelegate().alignTitleLeft();
        getTitleDelegate().onDelegateStateChanged(1);
        getTitleDelegate().setLegacyFlag(currentTab == TAB_TING || currentTab == TAB_WAN);

    }

    private void getMainFragmentContainerHolder() {
        getMainFragmentContainer();
    }

    /**
     * The flag is set right after UserInfoUtils.logout(). Saves running on the work thread check
     * it around their write and clear their data again if it is set.
     */
    public void handleLogout() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_INFO_LOGOUT));
        UserInfoUtils.logout();
        hasLoggedOut = true;
        getMainFragmentContainerHolder();
    }

    /**
     * A skin change blurs the new menu bitmap again. The blurView null check skips this if
     * initViews has not run.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        if (blurView != null) {
            backgroundHandler.removeMessages(MSG_SET_BLUR_BG);
            backgroundHandler.sendEmptyMessage(MSG_SET_BLUR_BG);
        }
    }

    /**
     * Finds every view and wires up the clicks. It must run before any handler message that
     * touches views is processed.
     */
    private void initViews() {
        blurView = (ImageView) findViewById(R.id.userinfo_icon_blur);
        blurBgView = (ImageView) findViewById(R.id.userinfo_icon_blur_bg);
        menuIconSize = DisplayUtils.dpToPx(getContext(), 20.0F);
        notLoginLayout = findViewById(R.id.not_login_layout);
        notLoginIcon = (ImageView) findViewById(R.id.not_login_layout_icon);
        findViewById(R.id.not_login_layout_button).setOnClickListener(this);

        loadingBar = findViewById(R.id.loading_bar);
        topSpace = (Space) findViewById(R.id.kg_user_info_main_top_space);

        // The overscroll bounce decorator is installed on the module container but switched off.
        moduleContainer = $(R.id.user_info_module_container);
        ((VerticalOverScrollBounceEffectDecorator) OverScrollDecoratorHelper.setUpOverScroll(moduleContainer, 0)).setOverScrollEnabled(false);
        DisplayUtils.setStatusBarHeight(topSpace, getContext());

        refreshBar = (LinearLayout) findViewById(R.id.refresh_bar);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        // The retry checks run in order. Without a network a toast is shown; with the service flag
        // cleared, network settings open; otherwise the retry bar is swapped for the loading bar
        // and a single reload is queued.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //检查网络
                if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.openNetworkSettings(getActivity());
                    return;
                }
                refreshBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                backgroundHandler.removeMessages(MSG_LOAD_USER_INFO);
                backgroundHandler.sendEmptyMessage(MSG_LOAD_USER_INFO);
            }
        });

        avatarView = (KGCircularImageViewWithLabel) findViewById(R.id.user_avatar);
        updateAvatarText = (TextView) findViewById(R.id.update_user_avatar_tv);

        gradeText = (TextView) findViewById(R.id.userGradeInfo_tv);
        gradeLayout = findViewById(R.id.userGrade_layout);
        gradeLayout.setOnClickListener(this);
        vipLogo = (VIPMusicImageView) findViewById(R.id.user_vip_music_logo);
        musicPkgLogo = (VIPMusicImageView) findViewById(R.id.user_music_pkg_logo);
        usernameText = (TextView) findViewById(R.id.username_text);
        accountText = (TextView) findViewById(R.id.account_text);

        friendNumText = (TextView) findViewById(R.id.user_friend_num);
        followNumText = (TextView) findViewById(R.id.user_follow_num);
        fansNumText = (TextView) findViewById(R.id.user_fans_num);
        findViewById(R.id.user_friend_num_layout).setOnClickListener(this);
        fansNumText.setOnClickListener(this);
        followNumText.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        detailInfoText = (TextView) findViewById(R.id.detail_info);
        detailInfoText.setVisibility(View.GONE);
    }


    /**
     * Decoding the placeholder image may throw OutOfMemoryError. The layout is made visible even
     * when that happens.
     */
    private void showNotLogin() {
        try {
            notLoginIcon.setImageResource(R.drawable.comm_msg_nologin);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        notLoginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles clicks for the views registered in initViews. Grade, count and edit clicks also send
     * a tracking task.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_login_layout_button:
                NavigationUtils.startDelegateRoute(this);
                break;
            case R.id.detail_info:
            case R.id.userinfo_details_layout:
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.openNetworkSettings(getContext());
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(getContext(), ModifyUserInfoActivity.class);
                startActivity(intent);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.USER_INFO_EDIT_DETAIL));
                break;
            case R.id.user_avatar:
                String url = CommonSettingPrefs.getInstance().getUserImageUrl();
                String path = CommonSettingPrefs.getInstance().buildImageSavePath(url);
                // A default avatar opens the change-avatar dialog. Any other avatar opens
                // full-screen viewing with both the local path and the URL.
                if (isDefaultAvatar(url)) {
                    onEditUserHeadImageClick();
                } else {
                    Intent fullscreenIntent = new Intent(getContext(), FullScreenActivity.class);
                    fullscreenIntent.putExtra("path", path);
                    fullscreenIntent.putExtra("url", url);
                    fullscreenIntent.putExtra("type_change", true);
                    startActivity(fullscreenIntent);
                }
                break;
            case R.id.user_friend_num_layout:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_INFO_FRIEND));
                FollowManager.getInstance().openList(0);
                // Opening the friend list also queues a save of the current profile.
                // workHandleMessage skips the save when the profile is still null.
                backgroundHandler.obtainMessage(MSG_SAVE_PERSONAL_INFO_TO_LOCAL, personalInfo).sendToTarget();
                break;
            case R.id.user_follow_num:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_INFO_FOLLOW));
                FollowManager.getInstance().openList(1);
                break;
            case R.id.user_fans_num:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_INFO_FANS));
                FollowManager.getInstance().openList(2);
                break;
            // Opens the growth-system web page with the kg_user_grade_title title and tracks the
            // click with its page labels.
            case R.id.userGrade_layout:
                MsgJumpUtils.openWebUrl(getActivity(), "http://m.music.example/webapp/growthSystem/android/static/index.html",
                        R.string.kg_user_grade_title);
                ItemTask itemTask = new ItemTask(getApplicationContext(), EasyTraceIds.USER_INFO_GRADE_LOGO);
                itemTask.setFo("侧边栏/个人信息页")
                        .setSvar1("个人信息页/等级logo");
                BackgroundServiceUtil.trackTask(itemTask);
                break;
            default:
                break;
        }
    }

    public PersonalInfo getPersonalInfo() {
        return personalInfo;
    }

    /**
     * Runs on the work thread. With a network it asks UserInfoProtocol and caches an answer with
     * status 1, otherwise it falls back to the cache; without a network it reads the cache
     * directly. A profile whose status is not 1 or whose user id differs from the logged-in user
     * is dropped, and the outcome goes to the main handler as a bind or a failure.
     */
    private void fetchPersonalInfo() {
        PersonalInfo info = null;
        if (DeviceUtils.isNetworkConnected(getContext())) {
            info = new UserInfoProtocol().requestUserInfoBrief(1, 0);
            if (info == null || info.getStatus() != 1) {
                info = UserInfoUtils.loadUserInfo();
            } else {
                // Returning here posts nothing at all, so after a logout the screen is left as it
                // was.
                if (hasLoggedOut) {
                    if (DebugLog.enabled) DebugLog.w(TAG, "savePersonalInfo but has login out");
                    return;
                }
                UserInfoUtils.saveUserInfo(info);
                // Checked a second time because a logout can land while saveUserInfo runs. The
                // stored profile is then cleared once more.
                if (hasLoggedOut) {
                    if (DebugLog.enabled) DebugLog.w(TAG, "savePersonalInfo but has login out2");
                    UserInfoUtils.logout();
                }
            }
        } else {
            info = UserInfoUtils.loadUserInfo();
        }
        if (!isValidPersonalInfo(info)) {
            info = null;
        }
        waitForFragmentFirstStart();
        if (info != null && info.getStatus() == 1) {
            Message msg = new Message();
            msg.what = MSG_LOADED_CACHE_USERINFO;
            msg.obj = info;
            mainHandler.sendMessage(msg);
            // The bind is posted first. fetchVipInfo and the grade sync then run on this same
            // thread and post their own refreshes afterwards.
            fetchVipInfo();
            backgroundHandler.removeMessages(MSG_SYNC_STAR_VIP_STATUS);
            backgroundHandler.sendEmptyMessage(MSG_SYNC_STAR_VIP_STATUS);
        } else {
            mainHandler.sendEmptyMessage(MSG_LOAD_USER_INFO_FAILED);
        }
    }

    /**
     * Stores the star status, TME star status and auth info fetched for the logged-in user. Only
     * when either status equals 1 does it post UpdateUserStarVipEvent and
     * MSG_UPDATE_STAR_VIP_STATUS. With no network nothing is stored.
     */
    private void fetchVipInfo() {
        if (DeviceUtils.isNetworkConnected(getContext())) {
            StarStatusApi.StarStatusResult result = new StarStatusApi().fetchStarStatus(String.valueOf(UserVipHelper.getLoginUserId()));
            if (result.isSuccess()) {
                int oldStarVipStatus = result.getStarStatus(UserVipHelper.getLoginUserId());
                CommonSettingPrefs.getInstance().setUserStarVipStatus(oldStarVipStatus);
                CommonSettingPrefs.getInstance().setUserStarVipAuthInfo(result.getAuthInfo(UserVipHelper.getLoginUserId()));
                boolean isStarVip = oldStarVipStatus == 1;
                int tmeStatus = result.getTmeStarStatus(UserVipHelper.getLoginUserId());
                CommonSettingPrefs.getInstance().setUserTmeStarVipStatus(tmeStatus);
                boolean isTmeStar = tmeStatus == 1;
                if (isStarVip || isTmeStar) {
                    EventBus.getDefault().post(new UpdateUserStarVipEvent());
                    mainHandler.sendEmptyMessage(MSG_UPDATE_STAR_VIP_STATUS);
                }
            }
        }
    }

    /**
     * Example: a cached profile of another account with status 1 still fails, because its user id
     * differs from UserVipHelper.getLoginUserId().
     */
    private boolean isValidPersonalInfo(PersonalInfo info) {
        return info != null && info.getStatus() == 1 && info.getUserId() == UserVipHelper.getLoginUserId();
    }

    private void showRefreshBar() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
    }

    /**
     * Both bars are hidden and personalInfo is replaced before binding. The event handlers then
     * patch the new object.
     */
    private void bindPersonalInfo(PersonalInfo info) {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        personalInfo = info;
        onPersonalInfoLoaded(personalInfo);
    }

    /**
     * A friend count of -1 is shown as a dash. Each existing child fragment receives the profile,
     * and then the avatar, badges and grade refresh in that order.
     */
    private void onPersonalInfoLoaded(PersonalInfo info) {
        if (info == null || info.getStatus() != 1) return;
        usernameText.setText(info.getNickName());
        accountText.setText("音乐ID:  " + info.getUserId());
        friendNumText.setText(info.getFriendCount() == -1 ? "-" : formatCount(info.getFriendCount()));
        followNumText.setText(buildCountText(info.getFollowCount(), "关注"));
        fansNumText.setText(buildCountText(info.getFansCount(), "粉丝"));
        for (AbsFrameworkFragment fragment : tabFragments) {
            passPersonalInfo(fragment);
        }
        refreshAvatar();
        showUserStarVipStatus();
        refreshGrade();
    }

    /**
     * Reads the statuses that fetchVipInfo stored. A star or TME star user gets the star icon and
     * no VIP badges. Otherwise the badges come from the stored yellow VIP type, getMusicTypeForSP
     * and the stream package type. getLocalVipTypeString must hold an integer string, or
     * Integer.valueOf throws NumberFormatException.
     */
    public void showUserStarVipStatus() {
        boolean isStarVip = CommonSettingPrefs.getInstance().getUserStarVipStatus() == 1;
        boolean isTmeStar = CommonSettingPrefs.getInstance().getUserTmeStarVipStatus() == 1;
        if (isStarVip || isTmeStar) {
            UnreadIconUtil.setStarIcon(getContext(), usernameText, true, isTmeStar);
            vipLogo.setVisibility(View.GONE);
            musicPkgLogo.setVisibility(View.GONE);
        } else {
            UnreadIconUtil.setStarIcon(getContext(), usernameText, false);
            final int yellowVipType = Integer.valueOf(CommonSettingPrefs.getInstance().getLocalVipTypeString());
            final int purpleType = getMusicTypeForSP();
            final int streamPackageType = CommonSettingPrefs.getInstance().getYearVomType();
            new UserBadgeHelper().applyIconBadge(yellowVipType, purpleType, vipLogo, musicPkgLogo, streamPackageType, true);
        }
    }

    /**
     * The grade comes from the stored JSON, with 0 when it cannot be parsed, and is clamped to
     * 0..99: 120 shows as 99 and -3 as 0. While no upgrade dialog is showing and a user is logged
     * in, an upgrade check carrying the shown grade is queued, unless the service flag is off or
     * upgradeChecked is already true.
     */
    private void refreshGrade() {
        int grade = 0;
        String json = AudioSettingsPreferences.getInstance().getUserGradeDatas(UserVipHelper.getLoginUserId());
        UserGradeProvider.UserGradeResult result = UserGradeProvider.UserGradeResult.parseGrade(json);
        if (result != null) {
            grade = result.grade;
        }

        if (grade > 99) {
            grade = 99;
        }

        if (grade < 0) {
            grade = 0;
        }

        gradeText.setText(getString(R.string.kg_navigation_user_grade_info_fmt_grade, grade));
        if ((upgradeDialog == null || !upgradeDialog.isShowing()) && UserVipHelper.hasLoginUser()) {
            if (!UserVipHelper.isServiceFlag() || upgradeChecked) {
                upgradeChecked = true;
            } else {
                backgroundHandler.obtainMessage(MSG_CHECK_UPGRADE, grade).sendToTarget();
            }
        }
        // Making the layout visible enables the grade resync in the net-mode receiver and in the
        // type 4 account event.
        gradeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the work thread. It stores the fetched grade only when the status is 1, but always
     * asks the main thread to redraw the badges and the grade and posts the update event.
     */
    private void syncUserGrade() {
        UserGradeProvider.UserGradeResult result = new UserGradeProvider().fetchGrade(UserVipHelper.getLoginUserId());
        if (result.status == 1) {
            AudioSettingsPreferences.getInstance().setUserGradeDatas(UserVipHelper.getLoginUserId(), result.toString());
        }
        mainHandler.sendEmptyMessage(MSG_UPDATE_STAR_VIP_STATUS);
        EventBus.getDefault().post(new UpdateUserStarVipEvent());
    }

    /**
     * Builds the dialog with the message id. It is shown at once only while in the foreground;
     * otherwise it waits in upgradeDialog for onResume. The dismiss listener clears the field so
     * onResume does not show it again.
     */
    private void showUpgradeDialog(int oldGrade, int newGrade, long msgId) {
        if (!UserVipHelper.hasLoginUser())
            return;
        if (!isAlive())
            return;
        if (oldGrade != newGrade) {
            return;
        }
        upgradeDialog = new UserGradeUpDialog(this, newGrade, msgId);
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                upgradeDialog = null;
            }
        });
        if (isForeground && upgradeDialog != null && !upgradeDialog.isShowing()) {
            upgradeDialog.show();
            ItemTask itemTask = new ItemTask(getApplicationContext(), EasyTraceIds.USER_INFO_UPGRADE_DIALOG);
            itemTask.setFo("侧边栏/个人信息页/升级弹窗")
                    .setSvar1("成长体系/升级提醒弹窗")
                    .setFs("成功");
            BackgroundServiceUtil.trackTask(itemTask);
        }
    }

    /**
     * Builds a two-line label: the count or a dash, a newline, then the suffix in translucent
     * white. Example: count 12 with suffix 关注 gives "12\n关注". The span starts at 3, right after
     * the newline, and ends at 5, so only the suffix is tinted.
     */
    private SpannableStringBuilder buildCountText(int count, String suffix) {
        String txt = (count == -1 ? "-" : formatCount(count));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(txt).append("\n");
        int len = builder.length();
        builder.append(suffix);
        ForegroundColorSpan span = new ForegroundColorSpan(0x99ffffff);
        builder.setSpan(span, len, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private String formatCount(int num) {
        return DateTextFormatter.formatCount(num);
    }

    /**
     * Returns false for any other source and leaves currentTab unchanged, so the caller chooses
     * the fallback tab.
     */
    private boolean setTabForSource(int source) {
        switch (source) {
            case 1:
                currentTab = TAB_TING;
                return true;
            case 4:
                currentTab = TAB_WAN;
                return true;
        }
        return false;
    }

    /**
     * The listen tab is built directly and receives this fragment through setMainFragment.
     */
    private AbsFrameworkFragment createTingFragment() {
        UserInfoFragment listener = new UserInfoFragment();
        listener.setMainFragment(this);
        return listener;
    }

    /**
     * The one-element array lets the callback hand back its result. The array is read right after
     * subscribe, so a fragment is returned only if the observable emits during subscribe;
     * otherwise, or on error, the result is null.
     */
    private AbsFrameworkFragment createKanFragment() {
        final AbsFrameworkFragment[] absFrameworkFragment = new AbsFrameworkFragment[1];
        FanxingModule.getInstanceSynchronous()
                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {
                    @Override
                    public Observable<?> call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
                        return iFanxingTargetWrapperManager.getFanxingTargetWrapper().loadResource(FxResource.USERINFO_FRAGMENT_INSTANCE, null, null);
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        absFrameworkFragment[0] = (AbsFrameworkFragment) o;
                    }
                }, new SimpleErrorAction1());
        return absFrameworkFragment[0];
    }

    /**
     * Loads the KTV module synchronously on the calling thread. The result is null when the loader
     * returns null.
     */
    private AbsFrameworkFragment createChangFragment() {
        KtvTargetManager ktvTargetManager = KtvModuleLoader.loadSync("UserInfosMainFragment.java#onCreateChangUserInfoFragment");
        return ktvTargetManager != null ? ktvTargetManager.getCurrentFragment() : null;
    }

    /**
     * Instantiates the class named by ModuleLauncher through reflection. If that fails and the
     * game module is neither loading nor loaded, an asynchronous load starts, and onModuleLoaded
     * switches to the tab again when it finishes.
     */
    private AbsFrameworkFragment createGameFragment() {
        AbsFrameworkFragment fragment = (AbsFrameworkFragment) instantiateFragment(
                ModuleLauncher.resolveModule(1, 4));
        if (fragment == null) {
            if (gameState == 0 || gameState == 3) {
                loadModuleAsync(net.jaltador.small.AppBundle.MODULEGAME.getName());
            }
        }
        return fragment;
    }


    /**
     * Any exception, including a missing class or a class of another type failing the cast, yields
     * null.
     */
    private Object instantiateFragment(String className) {
        AbsFrameworkFragment obj;
        try {
            obj = (AbsFrameworkFragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }


    /**
     * Runs on the main thread. It records state 2 or 3 for the named module. Only when that
     * module's tab is still current does it show the tab, or hide every child and show a toast.
     */
    private void onModuleLoaded(String moduleName, boolean successed) {
        if (DebugLog.enabled) DebugLog.d(TAG, "onDexLoadOver onDexLoadOver " + moduleName + " successed " + successed);
        if (net.jaltador.small.AppBundle.ANDROIDFANXING.getName().equals(moduleName)) {
            fanxingState = successed ? 2 : 3;
            if (TAB_KAN == currentTab) {
                if (fanxingState == 2) {
                    switchFragment(TAB_KAN);
                } else if (fanxingState == 3) {
                    hideAllFragments();
                    Toast.makeText(getApplicationContext(), "看模块加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (net.jaltador.small.AppBundle.ANDROIDKTV.getName().equals(moduleName)) {
            ktvState = successed ? 2 : 3;
            if (TAB_CHANG == currentTab) {
                if (ktvState == 2) {
                    switchFragment(TAB_CHANG);
                } else if (ktvState == 3) {
                    hideAllFragments();
                    Toast.makeText(getApplicationContext(), "唱模块加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (net.jaltador.small.AppBundle.MODULEGAME.getName().equals(moduleName)) {
            gameState = successed ? 2 : 3;
            if (TAB_WAN == currentTab) {
                if (gameState == 2) {
                    switchFragment(TAB_WAN);
                } else if (gameState == 3) {
                    hideAllFragments();
                    Toast.makeText(getApplicationContext(), "玩模块加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    //load fanxing module and other
    private boolean loadModuleAsync(final String moduleName) {
        // Marks a known module as loading before the worker starts, so createGameFragment does not
        // start a second load. Unknown module names return false and load nothing.
        boolean needDownload = false;
        if (net.jaltador.small.AppBundle.ANDROIDFANXING.getName().equals(moduleName)) {
            fanxingState = 1;
            needDownload = true;
        } else if (net.jaltador.small.AppBundle.ANDROIDKTV.getName().equals(moduleName)) {
            ktvState = 1;
            needDownload = true;
        } else if (net.jaltador.small.AppBundle.MODULEGAME.getName().equals(moduleName)) {
            gameState = 1;
            needDownload = true;
        }
        if (needDownload) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean result;
                    PluginModule module = PluginModule.fromModuleName(moduleName);
                    if (module != null) {
                        result = FmModuleLoader.getInstance(getActivity()).loadModule(module);
                    } else {
                        result = false;
                    }
                    // For the game module the result is set to true after the installation check,
                    // whatever loadModule returned.
                    if (net.jaltador.small.AppBundle.MODULEGAME.getName().equals(moduleName)) {
                        net.jaltador.small.Small.isInstalled(net.jaltador.small.AppBundle.MODULEGAME);
                        result = true;
                    }
                    if (DebugLog.enabled) {
                        DebugLog.w("dex", "result:" + result);
                    }
                    int cleanSize = 10 - (int) (StorageUtils.getAvailableSystemSizeKb() / 1024L);
                    if (DebugLog.enabled) {
                        DebugLog.w("dex", "cleanSize:" + cleanSize);
                    }
                    if (result) {
                        // The module name travels in obj so that onModuleLoaded knows which state
                        // to update.
                        mainHandler.sendMessage(mainHandler.obtainMessage(MSG_LOAD_MODULE_SUCCESS, moduleName));
                    } else {
                        mainHandler.sendMessage(mainHandler.obtainMessage(MSG_LOAD_MODULE_FAILED, moduleName));
                    }
                }
            });
        }
        return needDownload;
    }

    /**
     * Hides every child fragment. commitAllowingStateLoss allows this after state was saved, and
     * executePendingTransactions applies it at once. Failures are logged and swallowed.
     */
    private void hideAllFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }

        }
        try {
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        DisplayUtils.hideSoftInput(getActivity());
    }

    /**
     * Ignores tabs out of range. On first use of a tab it creates the child with its arguments and
     * the current profile, copies this fragment's first-start flags to it and adds it under its
     * tag. It then hides the other children and shows this one in one transaction. If creation
     * fails nothing is shown, but currentTab still changes.
     */
    private void switchFragment(int tab) {
        if (tab < 0 || tab >= tabFragments.length) {
            if (DebugLog.enabled) DebugLog.i(TAG, "switchFragment failed index " + tab);
            return;
        }
        if (DebugLog.enabled) DebugLog.d(TAG, "switchFragment index " + tab);
        currentTab = tab;
        AbsFrameworkFragment fragment = tabFragments[tab];
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            switch (tab) {
                case TAB_TING:
                    fragment = createTingFragment();
                    break;
                case TAB_KAN:
                    fragment = createKanFragment();
                    break;
                case TAB_CHANG:
                    fragment = createChangFragment();
                    break;
                case TAB_WAN:
                    fragment = createGameFragment();
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                tabFragments[tab] = fragment;
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_TING_FRAGMENT", Boolean.TRUE);
                if (tab == TAB_TING && getArguments() != null) {
                    // The auth value is passed on when arguments are present.
                    bundle.putInt("key_kugou_auth", getArguments().getInt("key_kugou_auth"));
                }
                // The arguments are set before the transaction adds the fragment. Every child gets
                // the FROM_TING_FRAGMENT flag.
                fragment.setArguments(bundle);
                passPersonalInfo(fragment);
                if (isInvokeFragmentFirstStartBySelf()) {
                    tabFragments[tab].setInvokeFragmentFirstStartBySelf();
                }
                if (isFragmentFirstStartInvoked()) {
                    tabFragments[tab].setFragmentFirstStartInvoked();
                }
                transaction.add(R.id.content, tabFragments[tab], tabTags[tab]);
            }
        }

        // Hiding the other children and showing the target happen in the same transaction, so the
        // switch is applied as one step.
        if (tabFragments[tab] != null) {
            for (int i = 0; i < tabFragments.length; i++) {
                if (i != tab && tabFragments[i] != null) {
                    transaction.hide(tabFragments[i]);
                }
            }
            transaction.show(tabFragments[tab]);
            if (DebugLog.enabled) DebugLog.d(TAG, "show index " + tab);
        } else {
            if (DebugLog.enabled) DebugLog.i(TAG, "switchFragment failed mFragments[index" + tab + "] = null");
        }
        try {
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        }
        DisplayUtils.hideSoftInput(getActivity());
    }

    private void passPersonalInfo(AbsFrameworkFragment fragment) {
        if (fragment == null || personalInfo == null) {
            return;
        }
        // Exceptions thrown by the child while it handles the bundle are logged and do not stop
        // the caller's loop.
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("personalInfo", personalInfo);
            // Only fragments that implement UserInfoListener get the info, wrapped in a Bundle
            // under "personalInfo". Nothing is passed while personalInfo is null.
            if (fragment instanceof UserInfoListener) {
                ((UserInfoListener) fragment).onUserInfoResult(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The profile fetch and the blur start here rather than in onViewCreated, and each is queued
     * only once. The call is then forwarded to every child that has been created.
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (UserVipHelper.hasLoginUser()) {
            backgroundHandler.removeMessages(MSG_LOAD_USER_INFO);
            backgroundHandler.sendEmptyMessage(MSG_LOAD_USER_INFO);
            backgroundHandler.removeMessages(MSG_SET_BLUR_BG);
            backgroundHandler.sendEmptyMessage(MSG_SET_BLUR_BG);
        }
        for (AbsFrameworkFragment fg : tabFragments) {
            if (fg != null) {
                if (DebugLog.enabled) DebugLog.d(TAG, "onFragmentFirstStart fg " + fg);
                fg.onFragmentFirstStart();
            }
        }
    }

    /**
     * Pause, restart, resume, stop and persistent restart below are all forwarded to every created
     * child, hidden or visible.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (AbsFrameworkFragment fg : tabFragments) {
            if (fg != null) {
                if (DebugLog.enabled) DebugLog.d(TAG, "onFragmentPause fg " + fg);
                fg.onFragmentPause();
            }
        }
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        for (AbsFrameworkFragment fg : tabFragments) {
            if (fg != null) {
                if (DebugLog.enabled) DebugLog.d(TAG, "onFragmentRestart fg " + fg);
                fg.onFragmentRestart();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
            for (AbsFrameworkFragment fg : tabFragments) {
                if (fg != null) {
                    if (DebugLog.enabled)
                        DebugLog.d(TAG, "onFragmentResume fg " + fg);
                    fg.onFragmentResume();
                }
            }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
            for (AbsFrameworkFragment fg : tabFragments) {
                if (fg != null) {
                    if (DebugLog.enabled)
                        DebugLog.d(TAG, "onFragmentStop fg " + fg);
                    fg.onFragmentStop();
                }
            }
    }

    @Override
    public void onPersistentFragmentRestart() {
        super.onPersistentFragmentRestart();
            for (AbsFrameworkFragment fg : tabFragments) {
                if (fg != null) {
                    if (DebugLog.enabled)
                        DebugLog.d(TAG, "onPersistentFragmentRestart fg " + fg);
                    fg.onPersistentFragmentRestart();
                }
            }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    /**
     * Type 2 renames the user and saves the profile. Type 1 reloads the avatar unless the code is
     * 100; MSG_SAVE_AVATAR posts UserAccountInfo(1, 100) after saving, so a save does not start
     * another load. Type 4 resyncs the grade when it is visible and the service flag is set.
     */
    public void onEventMainThread(UserAccountInfo accountInfo) {
        if (accountInfo == null)
            return;
        switch (accountInfo.type) {
            case 2:
                usernameText.setText(accountInfo.value);
                personalInfo.setNickName(accountInfo.value);
                backgroundHandler.obtainMessage(MSG_SAVE_PERSONAL_INFO_TO_LOCAL, personalInfo).sendToTarget();
                break;
            case 1:
                if (accountInfo.code == 100)
                    return;
                if (personalInfo != null) {
                    personalInfo.setAvatarUrl(CommonSettingPrefs.getInstance().getUserImageUrl());
                    refreshAvatar();
                }
                break;
            case 4:
                if (gradeLayout.getVisibility() == View.VISIBLE && UserVipHelper.isServiceFlag()) {
                    backgroundHandler.removeMessages(MSG_SYNC_STAR_VIP_STATUS);
                    backgroundHandler.sendEmptyMessage(MSG_SYNC_STAR_VIP_STATUS);
                }
                break;
        }
    }

    /**
     * Dismisses any upgrade dialog. The login tip dialog appears only when the event comes from
     * the self_user_center source.
     */
    public void onEventMainThread(UserAccountEvent event) {
        if (event == null)
            return;
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        if ("self_user_center".equals(event.getSource())) {
            KGSystemUtil.showLoginTipsDialog(getContext());
        }
    }

    /**
     * Type 1 lowers follows, type 2 lowers fans, and type 3 lowers friends, follows and fans. Each
     * count is then clamped at 0; for example a fans count of 0 with type 2 becomes -1 and then 0.
     * The header is redrawn and the profile saved on the work thread. Nothing happens for type -1
     * or when the follow count is unknown.
     */
    public void onEventMainThread(BlacklistEvent event) {
        if (event != null && event.getType() != -1) {
            if (personalInfo != null && personalInfo.getStatus() == 1 && personalInfo.getFollowCount() >= 0) {
                switch (event.getType()) {
                    case 1:
                        personalInfo.setFollowCount(personalInfo.getFollowCount() - 1);
                        break;
                    case 2:
                        personalInfo.setFansCount(personalInfo.getFansCount() - 1);
                        break;
                    case 3:
                        personalInfo.setFriendCount(personalInfo.getFriendCount() - 1);
                        personalInfo.setFollowCount(personalInfo.getFollowCount() - 1);
                        personalInfo.setFansCount(personalInfo.getFansCount() - 1);
                        break;
                }
                personalInfo.setFollowCount(personalInfo.getFollowCount() >= 0 ? personalInfo.getFollowCount() : 0);
                personalInfo.setFriendCount(personalInfo.getFriendCount() >= 0 ? personalInfo.getFriendCount() : 0);
                personalInfo.setFansCount(personalInfo.getFansCount() >= 0 ? personalInfo.getFansCount() : 0);
                friendNumText.setText(formatCount(personalInfo.getFriendCount()));
                followNumText.setText(buildCountText(personalInfo.getFollowCount(), "关注"));
                fansNumText.setText(buildCountText(personalInfo.getFansCount(), "粉丝"));
                backgroundHandler.obtainMessage(MSG_SAVE_PERSONAL_INFO_TO_LOCAL, personalInfo).sendToTarget();
            }
        }
    }

    /**
     * Type 0 lowers follows, type 1 raises them, type 2 lowers follows and friends, and type 3
     * sets followed and raises friends and follows. The follow and friend counts are clamped at 0.
     * The fans count is redrawn unchanged, and the profile is saved on the work thread.
     */
    public void onEventMainThread(FollowStateEvent event) {
        if (event != null && personalInfo != null && personalInfo.getStatus() == 1 && personalInfo.getFollowCount() >= 0) {
            switch (event.getType()) {
                case 0:
                    personalInfo.setFollowCount(personalInfo.getFollowCount() - 1);
                    break;
                case 1:
                    personalInfo.setFollowCount(personalInfo.getFollowCount() + 1);
                    break;
                case 2:
                    personalInfo.setFollowCount(personalInfo.getFollowCount() - 1);
                    personalInfo.setFriendCount(personalInfo.getFriendCount() - 1);
                    break;
                case 3:
                    personalInfo.setFollowed(1);
                    personalInfo.setFriendCount(personalInfo.getFriendCount() + 1);
                    personalInfo.setFollowCount(personalInfo.getFollowCount() + 1);
                    break;
            }
            personalInfo.setFollowCount(personalInfo.getFollowCount() >= 0 ? personalInfo.getFollowCount() : 0);
            personalInfo.setFriendCount(personalInfo.getFriendCount() >= 0 ? personalInfo.getFriendCount() : 0);
            friendNumText.setText(formatCount(personalInfo.getFriendCount()));
            followNumText.setText(buildCountText(personalInfo.getFollowCount(), "关注"));
            fansNumText.setText(buildCountText(personalInfo.getFansCount(), "粉丝"));
            backgroundHandler.obtainMessage(MSG_SAVE_PERSONAL_INFO_TO_LOCAL, personalInfo).sendToTarget();
        }
    }

    // 设置模糊背景，可选渐显动画
    private void setBlurBackground(final Bitmap blurBitmap, final boolean animaBack) {
        // Nothing happens when the bitmap is null or recycled, or when the views are not set up
        // yet.
        if (blurBitmap == null || blurBitmap.isRecycled() || blurView == null)
            return;
        if (Build.VERSION.SDK_INT >= 16) {
            blurView.setBackground(ImageUtil.toDrawable(blurBitmap));
        } else {
            blurView.setBackgroundDrawable(ImageUtil.toDrawable(blurBitmap));
        }

        // The blurred layer fades in over blurBgView, which is hidden when the fade ends.
        // setFillAfter keeps the layer at full opacity afterwards.
        if (animaBack) {
            // 透明动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    blurBgView.setVisibility(View.GONE);
                }
            });
            blurView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Runs on the work thread. It blurs the current skin menu bitmap and posts it, taking the fade
     * flag from hasMenuBitmap. The flag is then cleared, so later refreshes such as after a skin
     * change replace the background without fading. Exceptions and OutOfMemoryError are swallowed.
     */
    private void refreshMenuBackground() {
        try {
            Bitmap menuBitmap = SkinEngine.getInstance().getPageBitmap(SkinPage.MENU);
            Bitmap blurBitmap = createBlurredMenuIcon(menuBitmap);
            if (blurBitmap == null || blurBitmap.isRecycled())
                return;
            waitForFragmentFirstStart();
            mainHandler.obtainMessage(MSG_SET_BG, hasMenuBitmap ? 1 : 0, 0, blurBitmap).sendToTarget();
            hasMenuBitmap = false;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ImageUtil steps receive menuIconSize. The 60dp fallback covers a call made before
     * initViews set the size.
     */
    private Bitmap scaleMenuIcon(Bitmap bitmap) {
        if (menuIconSize <= 0)
            menuIconSize = DisplayUtils.dpToPx(KGCommonApplication.getContext(), 60.0F);
        return ImageUtil.toDrawableBitmap(ImageUtil.cropBitmap(bitmap, menuIconSize), menuIconSize);
    }

    /**
     * Scales first, so the blur with parameter 100 runs on the small icon and not on the full skin
     * bitmap.
     */
    private Bitmap createBlurredMenuIcon(Bitmap bitmap) {
        Bitmap inputBitmap = scaleMenuIcon(bitmap);
        return BitmapBlur.blur(KGCommonApplication.getContext(), inputBitmap, 100);
    }

    /**
     * Handles the work-thread messages that have no case in BackgroundHandler.
     */
    public void workHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD_AVATAR:
                // The upload runs on TaskExecutor, not on the work looper. Its outcome returns to
                // the main handler as MSG_UPLOAD_SUCCESS or MSG_UPLOAD_FAIL; a success is also
                // broadcast, and a failure shows the server message when there is one, or a
                // generic string.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AvatarUploadResult result = new AvatarUpdater().updateAvatar();
                        if (result.success) {
                            mainHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                            BroadcastUtils.send(new Intent("com.zaltatro.android.action.user_avatar_update"));
                        } else if (!TextUtils.isEmpty(result.message)) {
                            mainHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
                            showToast(result.message);
                        } else {
                            mainHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
                            showToast(R.string.upload_image_fail);
                        }
                    }
                });
                break;
            case MSG_SAVE_PERSONAL_INFO_TO_LOCAL:
                // A null profile, for example from a friend-list click before loading finished, is
                // skipped.
                if (msg.obj == null) {
                    break;
                }

                // The same logout check before and after the write as in fetchPersonalInfo.
                if (hasLoggedOut) {
                    if (DebugLog.enabled) DebugLog.w(TAG, "savePersonalInfo but has login out2");
                    return;
                }
                UserInfoUtils.saveUserInfo((PersonalInfo) msg.obj);
                if (hasLoggedOut) {
                    if (DebugLog.enabled) DebugLog.w(TAG, "savePersonalInfo but has login out2");
                    UserInfoUtils.logout();
                }
                break;
            case MSG_SAVE_AVATAR:
                // Needs the bitmap from the Glide callback. The file path is built from the
                // profile's avatar URL, and the image directory is created if it is missing before
                // the PNG is written.
                if (avatarBitmap == null) break;
                String imgUrl = personalInfo.getAvatarUrl();
                CommonSettingPrefs.getInstance().cacheUserImage(imgUrl);
                if (!FileUtils.exists(CameraUtils.IMAGE_DIR)) FileUtils.createDirectory(CameraUtils.IMAGE_DIR);
                BitmapFileUtils.saveBitmapAsPng(getContext(), avatarBitmap, CommonSettingPrefs.getInstance().buildImageSavePath(imgUrl));
                EventBus.getDefault().post(new UserAccountInfo(1, 100));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the main-thread messages that have no case in MainThreadHandler.
     */
    public void uiHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD_IMAGE:
                Bitmap anvatar = (Bitmap) msg.obj;
                // The cropped bitmap is written as a JPEG to CameraUtils.avatarPath before the
                // network checks, so the file stays on disk even when the upload is refused. The
                // bitmap is recycled only on the path where the upload was queued.
                FileUtils.deleteFile(CameraUtils.avatarPath);
                ImageUtil.saveBitmap(anvatar, CameraUtils.avatarPath, Bitmap.CompressFormat.JPEG);
                if (!DisplayUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastRes(getActivity(), R.string.no_network);
                    return;
                }
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.openNetworkSettings(getActivity());
                    return;
                }
                showProgressDialog();
                backgroundHandler.removeMessages(MSG_UPLOAD_AVATAR);
                backgroundHandler.sendEmptyMessage(MSG_UPLOAD_AVATAR);
                anvatar.recycle();
                break;
            // Takes the new URL from preferences, notifies listeners with type 1 and reloads the
            // avatar before the progress dialog closes.
            case MSG_UPLOAD_SUCCESS:
                if (DebugLog.enabled) DebugLog.i("musicfees", "MSG_UPLOAD_IMAGE_SUCCESS");
                if (personalInfo!=null) {
                    personalInfo.setAvatarUrl(CommonSettingPrefs.getInstance().getUserImageUrl());
                }
                EventBus.getDefault().post(new UserAccountInfo(1));
                refreshAvatar();
                dismissProgressDialog();
                showToast(R.string.upload_image_success);
                break;
            case MSG_UPLOAD_FAIL:
                dismissProgressDialog();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public int getTab() {
        return currentTab;
    }

    /**
     * Tab changes from outside go through switchFragment, so indices out of range are ignored.
     */
    @Override
    public void setTab(int tab) {
        switchFragment(tab);
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * A dialog that was created while the fragment was paused is shown here on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        if (upgradeDialog != null && !upgradeDialog.isShowing() && UserVipHelper.hasLoginUser()) {
            upgradeDialog.show();
        }
    }

    /**
     * Replaces any dialog already open. Option 0 takes a photo when the device has a camera, and
     * option 1 opens the album; both come back through onActivityResult. If no camera app is
     * found, a toast is shown instead.
     */
    public void onEditUserHeadImageClick() {
        if (avatarDialog != null && avatarDialog.isShowing()) {
            avatarDialog.dismiss();
        }

        avatarDialog = new OptionListDialog(getActivity(), new CharSequence[]{"拍照", "相册"},
                new CharSequence[]{"0", "1"}, -1);
        avatarDialog.setTitleText("修改头像");
        avatarDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (DeviceUtils.hasCamera(getActivity())) {
                            try {
                                CameraUtils.takePhoto(UserInfosMainFragment.this);
                            } catch (ActivityNotFoundException ex) {
                                if (DebugLog.enabled) DebugLog.i(ex);
                                ToastUtils.showToast(getActivity(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), false, getString(R.string.kg_edit_information_select_camera_fail));
                        }
                        break;
                    case 1:
                        CameraUtils.openAlbum(UserInfosMainFragment.this);
                        break;
                    default:
                        break;
                }
                avatarDialog.dismiss();
            }
        });
        avatarDialog.show();
    }

    /**
     * Every result first passes through handleCropResult, which forwards it to the current child
     * and handles a finished crop. A camera return without data is still accepted when the capture
     * file exists. Picked and taken photos with RESULT_OK go on to cropping, and photoTaken is
     * reset after each crop so one capture starts one crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        handleCropResult(new ActivityResultEvent(1,
                new ActivityResultEvent.ResultData(requestCode, resultCode, data)));

        if (data == null) {
            if (requestCode == REQUEST_TAKE_PHOTO && FileUtils.exists(CameraUtils.capturePath)) {
                startCrop(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                CameraUtils.photoTaken = false;
            }
            return;
        }

        // 更换头像中
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    Uri path = data.getData();
                    startCrop(path);
                    break;
                case REQUEST_TAKE_PHOTO:
                    if (CameraUtils.photoTaken && FileUtils.exists(CameraUtils.capturePath)) {
                        Uri cropPath = Uri.fromFile(new FileHelper2(CameraUtils.capturePath));
                        startCrop(cropPath);
                        CameraUtils.photoTaken = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the crop activity asking for an 800x800 output. Its result comes back as
     * REQUEST_CROP_PHOTO and is handled in handleCropResult.
     */
    private void startCrop(Uri path) {
        Intent intent = CameraUtils.createIntent(getActivity(), CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(path);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
}
