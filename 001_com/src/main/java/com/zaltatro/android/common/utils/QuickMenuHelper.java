/*
 * Builds Android option menus for a list row's quick menu and animates that menu opening and
 * closing inside rows of a ListView or KGRecyclerView. Each create method takes an empty menu from
 * AudioPlaybackUtils.createMenu and adds entries with an id, sort order, title and icon. The
 * animateMenuExpand overloads find the row for a data position and its menu view, then hand both
 * to a ListMenuAnimation or RecyclerMenuAnimation. That animation moves the menu's bottom margin
 * between minus its height and zero, and scrolls the list so an opening menu stays above the
 * playing bar. The static lastPositions array is shared by every call: it is filled when an
 * animation starts, cleared as it ends, and read by isPositionExpanded.
 */
package com.zaltatro.android.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.ResourceIds.DimenIds;
import com.zaltatro.common.ResourceIds.DrawableRes2;
import com.zaltatro.common.ResourceIds.Id;
import com.zaltatro.common.ResourceIds.StringRes2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;

/**
 * 列表项快捷菜单的创建，以及菜单的展开/折叠动画.
 */
public class QuickMenuHelper {
    /**
     * 记录展开/折叠的位置，第一个数字存着展开的位置，第二个存着折叠的位置.
     */
    private static final int[] lastPositions = new int[] {-1, -1};

    /**
     * 菜单动画日志开关，总开关为 {@link DebugLog#isDebug()}
     */
    private static boolean debugEnabled = false;


    /**
     * Both entries use order Menu.NONE, which is 0, so equal orders keep insertion order and
     * download comes before info.
     */
    public static Menu createDownloadInfoMenu(Context context) {
        Menu menu = AudioPlaybackUtils.createMenu(context);
        menu.add(Menu.NONE, Id.pop_rightmenu_download, Menu.NONE, StringRes2.pop_rightmenu_download)
                .setIcon(DrawableRes2.audio_list_item_rightmenu_down);
        menu.add(Menu.NONE, Id.pop_rightmenu_info, Menu.NONE, StringRes2.pop_rightmenu_info)
                .setIcon(DrawableRes2.audio_list_item_rightmenu_info);
        return menu;
    }

    /**
     * Starts from the five createSongMenu entries at orders 0 to 4 and adds delete at order 5, so
     * delete is always last. The fragment is used only for its context.
     */
    public static Menu createDeleteMenu(DelegateFragment host) {
        Menu menu = createSongMenu(host.getContext());
        menu.add(Menu.NONE, Id.pop_rightmenu_delete, 5, StringRes2.pop_rightmenu_delete)
                .setIcon(DrawableRes2.audio_list_item_rightmenu_delete);
        return menu;
    }

    /**
     * Same as createDeleteMenu, but the last entry at order 5 is the comment entry. Its ids and
     * orders match createSongMenuWithComment.
     */
    public static Menu createCommentMenu(DelegateFragment host) {
        Menu menu = createSongMenu(host.getContext());
        menu.add(Menu.NONE, Id.pop_rightmenu_comment, 5, StringRes2.comment_song_list_entry_name)
                .setIcon(DrawableRes2.song_more_menu_item_comment);
        return menu;
    }

    /**
     * Thin wrapper so callers holding a fragment need not fetch its context.
     */
    public static Menu createSongMenuFromFragment(DelegateFragment host) {
        return createSongMenu(host.getContext());
    }

    /**
     * 包含评论入口的菜单
     */
    public static Menu createSongMenuWithCommentFromFragment(DelegateFragment host) {
        return createSongMenuWithComment(host.getContext());
    }

