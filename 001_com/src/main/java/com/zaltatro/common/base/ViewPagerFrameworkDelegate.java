package com.zaltatro.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page stack of the main screen. Pages (AbsFrameworkFragment) are stacked in one container
 * that fills the screen's content view: the page on top shows, the pages below it are hidden.
 * The first page is the main one. The player page goes on top of the stack while shown. Each page
 * has a menu (hasMenu): the delegate shows the side menu page over the pages and closes it. A
 * page's saved state is kept by its class name until a page of that class is made again; the
 * activity's own saved state is not read.
 */
public class ViewPagerFrameworkDelegate {

    /** The key under which a tab container's saved bundle is handed back to its pages. */
    public static final String FRAGMENT_BUNDLE_KEY = "framework_fragment_bundle";
    /** The key of the bundle that tells a swipe page which tab to show. */
    public static final String KEY_SWIPE_BUNDLE = "framework_swipe_bundle";
    private static final String PLAYER_FRAGMENT = "com.zaltatro.android.app.player.PlayerFragment";
    /** The side menu's page, which the menu shows beside the pages: the hi-fi frame's own slide menu. */
    private static final String MENU_FRAGMENT = "com.zaltatro.hw.app.fragment.listenslide.ViperListenSlideFragment";

    /** The class name of the page on top, for crash reports. */
    public static String currentFragmentName;
    /** The simple name of the page on top, for the process name in reports. */
    public static String currentPageName;

    private final FragmentActivity activity;
    private final FrameLayout container;
    private final ViewGroup contentView;
    /** Over the pages while the menu shows: the menu page at its side, a tap beside it closes the menu. */
    private FrameLayout menuLayer;
    private AbsFrameworkFragment menuFragment;
    private final ArrayList<AbsFrameworkFragment> stack = new ArrayList<>();
    private final HashMap<String, Bundle> savedFragmentStates = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbsFrameworkFragment playerFragment;
    private boolean playerShowing;
    private boolean menuOpen;
    private boolean leftMenuOpen;
    private View playingBar;
    /** The main page's own bar (the main screen's bottom tabs); it shows only while the main page is on top. */
    private View mainPageBar;
    /** Set by a page whose closing must make the page under it reload (onFragmentRestart). */
    private boolean needRefresh;

