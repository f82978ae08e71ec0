/*
 * Turns splash-screen and ad entries into in-app navigation: handleSplashEntry checks a Splash's
 * type and subtype, copies its fields into a fresh AdEntity and AdInfo, and passes them to one of
 * the open helpers. Most helpers pack a Bundle and push a fragment through the current fragment's
 * delegate via startFragment. Game and action entries are instead written as JSON and handed to
 * ModuleLauncher or InterviewLauncher, and song entries go to the player through VariableStore.
 * Web entries get user parameters from appendUserParams. Group-chat jumps that arrive before the
 * playback and background services are connected are held in the static pending fields.
 */
package com.zaltatro.android.advertise.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.utils.EqSplashJumper;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.LoginChecker;
import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.common.entity.AdEntity;
import com.zaltatro.android.common.entity.AdInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment;
import com.zaltatro.android.netmusic.radio.RadioSongListFragment;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.android.wishsongs.ui.WishSongsBaseFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseUtils {
    /**
     * Marker that appendUserParams looks for inside a URL; only URLs containing it get the user
     * query parameters appended.
     */
    public static String urlPrefix = "";
    /**
     * Group id that jumpToKuqun keeps when the services are not yet connected; it is meaningful
     * only while hasPendingJump is true.
     */
    public static int pendingGroupId;
    /**
     * Set by jumpToKuqun when a group-chat jump could not be done at once; nothing in this class
     * clears it.
     */
    public static boolean hasPendingJump;

    /**
     * Every fragment-based open helper navigates through here, so a null current fragment is
     * reported once as a caught exception instead of crashing. A null delegate makes the call a
     * silent no-op.
     */
    private static void startFragment(AbsFrameworkFragment current, Class target, Bundle args) {
        if (current != null) {
            ViewPagerFrameworkDelegate delegate = current.getDelegate();
            if (delegate != null) {
                // The new fragment gets only the given Bundle; the caller's own arguments are
                // changed separately by the helpers before they call this.
                delegate.startFragment(null, target, args, false, false, false, false, false);
            }
        } else {
            // No navigation happens on this path; the caught exception is only reported to the
            // crash handler.
            CrashHandler.reportCaughtOnPool(new NullPointerException("在闪屏进入广告的时候current fragment为null"));
        }
    }

    /**
     * Returns true only when a jump was dispatched and traced. It returns false when the activity
     * has no delegate, the delegate is not ready, the splash is null, has an empty jump key or
     * type 0, there is no current fragment, or the type is unknown. Type 1 with an unknown subtype
     * still returns true, even though nothing opens.
     */
    public static boolean handleSplashEntry(MediaActivity mainActivity, Splash splash) {
        if (mainActivity.getDelegate() != null) {
            // A delegate that is not ready yields false, so the caller can try again later;
            // nothing is recorded here.
            if (!mainActivity.getDelegate().isReady()) {
                return false;
            }

            if (splash != null && !TextUtils.isEmpty(splash.getJumpKey()) && splash.getType() != 0) {
                String fs = "";
                if (mainActivity.getCurrentFragment() != null) {
                    // A fresh AdEntity and AdInfo act as a carrier: each branch fills only the
                    // fields its target helper reads, and the rest stay at their defaults.
                    AdEntity ade = new AdEntity();
                    // extraJson stays unset when the splash has no extra, so helpers that read it
                    // must cope with its absence. openGameFromAction, for example, then does
                    // nothing.
                    if (splash.getExtra() != null) {
                        try {
                            // The splash extra is wrapped under the key "extra", which is where
                            // openFlexoWithExtra later reads it back from.
                            ade.setExtraJson(new JSONObject().put("extra", splash.getExtra()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ade.setExtraJson(null);
                        }
                    }
                    ade.setAdInfo(new AdInfo());
                    // Type 1 is a native page jump; the subtype selects the target page, and
                    // subtypes are tested in the order written, not in numeric order.
                    if (splash.getType() == 1) {
                        if (splash.getSubType() == 0) {
                            ade.getAdInfo().setListId(splash.getSlId());
                            ade.getAdInfo().setName(splash.getTitle());
                            ade.getAdInfo().setUserId(splash.getSuId());
                            ade.getAdInfo().setId(splash.getSrcId());
                            // For a playlist, list id, title, user id and source id go into the
                            // AdInfo slots that openSpecialDetail reads.
                            openSpecialDetail(mainActivity.getCurrentFragment(), ade.getAdInfo());
                        } else if (splash.getSubType() == 1) {
                            ade.getAdInfo().setId(splash.getSrcId());
                            ade.getAdInfo().setName(splash.getTitle());
                            ade.getAdInfo().setImageUrl(splash.getImgUrl());
                            openAlbumFromItem(mainActivity.getCurrentFragment(), ade.getAdInfo());
                        } else if (splash.getSubType() == 2) {
                            ade.getAdInfo().setSingerName(splash.getSingerName());
                            ade.getAdInfo().setSingerId(splash.getSrcId());
                            openSingerFromItem(mainActivity.getCurrentFragment(), ade.getAdInfo());
                        } else if (splash.getSubType() == 3) {
                            // Subtype 3 opens a game from the jump URL alone, with request code 7;
                            // openGameUrl fixes the page id to 0 and the game type to 9.
                            openGameUrl(mainActivity, splash.getJumpUrl(), 7);
                        } else if (splash.getSubType() == 4) {
                            ActivityNavigator.openMonthlyTrafficDefault(mainActivity);
                        } else if (splash.getSubType() == 6) {
                            NavigationUtils.startChannelPage(mainActivity.getCurrentFragment());
                        } else if (splash.getSubType() == 7) {
                            ade.getAdInfo().setId(splash.getSrcId());
                            ade.getAdInfo().setName(splash.getTitle());
                            ade.getAdInfo().setImageUrl(splash.getImgUrl());
                            openTopic(mainActivity.getCurrentFragment(), ade.getAdInfo());

                        } else if (splash.getSubType() == 8) {
                            ade.getAdInfo().setName(splash.getTitle());
                            ade.getAdInfo().setId(splash.getSrcId());
                            ade.getAdInfo().setImageUrl(splash.getImgUrl());
                            openChart(mainActivity.getCurrentFragment(), ade.getAdInfo(), true);
                        } else if (splash.getSubType() == 5) {
                            openFromTextLink(mainActivity.getCurrentFragment());
                        } else if (splash.getSubType() == 11) {
                            NavigationUtils.startPageById(mainActivity, 1066, 2);
                        } else if (splash.getSubType() == 12) {
                            EqSplashJumper.openEqFromSplash(mainActivity.getCurrentFragment(), splash);
                        } else if (splash.getSubType() == 13) {
                            // Subtype 13 depends on service state; when the services are down the
                            // jump is only recorded, yet this method still returns true.
                            jumpToKuqun(mainActivity, splash.getGroupId());
                        }
                    } else if (splash.getType() == 2) {
                        // Type 2 plays a song straight from the splash fields; the AdEntity is
                        // built but only used in the debug log.
                        playSplashSong(mainActivity, splash);
                    } else if (splash.getType() == 3) {
                        // The web title uses the first non-empty value of name, subtitle and
                        // title; for example, an empty name and the subtitle "Sale" give the title
                        // "Sale".
                        String webTitle = "";
                        if (!TextUtils.isEmpty(splash.getName())) {
                            webTitle = splash.getName();
                        } else if (!TextUtils.isEmpty(splash.getSubTitle())) {
                            webTitle = splash.getSubTitle();
                        } else if (!TextUtils.isEmpty(splash.getTitle())) {
                            webTitle = splash.getTitle();
                        }
                        ade.setTitle(webTitle);
                        ade.setUrl(splash.getJumpUrl());
                        // appendUserParams runs inside openFlexoFromAction, so the URL is only
                        // decorated if it contains urlPrefix.
                        openFlexoFromAction(mainActivity.getCurrentFragment(), ade);
                    } else if (splash.getType() == 4) {
                        // Type 4 reuses AdInfo's singer-name and list-image slots to carry the
                        // splash singer name and file name; openFlexoWithExtra reads them back as
                        // the MV hash and file name.
                        ade.setTitle(splash.getName());
                        ade.getAdInfo().setSingerName(splash.getSingerName());
                        ade.getAdInfo().setListImageUrl(splash.getFileName());
                        openFlexoWithExtra(mainActivity.getCurrentFragment(), ade);
                    } else if (splash.getType() == 5) {
                        ade.getAdInfo().setActionId(splash.getActionId());
                        // Type 5 needs the main fragment container rather than the current
                        // fragment, because dispatchJump may switch tabs.
                        openGameFromAction(mainActivity.getDelegate().getMainFragmentContainer(), ade, mainActivity);
                    } else if (splash.getType() == 6) {
                        // Type 6 copies the game type, page id, title and URL, which openGame
                        // turns into the JSON for ModuleLauncher.
                        ade.getAdInfo().setGameType(splash.getGameType());
                        ade.getAdInfo().setGamePageId(splash.getGamePageId());
                        ade.getAdInfo().setGameTitle(splash.getGameTitle());
                        ade.setUrl(splash.getJumpUrl());

                        openGame(ade, mainActivity, 7);

                    } else if (splash.getType() == 7) {
                        // Type 7 decodes the jump URL into JSON text and shows it as a message;
                        // when parseParams returns null, showToast does nothing, but this method
                        // still returns true.
                        showToast(mainActivity, parseParams(splash.getJumpUrl()));
                    } else {
                        return false;
                    }

                    if (TextUtils.isEmpty(splash.getSource())) {
                        fs = "";
                    } else {
                        fs = "";
                    }
                    // The SPLASH_ENTER event is sent only on the success path, after the jump was
                    // dispatched, and carries the splash id and type.
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.SPLASH_ENTER)
                                    .setSn(String.valueOf(splash.getId()))
                                    .setSvar1(String.valueOf(splash.getType()))
                                    .setFs(fs));

                    if (DebugLog.isDebug) {
                        DebugLog.log("exit-splash", "enterFromSplash--" + ade.toString());
                    }

                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The chat jump needs both the playback and the background service connected. A group id of 0
     * or less opens the discovery tab instead of a chat, and a positive id opens the chat only
     * after the login check succeeds.
     */
    private static void jumpToKuqun(MediaActivity activity, final int groupId) {
        boolean isPlayBackServiceRunning = PlaybackServiceUtil.isServiceConnected() && BackgroundServiceUtil.isServiceConnected();
        if (isPlayBackServiceRunning) {
            if(DebugLog.isTraceEnabled()){
                DebugLog.log("devlog AdvertiseUtils","jumpToKuqun --- groupId:"+groupId);
            }
            if(groupId<=0){
                KuqunCommonNavUtil.openDiscoveryTab(null, 1);
            } else {
                LoginChecker loginChecker = new LoginChecker();
                loginChecker.checkLogin(activity, new LoginChecker.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // The callback runs only on login success; a failed or cancelled login
                        // leaves the user where they are.
                        KuqunCommonNavUtil.openKuqunChat(activity, groupId, "");
                    }
                });
            }
        } else {
            // 服务未就绪时先记下群号，稍后再跳转
            if(DebugLog.isTraceEnabled()){
                DebugLog.log("devlog AdvertiseUtils",""+groupId);
            }
            // The id and the flag are stored together so the pair describes one pending jump; a
            // later call overwrites any earlier pending id.
            pendingGroupId = groupId;
            hasPendingJump = true;
        }
    }

    /**
     * Copies the AdInfo's id, name, list id and user id into the detail Bundle. The title is
     * stored under both title_key and playlist_name. The current fragment's arguments must be
     * non-null, because this method tags them before navigating.
     */
    public static void openSpecialDetail(AbsFrameworkFragment fragment, AdInfo entity) {
        int special_id = entity.getId();
        String title = entity.getName();
        int list_id = entity.getListId();
        long user_id = entity.getUserId();
        Bundle bundle = new Bundle();
        bundle.putInt("activity_index_key", 19);
        bundle.putString("title_key", title);
        bundle.putInt("list_id", list_id);
        bundle.putString("playlist_name", title);
        bundle.putInt("source_type", 3);
        bundle.putLong("list_user_id", user_id);
        bundle.putInt("list_type", 2);
        bundle.putInt("specialid", special_id);
        // The tag goes into the calling fragment's own arguments, not into the new fragment's
        // Bundle.
        fragment.getArguments().putString("key_custom_identifier", "");
        startFragment(fragment, SpecialDetailFragment.class, bundle);
    }

    /**
     * The title is stored under both mTitle and mTitleClass. The calling fragment's arguments are
     * tagged only when isFromCustomIdentifier is true, and then they must be non-null.
     */
    public static void openAlbumDetail(AbsFrameworkFragment fragment, int id, int singerId, String singerName, String desc,
                                       String title, String imgUrl, boolean isFromCustomIdentifier) {
        Bundle bundle = new Bundle();
        bundle.putInt("albumid", id);
        bundle.putString("singer", singerName);
        bundle.putString("description", desc);
        bundle.putString("mTitle", title);
        bundle.putString("mTitleClass", title);
        bundle.putInt("singerid", singerId);
        bundle.putString("imageurl", imgUrl);
        if (isFromCustomIdentifier) {
            fragment.getArguments().putString("key_custom_identifier", "");
        }
        startFragment(fragment, AlbumDetailFragment.class, bundle);
    }

    /**
     * Always passes true, so item-based album jumps always tag the calling fragment.
     */
    public static void openAlbumFromItem(AbsFrameworkFragment fragment, AdInfo entity) {
        openAlbumDetail(fragment, entity.getId(), entity.getSingerId(), entity.getSingerName(), entity.getDesc(),
                entity.getName(), entity.getImageUrl(), true);
    }

    /**
     * The calling fragment is tagged with fo only when fo is non-empty, so its arguments must be
     * non-null only in that case.
     */
    public static void openSingerDetail(AbsFrameworkFragment fragment, int singerId, String singerName, final String fo) {
        Bundle bundle = new Bundle();
        bundle.putInt("singer_id_search", singerId);
        bundle.putString("singer_search", singerName);
        if (!TextUtils.isEmpty(fo)) {
            fragment.getArguments().putString("key_custom_identifier", fo);
        }
        startFragment(fragment, SingerDetailFragment.class, bundle);
    }

    public static void openSingerFromItem(AbsFrameworkFragment fragment, AdInfo entity) {
        // Passes an empty fo, so singer jumps from ad items never tag the calling fragment.
        openSingerDetail(fragment, entity.getSingerId(), entity.getSingerName(), "");
    }

    /**
     * Maps the AdInfo's source type to fm_type, name to fm_name, list image to list_image_url and
     * image URL to the detail image key. The calling fragment's arguments must be non-null.
     */
    public static void openRadioSongList(AbsFrameworkFragment fragment, AdInfo entity) {
        int id = entity.getId();
        int type = entity.getSourceType();
        String name = entity.getName();
        String listImage = entity.getListImageUrl();
        String detailImage = entity.getImageUrl();
        Bundle bundle = new Bundle();
        bundle.putInt("", id);
        bundle.putInt("fm_type", type);
        bundle.putString("fm_name", name);
        bundle.putString("list_image_url", listImage);
        bundle.putString("detal_image_url", detailImage);
        fragment.getArguments().putString("key_custom_identifier", "");
        startFragment(fragment, RadioSongListFragment.class, bundle);
    }

    /**
     * The AdInfo id goes into both rank_id and depend_id, with depend_type fixed at 7, and the
     * source type becomes rank_type.
     */
    public static void openRankingSongList(AbsFrameworkFragment fragment, AdInfo entity) {
        String name = entity.getName();
        int id = entity.getId();
        int type = entity.getSourceType();
        String listImage = entity.getListImageUrl();
        String detailImage = entity.getImageUrl();
        Bundle bundle = new Bundle();
        bundle.putString("rank_name", name);
        bundle.putInt("rank_id", id);
        bundle.putInt("rank_type", type);
        bundle.putInt("depend_id", entity.getId());
        bundle.putInt("depend_type", 7);
        bundle.putString("song_source", "" + name);
        bundle.putString("list_image_url", listImage);
        bundle.putString("detail_image_url", detailImage);

        fragment.getArguments().putString("key_custom_identifier", "");
        startFragment(fragment, RankingSingleSongFragment.class, bundle);
    }

    /**
     * The only argument is the fromTextLink flag; routing is left to NavigationUtils.
     */
    public static void openFromTextLink(AbsFrameworkFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromTextLink", true);
        NavigationUtils.startTextLinkPage(fragment, bundle);
    }

    /**
     * Passes the topic id, name and banner image to NavigationUtils; it does not tag the calling
     * fragment.
     */
    public static void openTopic(AbsFrameworkFragment fragment, AdInfo entity) {
        Bundle bundle = new Bundle();
        bundle.putInt("topicid", entity.getId());
        bundle.putString("name", entity.getName());
        bundle.putString("bannerUrl", entity.getImageUrl());
        NavigationUtils.startRingtoneTopic(fragment, bundle);
    }

    /**
     * The selected-topics flag is written only when true, so a false value leaves the key absent
     * rather than stored as false.
     */
    public static void openChart(AbsFrameworkFragment fragment, AdInfo entity, boolean isFromSelectedTopics) {
        Bundle bundle = new Bundle();
        bundle.putString("chartname", entity.getName());
        bundle.putInt("", entity.getId());
        if (isFromSelectedTopics) {
            bundle.putBoolean("isFromSelectedTopicsFragment", isFromSelectedTopics);
        }
        NavigationUtils.startColorRingList(fragment, bundle);
    }


    /**
     * Does nothing unless the entity, its extra JSON and its AdInfo are all present. It adds
     * source 10 to the extra JSON in place, so the caller's AdEntity is changed too.
     */
    public static void openGameFromAction(MainFragmentContainer container, final AdEntity ade, final Context context) {
        if (ade != null && ade.getExtraJson() != null && ade.getAdInfo() != null) {
            JSONObject extra = ade.getExtraJson();
            try {
                // A failure to add source is only printed; the jump still goes ahead with the
                // unchanged extra.
                extra.put("source", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dispatchJump(ade.getAdInfo().getActionId(), extra.toString(), container, context);
        }
    }

    /**
     * Routes on actionId: 1001 to 1999 switch to tab 2 and launch with the context, 2009 only
     * switches to tab 3, and any other id, such as 1000 or 2000, launches without the context. A
     * null extra makes the call a no-op.
     */
    public static void dispatchJump(int actionId, String extra, MainFragmentContainer container, Context context) {
        if (extra != null) {
            if (actionId > 1000 && actionId < 2000) {
                if (container != null) {
                    try {
                        // Any failure while switching tabs is logged only in debug builds, so the
                        // launch below still runs.
                        container.selectTab(2);
                    } catch (Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.warn(throwable.toString());
                        }
                    }
                }
                InterviewLauncher.launch(context, extra);
            } else if (actionId == 2009) {
                if (container != null) {
                    try {
                        container.selectTab(3);
                    } catch (Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.warn(throwable.toString());
                        }
                    }
                }
            } else {
                InterviewLauncher.launch(extra);
            }
        }
    }

    /**
     * The context must be an AbsFrameworkActivity, because it is cast for ModuleLauncher. Only
     * JSONException is caught; it is shown as an error toast.
     */
    public static void openGameUrl(Activity context, final String url, int requestCode) {
        try {
            String json = buildGameJson(url, 0, "", 9);
            if (!TextUtils.isEmpty(json)) {
                ModuleLauncher.launch(((AbsFrameworkActivity) context), json, false, requestCode);
            }
        } catch (JSONException e) {
            ToastUtils.showError(context, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the game JSON from the entity's URL and AdInfo game fields and launches it with the
     * given request code. A null entity or AdInfo makes the call a no-op, and the context must be
     * an AbsFrameworkActivity.
     */
    public static void openGame(AdEntity ade, Activity context, int requestCode) {
        if (ade != null && ade.getAdInfo() != null) {
            AdInfo item = ade.getAdInfo();
            String url = ade.getUrl();
            int game_type = item.getGameType();
            int game_page_id = item.getGamePageId();
            String game_title = item.getGameTitle();
            try {
                String json = buildGameJson(url, game_page_id, game_title, game_type);
                if (DebugLog.isDebug) {
                    DebugLog.debug("", "game json:" + json);
                }

                if (!TextUtils.isEmpty(json)) {

                    ModuleLauncher.launch(((AbsFrameworkActivity) context), json, false, requestCode);
                }
            } catch (JSONException e) {
                ToastUtils.showError(context, e.getMessage());
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes the four game fields as a flat JSON object. Android's JSONObject.put drops the key
     * when the value is null, so a null URL or title leaves that key out.
     */
    public static String buildGameJson(String url, int game_page_id, String game_title, int game_type) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("game_type", game_type);
        jo.put("game_page_id", game_page_id);
        jo.put("game_title", game_title);
        jo.put("game_url", url);
        return jo.toString();
    }

    /**
     * The launch JSON of a discovery ad item (action 8): its content, type, id and params under the
     * keys DiscoveryRecLoader reads them from.
     */
    public static String buildAdJson(String content, int type, int id, String params) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("content", content);
        jo.put("type", type);
        jo.put("id", id);
        jo.put("params", params);
        return jo.toString();
    }

    /**
     * Returns "" for a null or empty URL, and any URL that does not contain urlPrefix comes back
     * unchanged. Otherwise the user id, title, mid, network type, fixed values and ad type are
     * appended as query text. Only mid is URL-encoded, and the "&userid=" form assumes the URL
     * already has a query part.
     */
    public static String appendUserParams(String url, String title) {
        StringBuilder newUrl = new StringBuilder();
        if (url == null || "".equals(url)) return "";
        if (url.contains(urlPrefix)) {
            String mid = DisplayUtils.getMid(KGApplication.getContext());
            // The mid comes from DisplayUtils and is encoded before use; the title is appended as
            // it is given.
            mid = UrlEncodeUtils.urlEncode(mid);
            long userId = UserVipHelper.getUserId();
            int network_type = DisplayUtils.getNetworkTypeValue(KGApplication.getContext());
            int ad_type = DisplayUtils.getAdType(KGApplication.getContext());

            newUrl.append(url).append("&userid=").append(userId).
                    append("&title=").append(title).
                    append("&mid=").append(mid).
                    append("&nettype=").append(network_type).
                    append("").append(1).
                    append("&type=").append(2).
                    append("").append(ad_type);
        } else {
            return url;
        }
        return newUrl.toString();
    }

    /**
     * Like openFlexoFromAction, but it opens the wish-songs page with both menus turned off.
     */
    public static void openWishSongs(AbsFrameworkFragment fragment, AdEntity ade) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", appendUserParams(ade.getUrl(), ade.getTitle()));
        bundle.putString("web_title", ade.getTitle());
        bundle.putBoolean("felxo_fragment_has_menu", false);
        bundle.putBoolean("felxo_fragment_has_title_menu", false);
        startFragment(fragment, WishSongsBaseFragment.class, bundle);
    }

    public static void openFlexoFromAction(AbsFrameworkFragment fragment, AdEntity ade) {
        openFlexoWeb(fragment, appendUserParams(ade.getUrl(), ade.getTitle()), ade.getTitle());
    }

    /**
     * Opens the web fragment with the URL exactly as given; callers that need user parameters must
     * pass the URL through appendUserParams first.
     */
    public static void openFlexoWeb(AbsFrameworkFragment fragment, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        startFragment(fragment, KGFelxoWebFragment.class, bundle);
        if (DebugLog.isDebug) {
            DebugLog.warn("webdev-", "enterKGFelxoWebFragment");
        }
    }

    /**
     * Expects extraJson to be set, with an "extra" string that is itself JSON text. A
     * JSONException from either parse leaves the MV id null, but the MV still opens; other
     * exceptions are not caught.
     */
    public static void openFlexoWithExtra(AbsFrameworkFragment fragment, AdEntity ade) {
        String MId;
        String title = ade.getTitle();
        String hashValue = ade.getAdInfo().getSingerName();
        String filename = ade.getAdInfo().getListImageUrl();
        try {
            String extraS = ade.getExtraJson().getString("extra");
            JSONObject jsonObject = new JSONObject(extraS);
            // The value read here is passed on as the album id argument of openMv.
            MId = jsonObject.getString("").toString();

        } catch (JSONException e) {
            e.printStackTrace();
            MId = null;
        }
        openMv(fragment, title, hashValue, filename, MId);
    }

    /**
     * Opens with no user id and -1 for both page-entry keys.
     */
    public static void openMv(AbsFrameworkFragment fragment, final String title, final String hashValue, final String filename, final String album_id) {
        openMvPlayback(fragment, title, hashValue, filename, album_id, null, -1, -1);
    }

    /**
     * Wraps the given fields in a one-item MV list for quick play at position 0. Singer, bitrate
     * and source are read back from that MV, so they carry whatever MV sets by default.
     * short_video_user_id is written only when a user id is given.
     */
    public static void openMvPlayback(AbsFrameworkFragment fragment, final String title, final String hashValue, final String filename, final String album_id, Long userId, int mv_page_entry_key, int mv_kan_rec_ad_bannner_key) {
        MV mv = new MV("");
        mv.setMvName(title);
        mv.setMvHash(hashValue);
        mv.setMvFilename(filename);
        mv.setMvAlbumId(album_id);
        ArrayList<MV> mvList = new ArrayList<>(0);
        mvList.add(mv);
        Bundle bundle = new Bundle();
        bundle.putBoolean("mv_is_list_data", false);
        bundle.putBoolean("mv_is_update_data", true);
        bundle.putString("mv_hash_key", mvList.get(0).getMvHash());
        bundle.putString("mv_filename_key", mvList.get(0).getMvFilename());
        bundle.putString("mv_singer_key", mvList.get(0).getMvSinger());
        bundle.putInt("mv_bitrate_key", mvList.get(0).getMvBitrate());
        bundle.putString("mv_source_key", mvList.get(0).getMvSource());
        bundle.putInt("mv_play_pos", 0);
        bundle.putParcelableArrayList("mv_quick_play_array", mvList);
        bundle.putBoolean("mv_quick_play", true);
        bundle.putInt("mv_page_entry_key", mv_page_entry_key);
        bundle.putInt("mv_kan_rec_ad_bannner_key", mv_kan_rec_ad_bannner_key);
        if (userId != null) {
            bundle.putLong("short_video_user_id", userId);
        }
        startFragment(fragment, MVPlaybackFragment.class, bundle);
    }

    /**
     * Builds a KGMusic from the splash fields and stores it in VariableStore with a flag, before
     * showPlayerFragment is called. The splash source id is stored as the album id.
     */
    public static void playSplashSong(MediaActivity mainActivity, Splash splash) {
        KGMusic song = new KGMusic("");
        song.setHashValue(splash.getHashValue());
        song.setDuration(splash.getSongDuration());
        song.setBitrate(splash.getSongBitrate());
        song.setDisplayName(splash.getTitle());
        song.setArtistName(splash.getSingerName());
        song.setUserId(splash.getSuId());
        song.setAlbumId(splash.getSrcId());
        song.setFileName(splash.getFileName());
        VariableStore.getInstance().putBoolean(10050, true);
        VariableStore.getInstance().putParcelable(10049, song);
        mainActivity.showPlayerFragment();
    }

    /**
     * An empty or null message is ignored, which covers a failed parseParams.
     */
    public static void showToast(Context context, final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        InterviewLauncher.showMessage(context, msg);
    }

    /***
     * 将 & 分隔的 key=value 参数转成json，最后一个参数的值是 Base64 编码的 json
     */
    public static String parseParams(String path) {
        // Splits on '&', and each pair is split at its first '=', so trailing '=' padding in
        // Base64 values stays intact. Every value but the last is stored as a string. The last
        // value is Base64-decoded and parsed as a JSON object; for example, "a=1&b=<Base64 of
        // {"x":1}>" gives {"a":"1","b":{"x":1}}. An empty path, a pair without '=' or a last value
        // that does not decode to a JSON object returns null, and a repeated key keeps its last
        // value.
        if (TextUtils.isEmpty(path)) return null;
        try {
            JSONObject jo = new JSONObject();
            String[] pairs = path.split("&");
            String[] keys = new String[pairs.length];
            String[] values = new String[pairs.length];
            for (int i = 0; i < pairs.length; i++) {
                int index = pairs[i].indexOf("=");
                keys[i] = pairs[i].substring(0, index);
                values[i] = pairs[i].substring(index + 1, pairs[i].length());
                try {
                    if (i == pairs.length - 1) {
                        // Decoding uses the platform default charset; the result must be a JSON
                        // object, not an array or a plain value, or the inner catch returns null.
                        values[i] = new String(Base64.decode(values[i].getBytes(), Base64.DEFAULT));
                        if (DebugLog.isDebug) {
                            DebugLog.debug("", "params: " + values[i]);
                        }
                        jo.put(keys[i], new JSONObject(values[i]));
                    } else {
                        jo.put(keys[i], values[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.debug("", "Exception: " + e.getMessage());
                    }
                    return null;
                }

            }
            if (DebugLog.isDebug) {
                DebugLog.debug("", "jsonObject: " + jo.toString());
            }
            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
