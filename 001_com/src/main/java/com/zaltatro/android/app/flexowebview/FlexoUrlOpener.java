/*
 * Turns JSON strings sent from web pages into in-app page launches, browser intents, playback
 * commands and status replies. Each public static method parses its own JSON with org.json, reads
 * fields with optX defaults, and copies them into a Bundle or Intent extras before starting an
 * activity or fragment. Most methods catch parse errors and log them, so bad input opens nothing.
 * The detail-page openers share one routing rule. With a DelegateFragment inside a MediaActivity,
 * the page is started on the delegate. Otherwise it is launched through FragmentLauncher and a
 * host that is not a MediaActivity is finished. The only shared state is the static lastClickTime,
 * which both VIP openers read and write.
 */
package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.ForegroundMarker;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreMainFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.app.flexowebview.model.AppLaunchInfo;
import com.zaltatro.android.app.flexowebview.utils.TitleBarExtras;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;
import com.zaltatro.android.wishsongs.ui.WishSongsBaseFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.event.CodeHolder;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.musicfees.vip2.VipPageCloseEvent;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据网页传来的json参数打开app内的各类页面.
 *
 */
public class FlexoUrlOpener {

    /**
     * Elapsed-realtime time of the last accepted VIP open, shared by openVipPage and
     * openNewVipPage. A call to either one within 1200 ms of an accepted call to the other is
     * dropped. It starts at 0, so the first call passes unless it comes within 1.2 s of boot.
     */
    private static long lastClickTime;// VIP页面防连点

