/*
 * Static entry points that open the app's pages. Each method fills a Bundle or Intent with the
 * keys its target reads, then hands it to a fragment's startFragment, to Context.startActivity, or
 * to ServiceRouter by path string. The ringtone and FM targets are plugin pages, so those paths
 * load the module through FmModuleLoader before resolving a class by name, and reset the loader
 * when the class is missing. handleViperHifiUrl parses a JSON command embedded in a viperhifi URL
 * and dispatches on its cmd number, passing some commands to the private JSON helpers and to
 * openCommentFromJson. Login state from UserVipHelper decides for several entry points whether the
 * target or a login screen opens; the class keeps no fields of its own.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.android.app.boot.a.BootContentView;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.player.comment.CmtMediaJumppingEntity;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.remote.RunModeFetcher;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.DownloadHistroyFragment;
import com.zaltatro.android.download.DownloadManagerMainFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.msgcenter.ViperMessageCenterFragment;
import com.zaltatro.android.musiccircle.fragment.MusicZoneMainFragment;
import com.zaltatro.android.musiccloud.ui.MusicCloudMainFragment;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalUpgradeFragment;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ImportType;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportPlaylistWebViewFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.FlowZoneUtils;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListNewFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.scan.activity.ScanFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.android.share.countersign.CSPlayableListFragment;
import com.zaltatro.android.skin.SkinBackgroundActivity;
import com.zaltatro.android.tool.KgToolFragment;
import com.zaltatro.android.ugc.history.UgcSongConverter;
import com.zaltatro.android.ugc.history.UgcUploadHistoryNewSongFragment;
import com.zaltatro.android.userCenter.SearchFriendFragment;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.ShareFriendListFragment;
import com.zaltatro.android.userCenter.invite.contact.InviteContactFragment;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.android.userCenter.photo.photowall.UserPhotoFragment;
import com.zaltatro.android.wishsongs.ui.WishSongsMainFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.fm.FmPlaybackHelper;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.SkinDemoActivity;
import com.zaltatro.fanxing.navigation.NavigationFragment;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.ui.MyAssetMainFragment;
import com.zaltatro.framework.musicfees.ui.WalletRechargeActivity;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.breakin.BreakInFragment;
import com.zaltatro.hw.app.fragment.listenslide.nas.BrowseNASFragment;
import com.zaltatro.hw.app.ui.model.ViperPushPopModel;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;
import com.zaltatro.hw.app.usercenter.ViperUserCenterFragment;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.viper.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holder of navigation helpers; every member is static, so no instance is ever created or needed.
 */
public class NavigationUtils {

    /**
     * Has no effect beyond one log line, which is written only in debug builds.
     */
    public static void forceInit() {
        if (DebugLog.isDebug) {
            DebugLog.debug("navdebug", "NavigationUtils.forceInit()");
        }
    }

    /**
     * Opens the skin background page with neither id supplied, so the charge entry id falls back
     * to 0 and no from id is put.
     */
    public static void startSkinBackground(Context context) {
        startSkinBackgroundWithIds(context, null, null);
    }

