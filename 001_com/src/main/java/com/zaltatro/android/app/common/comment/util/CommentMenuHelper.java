/*
 * Manages the comment entry in a song's pop-up menu and opens the song's comment list. updateMenu
 * runs on the main thread and makes sure the comment item exists. When the device is online and
 * the user is logged in, it loads the comment count on an io thread and swaps the item's icon for
 * a count badge; otherwise it uses counts already cached. Each call cancels the previous load kept
 * in loadSubscription. Counts are cached per instance in countCache under its own lock, while
 * fetchedKeys is static and shared by every instance. openComments checks the network, then either
 * launches the list directly or first asks the server whether the hash is supported, behind a
 * progress dialog.
 */
package com.zaltatro.android.app.common.comment.util;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.protocol.AudioCommentProtocol;
import com.zaltatro.android.app.player.comment.protocol.HashValueChecker;
import com.zaltatro.android.app.player.comment.protocol.HashValueChecker.HashCheckResult;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentMenuHelper {
    /**
     * Static, so it is shared by all helpers for the life of the process; openComments skips the
     * server hash check for any hash it contains.
     */
    private static HashSet<String> fetchedKeys = new HashSet<String>();
    /**
     * Counts per hash. fetchCount writes this map on an io thread and getCachedCount reads it, so
     * every access synchronizes on the map itself.
     */
    private HashMap<String, Integer> countCache = new HashMap<String, Integer>();
    /**
     * Plain comment icon, decoded on the first updateMenu and then reused as the fallback whenever
     * no count badge is available.
     */
    private Drawable commentIcon = null;
    /**
     * Pending icon load from the last updateMenu; it is unsubscribed on the next call so a late
     * result for an old hash cannot overwrite the current icon.
     */
    private Subscription loadSubscription = null;

    /**
     * Holds the adapter and menu weakly so a pending load does not keep a closed menu alive; the
     * subscriber drops its result if either has been collected.
     */
    private class MenuHolder {
        MenuHolder(MenuAdapter2 adapter, Menu menu) {
            this.adapterRef = new WeakReference<MenuAdapter2>(adapter);
            this.menuRef = new WeakReference<Menu>(menu);
        }

        WeakReference<MenuAdapter2> adapterRef = null;
        WeakReference<Menu> menuRef = null;
    }

    public CommentMenuHelper() {

    }

    /**
     * Even with hide true, the comment item is added or reset to the plain icon, but no count is
     * loaded. A null adapter or menu, or an empty hash, returns before anything changes.
     */
    public void updateMenu(boolean hide, MenuAdapter2 adapter, Menu menu, final String hash) {
        if (adapter == null || menu == null || TextUtils.isEmpty(hash)) {
            return;
        }

        //更新菜单为在线评论
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // This check comes after the argument guards, so invalid arguments return quietly even
            // when called off the main thread.
            throw new RuntimeException("Please call this method in main thread");
        }

        // Cancel the earlier load first so only the latest call can set the icon.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }

        if (commentIcon == null) {
            commentIcon = CommentHelper.decodeResourceDrawable(R.drawable.song_more_menu_item_comment);
        }

        //添加评论按钮
        MenuItem menuItem = menu.findItem(R.id.pop_rightmenu_comment);
        // The item is added at most once, after existing items (order size()+1). A repeated call
        // only resets it to the plain icon until the new count arrives.
        if (menuItem == null) {
            menu.add(0, R.id.pop_rightmenu_comment,
                    menu.size() + 1, R.string.comment_song_list_entry_name).setIcon(commentIcon);
        } else {
            menuItem.setIcon(commentIcon);
        }

        if (hide) {
            return;
        }

        final MenuHolder holder = new MenuHolder(adapter, menu);
        //检查网络是否
        if (DisplayUtils.isNetworkAvailable(KGApplication.getContext()) && LoginManager.isLogin()) {

            // fetchCount may call the server, so it runs on an io thread; the resulting drawable
            // is delivered on the main thread, where the menu is changed. A null badge falls back
            // to the plain icon.
            loadSubscription = Observable.just(hash).subscribeOn(Schedulers.io()).map(new Func1<String, Drawable>() {
                @Override
                public Drawable call(final String hash) {
                    int count = fetchCount(hash);
                    Drawable draw = CommentHelper.getCountDrawable(count);
                    if (draw != null) {
                        return draw;
                    }
                    return commentIcon;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Drawable>() {
                @Override
                public void call(final Drawable drawable) {
                    MenuAdapter2 adapter = holder.adapterRef.get();
                    Menu menu = holder.menuRef.get();

                    // Either object may have been collected while the count loaded, in which case
                    // the update is dropped. notifyDataSetChanged makes the adapter redraw the new
                    // icon.
                    if (adapter != null && menu != null) {
                        MenuItem item = menu.findItem(R.id.pop_rightmenu_comment);
                        if (item != null) {
                            item.setIcon(drawable);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

        } else {
            // Offline or logged out, no request is made. Without subscribeOn, this map runs on the
            // calling main thread and only delivery is posted. A count of 0 keeps the plain icon.
            loadSubscription = Observable.just(getCachedCount(hash)).map(new Func1<Integer, Drawable>() {
                @Override
                public Drawable call(final Integer count) {
                    if (count > 0) {
                        Drawable draw = CommentHelper.getCountDrawable(count);
                        if (draw != null) {
                            return draw;
                        }
                    }
                    return commentIcon;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Drawable>() {
                @Override
                public void call(final Drawable drawable) {

                    MenuAdapter2 adapter = holder.adapterRef.get();
                    Menu menu = holder.menuRef.get();

                    if (adapter != null && menu != null) {
                        MenuItem item = menu.findItem(R.id.pop_rightmenu_comment);
                        if (item != null) {
                            item.setIcon(drawable);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            });

        }

    }

    /**
     * A positive count from LocalMusicFlagCache wins; otherwise countCache is consulted, and 0
     * means unknown or none. Example: local value 0 and countCache {h: 15} gives 15; if neither
     * holds h, the result is 0.
     */
    private int getCachedCount(String hash) {
        int count = 0;
        count = LocalMusicFlagCache.getInstance().getValue(hash);
        if (count > 0)
            return count;
        synchronized (countCache) {
            if (countCache.containsKey(hash)) {
                Integer integer = countCache.get(hash);
                if (integer != null) {
                    count = integer.intValue();
                }
            }
        }
        return count;
    }

    /**
     * 获取评论数
     */
    private int fetchCount(final String hash) {
        // A cached count above 999 is returned with no request; anything lower, including 0, is
        // refreshed from the server. Example: cached 1500 returns at once, while cached 20
        // triggers loadByHash.
        int count = getCachedCount(hash);
        if (count > 999) {
            return count;
        }

        AudioCommentProtocol audioCommentProtocol = new AudioCommentProtocol();
        ArrayList<CommentCountItem> comments = audioCommentProtocol.loadByHash(hash);
        // A null or empty reply returns 0 but leaves countCache as it was, so an earlier count is
        // still available to the offline path.
        if (comments == null || comments.size() < 1) {
            return 0;
        }
        if (comments.size() >= 1) {
            // Only the first item's count is used. It is cast to int and cached for later offline
            // calls.
            count = (int) comments.get(0).count;
            synchronized (countCache) {
                countCache.put(hash, count);
            }
        }
        return count;
    }

    /**
     * 打开歌曲评论
     */
    public static void openComments(
            final AbsFrameworkFragment fragment,
            final String hash,
            final String sn,
            final int musicType,
            final String localSource,
            final String publicSource,
            final Parcelable parcelable) {

        // The click is traced before any check, so it is recorded even when the network is
        // unavailable; the source path is only known for DelegateFragment hosts.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.COMMENT_MENU_CLICK).setSn(sn).setSh(hash)
                .setFo(fragment instanceof DelegateFragment ?
                        ((DelegateFragment) fragment).getSourcePath() : "未知路径"));

        //检查网络是否允许使用
        if (!NetworkUtils.ensureNetworkAvailable(fragment.getActivity())) {
            return;
        }

        // A hash in fetchedKeys opens the list at once, with no server check and no progress
        // dialog.
        if (fetchedKeys.contains(hash)) {
            //已经缓存过了hash
            CommentsListFragment.launchWithMusic(fragment, hash, sn, musicType, localSource,
                    "下拉菜单", parcelable);
            return;
        }

        // Weak references let the delayed check finish harmlessly if the fragment or activity is
        // gone by then. A host activity that is not an AbsFrameworkActivity gets no progress
        // dialog.
        final WeakReference<AbsFrameworkFragment> fragmentRef
                = new WeakReference<AbsFrameworkFragment>(fragment);
        final FragmentActivity activity = fragment.getActivity();
        WeakReference<AbsFrameworkActivity> weakActivity = activity instanceof AbsFrameworkActivity
                ? new WeakReference<AbsFrameworkActivity>((AbsFrameworkActivity) activity) : null;
        final WeakReference<AbsFrameworkActivity> activityRef = weakActivity;

        // Posted 300 ms later on the fragment's view, which must not be null here; the progress
        // dialog is shown inside the delayed task.
        fragment.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityRef != null) {
                    AbsFrameworkActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.showProgressDialog();
                    }
                }

                // observeOn(io) before map moves the hash check onto an io thread; the answer is
                // handled on the main thread.
                Observable.just(hash).observeOn(Schedulers.io()).map(new Func1<String, HashCheckResult>() {
                    @Override
                    public HashCheckResult call(final String hash) {
                        HashValueChecker checker = new HashValueChecker();
                        return checker.checkHash(hash);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HashCheckResult>() {
                    @Override
                    public void call(final HashCheckResult resp) {

                        AbsFrameworkFragment fragment = fragmentRef.get();
                        // Once the fragment is gone, nothing is launched or shown.
                        if (fragment == null) {
                            return;
                        }

                        // Status 1 means the check succeeded, and hasHash then chooses between
                        // opening the list and the not-supported toast. Any other status, or a
                        // null result, shows the no-network toast.
                        if (resp != null && resp.status == 1) {
                            if (resp.hasHash) {
                                CommentsListFragment.launchWithMusic(fragment, hash, sn, musicType, localSource,
                                        "下拉菜单", parcelable);
                            } else {
                                ToastUtils.show(fragment.getActivity(), R.string.kg_comment_no_support);
                            }
                        } else {
                            ToastUtils.show(fragment.getActivity(), R.string.no_network);
                        }

                        // Reached for every outcome where the fragment still exists, so the dialog
                        // closes whether the list opened or a toast was shown.
                        if (activityRef != null) {
                            AbsFrameworkActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.dismissProgressDialog();
                            }
                        }
                    }
                });
            }
        }, 300);
    }
}