    /**
     * Opens the url as a native page for the songsets URLs and as a web page otherwise. The order
     * of the checks below decides which activity or fragment receives the same args bundle.
     */
    public static void openFlexoPage(AbsFrameworkFragment activity, String json) {
        if (TextUtils.isEmpty(json))
            return;

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
            // getString throws JSONException when "url" is absent, and the outer catch logs it, so
            // a missing url opens nothing. A present but empty url is stopped by the isEmpty check
            // below.
            String url = jsonObject.getString("url");

            String title = jsonObject.optString("title");
            int hasMenu = jsonObject.optInt("hasMenu");
            // Only the integer 1 counts as true: "isFullScreen":2 or a missing key both give
            // false.
            boolean isFullScreen = jsonObject.optInt("isFullScreen", 0) == 1;

            int hasBar = jsonObject.optInt("hasBar");  // 0 1
            int isForce = jsonObject.optInt("isForce", 0);
            // isForce 1 keeps a delegate-less call away from the stand-alone web activity and
            // sends it to FragmentLauncher in the last branch instead.
            boolean ignoreWebView = isForce == 1;
            boolean skinChange = jsonObject.optBoolean("skinChange", true);
            //新标准根据isTransparent 来判断是否透明
            boolean isTransBackground = jsonObject.optInt("isTransparent", 0) == 1;

            int hasHead = jsonObject.optInt("hasHead", 1);//0（无），1（有）
            boolean fromsearchbanner = jsonObject.optBoolean("fromsearchbanner");//搜索页面展示的header

            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The url and flag_new_instance are set before routing, so every destination receives
            // them, including the native songsets page.
            Bundle args = new Bundle();
            args.putString("web_url", url);
            args.putBoolean("flag_new_instance", true);

            args.putBoolean("extra_full_page", isFullScreen);

            if (!TextUtils.isEmpty(title))
                args.putString("web_title", title);

            //是否显示底部播放栏
            args.putBoolean("felxo_fragment_has_playing_bar", hasBar == 1);

            // 传递标题栏icon的样式配置
            TitleBarExtras.putTitleBarOptions(args, jsonObject);

            // -- 原生页面 --

            boolean isSongSets = "http://songsets.mobile.musicapp.example/front/list.html".equals(url) //歌单专栏列表
                    || "http://songsets.mobile.musicapp.example/front/info.html".equals(url) //歌单专栏详情
                    || url.startsWith("http://songsets.mobile.musicapp.example/front/card.html"); //分享歌单专栏

            // The list and info URLs must match exactly, with no query string. The card URL is
            // matched by prefix, so card links carrying parameters still open natively.
            if (isSongSets) {
                // 歌单专栏的原生页面
                args.putBoolean("ignore_webview", false);
                // The native page always gets both menu flags off, whatever hasMenu said. The
                // return skips all the web routing below.
                args.putBoolean("felxo_fragment_has_menu", false);
                args.putBoolean("felxo_fragment_has_title_menu", false);
                activity.startFragment(WishSongsBaseFragment.class, args);
                return;
            } // End 歌单专栏 --

            // -- 普通的web页面 --

            args.putBoolean("felxo_fragment_has_title_menu", hasMenu == 1);

            // Checked first, so a transparent page always goes to its own activity, even when a
            // delegate exists or isForce is 1.
            if (isTransBackground) {
                // 状态栏透明的背景效果
                Intent intent = new Intent(activity.getActivity(), KGFelxoWebActivity.class);
                intent.putExtra("KEY_IS_TRANSPARENT", true);
                intent.putExtras(args);
                activity.startActivity(intent);

            } else if (activity.getDelegate() == null && !ignoreWebView) {
                // Reached only with no delegate and isForce other than 1.
                Intent mIntent = new Intent(activity.getActivity(), KGFlexoWebNoLaunchModeActivity.class);
                mIntent.putExtras(args);
                activity.startActivity(mIntent);

            } else {
                // Reached when a delegate exists, or when isForce is 1 and there is none.
                if (activity.getDelegate() != null) // 从fragment启动 appFragment
                    activity.startFragment(KGFelxoWebFragment.class, args);
                else // 没有delegate时, 直接启动 fragment
                    FragmentLauncher.startFragment(KGFelxoWebFragment.class, args);
            }


        } catch (Exception e) {
            // Catches JSON errors and anything thrown while starting the page, so a bad payload
            // only logs.
            DebugLog.logError(e);
        }
    }

    /**
     * 用系统浏览器打开json中的url
     *
     * @param json 包含url的json
     */
    public static void openBrowserIntent(Context mContext, String json) {
        // Hands the url to an external app that accepts a browsable VIEW intent. Empty JSON, an
        // empty or missing url, and every exception end the call silently.
        if (TextUtils.isEmpty(json))
            return;

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");

            if (TextUtils.isEmpty(url))
                return;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            // With component and selector cleared, the system resolves the target only from
            // action, category and data.
            intent.setComponent(null);
            intent.setSelector(null);
            // Failures here, such as no app handling the url, fall into the empty catch below.
            mContext.startActivity(intent);

        } catch (Exception ignore) {

        }
    }

    /**
     * openUrlByVip
     * 打开VIP页面
     *
     * @param mContext
     * @param json
     */
    public static void openVipPage(final Context mContext, String json) {
        // Debounce interval since the last accepted VIP open. For example, 800 ms returns early
        // and 1500 ms continues.
        long count_time = SystemClock.elapsedRealtime() - lastClickTime;

        if (Math.abs(count_time) < 1200) {
            if (DebugLog.isDebugEnabled())
                DebugLog.log("xtc_vip", "openUrlByVipInner 1.2秒内重复点击 intervalTime = " + count_time);
            return;
        }

        // The time is recorded before the json is checked, so an empty or invalid payload still
        // starts a new 1200 ms window.
        lastClickTime = SystemClock.elapsedRealtime();

        if (TextUtils.isEmpty(json))
            return;

        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");
            // optString returns "" for a missing title, so h5_title is always put, possibly empty.
            String title = jsonObject.optString("title");

            if (TextUtils.isEmpty(url))
                return;

            Intent intent = new Intent(mContext, HiFiVipInfoActivity.class);
            intent.putExtra("from_type", 4);
            intent.putExtra("jump_url", url);
            intent.putExtra("h5_title", title);
            // Copies the title-bar options from the same JSON onto the intent, as the other web
            // openers do with their bundles.
            TitleBarExtras.putTitleBarOptions(intent, jsonObject);
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开VIP页面(云计费)，可以自定义页面title和标题栏颜色
     *
     * @param mContext
     * @param json
     */
    public static void openNewVipPage(Context mContext, String json) {
        // Same 1200 ms debounce as openVipPage, against the shared lastClickTime.
        long count_time = SystemClock.elapsedRealtime() - lastClickTime;
        if (Math.abs(count_time) < 1200) {
            if (DebugLog.isDebugEnabled())
                DebugLog.log("xtc_vip", "openUrlByNewVipInner 1.2秒内重复点击 intervalTime = " + count_time);
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (TextUtils.isEmpty(json)) {
            if (DebugLog.isDebugEnabled())
                DebugLog.log("xtc_vip", "openUrlByNewVipInner json 为空");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");

            if (TextUtils.isEmpty(url)) {
                if (DebugLog.isDebugEnabled())
                    DebugLog.log("xtc_vip", "openUrlByNewVipInner url 为空");
                return;
            }

            Intent intent = new Intent(mContext, HiFiVipInfoActivity.class);
            String title = jsonObject.optString("title");
            boolean isFullScreen = jsonObject.optInt("isFullScreen", 0) == 1;
            // Defaults to 0. Only a positive value attaches a close event below.
            int isClose = jsonObject.optInt("isClose", 0);
            // Defaults to true. Only an explicit value other than 1 turns loading off.
            boolean isLoading = jsonObject.optInt("isLoading", 1) == 1;

            // The title-bar colour is set only when "color" is present. An unparsable hex string
            // throws NumberFormatException, which the catch below takes, so no page opens.
            if (jsonObject.has("color")) {
                String hexString = jsonObject.optString("color");
                int opacity = jsonObject.optInt("opacity", 100);
                // Masking to 24 bits drops any alpha written in the hex string, so the alpha comes
                // only from opacity.
                int color = Integer.valueOf(hexString, 16) & 0xFFFFFF;
                // Opacity is a percentage scaled to 0..255 and truncated. For example, "FF0000" at
                // opacity 50 gives (int)127.5 = 0x7F, so the colour is 0x7FFF0000. The default of
                // 100 gives 0xFF, fully opaque.
                color |= (int) (opacity * 255f / 100f) << 24;
                intent.putExtra("title_backgroud_color", color);
            }

            intent.putExtra("is_full_screen", isFullScreen);
            intent.putExtra("is_loading", isLoading);
            // The event carries the isClose value together with mContext.hashCode().
            if (isClose > 0)
                intent.putExtra("close_event", new VipPageCloseEvent(isClose, mContext.hashCode()));
            intent.putExtra("from_type", 4);
            intent.putExtra("jump_url", url);
            intent.putExtra("h5_title", title);
            // Defaults to true when the key is absent.
            intent.putExtra("is_update_vip_info", jsonObject.optBoolean("is_update_vip_info", true));
            TitleBarExtras.putTitleBarOptions(intent, jsonObject);

            mContext.startActivity(intent);

            if (DebugLog.isDebugEnabled())
                DebugLog.log("xtc_vip", "openUrlByNewVipInner 准备启动activity");

            if (DebugLog.debugEnabled)
                FeeLogger.log("xtc_count_time");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logged on every path that gets past the debounce and empty-json checks, including after
        // an exception.
        if (DebugLog.isDebugEnabled())
            DebugLog.log("xtc_vip", "openUrlByNewVipInner end");
    }


    /**
     * Always opens KGFlexoWebActivity with keyboard support and from_type "from_h5". There is no
     * debounce and no native routing.
     */
    public static void openWebPage(Context mContext, String json) {
        if (TextUtils.isEmpty(json))
            return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");
            // Missing title and isSlide become "", so neither is treated as a value.
            String title = jsonObject.optString("title", "");
            String isSlide = jsonObject.optString("isSlide", "");
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Intent intent = new Intent(mContext, KGFlexoWebActivity.class);
            Bundle args = new Bundle();
            if (!TextUtils.isEmpty(title)) {
                args.putString("web_title", title);
            }

            // "isSlide":"1" gives canSwipe false, and a missing key gives "", so canSwipe stays
            // true. optString turns a numeric 1 into "1", so a number also disables swiping.
            boolean canSwipe = !"1".equals(isSlide); // 注意, json传递的结构isSide传的是 1 时，页面不能侧滑。

            TitleBarExtras.putTitleBarOptions(args, jsonObject);

            args.putString("web_url", url);
            args.putBoolean("canSwipe", canSwipe);
            args.putBoolean("extra_need_keyboard", true);
            args.putString("from_type", "from_h5");
            intent.putExtras(args);
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * openNavigationTab
     * 打开导航栏指定tab的页面
     *
     * @param mContext
     * @param content
     */
    public static void openNavigationTab(Context mContext, String content) {
        // Only one tab value has an effect. Any other value, a missing tab or a non-numeric one
        // does nothing, because the exceptions are swallowed below.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
            String tab = jsonObject.getString("tab");
            // parseInt throws NumberFormatException on a non-numeric tab, and the empty catch
            // absorbs it.
            if (Integer.parseInt(tab) == 22) {
                NavigationUtils.startSkinBackgroundWithIds(mContext, null, -1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * openSpecialDetail
     * 打开歌单详情
     *
     * @param json
     */
    public static void openSpecialDetail(final DelegateFragment delegate, final Activity act, String json) {
        // Builds the playlist detail bundle from JSON and opens SpecialDetailFragment. Only
        // JSONException is caught.
        JSONObject jsonObject;
        try {
            // Missing numeric fields become 0, except source_id, which becomes -1.
            jsonObject = new JSONObject(json);
            int listId = jsonObject.optInt("listId");
            String listName = jsonObject.optString("listName");
            int listOid = jsonObject.optInt("listOid");
            int listPlayCount = jsonObject.optInt("listPlayCount");
            int listCollectedCount = jsonObject.optInt("listCollectedCount");
            int specialId = jsonObject.optInt("specialId");
            String global_collection_id = jsonObject.optString("global_collection_id");
            int source_id = jsonObject.optInt("source_id", -1);

            Bundle args = new Bundle();
            args.putInt("activity_index_key", 19);
            args.putString("title_key", listName);
            args.putInt("list_id", listId);
            args.putString("playlist_name", listName);
            args.putInt("source_type", 3);
            // listOid is read as an int and widened when it is stored as a long.
            args.putLong("list_user_id", listOid);
            args.putInt("list_type", 2);
            args.putInt("specialid", specialId);
            args.putString("global_collection_id", global_collection_id);
            args.putInt("play_count", listPlayCount);
            args.putInt("collect_count", listCollectedCount);
            args.putInt("source_id", source_id);
            // Records the play path as the current page tag plus the playlist segment and name
            // before the page opens.
            ViperUtils.setPlayPath(ViperUtils.getPageTag() + "/歌单/" + listName);

            // The delegate's activity takes precedence over act. With neither, myActivity is null
            // and nothing is finished.
            Activity myActivity = delegate != null ? delegate.getActivity() : act;

            // Inside a MediaActivity with a delegate the detail page opens on top of the current
            // fragment, and only the caller's arguments are tagged. Otherwise the new args are
            // tagged, the page is launched globally, and a host other than a MediaActivity is finished.
            if (delegate != null && myActivity instanceof MediaActivity) {
                delegate.getArguments().putString("key_custom_identifier", "歌单");
                delegate.startFragment(SpecialDetailFragment.class, args);
            } else {
                args.putString("key_custom_identifier", "歌单");
                FragmentLauncher.startFragment(SpecialDetailFragment.class, args);
                if (myActivity != null && !(myActivity instanceof MediaActivity))
                    myActivity.finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * openAlbumDetail
     * 打开专辑详情
     *
     * @param json
     */
    public static void openAlbumDetail(final DelegateFragment delegate, final Activity act, String json) {
        // Routes the same way as openSpecialDetail, but neither bundle gets a
        // key_custom_identifier tag.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);

            int albumId = jsonObject.optInt("albumId");
            String singerName = jsonObject.optString("singerName");
            String albumBannerImg = jsonObject.optString("albumBannerImg");
            String albumName = jsonObject.optString("albumName");
            String albumIntro = jsonObject.optString("albumIntro");

            Bundle args = new Bundle();
            args.putInt("albumid", albumId);
            args.putString("singer", singerName);
            args.putString("imageurl", albumBannerImg);
            args.putString("mTitle", albumName);
            // The album name is stored under both mTitle and mTitleClass.
            args.putString("mTitleClass", albumName);
            args.putString("description", albumIntro);

            ViperUtils.setPlayPath(ViperUtils.getPageTag() + "/专辑/" + albumName);

            Activity myAct = delegate != null ? delegate.getActivity() : act;
            if (delegate != null && myAct instanceof MediaActivity) {
                delegate.startFragment(AlbumDetailFragment.class, args);
            } else {
                FragmentLauncher.startFragment(AlbumDetailFragment.class, args);
                if (myAct != null && !(myAct instanceof MediaActivity))
                    myAct.finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * openSingerDetail
     * 打开歌手详情
     *
     * @param json
     */
    public static void openSingerDetail(final DelegateFragment delegate, final Activity act, String json) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);

            String singerName = jsonObject.optString("singerName");
            int singerId = jsonObject.optInt("singerId");
            // json中的tab从1开始, 越界时回到第一个tab
            int tab = jsonObject.optInt("tab", 1) - 1;
            // Four tabs, 0 to 3, are accepted. For example, tab 2 gives 1, and tab 0 or tab 5
            // (shifted to -1 or 4) falls back to 0.
            if (tab < 0 || tab > 3) tab = 0;

            Bundle args = new Bundle();
            args.putString("title_key", singerName);
            args.putString("singer_search", singerName);
            args.putInt("singer_id_search", singerId);
            args.putBoolean("flag_new_instance", true);
            args.putInt("jump_to_tab", tab);

            ViperUtils.setPlayPath(ViperUtils.getPageTag() + "/歌手/" + singerName);

            Activity myAct = delegate != null ? delegate.getActivity() : act;
            if (delegate != null && myAct instanceof MediaActivity) {
                // As in openSpecialDetail, the identifier goes on the delegate's own arguments
                // here and on the new page's args in the else branch.
                delegate.getArguments().putString("key_custom_identifier", "歌手");
                delegate.startFragment(SingerDetailFragment.class, args);
            } else {
                args.putString("key_custom_identifier", "歌手");
                FragmentLauncher.startFragment(SingerDetailFragment.class, args);
                if (myAct != null && !(myAct instanceof MediaActivity))
                    myAct.finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * openAlbumStore
     * 打开专辑商城
     *
     * @param mContext
     * @param finish
     * @param json
     */
    public static void openAlbumStore(Activity mContext, boolean finish, String json) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
            // json中的tab从1开始, 越界时回到第一个tab
            int tab = jsonObject.optInt("tab", 1) - 1;
            // Three tabs, 0 to 2, are accepted. For example, tab 3 gives 2, and tab 4 gives 3,
            // which falls back to 0.
            if (tab < 0 || tab > 2) tab = 0;

            Bundle args = new Bundle();
            args.putInt("current_tab", tab);
            FragmentLauncher.startFragment(AlbumStoreMainFragment.class, args);

            // The host is finished only when finish is true and it is non-null, after the fragment
            // launch is requested.
            if (finish && mContext != null)
                mContext.finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开EQ设置页
     *
     * @param mContext
     * @param finish
     * @param json
     */
    public static void openEqSettings(Activity mContext, boolean finish, String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // 页面打开时候需要进入的tab标签
            int tab = jsonObject.optInt("tab", 1);
            Bundle args = new Bundle();
            args.putInt("pageindex", tab);
            FragmentLauncher.startFragment(EQSettingFragment.class, args, false);

            if (finish && mContext != null)
                mContext.finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * openMagazinePage 打开音乐杂志页
     * <p>
     * 标题含"音乐杂志"时改用单曲的播放路径。
     *
     * @param activity
     * @param title
     * @param feeJson
     */
    public static void openMagazinePage(AbsBaseActivity activity, String title, String feeJson, final String fo, FeeCallback feeCallback, WebUrlUtils webUrlUtils) {
        // Any other title, including null or empty, passes through unchanged.
        if (!TextUtils.isEmpty(title) && title.contains("音乐杂志")) {
            title = ViperUtils.getPageTag() + "/" + "单曲";
        }
        // A fresh WebPlaybackHelper is created per call, so no helper state carries over between
        // calls.
        new WebPlaybackHelper().playSongList(activity, title, feeJson, fo, feeCallback, webUrlUtils);
    }

    /**
     * openFeesPage
     * 打开云计费页面
     *
     * @param activity
     * @param fo
     */
    public static void openFeesPage(AbsBaseActivity activity, final String fo, FeeCallback feeCallback, WebUrlUtils webUrlUtils) {
        // Delegates to a new WebPlaybackHelper. No JSON is parsed here, and only fo and the
        // callbacks are passed on.
        new WebPlaybackHelper().handleSingleSong(activity, fo, feeCallback, webUrlUtils);
    }

    /**
     * 打开酷群活动广场
     *
     * @param activity 当前页面
     * @param url      json参数
     * @param fo       来源
     */
    public static void openKuqunPage(final AbsBaseActivity activity, String url, final String fo) {
        // Checks run in order: empty input, then network, then login. The last two show a toast or
        // the login dialog, and each failure returns before any JSON is parsed.
        if (TextUtils.isEmpty(url))
            return;

        if (!DisplayUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(KGApplication.getContext(), R.string.no_network);
            return;
        }

        if (!LoginManager.isLogin()) {
            DisplayUtils.showLoginDialog(activity);
            return;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(url);
            // A missing type gives 0, which, like any value other than 1 or 2, does nothing.
            int type = jsonObject.optInt("type");
            if (type == 1) {
                // For type 1, the host is finished before the discovery tab opens, unless it
                // implements ForegroundMarker.
                if (!(activity instanceof ForegroundMarker)) {
                    activity.finish();
                }
                KuqunCommonNavUtil.openDiscoveryTab(null, 1);
            } else if (type == 2) {
                final int id = jsonObject.optInt("id");
                // A missing or non-positive id skips the chat. Otherwise LoginChecker is consulted
                // again, and the chat opens only from its success callback.
                if (id > 0) {
                    new LoginChecker().checkLogin(activity,
                            new LoginChecker.LoginCallback() {

                                @Override
                                public void onLoginSuccess() {
                                    KuqunCommonNavUtil.openKuqunChat(activity, id, fo);
                                }
                            });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * 按type控制或查询app的播放状态
    * */
    public static String handlePlaybackCommand(String json) {
        // Returns a JSON string only for type 2. Every other path, including empty input, a
        // missing type and any exception, returns "".
        if (TextUtils.isEmpty(json)) {
            return "";
        } else {
            try {
                JSONObject object = new JSONObject(json);
                if (object.has("type")) {
                    // getInt throws JSONException for a non-numeric type, and the catch below
                    // turns that into "".
                    int type = object.getInt("type");
                    // Type 1 toggles playback: it pauses if something is playing and plays
                    // otherwise.
                    if (type == 1) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                        }
                    } else {
                        if (type == 2) {
                            // Type 2 reports the state as text: {"status":"play"} while playing
                            // and {"status":"pause"} otherwise. AppLaunchInfo's url field only
                            // carries that word.
                            AppLaunchInfo info = new AppLaunchInfo();
                            if (PlaybackServiceUtil.isPlaying()) {
                                info.setUrl("play");
                            } else {
                                info.setUrl("pause");
                            }

                            JSONObject jobj_tmp = new JSONObject();
                            jobj_tmp.put("status", info.getUrl());
                            return jobj_tmp.toString();
                        }
                        // Type 3 acts only with a connected service. It pauses FM if FM is playing
                        // or prepared. If nothing is loading or playing, it posts CodeHolder(2) on
                        // the default EventBus. Otherwise it pauses regular playback.
                        if (type == 3) {
                            if (PlaybackServiceUtil.isServiceConnected()) {
                                if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmPrepared()) {
                                    KGFmPlaybackServiceUtil.pauseKGFm();
                                } else if (!PlaybackServiceUtil.isLoading() && !PlaybackServiceUtil.isPlaying()) {
                                    EventBus.getDefault().post(new CodeHolder(2));
                                } else {
                                    PlaybackServiceUtil.pause();
                                }
                            }
                        } else if (type == 4 && PlaybackServiceUtil.isServiceConnected()) {
                            // Type 4 plays only when the service is connected, whereas type 1
                            // calls play without that check.
                            PlaybackServiceUtil.play();
                        }
                    }

                    return "";
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Maps 1 to {"status":1} and every other value, including 0, to {"status":0}. It returns ""
     * only if put throws JSONException.
     */
    public static String buildStatusJson(int status) {
        String statusStr = "";
        JSONObject object = new JSONObject();
        try {
            switch (status) {
                case 0:
                    object.put("status", 0);
                    break;

                case 1:
                    object.put("status", 1);
                    break;

                default:
                    object.put("status", 0);
                    break;

            }
            statusStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusStr;
    }


}
