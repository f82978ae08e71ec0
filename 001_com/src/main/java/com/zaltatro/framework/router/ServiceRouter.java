package com.zaltatro.framework.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a page by its route, "kugou@module@PageName", so that a caller needs no compile-time link
 * to the module that holds the page. A fragment page stacks above the page in front (as
 * FragmentLauncher does), an activity page starts from the given context. A route whose module is
 * not in this app opens nothing.
 */
public class ServiceRouter {

    private static final String TAG = "ServiceRouter";
    private static volatile ServiceRouter instance;

    /** The pages of the modules that this app holds, by route. */
    private final Map<String, String> routes = new HashMap<>();

    private ServiceRouter() {
        routes.put("kugou@common@SearchMainFragment", "com.zaltatro.android.netmusic.search.SearchMainFragment");
        routes.put("kugou@common@RankingSingleSongFragment", "com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment");
        routes.put("kugou@common@SpecialDetailFragment", "com.zaltatro.android.netmusic.bills.SpecialDetailFragment");
        routes.put("kugou@common@MyCloudMusicListFragment", "com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment");
        routes.put("kugou@common@GuestCloudMusicListFragment", "com.zaltatro.android.userCenter.GuestCloudMusicListFragment");
        routes.put("kugou@common@NewestUserCenterMainFragment", "com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment");
        routes.put("kugou@common@KGFlexoWebActivity", "com.zaltatro.android.app.flexowebview.KGFlexoWebActivity");
        routes.put("kugou@common@VIPInfoFragment", "com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity");
    }

    public static ServiceRouter getInstance() {
        if (instance == null) {
            synchronized (ServiceRouter.class) {
                if (instance == null) {
                    instance = new ServiceRouter();
                }
            }
        }
        return instance;
    }

    /** The page's class, or null when the route names no page of this app. */
    private Class<?> resolve(String route) {
        String className = route == null ? null : routes.get(route);
        if (className == null) {
            DebugLog.log(TAG, "no page for route " + route);
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            DebugLog.log(TAG, "page of route " + route + " is not in this app");
            return null;
        }
    }

    public boolean navigate(String route, Bundle args) {
        return navigate(route, args, true);
    }

    /** Stacks the fragment page above the page in front; false when nothing opened. */
    @SuppressWarnings("unchecked")
    public boolean navigate(String route, Bundle args, boolean anim) {
        Class<?> page = resolve(route);
        if (page == null || !Fragment.class.isAssignableFrom(page)
                || FragmentLauncher.getCurrentFragment() == null) {
            return false;
        }
        FragmentLauncher.startFragment((Class<? extends Fragment>) page, args, anim);
        return true;
    }

    /** Opens a fragment or an activity page; an activity starts from context. */
    public boolean navigate(Context context, String route, Bundle args) {
        Class<?> page = resolve(route);
        if (page == null) {
            return false;
        }
        if (Activity.class.isAssignableFrom(page)) {
            Intent intent = new Intent(context, page);
            if (args != null) {
                intent.putExtras(args);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return navigate(route, args, true);
    }
}