    public ViewPagerFrameworkDelegate(FragmentActivity activity, ViewGroup contentView, Bundle savedInstanceState) {
        this.activity = activity;
        this.contentView = contentView;
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        contentView.addView(container, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Stacks a page of clazz above target (the page on top when target is null). Unless
     * forceNewInstance (or fromRecent with flagNewInstanceIndex) asks for a new one, a page of that
     * class already in the stack comes back to the top with the new arguments, and the pages above
     * it close. With interceptFinishSelf, target closes once the new page is up, unless it is the main page (the first),
     * which stays.
     */
    public void startFragment(AbsFrameworkFragment target, Class<? extends Fragment> clazz, Bundle args, boolean anim,
            boolean forceNewInstance, boolean fromRecent, boolean flagNewInstanceIndex, boolean interceptFinishSelf) {
        if (clazz == null || activity.isFinishing()) {
            return;
        }
        hideMenu(false);
        if (playerShowing) {
            showPlayerFragment(false);
        }
        boolean newInstance = forceNewInstance || (fromRecent && flagNewInstanceIndex);
        AbsFrameworkFragment existing = newInstance ? null : findTargetFragment(clazz);
        if (existing == null && java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
            return;
        }
        if (existing != null) {
            int index = stack.indexOf(existing);
            for (int i = stack.size() - 1; i > index; i--) {
                removePage(stack.get(i));
            }
            // Pages read the new bundle through getArguments() in onNewBundle.
            if (args != null && existing.getArguments() != null && existing.getArguments() != args) {
                existing.getArguments().clear();
                existing.getArguments().putAll(args);
            } else if (args != null && existing.getArguments() == null && !existing.isStateSaved()) {
                existing.setArguments(args);
            }
            existing.onNewBundle(args);
            showTop();
            return;
        }
        Fragment fragment;
        try {
            fragment = clazz.newInstance();
        } catch (Exception e) {
            DebugLog.error("ViewPagerFrameworkDelegate", e);
            return;
        }
        if (!(fragment instanceof AbsFrameworkFragment)) {
            DebugLog.logError("ViewPagerFrameworkDelegate", "not a framework page: " + clazz.getName());
            return;
        }
        AbsFrameworkFragment page = (AbsFrameworkFragment) fragment;
        page.setArguments(args);
        AbsFrameworkFragment previous = getCurrentFragment();
        if (previous != null) {
            previous.onFragmentPause();
        }
        int at = target == null ? stack.size() : stack.indexOf(target) + 1;
        if (at <= 0 || at > stack.size()) {
            at = stack.size();
        }
        stack.add(at, page);
        addPage(page);
        if (interceptFinishSelf && target != null && target != page && stack.indexOf(target) > 0) {
            removePage(target);
        }
        showTop();
    }

    /** Closes the page; the main page (the first) stays. */
    public void finishFragment(AbsFrameworkFragment fragment, boolean anim) {
        if (fragment == null) {
            return;
        }
        if (fragment == playerFragment) {
            showPlayerFragment(false);
            return;
        }
        int index = stack.indexOf(fragment);
        if (index <= 0) {
            return;
        }
        boolean wasTop = index == stack.size() - 1;
        if (wasTop) {
            fragment.onFragmentPause();
        }
        removePage(fragment);
        if (wasTop) {
            showTop();
            if (needRefresh) {
                needRefresh = false;
                AbsFrameworkFragment back = getCurrentFragment();
                if (back != null) {
                    back.onFragmentRestart();
                }
            }
        }
    }

    /**
     * The page on top asks that the page under it reloads (onFragmentRestart) once the top page
     * closes.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Goes back to a page that is in the stack: the pages above it close and it shows again (a web
     * page asking to resume an earlier page). A page not in the stack changes nothing.
     */
    public void switchToFragment(AbsFrameworkFragment target, boolean anim) {
        int index = stack.indexOf(target);
        if (index < 0) {
            return;
        }
        if (playerShowing) {
            showPlayerFragment(false);
        }
        if (index == stack.size() - 1) {
            return;
        }
        AbsFrameworkFragment top = getCurrentFragment();
        if (top != null) {
            top.onFragmentPause();
        }
        for (int i = stack.size() - 1; i > index; i--) {
            removePage(stack.get(i));
        }
        showTop();
    }

    /** Closes every page above the main one. */
    public void showMainFragment() {
        showMainFragment(true);
    }

    public void showMainFragment(boolean anim) {
        if (playerShowing) {
            showPlayerFragment(false);
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            removePage(stack.get(i));
        }
        showTop();
    }

    /** Shows the player page on top of the stack, or hides it. */
    public void showPlayerFragment(boolean show) {
        if (show == playerShowing || activity.isFinishing()) {
            return;
        }
        AbsFrameworkFragment below = topOfStack();
        if (show) {
            if (playerFragment == null) {
                try {
                    playerFragment = (AbsFrameworkFragment) Class.forName(PLAYER_FRAGMENT).newInstance();
                } catch (Exception e) {
                    DebugLog.error("ViewPagerFrameworkDelegate", e);
                    return;
                }
                playerFragment.setArguments(new Bundle());
                addPage(playerFragment);
            }
            if (below != null) {
                below.onFragmentPause();
            }
            playerShowing = true;
        } else {
            playerFragment.onFragmentPause();
            playerShowing = false;
        }
        showTop();
    }

    public boolean isPlayerFragmentShowing() {
        return playerShowing;
    }

    /** Pages change without animation, so the player is never caught moving. */
    public boolean isPlayerFragmentScrolling() {
        return false;
    }

    /** The page on top: the player while it shows, else the top of the stack. */
    /** The main screen's playing bar, which pages show and hide through setPlayingBarVisible. */
    public void setPlayingBar(View playingBar) {
        this.playingBar = playingBar;
    }

    public void setMainPageBar(View mainPageBar) {
        this.mainPageBar = mainPageBar;
    }

    /**
     * The main page's bar shows while the main page is on top (it carries a small playing bar of its
     * own); over any other page the playing bar shows when that page has one.
     */
    public void refreshBars() {
        AbsFrameworkFragment top = getCurrentFragment();
        boolean mainOnTop = !playerShowing && top != null && top == stack.get(0);
        if (mainPageBar != null) {
            mainPageBar.setVisibility(mainOnTop ? View.VISIBLE : View.GONE);
        }
        setPlayingBarVisible(!mainOnTop && top != null && top.hasPlayingBar());
    }

    /** Shows or hides the playing bar under the pages; nothing happens when the screen has none. */
    public void setPlayingBarVisible(boolean visible) {
        if (playingBar != null) {
            playingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A page going full screen hides the status bar; false brings it back. */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** True while the screen has a playing bar and it is shown. */
    public boolean isPlayingBarVisible() {
        return playingBar != null && playingBar.getVisibility() == View.VISIBLE;
    }

    public AbsFrameworkFragment getCurrentFragment() {
        return playerShowing ? playerFragment : topOfStack();
    }

    /** The page below the one on top. */
    public AbsFrameworkFragment getLastFragment() {
        if (playerShowing) {
            return topOfStack();
        }
        return stack.size() >= 2 ? stack.get(stack.size() - 2) : null;
    }

    /** The activity that hosts the pages. */
    public FragmentActivity getHost() {
        return activity;
    }

    /** Whether the main page is up. */
    public boolean isReady() {
        return !stack.isEmpty();
    }

    public MainFragmentContainer getMainFragmentContainer() {
        return !stack.isEmpty() && stack.get(0) instanceof MainFragmentContainer
                ? (MainFragmentContainer) stack.get(0) : null;
    }

    /** The index of the main page's tab that shows; 0 while there is no main page. */
    public int getCurrentTab() {
        MainFragmentContainer main = getMainFragmentContainer();
        return main == null ? 0 : main.getTab();
    }

    /** The pages that asked not to be swiped away (the player in its extra-full lyric mode). */
    private final java.util.Set<AbsFrameworkFragment> unslidableFragments =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<AbsFrameworkFragment, Boolean>());

    /** Lets a page be swiped away, or keeps it from that while it shows something full screen. */
    public void setFragmentSlidable(AbsFrameworkFragment fragment, boolean slidable) {
        if (fragment == null) {
            return;
        }
        if (slidable) {
            unslidableFragments.remove(fragment);
        } else {
            unslidableFragments.add(fragment);
        }
    }

    /** Lets the main page's tabs be swiped, or locks them (while a list is dragged, say). */
    public void setMainTabEnabled(boolean enabled) {
        MainFragmentContainer main = getMainFragmentContainer();
        if (main != null && main.getSwipeDelegate() != null) {
            main.getSwipeDelegate().setSwipeEnabled(enabled);
        }
    }

    /**
     * Lets the pages be swiped (the main tabs, and the current page away), or locks both while a
     * page takes the gestures for itself.
     */
    public void setEnabled(boolean enabled) {
        setMainTabEnabled(enabled);
        setFragmentSlidable(getCurrentFragment(), enabled);
    }

    /** A page shows a video full screen: swiping is locked while it does, as setEnabled does. */
    public void setSlidingEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** The menu page while the menu is open. */
    public AbsFrameworkFragment getCurrentMenuFragment() {
        return menuOpen ? menuFragment : null;
    }

    /** The frame's one menu is the left one, whose page reads isLeftMenuOpen while it shows. */
    public void showMenu(boolean anim) {
        showLeftMenu(anim);
    }

    public void showLeftMenu(boolean anim) {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current != null && current.hasMenu() && showMenuPage()) {
            menuOpen = true;
            leftMenuOpen = true;
        }
    }

    public void hideMenu(boolean anim) {
        menuOpen = false;
        leftMenuOpen = false;
        if (menuLayer != null) {
            menuLayer.setVisibility(View.GONE);
        }
    }

    /** Shows the menu page over the pages, made the first time; false when it can't be made. */
    private boolean showMenuPage() {
        if (menuLayer == null) {
            try {
                menuFragment = (AbsFrameworkFragment) Class.forName(MENU_FRAGMENT).newInstance();
            } catch (Exception e) {
                DebugLog.error("ViewPagerFrameworkDelegate", e);
                return false;
            }
            menuFragment.setArguments(new Bundle());
            menuFragment.setInvokeFragmentFirstStartBySelf();
            menuLayer = new FrameLayout(activity);
            menuLayer.setBackgroundColor(0x99000000);
            menuLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenu(true);
                }
            });
            FrameLayout side = new FrameLayout(activity);
            side.setId(View.generateViewId());
            side.setBackgroundColor(0xFFFFFFFF);
            side.setClickable(true);
            menuLayer.addView(side, new FrameLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            contentView.addView(menuLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            activity.getSupportFragmentManager().beginTransaction().add(side.getId(), menuFragment, MENU_FRAGMENT)
                    .commitAllowingStateLoss();
        }
        menuLayer.setVisibility(View.VISIBLE);
        menuLayer.bringToFront();
        return true;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public boolean isLeftMenuOpen() {
        return leftMenuOpen;
    }

    /** The menu opens and closes without animation. */
    public boolean isMenuScrolling() {
        return false;
    }

    /** Busy while the menu or the player is moving. */
    public boolean isBusy() {
        return isMenuScrolling() || isPlayerFragmentScrolling();
    }

    /** Lets the fragment's menu be offered once it has been on top for delay ms. */
    public void showMenuDelayed(final AbsFrameworkFragment fragment, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment == getCurrentFragment()) {
                    updateCurrentFragmentMenu();
                }
            }
        }, delay);
    }

    /** Closes the menu when the page on top has none. */
    public void updateCurrentFragmentMenu() {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current == null || !current.hasMenu()) {
            hideMenu(false);
        }
    }

    /** A page went to the background: its menu closes. */
    public void onFragmentPause(AbsFrameworkFragment fragment) {
        if (fragment == getCurrentFragment()) {
            hideMenu(false);
        }
    }

    public Bundle getSavedFragmentState(String className) {
        return savedFragmentStates.remove(className);
    }

    /** Keeps a page's saved state until a page of its class is made again. */
    public void saveFragmentState(Bundle outState, int containerId, String className) {
        if (outState != null && className != null) {
            savedFragmentStates.put(className, new Bundle(outState));
        }
    }

    /**
     * Hands the page with the id its tab bundle back under FRAGMENT_BUNDLE_KEY in its arguments,
     * which it reads when it starts again.
     */
    public void saveFragmentBundle(Bundle fragmentBundle, int containerId) {
        putIntoArguments(containerId, FRAGMENT_BUNDLE_KEY, fragmentBundle);
    }

    /** Hands the swipe page with the id its state back under KEY_SWIPE_BUNDLE in its arguments. */
    public void saveInstanceState(Bundle outState, int containerId) {
        putIntoArguments(containerId, KEY_SWIPE_BUNDLE, outState);
    }

    private void putIntoArguments(int containerId, String key, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (AbsFrameworkFragment page : stack) {
            if (page.getId() == containerId && page.getArguments() != null) {
                page.getArguments().putBundle(key, new Bundle(bundle));
            }
        }
    }

    /** The stacked page of the class, or null. */
    public AbsFrameworkFragment findTargetFragment(Class<? extends Fragment> clazz) {
        for (AbsFrameworkFragment page : stack) {
            if (clazz.isInstance(page)) {
                return page;
            }
        }
        return null;
    }

    private AbsFrameworkFragment topOfStack() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void addPage(AbsFrameworkFragment page) {
        page.setInvokeFragmentFirstStartBySelf();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().add(container.getId(), page, page.getClass().getName())
                .commitAllowingStateLoss();
    }

    private void removePage(AbsFrameworkFragment page) {
        stack.remove(page);
        if (page.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
        }
    }

    /** Shows the page on top, hides the others, and tells the page on top that it resumed. */
    private void showTop() {
        final AbsFrameworkFragment top = getCurrentFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (AbsFrameworkFragment page : stack) {
            if (page == top) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
        }
        if (playerFragment != null) {
            if (playerShowing) {
                transaction.show(playerFragment);
            } else {
                transaction.hide(playerFragment);
            }
        }
        transaction.commitAllowingStateLoss();
        refreshBars();
        if (top == null) {
            currentFragmentName = null;
            currentPageName = null;
            return;
        }
        currentFragmentName = top.getClass().getName();
        currentPageName = top.getClass().getSimpleName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (top == getCurrentFragment() && top.isAdded()) {
                    top.onFragmentResume();
                }
            }
        });
    }
}