    /**
     * Both ids may be null. A null chargeEnterId is stored as 0, while a null fromId leaves
     * "_arg_from_id" out of the extras entirely, so the receiver can tell an absent from id apart
     * from any real number. The APM record under this page's id is begun before the activity
     * starts.
     */
    public static void startSkinBackgroundWithIds(Context context, Integer chargeEnterId, Integer fromId) {
        ApmModel.create().begin("41030");
        Intent intent = new Intent(context, SkinBackgroundActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("charge_enter_id", chargeEnterId == null ? 0 : chargeEnterId.intValue());
        if (fromId != null) {
            bundle.putInt("_arg_from_id", fromId.intValue());
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startSkinBackgroundFrom(Context context, int chargeEnterId) {
        startSkinBackgroundWithIds(context, Integer.valueOf(chargeEnterId), null);
    }

    public static void startSkinDemo(Context context) {
        context.startActivity(new Intent(context, SkinDemoActivity.class));
    }

    /**
     * Opens the login flow through UserCenterNavigator for the given delegate; nothing else is
     * passed.
     */
    public static void startDelegateRoute(DelegateFragment delegate) {
        UserCenterNavigator.openLogin(delegate);
    }

    /**
     * Both flags go to the login fragment as false; the overload below passes the same flags plus
     * a source label.
     */
    public static void startLogin(Context context) {
        KGSystemUtil.startLoginFragment(context, false, false);
    }

    public static void startLoginWithSource(Context context, String source) {
        KGSystemUtil.startLoginFragment(context, false, false, source);
    }

    /**
     * Default entry to a user's page: forwards with a fixed page-source label and sourceType 0.
     */
    public static void startUserCenter(DelegateFragment fragment, long userId, int source) {
        startUserCenterWithSource(fragment, userId, source, "\u5176\u4ed6");
    }

    public static void startUserCenterWithSource(DelegateFragment fragment, long userId, int source, String pageSource) {
        startUserCenterOrZone(fragment, userId, source, 0, pageSource);
    }

    /**
     * Routes by source. With source 2 and an id equal to the current KTV player id, it opens that
     * player's zone home page, resolved by class name at run time; any exception there is printed
     * and nothing opens. Source 2 with any other id opens the newest user center tagged
     * source_type 3. Every other source opens the same page without source_type. Example: source 1
     * with userId 42 goes straight to the last branch.
     */
    public static void startUserCenterOrZone(DelegateFragment fragment, long userId, int source, int sourceType, String pageSource) {
        if (source == 2) {
            if (userId == KtvUserSession.getPlayerId()) {
                try {
                    // The zone page class is looked up only by name, so this branch depends on
                    // that class being present at run time; when it is not, the exception is
                    // caught below.
                    Class zoneClazz = Class.forName("com.zaltatro.ktv.android.zone.activity.ZoneHomeFragment");
                    if (zoneClazz != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("zone_player_id", userId);
                        fragment.startFragment(zoneClazz, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", userId);
                bundle.putInt("source", source);
                bundle.putString("user_info_source_page", pageSource);
                bundle.putBoolean("flag_new_instance", true);
                // Only this branch tags the page with source_type 3; the branch for other sources
                // leaves the key out.
                bundle.putInt("source_type", 3);
                fragment.startFragment(NewestUserCenterMainFragment.class, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("guest_user_id", userId);
            bundle.putInt("source", source);
            bundle.putString("user_info_source_page", pageSource);
            bundle.putBoolean("flag_new_instance", true);
            fragment.startFragment(NewestUserCenterMainFragment.class, bundle);
        }
    }

    /**
     * Passes the caller's bundle through unchanged; openUserHomeFromJson builds such a bundle from
     * JSON.
     */
    public static void startNewestUserCenter(AbsFrameworkFragment fragment, Bundle paramBundle) {
        fragment.startFragment(NewestUserCenterMainFragment.class, paramBundle);
    }

    /**
     * The logged-in user id goes to the asset page as decimal text under "uid"; for example an id
     * of 12345 is put as "12345".
     */
    public static void startMyAsset(DelegateFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(UserVipHelper.getLoginUserId()));
        fragment.startFragment(MyAssetMainFragment.class, bundle);
    }

    /**
     * Same as startMyAsset, plus a flag that tells the asset page whether it was reached from the
     * personal center.
     */
    public static void startMyAssetFromCenter(DelegateFragment fragment, boolean fromPersonalCenter) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(UserVipHelper.getLoginUserId()));
        bundle.putBoolean("from_personal_center", fromPersonalCenter);
        fragment.startFragment(MyAssetMainFragment.class, bundle);
    }

    /**
     * The caller's bundle reaches the page only when isNeedSourceType is true and a current
     * fragment exists. In that case it is copied, the current fragment's source type is added
     * under UserInfosMainFragment.fragmentTypeKey, and a null bundle is replaced by a fresh one.
     * In every other case the page starts with null. Example: isNeedSourceType false with a filled
     * bundle still starts the page with null.
     */
    public static void startUserInfos(DelegateFragment fragment, Bundle bundle, boolean isNeedSourceType) {
        AbsFrameworkFragment currentFragment;
        if (isNeedSourceType) {
            currentFragment = fragment.getCurrentFragment();
            if (currentFragment != null) {
                int fragmentType = currentFragment.getFragmentSourceType();
                if (bundle != null) {
                    // Works on a copy so the added key does not appear in the bundle the caller
                    // still holds.
                    bundle = new Bundle(bundle);
                } else {
                    bundle = new Bundle();
                }
                bundle.putInt(UserInfosMainFragment.fragmentTypeKey, fragmentType);
            } else {
                bundle = null;
            }
        } else {
            bundle = null;
        }
        fragment.startFragment(UserInfosMainFragment.class, bundle);
    }

    /**
     * Resets the cached user-center state in UserCenterHelper; no page opens.
     */
    public static void refreshUserCenter() {
        UserCenterHelper.reset();
    }

    public static void startSearchFragment(AbsFrameworkFragment fragment) {
        startSearchFragment(fragment, null);
    }

    public static void startSearchFragment(AbsFrameworkFragment fragment, String keyword) {
        fragment.startFragment(SearchMainFragment.class, null, true);
    }

    /**
     * Opens the wish songs page as a web page at a fixed address, with a localized title, through
     * startFragmentFromRecent.
     */
    public static void startWishSongs(AbsFrameworkFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", "http://songsets.mobile.example/front/index.html");
        bundle.putString("web_title", fragment.getString(R.string.kg_slide_menu_wish_songs));
        fragment.startFragmentFromRecent(WishSongsMainFragment.class, bundle, true);
    }

    /**
     * Begins the local-music APM record, then opens the local music page with its title, the
     * local-music media path as song source, and the permission-check flag set true.
     */
    public static void startLocalMusic(AbsFrameworkFragment fragment) {
        ApmModel.create().begin("41001");
        Bundle bundle = new Bundle();
        bundle.putString("title_key", KGApplication.getContext().getString(R.string.local_music));
        bundle.putString("song_source", MediaPathConstants.localMusicPath);
        bundle.putBoolean("kugou_local_check_permission", true);
        // Both true flags go to startFragment; the favorites, download, recent and cloud entries
        // below pass the same pair.
        fragment.startFragment(LocalMusicMainFragment.class, bundle, true, true);
    }

    public static void startLocalUpgrade(DelegateFragment fragment) {
        fragment.startFragment(LocalUpgradeFragment.class, new Bundle());
    }

    public static void startScan(DelegateFragment fragment) {
        Intent intent = new Intent(fragment.getContext(), ScanFragment.class);
        intent.putExtra("key_scan_type", 1);
        fragment.startActivity(intent);
    }

    /**
     * Both favorites entries share one APM id and the favorites media path.
     * startFavMainPlaylistTab differs only by switch_to_tab_playlist, which selects the playlist
     * tab.
     */
    public static void startFavMain(DelegateFragment fragment) {
        ApmModel.create().begin("41002");
        Bundle bundle = new Bundle();
        bundle.putString("song_source", MediaPathConstants.myFavPath);
        fragment.startFragment(FavMainFragment.class, bundle, true, true);
    }

    public static void startFavMainPlaylistTab(DelegateFragment fragment) {
        ApmModel.create().begin("41002");
        Bundle bundle = new Bundle();
        bundle.putString("song_source", MediaPathConstants.myFavPath);
        bundle.putBoolean("switch_to_tab_playlist", true);
        fragment.startFragment(FavMainFragment.class, bundle, true, true);
    }

    public static void startEmptyFav(DelegateFragment fragment) {
        // The "我喜欢" list page of type 0 shows its own empty view while it holds no songs.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_form_my_fragment", true);
        bundle.putString("title_key", "\u6211\u559c\u6b22");
        bundle.putString("playlist_name", "\u6211\u559c\u6b22");
        bundle.putInt("list_type", 0);
        fragment.startFragment(MyCloudMusicListFragment.class, bundle, true, true);
    }

    /**
     * Opens the download manager with no arguments after its own APM begin.
     */
    public static void startDownloadManager(DelegateFragment fragment) {
        ApmModel.create().begin("41004");
        fragment.startFragment(DownloadManagerMainFragment.class, null, true, true);
    }

    /**
     * The recent page gets a localized title and playlist_id_key 2, after its own APM begin.
     */
    public static void startRecentHistory(DelegateFragment fragment) {
        ApmModel.create().begin("41005");
        Bundle bundle = new Bundle();
        bundle.putString("title_key", KGApplication.getContext().getString(R.string.menu_recent));
        bundle.putInt("playlist_id_key", 2);
        fragment.startFragment(HistoryMainFragment.class, bundle, true, true);
    }

    /**
     * Cloud music needs a logged-in user; otherwise the first-login activity opens and the cloud
     * page is not started.
     */
    public static void startMusicCloud(DelegateFragment fragment) {
        if (UserVipHelper.hasLoginUser()) {
            fragment.startFragment(MusicCloudMainFragment.class, new Bundle(), true, true);
        } else {
            fragment.startActivity(new Intent(fragment.getContext(), KgUserFirstLoginActivity.class));
        }
    }

    /**
     * The download history, message center, discovery and radio list entries below only start
     * their page, forwarding the bundle or null.
     */
    public static void startDownloadHistory(DelegateFragment fragment) {
        fragment.startFragment(DownloadHistroyFragment.class, null);
    }

    public static void startViperMessageCenter(AbsFrameworkFragment fragment, Bundle bundle) {
        fragment.startFragment(ViperMessageCenterFragment.class, bundle);
    }

    public static void startDiscovery(DelegateFragment fragment) {
        fragment.startFragment(DiscoveryMainFragment.class, null);
    }

    public static void startRadioList(DelegateFragment fragment) {
        fragment.startFragment(RadioListNewFragment.class, null);
    }

    /**
     * A charge page opened by its charge entry id (a splash of sub type 11 gives 1066, the id the
     * ad's charge statistic also carries): the VIP pay page with that entry id and from type.
     */
    public static void startPageById(Context context, int chargeEnterId, int fromType) {
        // The second launcher argument is fixed at 0; the from type and charge entry id are
        // forwarded in the launcher's own parameter order.
        VipInfoLauncher.startVipInfoWithEnterId(context, 0, fromType, chargeEnterId);
    }

    /** The text-link ad's page: the web page at the text-link address the config gives. */
    public static void startTextLinkPage(AbsFrameworkFragment fragment, Bundle bundle) {
        // The address comes from config; with none configured the method returns and nothing
        // opens.
        String url = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UTILMODULE_URL_TEXTLINK);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Opened with an empty title, with the caller's bundle passed along.
        com.zaltatro.android.app.flexowebview.KugouWebUtils.openWebFragment("", url, true, bundle);
    }

    /** The radio channel list, which a splash of sub type 6 opens. */
    public static void startChannelPage(AbsFrameworkFragment fragment) {
        fragment.startFragment(RadioListNewFragment.class, null);
    }

    /**
     * Starts the kuqun timer tagged "create" before showing the group main page.
     */
    public static void createKuqunEntry(DelegateFragment fragment) {
        KuqunUtils.startTimer("create");
        KuqunCommonNavUtil.showCoolGroupMain();
    }

    public static void startKgTool(DelegateFragment fragment) {
        fragment.startFragment(KgToolFragment.class, null);
    }

    /**
     * Reports to APM whether the ringtone plugin was already loaded before this call ("2") or not
     * ("1"), then loads it and opens the ringtone main page by class name.
     */
    public static void startRingtoneMain(AbsFrameworkFragment fragment) {
        if (FmModuleLoader.getInstance(KGCommonApplication.getContext()).isModuleLoaded(PluginModule.RINGTONE)) {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "2");
        } else {
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_ENITER_RING_MAIN, "state_1", "1");
        }
        // The module is loaded before Class.forName because the page class is resolved only by
        // name. If it still cannot be found, the loader is reset and nothing opens.
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            fragment.startFragment(Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment").asSubclass(Fragment.class), null);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    /**
     * The topic, list and color-ring entries below repeat the same load, resolve-by-name and start
     * steps. The AbsFrameworkFragment and DelegateFragment versions differ only in caller type and
     * in whether a bundle is forwarded.
     */
    public static void startRingtoneTopic(AbsFrameworkFragment fragment, Bundle paramBundle) {
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            fragment.startFragment(Class.forName("com.zaltatro.ringtone.fragment.KGTopicFragment").asSubclass(Fragment.class), paramBundle);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    /**
     * Same as startRingtoneMain, except that it forwards the caller's bundle and sends no APM
     * report.
     */
    public static void startRingtoneMainWithBundle(AbsFrameworkFragment fragment, Bundle paramBundle) {
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            fragment.startFragment(Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment").asSubclass(Fragment.class), paramBundle);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    public static void startColorRingList(AbsFrameworkFragment fragment, Bundle paramBundle) {
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            fragment.startFragment(Class.forName("com.zaltatro.ringtone.fragment.ColorRingListFragment").asSubclass(Fragment.class), paramBundle);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    public static void startRingtoneList(DelegateFragment fragment, Bundle paramBundle) {
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            fragment.startFragment(Class.forName("com.zaltatro.ringtone.fragment.RingtoneListFragment").asSubclass(Fragment.class), paramBundle);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    /**
     * DelegateFragment counterpart of startRingtoneTopic, with the same reset on a missing class.
     */
    public static void startRingtoneTopicFromDelegate(DelegateFragment fragment, Bundle paramBundle) {
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            fragment.startFragment(Class.forName("com.zaltatro.ringtone.fragment.KGTopicFragment").asSubclass(Fragment.class), paramBundle);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    /**
     * DelegateFragment counterpart of startColorRingList.
     */
    public static void startColorRingListFromDelegate(DelegateFragment fragment, Bundle paramBundle) {
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);
            fragment.startFragment(Class.forName("com.zaltatro.ringtone.fragment.ColorRingListFragment").asSubclass(Fragment.class), paramBundle);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    public static void startRecordAndDiyFromLocal(DelegateFragment fragment, KGFile kgfile, boolean isFromPlayer) {
        try {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1007);
            } else {
                // Loads the ringtone plugin before the record-and-DIY activity class is resolved
                // by name; the intent then targets that class explicitly.
                FmModuleLoader.getInstance(fragment.getContext()).loadModule(PluginModule.RINGTONE);
                Class clazz = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
                Intent intent = new Intent();
                // From local, the file is always marked downloaded or cached and the player origin
                // comes from the caller; the online entries below take the cached state from the
                // caller instead.
                intent.putExtra("isFromLocal", true);
                intent.putExtra("isDownladedOrCached", true);
                intent.putExtra("isFromPlayer", isFromPlayer);
                // The cast selects the Parcelable overload of putExtra, so KGFile is sent as a
                // Parcelable extra.
                intent.putExtra("kgFile", (Parcelable) kgfile);
                intent.setClass(fragment.getContext(), clazz);
                fragment.getActivity().startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    public static void startRecordAndDiyOnline(DelegateFragment fragment, KGFile kgfile, boolean isDownladedOrCached) {
        try {
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1007);
            } else {
                FmModuleLoader.getInstance(fragment.getContext()).loadModule(PluginModule.RINGTONE);
                Class clazz = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
                Intent intent = new Intent();
                intent.putExtra("isFromOnline", true);
                intent.putExtra("isDownladedOrCached", isDownladedOrCached);
                intent.putExtra("kgFile", (Parcelable) kgfile);
                intent.setClass(fragment.getContext(), clazz);
                fragment.getActivity().startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    /**
     * Activity-based online entry. It loads the plugin through the application context and
     * launches from the given activity, with no IP check step before it.
     */
    public static void startRecordAndDiyFromActivity(Activity activity, KGFile kgfile, boolean isDownladedOrCached) {
        try {
            FmModuleLoader.getInstance(activity.getApplicationContext()).loadModule(PluginModule.RINGTONE);
            Class clazz = Class.forName("com.zaltatro.ringtone.activity.KGRecordAndDiyActivity");
            Intent intent = new Intent();
            intent.putExtra("isFromOnline", true);
            intent.putExtra("isDownladedOrCached", isDownladedOrCached);
            intent.putExtra("kgFile", (Parcelable) kgfile);
            intent.setClass(activity, clazz);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    /**
     * Opens the VIP purchase page only when a network is connected and the service flag is set.
     * Connected without the flag shows the offline dialog; with no connection a no-network toast
     * is shown.
     */
    public static void openMusicFeesPurchase(Context context) {
        if (DisplayUtils.isConnected(context)) {
            if (UserVipHelper.isServiceFlag()) {
                VipInfoLauncher.startVipInfoWithPayRefreshSource(context, 1, 0, 0, 0, 1);
            } else {
                DisplayUtils.showOfflineDialog(context);
            }
        } else {
            ((AbsBaseActivity) context).showToast(R.string.no_network);
        }
    }

    public static void startUgcUploadHistory(DelegateFragment fragment, Bundle bundle) {
        fragment.startFragment(UgcUploadHistoryNewSongFragment.class, bundle);
    }

    /**
     * Handles a viperhifi command URL. The URL must start with the fixed prefix and carry more
     * than the bare prefix. The JSON after the prefix names a numeric cmd, and it may nest the
     * command's fields as JSON text under jsonStr. The returned value is whether a non-empty cmd
     * was present. Any JSONException while reading makes it false, even if a page was already
     * opened; isAutoDownload only matters for cmd 301 downloads.
     */
    public static boolean handleViperHifiUrl(final MediaActivity activity, String url, final boolean isAutoDownload) {
        boolean result = false;
        final String dir;
        // Anything that does not start with the prefix, including null or empty text, is not
        // handled here and returns false.
        if (TextUtils.isEmpty(url) || !url.startsWith("viperhifi://start.weixin")) {
            return false;
        }
        // The bare prefix with no payload is declined as well.
        if (url.equals("viperhifi://start.weixin")) {
            return false;
        }
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE; in landscape an
        // orientation-change broadcast is sent before the command runs.
        if (activity.getResources().getConfiguration().orientation == 2) {
            BroadcastUtils.send(new Intent("kg_html5_orientation_change"));
        }
        // the JSON payload follows the scheme prefix and one separator character
        String jsonText = url.substring(25);
        Log.i("html5", url + "  " + jsonText);
        try {
            JSONObject jsonObj = new JSONObject(jsonText);
            // hasCmd is true when cmd has non-empty text. If cmd is missing, getInt throws right
            // after, so the method ends up returning false.
            boolean hasCmd;
            if (!TextUtils.isEmpty(jsonObj.optString("cmd"))) {
                hasCmd = true;
            } else {
                hasCmd = false;
            }
            int cmd = jsonObj.getInt("cmd");
            // When jsonStr is present, its text is parsed and replaces the outer object, so every
            // case below reads the nested fields; without jsonStr the object is set to null.
            if (!TextUtils.isEmpty(jsonObj.optString("jsonStr"))) {
                // url is reused from here on as scratch text: it holds the nested JSON, then list
                // or singer names, or a web address.
                url = jsonObj.getString("jsonStr");
                jsonObj = new JSONObject(url);
            } else {
                jsonObj = null;
            }
            // A single bundle, filled by whichever case runs.
            Bundle bundle = new Bundle();
            switch (cmd) {
                // cmd 302 needs listID. Defaults are name "", user id 0, list id 0, ctype 1 and
                // isplay 2; ctype is stored under both list_type and list_source.
                case 302:
                    if (!TextUtils.isEmpty(jsonObj.optString("listID"))) {
                        url = "";
                        if (!TextUtils.isEmpty(jsonObj.optString("listName"))) {
                            url = jsonObj.getString("listName");
                        }
                        long listUserId = 0;
                        if (!TextUtils.isEmpty(jsonObj.optString("userID"))) {
                            listUserId = jsonObj.optLong("userID");
                        }
                        int listID = 0;
                        if (!TextUtils.isEmpty(jsonObj.optString("listID"))) {
                            listID = jsonObj.getInt("listID");
                        }
                        int ctype = 1;
                        if (!TextUtils.isEmpty(jsonObj.optString("ctype"))) {
                            ctype = jsonObj.getInt("ctype");
                        }
                        int isplay = 2;
                        if (!TextUtils.isEmpty(jsonObj.optString("isplay"))) {
                            isplay = jsonObj.getInt("isplay");
                        }
                        bundle.putString("playlist_name", url);
                        bundle.putInt("list_id", listID);
                        bundle.putLong("list_user_id", listUserId);
                        bundle.putInt("list_type", ctype);
                        bundle.putInt("specialid", jsonObj.optInt("specialID"));
                        bundle.putString("global_collection_id", jsonObj.optString("globalCollectionId"));
                        bundle.putInt("list_source", ctype);
                        // isplay 0 and 2 open a detail page (special list for ctype 1, album for
                        // ctype 2) and differ only in from_html5; isplay 1 plays the list instead.
                        // Example: listID "8", ctype 2 and isplay 0 open AlbumDetailFragment with
                        // albumid 8 and from_html5 true. Other ctype values open nothing.
                        switch (isplay) {
                            case 0:
                                if (ctype == 1) {
                                    bundle.putBoolean("from_html5", true);
                                    bundle.putInt("activity_index_key", 19);
                                    bundle.putString("title_key", url);
                                    bundle.putInt("source_type", 3);
                                    activity.getCurrentFragment().startFragment(SpecialDetailFragment.class, bundle);
                                    break;
                                }
                                if (ctype == 2) {
                                    bundle.putBoolean("from_html5", true);
                                    bundle.putInt("albumid", listID);
                                    bundle.putString("mTitle", url);
                                    bundle.putString("mTitleClass", url);
                                    activity.getCurrentFragment().startFragment(AlbumDetailFragment.class, bundle);
                                    break;
                                }
                                break;
                            // Playback is requested by broadcast, with playType 4 for a special
                            // list and 3 for an album; any other ctype puts no playType. The
                            // player is shown before the broadcast goes out.
                            case 1:
                                if (ctype == 1) {
                                    bundle.putInt("playType", 4);
                                } else if (ctype == 2) {
                                    bundle.putInt("playType", 3);
                                }
                                activity.showPlayerFragment();
                                BroadcastUtils.send(new Intent("com.zaltatro.android.action.play_from_h5").putExtra("com.zaltatro.android.action.play_from_h5", bundle));
                                break;
                            case 2:
                                if (ctype == 1) {
                                    bundle.putBoolean("from_html5", false);
                                    bundle.putInt("activity_index_key", 19);
                                    bundle.putString("title_key", url);
                                    bundle.putInt("source_type", 3);
                                    activity.getCurrentFragment().startFragment(SpecialDetailFragment.class, bundle);
                                    break;
                                }
                                if (ctype == 2) {
                                    bundle.putBoolean("from_html5", false);
                                    bundle.putInt("albumid", listID);
                                    bundle.putString("mTitle", url);
                                    bundle.putString("mTitleClass", url);
                                    activity.getCurrentFragment().startFragment(AlbumDetailFragment.class, bundle);
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // cmd 301 needs both hash and filename. Each optional field is copied only when
                // its text is non-empty, so an absent field keeps the KGSong default.
                case 301:
                    if (!TextUtils.isEmpty(jsonObj.optString("hash")) && !TextUtils.isEmpty(jsonObj.optString("filename"))) {
                        // The song is created with a fixed source label.
                        final KGSong song = new KGSong("\u672a\u77e5\u6765\u6e90");
                        if (!TextUtils.isEmpty(jsonObj.optString("filename"))) {
                            song.setFileName(jsonObj.optString("filename"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("filesize"))) {
                            song.setFileSize(jsonObj.getLong("filesize"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("hash"))) {
                            song.setHashValue(jsonObj.optString("hash"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("bitrate"))) {
                            song.setBitrate(jsonObj.getInt("bitrate"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("extname"))) {
                            song.setExtName(jsonObj.optString("extname"));
                        }
                        // duration arrives in seconds and is stored in milliseconds; for example
                        // 240 becomes 240000.
                        if (!TextUtils.isEmpty(jsonObj.optString("duration"))) {
                            song.setDuration(1000 * jsonObj.getLong("duration"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("mvhash"))) {
                            song.setMvHashValue(jsonObj.optString("mvhash"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("m4afilesize"))) {
                            song.setM4aSize(jsonObj.getInt("m4afilesize"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("320hash"))) {
                            song.setHash320(jsonObj.optString("320hash"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("320filesize"))) {
                            song.setFileSize320(jsonObj.getInt("320filesize"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("sqhash"))) {
                            song.setHashSq(jsonObj.optString("sqhash"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("sqfilesize"))) {
                            song.setFileSizeSq((long) jsonObj.getInt("sqfilesize"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("feetype"))) {
                            song.setFeeType(jsonObj.getInt("feetype"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("isfirst"))) {
                            song.setFirstPublish(jsonObj.getInt("isfirst"));
                        }
                        song.setAlbumId(jsonObj.optString("album_id"));
                        // Privilege parsing may throw. A failure is only logged in debug builds,
                        // and the song is still used.
                        try {
                            song.setPrivileges(jsonObj.optInt("privilege"), jsonObj.optInt("320privilege"), jsonObj.optInt("sqprivilege"));
                            if (DebugLog.isDebug) {
                                DebugLog.verbose("inflateKGSong", "privilege:" + song.getPrivilege());
                            }
                        } catch (Exception e) {
                            if (DebugLog.isDebug) {
                                DebugLog.info("inflateKGSong", Log.getStackTraceString(e));
                            }
                        }
                        // Transfer parameters from the same JSON are applied after the privileges
                        // are set.
                        MusicTransParamUtils.applyTransParam(jsonObj, song);
                        // isplay defaults to 0, so a command without it downloads. 1 plays, and
                        // any other value does neither.
                        int playFlag = 0;
                        if (!TextUtils.isEmpty(jsonObj.optString("isplay"))) {
                            playFlag = jsonObj.getInt("isplay");
                        }
                        if (playFlag == 0) {
                            // The download goes to the default cache folder resolved by
                            // SDcardManager, with source type 2730, and VariableStore key 45 is
                            // set true before it starts.
                            dir = SDcardManager.resolvePath("/viper/down_c/default/");
                            song.setSourceType(2730);
                            VariableStore.getInstance().putBoolean(45, true);
                            // defer the download until the boot content has been shown
                            if (isAutoDownload && !BootContent.getInstance().isFirstFaceDone()) {
                                // The callback downloads once and then unregisters itself, so a
                                // later ready event does not download the song again. Without auto
                                // download, or once the first face is done, the download starts at
                                // once below.
                                BootContent.getInstance().addReadyCallback(new BootContentView.ReadyCallback() {
                                    @Override
                                    public void onReady() {
                                        activity.downloadMusicWithSelector(song, dir);
                                        BootContent.getInstance().removeReadyCallback(this);
                                    }
                                });
                                break;
                            }
                            activity.downloadMusicWithSelector(song, dir);
                            break;
                        }
                        if (playFlag == 1) {
                            activity.showPlayerFragment();
                            // Plays a one-song array from index 0, passing -3L along with the
                            // activity's page path and fees delegate.
                            PlaybackServiceUtil.playAll(activity, new KGMusic[]{song.toKGMusic()}, 0, -3L, activity.getPagePath(), activity.getMusicFeesDelegate());
                            break;
                        }
                    }
                    break;
                // cmd 308 needs hash. It builds a one-item MV list and opens MV playback in
                // quick-play mode at position 0, copying the first item's fields into the bundle
                // keys.
                case 308:
                    if (!TextUtils.isEmpty(jsonObj.optString("hash"))) {
                        MV mv = new MV("");
                        if (!TextUtils.isEmpty(jsonObj.optString("filename"))) {
                            mv.setMvFileName(jsonObj.optString("filename"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("singername"))) {
                            mv.setMvSingerName(jsonObj.optString("singername"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("hash"))) {
                            mv.setMvHash(jsonObj.optString("hash"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("imgurl"))) {
                            mv.setMvImgUrl(jsonObj.optString("imgurl"));
                        }
                        ArrayList<MV> mvList = new ArrayList(0);
                        mvList.add(mv);
                        bundle.putBoolean("mv_is_list_data", false);
                        bundle.putBoolean("mv_is_update_data", true);
                        bundle.putString("mv_hash_key", ((MV) mvList.get(0)).getMvHash());
                        bundle.putString("mv_filename_key", ((MV) mvList.get(0)).getMvFileName());
                        bundle.putString("mv_singer_key", ((MV) mvList.get(0)).getMvSingerName());
                        bundle.putInt("mv_bitrate_key", ((MV) mvList.get(0)).getMvBitrate());
                        bundle.putString("mv_source_key", ((MV) mvList.get(0)).getMvSource());
                        bundle.putInt("mv_play_pos", 0);
                        bundle.putParcelableArrayList("mv_quick_play_array", mvList);
                        bundle.putBoolean("mv_quick_play", true);
                        activity.getCurrentFragment().startFragment(MVPlaybackFragment.class, bundle, true);
                        break;
                    }
                    break;
                // tab is read only when present. Tabs 12, 15 to 24, 26, 27 and 30 have actions;
                // any other tab does nothing and the command still counts as handled.
                case 304:
                    if (!TextUtils.isEmpty(jsonObj.optString("tab"))) {
                        int tab = jsonObj.getInt("tab");
                        Intent intent;
                        // For tab 12 a logged-in user gets the purchase page. Otherwise the login
                        // screen opens with go_to_vip, a trace task is queued, and the method
                        // returns hasCmd at once.
                        if (tab == 12) {
                            if (UserVipHelper.hasLoginUser()) {
                                openMusicFeesFromActivity(activity);
                                break;
                            }
                            intent = new Intent(activity, KgUserLoginAndRegActivity.class);
                            bundle.putBoolean("go_to_vip", true);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, EasyTraceIds.H5_LOGIN_FOR_VIP));
                            return hasCmd;
                        } else if (tab == 15) {
                            FmModuleHelper.openTab15(activity);
                            break;
                        } else if (tab == 16) {
                            // Tab 16 is refused with the offline dialog when offline mode blocks
                            // the activity while a network is connected; this early return also
                            // reports hasCmd.
                            if (NetworkUtils.isBlockedByOfflineMode(activity) && DisplayUtils.isConnected(activity)) {
                                DisplayUtils.showOfflineDialog(activity);
                                return hasCmd;
                            } else {
                                FmModuleHelper.openTab16(activity.getCurrentFragment());
                                break;
                            }
                        } else if (tab == 17) {
                            activity.startActivity(new Intent(activity, ScanTypeFragment.class));
                            break;
                        } else if (tab == 18) {
                            FmModuleHelper.openTab18(activity);
                            break;
                        } else if (tab == 19) {
                            FmModuleHelper.openTab19(activity);
                            break;
                        } else if (tab == 20) {
                            // Tabs 20 and 30 both trace a sound-effect entry click, each with its
                            // own fixed label, then open sound effects; tab 30 also passes mode 4.
                            BackgroundServiceUtil.trackTask(new EasyTraceTask(activity.getApplicationContext(), EasyTraceIds.CLICK_SOUND_EFFECT_ENTRY).setSvar1("\u97f3\u6548\u4e3b\u9875"));
                            FmModuleHelper.openSoundEffect(activity.getCurrentFragment(), 3, false, true);
                            break;
                        } else if (tab == 21) {
                            FmModuleHelper.openTab21(activity);
                            break;
                        } else {
                            if (tab == 22) {
                                startSkinBackground(activity);
                            } else if (tab == 23) {
                                FmModuleHelper.openTab23(activity);
                            } else if (tab == 24) {
                                startRingtoneMain(activity.getCurrentFragment());
                            } else if (tab == 26) {
                                activity.startActivity(new Intent(activity, WalletRechargeActivity.class));
                            } else if (tab == 27) {
                                VipInfoLauncher.startVipInfoForType(activity, 1, 0);
                            } else if (tab == 30) {
                                BackgroundServiceUtil.trackTask(new EasyTraceTask(activity.getApplicationContext(), EasyTraceIds.CLICK_SOUND_EFFECT_ENTRY).setSvar1("\u6c7d\u8f66\u97f3\u6548\u4e3b\u9875"));
                                FmModuleHelper.openSoundEffectWithMode(activity.getCurrentFragment(), 3, 4, false, true);
                            }
                        }
                    }
                    break;
                // cmd 305 needs singerName. The detail page gets only the name, with singer_info
                // explicitly null.
                case 305:
                    if (!TextUtils.isEmpty(jsonObj.optString("singerName"))) {
                        url = "";
                        if (!TextUtils.isEmpty(jsonObj.optString("singerName"))) {
                            url = jsonObj.getString("singerName");
                        }
                        bundle.putString("title_key", url);
                        bundle.putInt("title_type_key", 2);
                        bundle.putString("singer_search", url);
                        bundle.putParcelable("singer_info", null);
                        bundle.putBoolean("from_play_bar", true);
                        activity.getCurrentFragment().startFragment(SingerDetailFragment.class, bundle);
                        break;
                    }
                    break;
                case 303:
                    {
                        // cmd 303 defaults url and title to empty. openType 1 goes to the HiFi VIP
                        // web page, which in young mode with an empty url shows only the
                        // young-mode dialog; any other openType opens a flow web page with a fixed
                        // path label.
                        url = "";
                        if (!TextUtils.isEmpty(jsonObj.optString("url"))) {
                            url = jsonObj.optString("url");
                        }
                        String title = "";
                        if (!TextUtils.isEmpty(jsonObj.optString("title"))) {
                            title = jsonObj.optString("title");
                        }
                        if (jsonObj.optInt("openType") == 1) {
                            startHiFiVipInfoWeb(activity, url);
                        } else {
                            FlowSpecialWebFragment.openFlowWebPage(activity.getCurrentFragment(), title, url, "/\u5916\u90e8\u5e94\u7528/\u6587\u7ae0");
                        }
                    }
                    break;
                // cmd 212 hands over the nested object; playWeixinShareSong does nothing when it
                // or the fragment is null.
                case 212:
                    playWeixinShareSong(activity.getCurrentFragment(), jsonObj);
                    break;
                // cmd 182 opens a user's page through openUserHomeFromJson, which returns quietly
                // when the object or fragment is null.
                case 182:
                    openUserHomeFromJson(activity.getCurrentFragment(), jsonObj);
                    break;
                case 309:
                    // cmd 309 acts only for a positive groupid, which defaults to 0. A logged-in
                    // user opens the group asynchronously. With auto login enabled, the id is only
                    // stored in NavigationFragment.currentTab. Otherwise the login screen opens
                    // carrying go_to_kuqun and the group id.
                    int groupid = jsonObj.optInt("groupid", 0);
                    if (groupid > 0) {
                        if (UserVipHelper.hasLoginUser()) {
                            KuqunCommonNavUtil.openFragmentAsync(activity.getCurrentFragment(), groupid, "");
                        } else if (CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
                            NavigationFragment.currentTab = groupid;
                        } else {
                            Intent intent = new Intent(activity, KgUserLoginAndRegActivity.class);
                            intent.setFlags(872415232);
                            intent.putExtra("activity_index_key", 18);
                            intent.putExtra("title_key", activity.getString(R.string.user_login));
                            intent.putExtra("go_to_cloud_key", false);
                            intent.putExtra("go_to_kuqun", true);
                            intent.putExtra("groupid", groupid);
                            activity.startActivity(intent);
                        }
                    }
                    break;
                case 306:
                    // cmd 306 needs fmID and fmType; the FM fields with playType 2 are broadcast
                    // after the player is shown, the same way isplay 1 lists are played.
                    if (!TextUtils.isEmpty(jsonObj.optString("fmID")) && !TextUtils.isEmpty(jsonObj.optString("fmType"))) {
                        if (!TextUtils.isEmpty(jsonObj.optString("fmID"))) {
                            bundle.putInt("fmID", jsonObj.optInt("fmID"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("fmName"))) {
                            bundle.putString("fmName", jsonObj.optString("fmName"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("fmType"))) {
                            bundle.putInt("fmType", jsonObj.optInt("fmType"));
                        }
                        bundle.putInt("playType", 2);
                        activity.showPlayerFragment();
                        BroadcastUtils.send(new Intent("com.zaltatro.android.action.play_from_h5").putExtra("com.zaltatro.android.action.play_from_h5", bundle));
                    }
                    break;
                case 307:
                    // cmd 307 needs url and radioKey. The FM plugin is loaded and FM playback
                    // activated before a one-entry radio list is played from index 0.
                    if (!TextUtils.isEmpty(jsonObj.optString("url")) && !TextUtils.isEmpty(jsonObj.optString("radioKey"))) {
                        FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.FM);
                        FmPlaybackHelper.setActive(true);
                        RadioEntry entry = new RadioEntry();
                        if (!TextUtils.isEmpty(jsonObj.optString("url"))) {
                            entry.setUrl(jsonObj.optString("url"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("radioKey"))) {
                            entry.setRadioKey(jsonObj.optLong("radioKey"));
                        }
                        if (!TextUtils.isEmpty(jsonObj.optString("radioName"))) {
                            entry.setRadioName(jsonObj.optString("radioName"));
                        }
                        ArrayList<RadioEntry> radioList = new ArrayList<>();
                        radioList.add(entry);
                        FmPlaybackHelper.playRadioList(activity, radioList, 0);
                        activity.showPlayerFragment();
                    }
                    break;
                // cmd 500 and 310 both open the VIP page with pay refresh; only 310 passes the
                // JSON status, which defaults to 0.
                case 500:
                    VipInfoLauncher.startVipInfoWithPayRefresh(activity, 1, 0, 1000, 0);
                    break;
                case 310:
                    VipInfoLauncher.startVipInfoWithPayRefresh(activity, 1, 0, 1000, jsonObj.optInt("status"));
                    break;
                case 399:
                    // cmd 399 opens comments with a fixed page-source label.
                    openCommentFromJson(activity.getCurrentFragment(), jsonObj, "\u7ad9\u5916H5");
                    break;
                case 311:
                    // runListId must be numeric text: parseInt throws NumberFormatException
                    // otherwise, and the JSONException handler below does not catch that.
                    final int runListId = Integer.parseInt(jsonObj.optString("runListId"));
                    // observeOn comes before map, so fetchRunMode runs on the io scheduler rather
                    // than the calling thread.
                    rx.Observable.just(Integer.valueOf(runListId)).observeOn(Schedulers.io()).map(new Func1<Integer, RunModeFetcher.RunModeResult>() {
                        @Override
                        public RunModeFetcher.RunModeResult call(Integer id) {
                            return new RunModeFetcher().fetchRunMode(runListId);
                        }
                    }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RunModeFetcher.RunModeResult>() {
                        @Override
                        public void call(RunModeFetcher.RunModeResult runMode) {
                            ArrayList<KGMusic> data = runMode.songs;
                            KGMusic[] musics = new KGMusic[data.size()];
                            data.toArray(musics);
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("musics_data", data);
                                bundle.putString("playlist_name", runMode.name);
                                // A missing nickname falls back to a fixed guest label.
                                bundle.putString("list_user_name", TextUtils.isEmpty(runMode.nickname) ? "\u6e38\u5ba2" : runMode.nickname);
                                bundle.putString("img_url", runMode.picture);
                                // Only the part of date before the first space is kept, so "A B"
                                // gives "A"; any exception while filling or starting the page is
                                // printed.
                                bundle.putString("date", runMode.date.split(" ")[0]);
                                bundle.putBoolean("is_counter_sign", true);
                                bundle.putBoolean("from_discovery", false);
                                bundle.putBoolean("is_run_mode", true);
                                activity.getCurrentFragment().startFragment(CSPlayableListFragment.class, bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 312:
                    // typeId, dynamicId and commentId default to 0 when absent; commentId is read
                    // as an int and widened to long.
                    int typeId = jsonObj.optInt("typeId");
                    int dynamicId = jsonObj.optInt("dynamicId");
                    long commentId = (long) jsonObj.optInt("commentId");
                    FlowZoneUtils.openComments(activity.getCurrentFragment(), typeId, dynamicId, commentId);
                    break;
                default:
                    break;
            }
            // Reached only when no JSONException was thrown. The result reflects whether cmd was
            // present, not whether a case matched, so an unknown cmd such as 999 still returns
            // true.
            result = hasCmd;
        } catch (JSONException e2) {
            if (DebugLog.isDebug) {
                DebugLog.info("h5", e2.toString());
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("h5", "" + result);
        }
        return result;
    }

    /**
     * Adds a song built from hash and filename to playback under a fixed source label and shows
     * the player. With needfav true, the stored song with that hash is added to a favorites
     * playlist. If no stored song matches, the method returns before the EQ step, so handleEqJson
     * runs only when needfav is false or the song was found.
     */
    private static void playWeixinShareSong(AbsFrameworkFragment fragment, JSONObject object) {
        if (object != null && fragment != null) {
            KGSong song = new KGSong("\u5fae\u4fe1\u5206\u4eab\u6b4c\u66f2");
            song.setHashValue(object.optString("hash"));
            song.setFileName(object.optString("filename"));
            song.setShareType(1);
            PlaybackServiceUtil.addSong(KGApplication.getContext(), song, true, "", null);
            fragment.showPlayerFragment(false);
            if (object.optBoolean("needfav", false)) {
                KGMusic kgMusic = SongDao.findByHash(object.optString("hash"));
                if (kgMusic == null) {
                    return;
                }
                kgMusic.setMusicSource(4);
                Playlist playlist = KGPlayListDao.getPlaylistByName("\u6211\u559c\u6b22", 2);
                // Uses the named favorites playlist of type 2 when a user is logged in (id not 0)
                // and it exists; otherwise it falls back to playlist id 1.
                Playlist favPlaylist = UserVipHelper.getLoginUserId() != 0 && playlist != null ? playlist
                        : KGPlayListDao.getPlaylistById(1L);
                // When a playback wrapper exists, its audio id, hash and mix id replace the stored
                // song's values, and a UGC song also carries over its source type.
                KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentWrapper();
                if (musicWrapper != null) {
                    kgMusic.setMusicAudioId(musicWrapper.getAudioId());
                    if (musicWrapper.hasSongEntity()) {
                        kgMusic.setMusicHash(musicWrapper.getSongEntity().getHashValue());
                        kgMusic.setMusicMixId(musicWrapper.getSongEntity().getMixId());
                    }
                    if (UgcSongConverter.isUgcSong(musicWrapper.getSongEntity())) {
                        kgMusic.setMusicSource(musicWrapper.getSongEntity().getSourceType());
                    }
                }
                List<KGMusic> musics = new ArrayList();
                musics.add(kgMusic);
                // Added as a one-song list under the fixed caller tag "PlayerFragment"; the other
                // flags are passed through as written.
                CloudFavoriteTool.getInstance().addToPlaylist(true, musics, favPlaylist, false, true, null, "PlayerFragment", false, null);
            }
            EQSettingFragment.handleEqJson(object);
        }
    }

    private static void openUserHomeFromJson(AbsFrameworkFragment fragment, JSONObject object) {
        if (object != null && fragment != null) {
            // Integer.MIN_VALUE is the marker for a missing userid: an absent or non-numeric value
            // returns it, and then nothing opens.
            long userId = object.optLong("userid", -2147483648L);
            String pageSource = object.optString("source", "");
            if (userId != -2147483648L) {
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", userId);
                // Source "article" adds a fixed page label and jumps to user-center tab 3;
                // needfollow defaults to false.
                if ("article".equals(pageSource)) {
                    bundle.putString("user_info_source_page", "\u4e50\u5e93/\u9177\u72d7\u53f7/\u6587\u7ae0");
                    bundle.putInt("extra_ucenter_jump_tab", 3);
                }
                bundle.putBoolean("need_follow", object.optBoolean("needfollow"));
                startNewestUserCenter(fragment, bundle);
            }
        }
    }

    /**
     * Opens a comment list (pageType 1) or one comment's detail (pageType 2) for a song
     * (commentType 1), special list (2) or album (3). Needs a non-empty childrenName, a tid of at
     * least 1 for detail pages, and a positive id from childrenId, specialId or albumId by type;
     * songs also need a hash. A failed check returns without opening. Example: commentType 3,
     * pageType 1, albumId 77 and childrenName "X" open the album's comment list.
     */
    public static void openCommentFromJson(AbsFrameworkFragment fragment, JSONObject object, String pageSource) {
        if (fragment != null) {
            if (object != null) {
                String name;
                long childrenId;
                String cover;
                String hash;
                long tId;
                Bundle para;
                int commentType = object.optInt("commentType");
                if (commentType >= 1 && commentType <= 3) {
                    int pageType = object.optInt("pageType");
                    if (pageType == 1 || pageType == 2) {
                        name = object.optString("childrenName");
                        if (!TextUtils.isEmpty(name)) {
                            tId = object.optLong("tid");
                            // tid is checked only for detail pages; list pages ignore it.
                            if (pageType != 2 || tId >= 1) {
                                cover = object.optString("cover");
                                switch (commentType) {
                                    case 1:
                                        childrenId = object.optLong("childrenId");
                                        if (childrenId >= 1) {
                                            hash = object.optString("hash");
                                            if (!TextUtils.isEmpty(hash)) {
                                                CmtMediaJumppingEntity music;
                                                if (pageType == 1) {
                                                    // The first argument is a fixed key per comment
                                                    // type. The song list also passes index 0, the cover
                                                    // and the page source.
                                                    CommentsListFragment.launchWithCover("fc4be23b4e972707f36b8a828a93ba8a", fragment, hash, String.valueOf(childrenId), name, 0, cover, pageSource);
                                                } else {
                                                    // A song's comment detail carries the song as a
                                                    // serializable media entity with type 1 and flagged
                                                    // set to false.
                                                    music = new CmtMediaJumppingEntity();
                                                    music.setHash(hash);
                                                    music.setCover(cover);
                                                    music.setType(1);
                                                    music.setName(name);
                                                    music.setFlagged(false);
                                                    para = new Bundle();
                                                    para.putSerializable("cmt_media_data", music);
                                                    para.putString("entry_type", pageSource);
                                                    CommentDetailFragment.openCommentDetail("fc4be23b4e972707f36b8a828a93ba8a", fragment, String.valueOf(tId), 0, hash, name, String.valueOf(childrenId), para, "0");
                                                }
                                                return;
                                            }
                                            return;
                                        }
                                        return;
                                    case 2:
                                        childrenId = object.optLong("specialId");
                                        if (childrenId >= 1) {
                                            if (pageType == 1) {
                                                // List pages put the page source under entry_name
                                                // and detail pages under entry_type.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("special_cover", cover);
                                                bundle.putString("special_name", name);
                                                bundle.putLong("special_id", childrenId);
                                                bundle.putString("entry_name", pageSource);
                                                CommentsListFragment.launch("ca53b96fe5a1d9c22d71c8f522ef7c4f", fragment, String.valueOf(childrenId), name, bundle);
                                            } else {
                                                para = new Bundle();
                                                para.putString("special_cover", cover);
                                                para.putString("special_name", name);
                                                para.putLong("special_id", childrenId);
                                                para.putString("entry_type", pageSource);
                                                CommentDetailFragment.openCommentDetail("ca53b96fe5a1d9c22d71c8f522ef7c4f", fragment, String.valueOf(tId), 0, null, name, String.valueOf(childrenId), para, "0");
                                            }
                                            return;
                                        }
                                        return;
                                    case 3:
                                        // Albums reuse the special_* keys, so special_id holds the
                                        // album id here.
                                        childrenId = object.optLong("albumId");
                                        if (childrenId >= 1) {
                                            if (pageType == 1) {
                                                para = new Bundle();
                                                para.putString("special_cover", cover);
                                                para.putString("special_name", name);
                                                para.putLong("special_id", childrenId);
                                                para.putString("entry_name", pageSource);
                                                CommentsListFragment.launch("94f1792ced1df89aa68a7939eaf2efca", fragment, String.valueOf(childrenId), name, para);
                                            } else {
                                                para = new Bundle();
                                                para.putString("special_cover", cover);
                                                para.putString("special_name", name);
                                                para.putLong("special_id", childrenId);
                                                para.putString("entry_type", pageSource);
                                                CommentDetailFragment.openCommentDetail("94f1792ced1df89aa68a7939eaf2efca", fragment, String.valueOf(tId), 0, null, name, String.valueOf(childrenId), para, "0");
                                            }
                                            return;
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    public static void openMusicFeesFromActivity(AbsBaseActivity activity) {
        // Passes the activity's base context to openMusicFeesPurchase.
        openMusicFeesPurchase(activity.getBaseContext());
    }

    public static void startKuqunChat(DelegateFragment fragment, Bundle bundle) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1011);
            return;
        }
        // The chat page is reached by route path string through ServiceRouter, carrying the
        // caller's bundle.
        ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@KuQunChatFragment", bundle);
    }

    public static void startKuqunInfo(AbsFrameworkFragment fragment, Bundle bundle) {
        // Group info and invite-contacts pages use the same router path style, with no IP check
        // before them.
        ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@KuqunInfoFragment", bundle);
    }

    public static void startKuqunInviteContacts(AbsFrameworkFragment fragment, Bundle bundle) {
        ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@KuqunInviteContactsFragment", bundle);
    }

    /**
     * Builds singer_info from the followed singer's avatar, name and id, and also passes the id on
     * its own. key_custom_identifier goes into the calling fragment's own arguments rather than
     * the new bundle, so the caller must already have arguments, or getArguments returns null.
     */
    public static void startSingerDetailFromFriend(DelegateFragment fragment, FollowedSingerInfo singer) {
        Bundle bundle = new Bundle();
        bundle.putString("title_key", singer.getSingerName());
        bundle.putInt("title_type_key", 2);
        bundle.putInt("activity_index_key", 36);
        SingerInfo info = new SingerInfo();
        info.imgUrl = singer.getAvatarUrl();
        info.name = singer.getSingerName();
        info.id = singer.getSingerId();
        bundle.putParcelable("singer_info", info);
        bundle.putLong("singer_id", singer.getSingerId());
        fragment.getArguments().putString("key_custom_identifier", "\u597d\u53cb\u5173\u6ce8\u6b4c\u624b\u5217\u8868");
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    /**
     * Unlike the friend variant, singer_info carries no image url here, and the fans count and the
     * my-fav flag are added.
     */
    public static void startSingerDetail(DelegateFragment fragment, String singerName, long singerId, long fansCount, boolean isFromMyFav) {
        Bundle bundle = new Bundle();
        SingerInfo info = new SingerInfo();
        info.name = singerName;
        info.id = singerId;
        bundle.putString("title_key", singerName);
        bundle.putInt("title_type_key", 2);
        bundle.putInt("activity_index_key", 36);
        bundle.putParcelable("singer_info", info);
        bundle.putLong("singer_id", singerId);
        bundle.putLong("singer_fans", fansCount);
        bundle.putBoolean("is_from_my_fav", isFromMyFav);
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    public static boolean isXinshengGameOn() {
        // True only when the config int is exactly 1; any other value, such as 0 or 2, means off.
        int value = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_NAV_GAME_ENTRY);
        if (DebugLog.isDebug) {
            DebugLog.info("xinshengame", "key = " + value);
        }
        return value == 1;
    }

    public static boolean isMarketSwitchOn() {
        // Returns the configured market switch as is; debug builds log it.
        boolean value = ConfigManager2.getInstance().getBoolean(AppConfigKeys.MARKET_SWITCH);
        if (DebugLog.isDebug) {
            DebugLog.info("pxfd", "market key = " + value);
        }
        return value;
    }

    public static boolean isFeatureSwitchOn() {
        // Always false when KGSystemUtil.isGooglePackage is true, whatever the config; otherwise
        // true only when the feature switch is 1.
        boolean googlePackage = KGSystemUtil.isGooglePackage();
        if (googlePackage) {
            return false;
        }
        return MiniConfigManager.getInstance().getInt(ListenConfigKeys.FeatureKeys.FEATURE_SWITCH) == 1;
    }

    /**
     * The keyword is URL-encoded as UTF-8 before it is stored; for example "a b" becomes "a+b".
     * The page address comes from config, and searchNumber is passed along with flags that hide
     * the menu, title menu and playing bar.
     */
    public static void startSearchFeedback(DelegateFragment fragment, String keyword, int searchNumber) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("keyName", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; the keyword is simply left out
        }
        String url = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SEARCHMODULE_STATIC_FEEDBACK);
        Intent intent = new Intent(fragment.getContext(), KGFlexoWebActivity.class);
        bundle.putString("web_title", "\u641c\u7d22\u53cd\u9988");
        bundle.putString("web_url", url);
        bundle.putBoolean("extra_from_account_appeal", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putInt("searchNumber", searchNumber);
        intent.putExtras(bundle);
        fragment.getContext().startActivity(intent);
    }

    public static void startAddFriend(AbsFrameworkFragment fragment) {
        fragment.startFragment(AddFriendFragment.class, new Bundle());
    }

    public static void startShareContacts(AbsFrameworkFragment fragment, Bundle bundle) {
        // The bundle carries the share ("song" or "list", with "shareType") for the friend list.
        fragment.startFragment(ShareFriendListFragment.class, bundle);
    }

    public static void startInviteContact(AbsFrameworkFragment fragment) {
        fragment.startFragment(InviteContactFragment.class, new Bundle());
    }

    public static void startSearchFriend(AbsFrameworkFragment fragment) {
        fragment.startFragment(SearchFriendFragment.class, new Bundle());
    }

    /** Friends' news, which the listen page's bubble leads to: the music zone, whose second tab follows friends. */
    public static void openContactPage(AbsFrameworkFragment fragment) {
        fragment.startFragment(MusicZoneMainFragment.class, null);
    }

    /**
     * pid is passed as user_id to the photo wall page.
     */
    public static void startUserPhoto(AbsFrameworkFragment fragment, long pid) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", pid);
        fragment.startFragment(UserPhotoFragment.class, bundle);
    }

    /**
     * A null share does nothing. Otherwise the album opens through FragmentLauncher, with no
     * caller fragment, using the share's list id, singer, name (used for both title keys) and
     * image.
     */
    public static void startAlbumDetailFromShare(ShareList share) {
        if (share != null) {
            Bundle args = new Bundle();
            args.putInt("albumid", share.getListId());
            args.putString("singer", share.getSingerName());
            args.putString("mTitle", share.getName());
            args.putString("mTitleClass", share.getName());
            args.putString("imageurl", share.getImageUrl());
            FragmentLauncher.startFragment(AlbumDetailFragment.class, args);
        }
    }

    public static void openLyricMaker(Bundle bundle) {
        // The lyric maker is reached by route path string with the given bundle.
        ServiceRouter.getInstance().navigate("kugou@moduleLyricMaker@LyricMakeContentEditFragment", bundle);
    }

    public static void startBrowseNas(AbsFrameworkFragment fragment, Bundle paramBundle) {
        fragment.startFragment(BrowseNASFragment.class, paramBundle);
    }

    public static void startBreakIn(AbsFrameworkFragment fragment, Bundle bundle) {
        fragment.startFragment(BreakInFragment.class, bundle);
    }

    public static void startViperUserCenter(DelegateFragment delegate, Bundle paramBundle) {
        delegate.startFragment(ViperUserCenterFragment.class, paramBundle, true, true);
    }

    public static void startMyAssetMain(DelegateFragment fragment) {
        fragment.startFragment(MyAssetMainFragment.class, null, true, true);
    }

    /**
     * Opens the given url in the web activity with a fixed title, no menus or playing bar, and
     * swipe disabled.
     */
    public static void openRecommendDeviceWeb(Context context, String url) {
        Bundle args = new Bundle();
        Intent intent = new Intent(context, KGFlexoWebActivity.class);
        args.putString("web_title", "\u63a8\u8350\u642d\u914d\u4f7f\u7528\u8bbe\u5907");
        args.putString("web_url", url);
        args.putBoolean("felxo_fragment_has_menu", false);
        args.putBoolean("felxo_fragment_has_title_menu", false);
        args.putBoolean("felxo_fragment_has_playing_bar", false);
        args.putBoolean("canSwipe", false);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static void openPushTarget(AbsFrameworkFragment fragment, ViperPushPopModel model) {
        // Dispatches on jump type: 1 special list, 2 album, 3 main page, 4 player, 5 web page at
        // the jump value with menus and playing bar hidden; other types do nothing. Types 1 and 2
        // need numeric text, since Integer.valueOf throws NumberFormatException otherwise.
        switch (model.getJump_type()) {
            case 1:
                Bundle specialArgs = new Bundle();
                specialArgs.putInt("specialid", Integer.valueOf(model.getJump_value()));
                fragment.startFragment(SpecialDetailFragment.class, specialArgs);
                return;
            case 2:
                Bundle albumArgs = new Bundle();
                albumArgs.putInt("albumid", Integer.valueOf(model.getJump_value()));
                fragment.startFragment(AlbumDetailFragment.class, albumArgs);
                return;
            case 3:
                fragment.showMainFragment();
                return;
            case 4:
                fragment.showPlayerFragment(true);
                return;
            case 5:
                Bundle webArgs = new Bundle();
                webArgs.putString("web_url", model.getJump_value());
                webArgs.putBoolean("felxo_fragment_has_menu", false);
                webArgs.putBoolean("felxo_fragment_has_title_menu", false);
                webArgs.putBoolean("felxo_fragment_has_playing_bar", false);
                fragment.startFragment(KGFelxoWebFragment.class, webArgs);
                return;
            default:
                return;
        }
    }

    public static void openImportPlaylist(DelegateFragment fragment, @ImportType.Type int type) {
        openImportPlaylistOrReplace(fragment, type, false);
    }

    /**
     * Stores the import type under VariableStore key 106 before the page opens, then replaces the
     * current fragment or stacks a new one. The switch has only a default branch, so every type
     * takes the same path. The web address comes from config.
     */
    public static void openImportPlaylistOrReplace(DelegateFragment fragment, @ImportType.Type int type, boolean isReplace) {
        // The 9 is only an initial capacity; eight keys are put below.
        Bundle bundle = new Bundle(9);
        bundle.putString("web_url", ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_CLOUDLISTMODULE_STATIC_OTHER_SONGLIST));
        bundle.putString("web_title", fragment.getString(R.string.kg_import_playlist_title));
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("can_back_web", true);
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", true);
        bundle.putBoolean("extra_need_keyboard", false);
        VariableStore.getInstance().putInt(106, type);
        switch (type) {
            default:
                if (isReplace) {
                    fragment.replaceFragment(ImportPlaylistWebViewFragment.class, bundle);
                    return;
                } else {
                    fragment.startFragment(ImportPlaylistWebViewFragment.class, bundle);
                    return;
                }
        }
    }

    /**
     * With isLoginAsset true and nobody logged in, only the first-login activity opens. Otherwise
     * the HiFi VIP page opens at the configured welfare address with swipe disabled, and stat
     * becomes the web title only when non-empty.
     */
    public static void startHiFiVipInfo(Context context, String stat, boolean isLoginAsset) {
        if (isLoginAsset && !UserVipHelper.hasLoginUser()) {
            context.startActivity(new Intent(context, KgUserFirstLoginActivity.class));
        } else {
            Bundle args = new Bundle();
            Intent intent = new Intent(context, HiFiVipInfoActivity.class);
            args.putBoolean("canSwipe", false);
            args.putString("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticWelfare));
            if (!TextUtils.isEmpty(stat)) {
                args.putString("web_title", stat);
            }
            intent.putExtras(args);
            context.startActivity(intent);
        }
    }

    public static void startHiFiVipInfoWithSource(Context context, String url, String stat, String sourceId) {
        // Young mode with an empty url shows the young-mode dialog and nothing else; a non-empty
        // url is let through even in young mode. A logged-in user gets the HiFi VIP page, and
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. url, title and source id
        // are put only when non-empty, so an empty url leaves web_url unset. Without login the
        // first-login activity opens.
        if (YoungModeManager.isYoungModeActive() && TextUtils.isEmpty(url)) {
            YoungModeManager.showYoungModeDialog(context);
        } else if (UserVipHelper.hasLoginUser()) {
            Bundle args = new Bundle();
            Intent intent = new Intent(context, HiFiVipInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            args.putBoolean("canSwipe", false);
            if (!TextUtils.isEmpty(url)) {
                args.putString("web_url", url);
            }
            if (!TextUtils.isEmpty(stat)) {
                args.putString("web_title", stat);
            }
            if (!TextUtils.isEmpty(sourceId)) {
                args.putString("web_source_id", sourceId);
            }
            intent.putExtras(args);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, KgUserFirstLoginActivity.class));
        }
    }

    /**
     * The web, default and title variants all go through startHiFiVipInfoWithSource with empty
     * strings for what they leave out; startHiFiVipInfoWithTitle passes its sourceId but an empty
     * title.
     */
    public static void startHiFiVipInfoWeb(Context context, String url) {
        startHiFiVipInfoWithSource(context, url, "", "");
    }

    public static void startHiFiVipInfoDefault(Context context) {
        startHiFiVipInfoWithSource(context, "", "", "");
    }

    public static void startHiFiVipInfoWithTitle(Context context, String url, String sourceId) {
        startHiFiVipInfoWithSource(context, url, "", sourceId);
    }

    /**
     * No young-mode check and no new-task flag here; the caller's bundle becomes the extras as
     * given, and without login the first-login activity opens.
     */
    public static void startHiFiVipInfoWithBundle(Context context, Bundle bundle) {
        if (UserVipHelper.hasLoginUser()) {
            Intent intent = new Intent(context, HiFiVipInfoActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
            return;
        }
        context.startActivity(new Intent(context, KgUserFirstLoginActivity.class));
    }
}