    /**
     * Gives the five entries explicit orders 0 to 4, so the shown order is play later, download,
     * add to, share, info no matter how the menu sorts.
     */
    public static Menu createSongMenu(Context context) {
        Menu menu = AudioPlaybackUtils.createMenu(context);

        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_playlater, 0, StringRes2.pop_rightmenu_item_playlater);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_playlater);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_download, 1, StringRes2.pop_rightmenu_download);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_down);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_addto, 2, StringRes2.pop_rightmenu_addto);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_addto);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_shareto, 3, StringRes2.pop_rightmenu_share);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_share);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_info, 4, StringRes2.pop_rightmenu_info);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_info);
        return menu;
    }

    /**
     * 包含评论入口的菜单
     */
    public static Menu createSongMenuWithComment(Context context) {
        // Builds the same five entries as createSongMenu inline, then adds the comment entry at
        // order 5. Any change to the shared entries has to be made here as well as in
        // createSongMenu.
        Menu menu = AudioPlaybackUtils.createMenu(context);

        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_playlater, 0, StringRes2.pop_rightmenu_item_playlater);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_playlater);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_download, 1, StringRes2.pop_rightmenu_download);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_down);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_addto, 2, StringRes2.pop_rightmenu_addto);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_addto);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_shareto, 3, StringRes2.pop_rightmenu_share);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_share);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_info, 4, StringRes2.pop_rightmenu_info);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_info);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_comment, 5, StringRes2.comment_song_list_entry_name);
        item.setIcon(DrawableRes2.song_more_menu_item_comment);
        return menu;
    }

    public static Menu createEditableSongMenuFromFragment(DelegateFragment host) {
        return createEditableSongMenu(host.getContext());
    }

    /**
     * Unlike createSongMenu, there is no add-to entry; edit takes order 4 and delete takes order 5
     * after play later, download, share and info.
     */
    public static Menu createEditableSongMenu(Context context) {
        Menu menu = AudioPlaybackUtils.createMenu(context);
        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_playlater, 0, StringRes2.pop_rightmenu_item_playlater);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_playlater);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_download, 1, StringRes2.pop_rightmenu_download);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_down);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_shareto, 2, StringRes2.pop_rightmenu_share);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_share);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_info, 3, StringRes2.pop_rightmenu_info);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_info);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_edit, 4, StringRes2.pop_rightmenu_edit);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_edit);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_delete, 5, StringRes2.pop_rightmenu_delete);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_delete);
        return menu;
    }

    /**
     * Orders start at 1 rather than 0, but with only two entries the result is edit, then delete.
     */
    public static Menu createEditDeleteMenu(Context context) {
        Menu menu = AudioPlaybackUtils.createMenu(context);

        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_edit, 1, StringRes2.pop_rightmenu_edit);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_edit);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_delete, 2, StringRes2.pop_rightmenu_delete);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_delete);

        return menu;
    }

    /**
     * Share, edit and delete at orders 1, 2 and 3, shown in that order.
     */
    public static Menu createShareEditDeleteMenu(Context context) {
        Menu menu = AudioPlaybackUtils.createMenu(context);

        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_shareto, 1, StringRes2.pop_rightmenu_share);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_share);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_edit, 2, StringRes2.pop_rightmenu_edit);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_edit);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_delete, 3, StringRes2.pop_rightmenu_delete);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_delete);

        return menu;
    }

    /**
     * Every entry has order 0, so the menu keeps insertion order: play later, download, add to,
     * share, info, delete.
     */
    public static Menu createFullSongMenu(DelegateFragment hostFragment) {
        Menu menu = AudioPlaybackUtils.createMenu(hostFragment.getContext());

        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_playlater, 0, StringRes2.pop_rightmenu_item_playlater);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_playlater);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_download, 0, StringRes2.pop_rightmenu_download);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_down);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_addto, 0, StringRes2.pop_rightmenu_addto);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_addto);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_shareto, 0, StringRes2.pop_rightmenu_share);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_share);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_info, 0, StringRes2.pop_rightmenu_info);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_info);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_delete, 0, StringRes2.pop_rightmenu_delete);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_delete);

        return menu;
    }

    /**
     * The second entry reuses the add-to id with the like title and icon. Click handlers that
     * switch on pop_rightmenu_addto therefore receive this like entry. All orders are 0, so
     * insertion order is kept.
     */
    public static Menu createLikeMenu(Context context) {
        Menu menu = AudioPlaybackUtils.createMenu(context);

        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_download, 0, StringRes2.pop_rightmenu_download);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_down);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_addto, 0, StringRes2.pop_menu_like);
        item.setIcon(DrawableRes2.kg_kuqun_like_btn);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_shareto, 0, StringRes2.pop_rightmenu_share);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_share);

        item = menu.add(Menu.NONE, Id.pop_rightmenu_delete, 0, StringRes2.pop_rightmenu_delete);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_delete);

        return menu;
    }

    public static Menu createDefaultMenuFromFragment(DelegateFragment host) {
        return createDefaultMenu(host.getContext());
    }

    /**
     * 包含：稍后播放、添加到、分享到、歌曲信息、删除
     */
    public static Menu createDefaultMenu(Context context) {
        // Passes supportBuy = false, so the buy entry never appears and the menu is play later,
        // add to, share, info, delete.
        return createMenuWithOptionalBuy(context, false);
    }

    /**
     * Play later takes order 0 and the optional buy entry shares it; the remaining entries use
     * orders 1 to 4.
     */
    public static Menu createMenuWithOptionalBuy(Context context, boolean supportBuy) {
        Menu menu = AudioPlaybackUtils.createMenu(context);

        MenuItem item;
        item = menu.add(Menu.NONE, Id.pop_rightmenu_playlater, 0, StringRes2.pop_rightmenu_item_playlater);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_playlater);

        // The buy item appears only when the caller asks for it and MusicFeeHelper.isFeeEnabled()
        // is true. It shares order 0 with play-later, and equal orders keep insertion order, so it
        // sits right after play-later.
        if (supportBuy && MusicFeeHelper.isFeeEnabled()) {
            item = menu.add(Menu.NONE, Id.pop_rightmenu_download_mp3, 0, StringRes2.pop_rightmenu_download_coin_buy);
            item.setIcon(DrawableRes2.audio_list_item_rightmenu_single_buy);
        }

        // Orders 1 to 4 place add to, share, info and delete after every order-0 entry.
        item = menu.add(Menu.NONE, Id.pop_rightmenu_addto, 1, StringRes2.pop_rightmenu_addto);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_addto);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_shareto, 2, StringRes2.pop_rightmenu_share);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_share);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_info, 3, StringRes2.pop_rightmenu_info);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_info);
        item = menu.add(Menu.NONE, Id.pop_rightmenu_delete, 4, StringRes2.pop_rightmenu_delete);
        item.setIcon(DrawableRes2.audio_list_item_rightmenu_delete);
        return menu;
    }

    /**
     * (Scrolling)ListView展开menu动画，下掉ListView的Divider
     */
    public static void animateMenuExpand(int expandPosition, int collapsePosition, KGRecyclerView listView) {
        // Defaults: the playing-bar height is subtracted from the visible height, the animation
        // runs, and there is no listener.
        animateMenuExpand(expandPosition, collapsePosition, listView, false, false, null);
    }

    /**
     * (Scrolling)ListView展开menu动画，下掉ListView的Divider.
     * 监听器的菜单不是匹配MV、伴奏、MV时，立即回调动画结束，且不再监听动画
     */
    public static void animateMenuExpand(int expandPosition, int collapsePosition, ListView listView,
            MenuAnimationListener listener) {
        // When the listener's menu id is none of the three ids checked here, its end callback
        // fires right away with a null animation and the listener is dropped. The animation then
        // runs without notifying anyone. A null listener skips this and the animation runs
        // unobserved.
        if (listener != null && listener.getMenuId() != Id.pop_rightmenu_match_mv && listener.getMenuId() != Id.pop_rightmenu_accom && listener.getMenuId() != Id.pop_rightmenu_mv) {
            listener.onMenuAnimationEnd(null);
            listener = null;
        }
        // hidePlayingBar = false and notNeedAnimation = false, so the animated branch runs
        // whenever the platform allows it.
        animateMenuExpand(expandPosition, collapsePosition, listView, false, false, listener);
    }

    /**
     * (Scrolling)ListView展开menu动画，下掉ListView的Divider.
     * 监听器的菜单不是匹配MV、伴奏、MV时，立即回调动画结束，且不再监听动画
     */
    public static void animateMenuExpand(int expandPosition, int collapsePosition, KGRecyclerView listView,
            MenuAnimationListener listener) {
        // Same listener filtering as the ListView overload. The end callback fires with null
        // before any animation starts, and nulling the local stops the inner overload from calling
        // it a second time.
        if (listener != null && listener.getMenuId() != Id.pop_rightmenu_match_mv && listener.getMenuId() != Id.pop_rightmenu_accom && listener.getMenuId() != Id.pop_rightmenu_mv) {
            listener.onMenuAnimationEnd(null);
            listener = null;
        }
        animateMenuExpand(expandPosition, collapsePosition, listView, false, false, listener);
    }

    /**
     * (Scrolling)ListView立即展开Menu，不带动画
     */
    public static void setMenuExpandedImmediately(int expandPosition, int collapsePosition, ListView listView) {
        // notNeedAnimation = true sends the call into the non-animated branch: layout work is
        // posted to the list and no listener is involved.
        animateMenuExpand(expandPosition, collapsePosition, listView, false, true, null);
    }

    /**
     * (Scrolling)ListView立即展开Menu，不带动画
     */
    public static void setMenuExpandedImmediately(int expandPosition, int collapsePosition, KGRecyclerView listView) {
        // RecyclerView counterpart of the immediate expand; the transform callback is null, so
        // nothing is called back.
        animateMenuExpand(expandPosition, collapsePosition, listView, false, true, null);
    }

    /**
     * (Scrolling)ListView展开menu动画
     * @param expandPosition 要展开*菜单*的position，如果不需要传-1
     * @param collapsePosition 要折叠*菜单*的position，如果不需要传-1
     * @param hidePlayingBar 为true时不扣除播放栏高度
     * @param notNeedAnimation 是否不需要动画
     */
    public static void animateMenuExpand(int expandPosition, int collapsePosition, ListView listView,
            boolean hidePlayingBar, boolean notNeedAnimation, MenuAnimationListener listener) {
        // The animated branch needs API 11 or later and notNeedAnimation false. Anything else
        // takes the posted, non-animated path below.
        final int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB && !notNeedAnimation) {
            // 记住本次展开和折叠的位置
            storePositions(expandPosition, collapsePosition);

            // 找到要展开和折叠的菜单视图
            View expandViewItem = null;
            View collapseViewItem = null;
            // A negative position means no row for that side. A row scrolled off screen makes
            // getListChildAt return null, which also leaves that side's view null. The audio menu
            // id is looked up first, then the generic menu id.
            if (expandPosition >= 0) {
                View expandListItem = getListChildAt(listView, expandPosition);
                if (expandListItem != null) {
                    expandViewItem = expandListItem.findViewById(Id.audio_list_menu_gridview);
                }
                if (expandViewItem == null && expandListItem != null) {
                    expandViewItem = expandListItem.findViewById(Id.list_menu_gridview);
                }
            }
            if (collapsePosition >= 0) {
                View collapseListItem = getListChildAt(listView, collapsePosition);

                if (collapseListItem != null) {
                    collapseViewItem = collapseListItem.findViewById(Id.audio_list_menu_gridview);
                }
                if (collapseViewItem == null && collapseListItem != null) {
                    collapseViewItem = collapseListItem.findViewById(Id.list_menu_gridview);
                }
            }

            // The constructor does the setup straight away: it measures the rows, hides the
            // opening menu, shows the closing menu and toggles both dividers. So it must run while
            // both rows are still laid out at their current places.
            ListMenuAnimation listMenuAnimation =
                    new ListMenuAnimation(expandPosition, collapsePosition, listView, hidePlayingBar);
            // Only the end event is forwarded. Its argument is the real animation, unlike the null
            // passed on the immediate paths.
            if (listener != null) {
                listMenuAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onMenuAnimationEnd(animation);
                    }
                });
            }
            // One Animation instance is started on both views, so both menus follow one timeline
            // and each applyTransformation updates both. The opening menu is GONE after the
            // constructor; applyTransformation makes it VISIBLE on its first frame.
            if (expandViewItem != null) {
                expandViewItem.startAnimation(listMenuAnimation);
                expandViewItem.invalidate();
            }

            // If neither view was found, the animation is never started. The listener then gets no
            // end call, and lastPositions keeps the values just stored.
            if (collapseViewItem != null) {
                collapseViewItem.startAnimation(listMenuAnimation);
            }
        } else {
            // This path never calls storePositions and never runs applyTransformation. The
            // constructor's setup happens now, and applyWithoutAnimation, which only sets dividers
            // and may scroll the list, runs later from the list's message queue.
            ListMenuAnimation listMenuAnimation =
                    new ListMenuAnimation(expandPosition, collapsePosition, listView, hidePlayingBar);
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listMenuAnimation.applyWithoutAnimation();
                }
            });
            if (listener != null) {
                // The listener is told the work is done before the posted runnable has run, and it
                // receives null instead of an Animation.
                listener.onMenuAnimationEnd(null);
            }
        }
    }

    /**
     * (Scrolling)ListView展开menu动画
     * @param expandPosition 要展开*菜单*的position，如果不需要传-1
     * @param collapsePosition 要折叠*菜单*的position，如果不需要传-1
     * @param hidePlayingBar 为true时不扣除播放栏高度
     * @param notNeedAnimation 是否不需要动画
     */
    public static void animateMenuExpand(int expandPosition, int collapsePosition, KGRecyclerView listView,
            boolean hidePlayingBar, boolean notNeedAnimation, MenuAnimationListener listener) {
        // Public entry point with no transform callback; the private overload below takes the
        // callback as well.
        animateMenuExpand(expandPosition, collapsePosition, listView, hidePlayingBar, notNeedAnimation, listener, null);
    }

    /**
     * (Scrolling)ListView展开menu动画
     * @param expandPosition 要展开*菜单*的position，如果不需要传-1
     * @param collapsePosition 要折叠*菜单*的position，如果不需要传-1
     * @param hidePlayingBar 为true时不扣除播放栏高度
     * @param notNeedAnimation 是否不需要动画
     */
    private static void animateMenuExpand(int expandPosition, int collapsePosition, KGRecyclerView listView,
            boolean hidePlayingBar, boolean notNeedAnimation, MenuAnimationListener listener,
            TransformCallback callback) {
        // Same flow as the ListView version, but rows are found through the layout manager. A
        // TransformCallback is also told about every frame, or once when there is no animation.
        final int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB && !notNeedAnimation) {
            // 记住本次展开和折叠的位置
            storePositions(expandPosition, collapsePosition);

            // 找到要展开和折叠的菜单视图
            View expandViewItem = null;
            View collapseViewItem = null;
            if (expandPosition >= 0) {
                View expandListItem = getRecyclerChildAt(listView, expandPosition);
                if (expandListItem != null) {
                    expandViewItem = expandListItem.findViewById(Id.audio_list_menu_gridview);
                }
                if (expandViewItem == null && expandListItem != null) {
                    expandViewItem = expandListItem.findViewById(Id.list_menu_gridview);
                }
            }
            if (collapsePosition >= 0) {
                View collapseListItem = getRecyclerChildAt(listView, collapsePosition);

                if (collapseListItem != null) {
                    collapseViewItem = collapseListItem.findViewById(Id.audio_list_menu_gridview);
                }
                if (collapseViewItem == null && collapseListItem != null) {
                    collapseViewItem = collapseListItem.findViewById(Id.list_menu_gridview);
                }
            }

            RecyclerMenuAnimation listMenuAnimation =
                    new RecyclerMenuAnimation(expandPosition, collapsePosition, listView, hidePlayingBar);
            // A null callback is allowed; applyTransformation checks for it before each call.
            listMenuAnimation.setCallback(callback);
            if (listener != null) {
                listMenuAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listener.onMenuAnimationEnd(animation);
                    }
                });
            }
            // As in the ListView version, the same animation drives both views. If neither exists,
            // no frame runs, so the callback and listener are never called.
            if (expandViewItem != null) {
                expandViewItem.startAnimation(listMenuAnimation);
            }

            if (collapseViewItem != null) {
                collapseViewItem.startAnimation(listMenuAnimation);
            }
        } else {
            RecyclerMenuAnimation listMenuAnimation =
                    new RecyclerMenuAnimation(expandPosition, collapsePosition, listView, hidePlayingBar);
            // Same deferred work as the ListView path: the constructor sets views and dividers
            // now, and the scroll check is posted to the RecyclerView's message queue.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listMenuAnimation.applyWithoutAnimation();
                }
            });
            if (listener != null) {
                listener.onMenuAnimationEnd(null);
            }

            // Runs right away and before the posted runnable, so on this path the callback sees
            // the layout before any scroll correction.
            if (callback != null) {
                callback.onTransform();
            }
        }
    }

    /**
     * True while the position matches either the stored expanding or the stored collapsing row, so
     * a row that is closing also counts. Negative input always gives false, which keeps the -1 in
     * an empty slot from matching. Example: after storePositions(3, 7), positions 3 and 7 give
     * true and 5 gives false.
     */
    public static boolean isPositionExpanded(int position) {
        return position >= 0 && (lastPositions[0] == position || lastPositions[1] == position);
    }

    /**
     * 重置“记住的位置”状态
     *
     * @see #storePositions(int, int)
     */
    private static void resetPositions() {
        // Called from the final frame of an animation, so both slots are back to -1 once any
        // animation ends.
        lastPositions[0] = -1;
        lastPositions[1] = -1;
    }

    /**
     * 记住新的展开位置和折叠位置
     *
     * @see #resetPositions()
     */
    private static void storePositions(int expandPosition, int collapsePosition) {
        // Any negative value is stored as -1. Example: storePositions(-5, 2) leaves the array as
        // {-1, 2}.
        if (expandPosition >= 0) {
            lastPositions[0] = expandPosition;
        } else {
            lastPositions[0] = -1;
        }
        if (collapsePosition >= 0) {
            lastPositions[1] = collapsePosition;
        } else {
            lastPositions[1] = -1;
        }
    }

    /**
     * 获取ListView中某个数据位置对应的子View，会减去头部的影响，越界时返回null
     * @param listView 要获取View的ListView
     * @param position 要获取的item的位置
     */
    private static View getListChildAt(ListView listView, int position) {
        // Turns a data position into a child index by removing the adapter position of the first
        // visible child, less the header count. Example: first visible adapter position 4 with 1
        // header gives an offset of 3, so data position 5 maps to child index 2.
        position -= (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
        // Rows outside the attached children, above or below the visible range, give null rather
        // than a wrong row.
        if (position < 0 || position >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(position);
    }

    /**
     * Returns null when getLinearLayoutManager() returns null, or when findViewByPosition has no
     * laid-out view at that adapter position, such as a row off screen.
     */
    private static View getRecyclerChildAt(KGRecyclerView recyclerView, int position) {
        LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
        if (layoutManager == null) {
            return null;
        }

        // Headers come before the data rows in the adapter, so their count is added. Example: data
        // position 2 with 1 header is adapter position 3.
        int childPostion = position + recyclerView.getHeaderCount();
        return layoutManager.findViewByPosition(childPostion);
    }

    /**
     * 直接设置展开项菜单的高度；折叠项只在展开位置有效时才处理
     */
    public static void setMenuHeight(int expandPosition, int collapsePosition, ListView listView, float height) {
        // Sets the menu's layout height outright, with no animation, and truncates the float
        // toward zero. firstPosition is the same offset getListChildAt uses.
        int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (expandPosition >= 0) {
            int childIndex = expandPosition - firstPosition;
            // The expanding row is range-checked against the attached children; a row outside them
            // is skipped without error.
            if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                View child = listView.getChildAt(childIndex);
                if (child != null) {
                    View menuView = child.findViewById(Id.audio_list_menu_gridview);
                    if (menuView == null) {
                        menuView = child.findViewById(Id.list_menu_gridview);
                    }
                    if (menuView != null) {
                        // The cast requires the menu's parent to be a LinearLayout, because the
                        // menu view's layout params must be LinearLayout.LayoutParams.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuView.getLayoutParams();
                        layoutParams.height = (int) height;
                        menuView.setLayoutParams(layoutParams);
                    }
                }
            }
            if (collapsePosition >= 0) {
                // The collapse index is not range-checked here. ViewGroup.getChildAt returns null
                // for an index out of range, and the null check below then skips it.
                View child = listView.getChildAt(collapsePosition - firstPosition);
                if (child != null) {
                    View menuView = child.findViewById(Id.audio_list_menu_gridview);
                    if (menuView == null) {
                        menuView = child.findViewById(Id.list_menu_gridview);
                    }
                    if (menuView != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuView.getLayoutParams();
                        // The collapsing menu gets the same height as the expanding one, since
                        // only one height value is passed in.
                        layoutParams.height = (int) height;
                        menuView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * 直接设置展开项菜单的高度；折叠项只在展开位置有效时才处理
     */
    public static void setMenuHeight(int expandPosition, int collapsePosition, KGRecyclerView recyclerView,
            float height) {
        // RecyclerView version: rows are found through getRecyclerChildAt, so rows not laid out
        // are skipped. The collapsing row is handled only when expandPosition is zero or more, as
        // in the ListView version.
        if (expandPosition >= 0) {
            View child = getRecyclerChildAt(recyclerView, expandPosition);
            if (child != null) {
                View menuView = child.findViewById(Id.audio_list_menu_gridview);
                if (menuView == null) {
                    menuView = child.findViewById(Id.list_menu_gridview);
                }
                if (menuView != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuView.getLayoutParams();
                    layoutParams.height = (int) height;
                    menuView.setLayoutParams(layoutParams);
                }
            }
            if (collapsePosition >= 0) {
                View collapseChild = getRecyclerChildAt(recyclerView, collapsePosition);
                if (collapseChild != null) {
                    View menuView = collapseChild.findViewById(Id.audio_list_menu_gridview);
                    if (menuView == null) {
                        menuView = collapseChild.findViewById(Id.list_menu_gridview);
                    }
                    if (menuView != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuView.getLayoutParams();
                        layoutParams.height = (int) height;
                        menuView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /** A tap on an entry of a row's quick menu: the entry and the row's position. */
    public interface MenuListener {
        void onMenuItemClick(MenuItem item, int position);
    }

    /**
     * 菜单动画回调 <p/> <p>
     * Callback of menu animation<br>
     */
    public interface MenuAnimationListener {

        /**
         * 菜单动画完成
         * @param animation
         */
        public void onMenuAnimationEnd(Animation animation);

        /**
         * animateMenuExpand compares this id against three menu ids to decide whether the listener
         * waits for the animation's end or is answered at once.
         */
        public int getMenuId();
    }

    /**
     * RecyclerView列表项菜单的展开/折叠动画
     */
    private static class RecyclerMenuAnimation extends Animation {

        /**
         * Kept so the rows can be found and the list scrolled while frames run.
         */
        private KGRecyclerView recyclerView;

        /**
         * 展开菜单的position
         */
        private int expandPosition = -1;
        /**
         * 折叠菜单的position
         */
        private int collapsePosition = -1;

        /**
         * 展开的grid view
         */
        private View expandView;
        /**
         * 折叠的grid view
         */
        private View collapseView;

        /**
         * 展开的gridView的布局参数
         */
        private LinearLayout.LayoutParams expandLayoutParams;
        /**
         * 折叠的gridView的布局参数
         */
        private LinearLayout.LayoutParams collapseLayoutParams;

        /**
         * ListView展开item的分隔线
         */
        private View expandDivider;
        /**
         * ListView折叠item的分隔线
         */
        private View collapseDivider;

        /**
         * 列表的可视高度（扣除播放栏）
         */
        private int viewHeight;
        /**
         * 展开项的下方边界y值
         */
        private int expandViewBottom;
        /**
         * 菜单展开后的高度
         */
        private int expandedHeight;

        /**
         * 展开项的高度
         */
        private int expandViewHeight;

        /**
         * 标记一下这个animation是否已经结束了
         */
        private boolean finished = false;

        /**
         * 菜单是否是类型 LinearLayout
         */
        private boolean expandIsLinear = false;

        /**
         * 标记一下这个animation是否已经往下提过了
         */
        private boolean scrolled;

        /**
         * Called after every applyTransformation; it may stay null.
         */
        private TransformCallback callback;


        /**
         * 记录动画过程中加给gridview的margin值
         */
        private int expandMargin;
        /**
         * Last bottom margin given to the collapsing menu, read by the scroll checks. It stays 0
         * until the first frame runs.
         */
        private int collapseMargin;


        /**
         * Animates in 150 ms. Every measurement is taken here, once; later frames use these values
         * and do not measure the rows again.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private RecyclerMenuAnimation(int expandPosition, int collapsePosition, KGRecyclerView listView,
                boolean hidePlayingBar) {
            setDuration(150L);
            {
                this.expandPosition = expandPosition;
                this.collapsePosition = collapsePosition;
                this.recyclerView = listView;

                // 播放栏高度
                int ph;
                Context context = KGCommonApplication.getContext();
                Resources res = context.getResources();
                if (!hidePlayingBar) {
                    ph = res.getDimensionPixelSize(DimenIds.playing_bar_height_without_shadow);
                } else {
                    ph = 0;
                }

                // 如果有播放栏，ListView的底部会往上缩
                viewHeight = this.recyclerView.getHeight() - ph;

                // 展开效果
                if (expandPosition >= 0) {
                    View expandListViewItem = getRecyclerChildAt(this.recyclerView, expandPosition);
                    if (expandListViewItem != null) {
                        // 展开的项下掉分隔线
                        expandDivider = expandListViewItem.findViewById(Id.divider);
                        if (expandDivider != null) {
                            expandDivider.setVisibility(View.GONE);
                        }
                        // 设置GridView展开效果
                        expandViewBottom = expandListViewItem.getBottom();
                        // Taken before the menu is shown. expandViewBottom is the row's bottom
                        // edge inside the RecyclerView and is the base for the overflow checks.
                        expandViewHeight = expandListViewItem.getHeight();
                        expandView = expandListViewItem.findViewById(Id.audio_list_menu_gridview);
                        if (expandView == null) {
                            expandView = expandListViewItem.findViewById(Id.list_menu_gridview);
                        }
                        if (expandView != null) {
                            expandIsLinear = expandView instanceof LinearLayout;
                            // Hidden until the first frame, so the menu does not flash at full
                            // height before its margin is set.
                            expandView.setVisibility(View.GONE);
                            expandLayoutParams = (LinearLayout.LayoutParams) expandView.getLayoutParams();
                            if (expandView instanceof GridView) {
                                // A GridView's open height comes from its adapter rows. Any other
                                // menu view uses its own layout height.
                                expandedHeight = calculateGridHeight((GridView) expandView);
                            } else {
                                expandedHeight = expandLayoutParams.height;
                            }

                            // 如果该菜单正被上一个动画折叠，先结束那个折叠
                            Animation itemAni = expandView.getAnimation();
                            if (itemAni instanceof RecyclerMenuAnimation) {
                                RecyclerMenuAnimation anInstance = (RecyclerMenuAnimation) itemAni;
                                if (anInstance.collapseView == expandView) {
                                    anInstance.finishCollapse();
                                    // Nulling the older animation's collapseView stops its later
                                    // frames from changing a menu this animation now controls.
                                    anInstance.collapseView = null;
                                }
                            }
                        } else {
                            logDebug("got null expandView in menu animation");
                        }
                    }
                }

                // 折叠效果
                if (collapsePosition >= 0) {
                    View collapseListViewItem = getRecyclerChildAt(this.recyclerView, collapsePosition);
                    if (collapseListViewItem != null) {
                        // 折叠的项显示分隔线
                        collapseDivider = collapseListViewItem.findViewById(Id.divider);
                        if (collapseDivider != null) {
                            collapseDivider.setVisibility(View.VISIBLE);
                        }
                        // 设置GridView折叠效果
                        collapseView = collapseListViewItem.findViewById(Id.audio_list_menu_gridview);
                        if (collapseView == null) {
                            collapseView = collapseListViewItem.findViewById(Id.list_menu_gridview);
                        }
                        if (collapseView != null) {
                            // When a collapsing menu is found, expandedHeight is replaced by that
                            // menu's layout height, and both margins then use it. Example: an
                            // opening grid computed at 240 with a closing menu of height 200 gives
                            // expandedHeight 200, so the opening margin runs from -200 to 0.
                            expandIsLinear = collapseView instanceof LinearLayout;
                            // Shown at full height at first; the growing negative margin then
                            // takes away its space.
                            collapseView.setVisibility(View.VISIBLE);
                            collapseLayoutParams = (LinearLayout.LayoutParams) collapseView.getLayoutParams();
                            expandedHeight = collapseLayoutParams.height;

                            // 如果该菜单正被上一个动画展开，先结束那个展开
                            Animation itemAni = collapseView.getAnimation();
                            if (itemAni instanceof RecyclerMenuAnimation) {
                                RecyclerMenuAnimation anInstance = (RecyclerMenuAnimation) itemAni;
                                if (anInstance.expandView == collapseView) {
                                    anInstance.finishExpand();
                                    // finishExpand sets that menu to its open state and may scroll
                                    // before this animation takes over the view for collapsing.
                                    anInstance.expandView = null;
                                }
                            }
                        } else {
                            logDebug("got null collapseView in menu animation");
                        }
                    }
                }
            }
        }

        public void setCallback(TransformCallback callback) {
            this.callback = callback;
        }

        /**
         * Each frame sets both margins, then checks whether the bottom of the opening menu is past
         * the visible height and, if so, scrolls the row up.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            logDebug("applyTransformation, interpolatedTime = " + interpolatedTime + ", t = " + t);

            // A bottom margin of -h cancels h pixels of the menu inside its row's LinearLayout.
            // Example: expandedHeight 200 at t = 0.25 gives the opening menu -150 and the closing
            // menu -50.
            if (interpolatedTime < 1.f) {

                if (expandView != null) {
                    expandView.setVisibility(View.VISIBLE);
                    expandLayoutParams.bottomMargin = -expandedHeight + (int) (expandedHeight * interpolatedTime);
                    expandView.requestLayout();
                    expandMargin = expandLayoutParams.bottomMargin;
                }
                if (collapseView != null) {
                    collapseView.setVisibility(View.VISIBLE);
                    collapseLayoutParams.bottomMargin = - (int) (expandedHeight * interpolatedTime);
                    collapseView.requestLayout();
                    collapseMargin = collapseLayoutParams.bottomMargin;
                }
            } else if (!finished) {
                if (expandView != null) {
                    expandLayoutParams.bottomMargin = 0;
                    expandView.setVisibility(View.VISIBLE);
                    expandView.requestLayout();
                    expandMargin = expandLayoutParams.bottomMargin;
                }
                if (collapseView != null) {
                    collapseLayoutParams.bottomMargin = 0;
                    collapseView.setVisibility(View.GONE);
                    collapseView.requestLayout();
                }

                // 标记结束并重置记住的位置
                finished = true;

                // Clears both shared slots, so isPositionExpanded returns false for both rows once
                // this animation ends.
                resetPositions();
            }

            // 计算展开后内容的下边界
            if (expandView != null) {
                // Where the opening menu's bottom edge sits at this frame. The closing menu's
                // margin is added when that row is above, because its shrinking pulls the opening
                // row up. When it is below, the margin is added only if the fully open menu would
                // end above viewHeight.
                int potentialHeight = expandViewBottom + expandedHeight + expandMargin;

                if (collapseView != null) {
                    if (expandPosition > collapsePosition) {
                        potentialHeight += collapseMargin;
                    } else {
                        if (expandViewBottom + expandedHeight < viewHeight) {
                            potentialHeight += collapseMargin;
                        }
                    }
                }

                // content display area is taller than list, need to scroll up to show them
                if (potentialHeight > viewHeight) {

                    // The 1 px smoothScrollBy runs only once per animation, guarded by scrolled;
                    // each later overflowing frame only repositions the row.
                    if (!scrolled) {
                        recyclerView.smoothScrollBy(0, 1);
                        scrolled = true;
                    }

                    int pos = expandPosition + recyclerView.getHeaderCount();
                    // Puts the row's top where the row, plus the menu at its current margin, ends
                    // exactly at viewHeight. Example: 1050 − (120 + 200 − 20) = 750, so the row
                    // starts at 750 and the menu ends at 1050.
                    int offset = viewHeight - (expandViewHeight + expandedHeight + expandLayoutParams.bottomMargin) ;

                    LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(pos, offset);
                    }

                }
            }

            // Called on every frame, including the repeated t = 1 frames after finishing, so the
            // callback must tolerate repeats.
            if (callback != null) {
                callback.onTransform();
            }

        }

        /**
         * Sets the closing menu to its final state and clears only the shared collapse slot. The
         * expand slot is left as it was.
         */
        private void finishCollapse() {
            if (collapseView != null) {
                collapseLayoutParams.bottomMargin = 0;
                collapseView.setVisibility(View.GONE);
                collapseView.requestLayout();

                // update the fields
                lastPositions[1] = -1;
            }
        }

        /**
         * Sets the opening menu to its final state for a newer animation that is taking over. The
         * overflow check uses expandMargin from the last frame that ran, not the 0 just set.
         */
        private void finishExpand() {
            if (expandView != null) {
                expandLayoutParams.bottomMargin = 0;
                expandView.setVisibility(View.VISIBLE);
                expandView.requestLayout();

                // 计算展开后内容的下边界
                int potentialHeight = expandViewBottom + expandedHeight + expandMargin;

                if (collapseView != null) {
                    if (expandPosition > collapsePosition) {
                        potentialHeight += collapseMargin;
                    } else {
                        if (expandViewBottom + expandedHeight < viewHeight) {
                            potentialHeight += collapseMargin;
                        }
                    }
                }
                // If this animation never ran a frame, expandMargin is still 0, so the check uses
                // the fully open height.
                if (potentialHeight > viewHeight) {
                    int pos = expandPosition + recyclerView.getHeaderCount();

                    int offset = viewHeight - (expandViewHeight + expandedHeight + expandLayoutParams.bottomMargin);
                    LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(pos, offset);
                    }
                }

                // update the fields
                lastPositions[0] = -1;
            }
        }

        /**
         * Used only on the non-animated path. It changes no margins and only sets dividers and
         * scrolls. The closing menu's current margin is always added, with no check on which row
         * is above.
         */
        private void applyWithoutAnimation() {
            if (expandView != null) {
                if (expandDivider != null) {
                    expandDivider.setVisibility(View.GONE);
                }

                // 计算展开后内容的下边界
                int potentialHeight = expandViewBottom + expandedHeight + expandLayoutParams.bottomMargin;

                if (collapseView != null) {
                    if (collapseDivider != null) {
                        collapseDivider.setVisibility(View.VISIBLE);
                    }

                    potentialHeight += collapseLayoutParams.bottomMargin;
                }
                // Uses the same offset formula as the frame path, taking the margin currently in
                // the layout params.
                if (potentialHeight > viewHeight) {
                    int pos = expandPosition + recyclerView.getHeaderCount();

                    int offset = viewHeight - (expandViewHeight + expandedHeight + expandLayoutParams.bottomMargin);
                    LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(pos, offset);
                    }
                }

            }
        }
    }

    /**
     * ListView列表项菜单的展开/折叠动画
     */
    private static class ListMenuAnimation extends Animation {

        /**
         * Needed after construction to scroll with setSelectionFromTop and to read the header
         * count.
         */
        private ListView listView;

        /**
         * 展开菜单的position
         */
        private int expandPosition = -1;
        /**
         * 折叠菜单的position
         */
        private int collapsePosition = -1;

        /**
         * 展开的grid view
         */
        private View expandView;
        /**
         * 折叠的grid view
         */
        private View collapseView;

        /**
         * 展开的gridView的布局参数
         */
        private LinearLayout.LayoutParams expandLayoutParams;
        /**
         * 折叠的gridView的布局参数
         */
        private LinearLayout.LayoutParams collapseLayoutParams;

        /**
         * ListView展开item的分隔线
         */
        private View expandDivider;
        /**
         * ListView折叠item的分隔线
         */
        private View collapseDivider;

        /**
         * ListView的可视高度
         */
        private int viewHeight;
        /**
         * 展开项的下方边界y值
         */
        private int expandViewBottom;
        /**
         * 菜单展开后的高度
         */
        private int expandedHeight;

        /**
         * 展开项的高度
         */
        private int expandViewHeight;

        /**
         * 标记一下这个animation是否已经结束了
         */
        private boolean finished = false;

        /**
         * 菜单是否是类型 LinearLayout
         */
        private boolean expandIsLinear = false;

        /**
         * 标记一下这个animation是否已经往下提过了
         */
        private boolean scrolledOnce;


        /**
         * 记录动画过程中加给gridview的margin值
         */
        private int expandMargin;
        /**
         * Last bottom margin given to the closing menu, added to the overflow checks; it is 0
         * until the first frame.
         */
        private int collapseMargin;


        /**
         * Mirrors RecyclerMenuAnimation for a ListView: 150 ms long, with every row measurement
         * taken here once, using getListChildAt to map data positions to children.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private ListMenuAnimation(int expandPosition, int collapsePosition, ListView listView, boolean hidePlayingBar) {
            setDuration(150L);
            {
                this.expandPosition = expandPosition;
                this.collapsePosition = collapsePosition;
                this.listView = listView;

                // 播放栏高度
                int ph;
                Context context = KGCommonApplication.getContext();
                Resources res = context.getResources();
                if (!hidePlayingBar) {
                    ph = res.getDimensionPixelSize(DimenIds.playing_bar_height_without_shadow);
                } else {
                    ph = 0;
                }

                // 如果有播放栏，ListView的底部会往上缩
                viewHeight = this.listView.getHeight() - ph;

                // 展开效果
                if (expandPosition >= 0) {
                    View expandListViewItem = getListChildAt(this.listView, expandPosition);
                    if (expandListViewItem != null) {
                        // 展开的项下掉分隔线
                        expandDivider = expandListViewItem.findViewById(Id.divider);
                        if (expandDivider != null) {
                            expandDivider.setVisibility(View.GONE);
                        }
                        // 设置GridView展开效果
                        expandViewBottom = expandListViewItem.getBottom();
                        expandViewHeight = expandListViewItem.getHeight();
                        expandView = expandListViewItem.findViewById(Id.audio_list_menu_gridview);
                        if (expandView == null) {
                            expandView = expandListViewItem.findViewById(Id.list_menu_gridview);
                        }
                        if (expandView != null) {
                            expandIsLinear = expandView instanceof LinearLayout;
                            // Stays hidden until the first frame makes it VISIBLE with a fully
                            // negative margin.
                            expandView.setVisibility(View.GONE);
                            expandLayoutParams = (LinearLayout.LayoutParams) expandView.getLayoutParams();
                            if (expandView instanceof GridView) {
                                expandedHeight = calculateGridHeight((GridView) expandView);
                            } else {
                                expandedHeight = expandLayoutParams.height;
                            }

                            // 如果该菜单正被上一个动画折叠，先结束那个折叠
                            Animation itemAni = expandView.getAnimation();
                            if (itemAni instanceof ListMenuAnimation) {
                                ListMenuAnimation anInstance = (ListMenuAnimation) itemAni;
                                if (anInstance.collapseView == expandView) {
                                    anInstance.finishCollapse();
                                    anInstance.collapseView = null;
                                }
                            }
                        } else {
                            logDebug("got null expandView in menu animation");
                        }
                    }
                }

                // 折叠效果
                if (collapsePosition >= 0) {
                    View collapseListViewItem = getListChildAt(this.listView, collapsePosition);
                    if (collapseListViewItem != null) {
                        // 折叠的项显示分隔线
                        collapseDivider = collapseListViewItem.findViewById(Id.divider);
                        if (collapseDivider != null) {
                            collapseDivider.setVisibility(View.VISIBLE);
                        }
                        // 设置GridView折叠效果
                        collapseView = collapseListViewItem.findViewById(Id.audio_list_menu_gridview);
                        if (collapseView == null) {
                            collapseView = collapseListViewItem.findViewById(Id.list_menu_gridview);
                        }
                        if (collapseView != null) {
                            // Having a closing menu replaces expandedHeight with its layout
                            // height, so both menus then animate by that one value.
                            expandIsLinear = collapseView instanceof LinearLayout;
                            collapseView.setVisibility(View.VISIBLE);
                            collapseLayoutParams = (LinearLayout.LayoutParams) collapseView.getLayoutParams();
                            expandedHeight = collapseLayoutParams.height;

                            // 如果该菜单正被上一个动画展开，先结束那个展开
                            Animation itemAni = collapseView.getAnimation();
                            if (itemAni instanceof ListMenuAnimation) {
                                ListMenuAnimation anInstance = (ListMenuAnimation) itemAni;
                                if (anInstance.expandView == collapseView) {
                                    anInstance.finishExpand();
                                    anInstance.expandView = null;
                                }
                            }
                        } else {
                            logDebug("got null collapseView in menu animation");
                        }
                    }
                }
            }
        }

        /**
         * Same per-frame margin and overflow logic as the RecyclerView version, but there is no
         * transform callback and scrolling goes through ListView calls.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.f) {

                if (expandView != null) {
                    expandView.setVisibility(View.VISIBLE);
                    // Example: expandedHeight 200 at t = 0.5 gives the opening menu -100 and the
                    // closing menu -100.
                    expandLayoutParams.bottomMargin = -expandedHeight + (int) (expandedHeight * interpolatedTime);
                    expandView.requestLayout();
                    expandMargin = expandLayoutParams.bottomMargin;
                }
                if (collapseView != null) {
                    collapseView.setVisibility(View.VISIBLE);
                    collapseLayoutParams.bottomMargin = - (int) (expandedHeight * interpolatedTime);
                    collapseView.requestLayout();
                    collapseMargin = collapseLayoutParams.bottomMargin;
                }
            } else if (!finished) {
                if (expandView != null) {
                    expandLayoutParams.bottomMargin = 0;
                    expandView.setVisibility(View.VISIBLE);
                    expandView.requestLayout();
                    expandMargin = expandLayoutParams.bottomMargin;
                }
                if (collapseView != null) {
                    collapseLayoutParams.bottomMargin = 0;
                    collapseView.setVisibility(View.GONE);
                    collapseView.requestLayout();
                }

                // 标记结束并重置记住的位置
                finished = true;

                // Clears both shared positions once, on the first frame at t = 1.
                resetPositions();
            }

            // 计算展开后内容的下边界
            if (expandView != null) {
                // Example: bottom 900, expandedHeight 200, margin -40, closing row above with
                // margin -160 gives 900. That is under a viewHeight of 1050, so there is no
                // scroll.
                int potentialHeight = expandViewBottom + expandedHeight + expandMargin;

                if (collapseView != null) {
                    if (expandPosition > collapsePosition) {
                        potentialHeight += collapseMargin;
                    } else {
                        if (expandViewBottom + expandedHeight < viewHeight) {
                            potentialHeight += collapseMargin;
                        }
                    }
                }
                if (potentialHeight > viewHeight) {

                    if (!scrolledOnce) {
                        // AbsListView.smoothScrollBy takes a distance and a duration, so this is a
                        // 1 px scroll over 1 ms, done at most once per animation.
                        listView.smoothScrollBy(1, 1);
                        scrolledOnce = true;
                    }

                    // setSelectionFromTop puts the adapter position, headers included, at the
                    // given y. The y makes the row plus its menu end at viewHeight. Example: 1050
                    // − (120 + 200 − 20) = 750.
                    listView.setSelectionFromTop(expandPosition + listView.getHeaderViewsCount(),
                            viewHeight - (expandViewHeight + expandedHeight + expandLayoutParams.bottomMargin));
                }
            }

        }

        /**
         * Public so a newer ListMenuAnimation can end this collapse early; only the collapse slot
         * of lastPositions is cleared.
         */
        public void finishCollapse() {
            if (collapseView != null) {
                collapseLayoutParams.bottomMargin = 0;
                collapseView.setVisibility(View.GONE);
                collapseView.requestLayout();

                // update the fields
                lastPositions[1] = -1;
            }
        }

        /**
         * Ends this expansion early, leaving the menu open, and may move the row with
         * setSelectionFromTop before clearing the expand slot.
         */
        public void finishExpand() {
            if (expandView != null) {
                expandLayoutParams.bottomMargin = 0;
                expandView.setVisibility(View.VISIBLE);
                expandView.requestLayout();

                // 计算展开后内容的下边界
                int potentialHeight = expandViewBottom + expandedHeight + expandMargin;

                if (collapseView != null) {
                    if (expandPosition > collapsePosition) {
                        potentialHeight += collapseMargin;
                    } else {
                        if (expandViewBottom + expandedHeight < viewHeight) {
                            potentialHeight += collapseMargin;
                        }
                    }
                }
                if (potentialHeight > viewHeight) {
                    listView.setSelectionFromTop(expandPosition + listView.getHeaderViewsCount(),
                            viewHeight - (expandViewHeight + expandedHeight + expandLayoutParams.bottomMargin));
                }

                // update the fields
                lastPositions[0] = -1;
            }
        }

        /**
         * Runs from the posted runnable on the non-animated path; it only sets dividers and
         * scrolls, and needs an opening menu to have been found.
         */
        private void applyWithoutAnimation() {
            if (expandView != null) {
                if (expandDivider != null) {
                    expandDivider.setVisibility(View.GONE);
                }

                // 计算展开后内容的下边界
                int potentialHeight = expandViewBottom + expandedHeight + expandLayoutParams.bottomMargin;

                if (collapseView != null) {
                    if (collapseDivider != null) {
                        collapseDivider.setVisibility(View.VISIBLE);
                    }

                    potentialHeight += collapseLayoutParams.bottomMargin;
                }
                if (potentialHeight > viewHeight) {
                    listView.setSelectionFromTop(expandPosition + listView.getHeaderViewsCount(),
                            viewHeight - (expandViewHeight + expandedHeight + expandLayoutParams.bottomMargin));
                }

            }
        }

    }

    /**
     * Height of a GridView menu once fully open: rows times the menu item dimension. A null grid
     * gives 0, and a grid without an adapter gives its own layout height.
     */
    private static int calculateGridHeight(GridView gridView) {
        if (gridView == null) {
            return 0;
        }

        // 未设置列数时按5列计算
        int numOfColumns = gridView.getNumColumns();
        // GridView reports -1 (AUTO_FIT) before its columns are resolved, so a fixed column count
        // is used in that case.
        if (numOfColumns == -1) {
            numOfColumns = 5;
        }

        ListAdapter adapter = gridView.getAdapter();
        if (adapter != null) {
            int numItems = adapter.getCount();

            int numRows;
            // Ceiling division. Example: 6 items in 5 columns gives 2 rows, 5 items gives 1 row
            // and 0 items gives 0 rows, so the height is 0.
            if (numItems % numOfColumns == 0) {
                numRows = numItems / numOfColumns;
            } else {
                numRows = numItems / numOfColumns + 1;
            }

            Context context = gridView.getContext();
            Resources res = context.getResources();
            // The float dimension is multiplied before truncating. Example: 50.5 px per row and 2
            // rows gives 101.
            int gridHeight = (int) (res.getDimension(DimenIds.list_menu_item_height) * numRows);

            return gridHeight;
        } else {
            return gridView.getLayoutParams().height;
        }

    }

    /**
     * Writes only when DebugLog.isDebug() and the static debugEnabled flag, which starts false,
     * are both true.
     */
    private static void logDebug(String msg) {
        if (DebugLog.isDebug() && debugEnabled) {
            DebugLog.log("BLUE-QuickMenu", msg);
        }
    }

    /**
     * 菜单动画每次变换后回调；无动画时立即回调一次
     */
    public interface TransformCallback {

        /**
         * Called on the UI thread from applyTransformation on each frame, or once from
         * animateMenuExpand when there is no animation.
         */
        void onTransform();
    }

}
