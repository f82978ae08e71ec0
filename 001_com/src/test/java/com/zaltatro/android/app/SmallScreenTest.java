package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.additionalui.TabPlayBarView;
import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.hw.app.fragment.HiFiMainFragmentContainer;
import com.zaltatro.viper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start on a phone of 360 by 740 dp, walked by touch: the privacy notice, the three boards and their tabs,
 * the ways in from the my-music board and the frame (sign-in, lists, dialogs, search, the play queue) and the bottom
 * tabs. Every control and text shown on each screen the walk reaches has a size, lies on the screen (or in a list or
 * pager that scrolls it there), shows its whole text, and a touch on it reaches it; the walk goes on by touching them.
 */
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SmallScreenTest {

    private final List<String> faults = new ArrayList<>();

    @Test
    public void walksFromStartByTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartTest.host(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        check("privacy notice", privacy.getWindow().getDecorView());
        touch(privacy.findViewById(R.id.privacy_notice_dialog_agree));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity media = Robolectric.buildActivity(MediaActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = media.getWindow().getDecorView();
        Fragment main = media.getSupportFragmentManager().findFragmentByTag(HiFiMainFragmentContainer.class.getName());
        ViewGroup boards = (ViewGroup) ((ViewGroup) main.getView().findViewById(R.id.tab_view)).getChildAt(0);
        List<Fragment> pages = main.getChildFragmentManager().getFragments();
        for (int i = 0; i < boards.getChildCount(); i++) {
            touch(boards.getChildAt(i));
            check("board " + i, decor);
            View tabs = pages.get(i).getView().findViewById(R.id.tab_view);
            if (tabs != null) {
                ViewGroup row = (ViewGroup) ((ViewGroup) tabs).getChildAt(0);
                for (int j = 0; j < row.getChildCount(); j++) {
                    touch(row.getChildAt(j));
                    check("board " + i + " tab " + j, decor);
                }
            }
        }
        View mine = pages.get(2).getView();
        for (int id : new int[] {R.id.user_nick_name_text, R.id.ll_local_music, R.id.ll_my_favourite,
                R.id.ll_recently_play, R.id.view_add_to_my_play_list, R.id.main_tab_message}) {
            way(media, mine.findViewById(id));
        }
        way(media, main.getView().findViewById(R.id.d1_view_search));
        ViewGroup bottomTabs = media.findViewById(R.id.bottom_tab_layout);
        for (int i = 0; i < bottomTabs.getChildCount(); i++) {
            touch(bottomTabs.getChildAt(i));
            check("bottom tab " + i, decor);
        }
        way(media, ((TabPlayBarView) media.findViewById(R.id.bottom_tab_play_bar)).getTabQueueView());
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** Touches a way in and checks what it opens: an activity, a dialog or a page over the frame, then leaves it. */
    private void way(FragmentActivity media, View control) throws Exception {
        String name = name(control);
        Dialog before = ShadowDialog.getLatestDialog();
        AbsFrameworkFragment page = FragmentLauncher.getCurrentFragment();
        while (shadowOf(media).getNextStartedActivity() != null || shadowOf(media.getApplication()).getNextStartedActivity() != null) {
            // Only what this touch starts counts.
        }
        List<View> shown = new ArrayList<>();
        collect(media.getWindow().getDecorView(), shown);
        touch(control);
        Intent started = shadowOf(media).getNextStartedActivity();
        started = started != null ? started : shadowOf(media.getApplication()).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean opens = false;
        if (started != null && started.getComponent() != null) {
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            settle(opened.get().getWindow().getDecorView());
            check(name + " opens " + opened.get().getClass().getSimpleName(), opened.get().getWindow().getDecorView());
            opened.pause().stop().destroy();
            opens = true;
        }
        if (dialog != null && dialog != before && dialog.isShowing()) {
            check(name + " opens a dialog", dialog.getWindow().getDecorView());
            dialog.dismiss();
            opens = true;
        }
        List<View> now = new ArrayList<>();
        collect(media.getWindow().getDecorView(), now);
        now.removeAll(shown);
        if (FragmentLauncher.getCurrentFragment() != page || !opens && !now.isEmpty()) {
            settle(media.getWindow().getDecorView());
            if (FragmentLauncher.getCurrentFragment() != page) {
                check(name + " opens " + FragmentLauncher.getCurrentFragment().getClass().getSimpleName(),
                        media.getWindow().getDecorView());
            } else {
                // A panel over the frame: its own controls, as it covers the frame's while it is open.
                check(name + " opens a panel", now);
            }
            // The back key, as a device hands it to the activity.
            media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            media.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle(media.getWindow().getDecorView());
            opens = true;
        }
        if (!opens) {
            faults.add(name + " opens nothing");
        }
        ShadowLooper.idleMainLooper();
    }

    /** Notes each shown control of the screen that is 0 px, off the screen, cut off or covered. */
    private void check(String screen, View root) {
        List<View> controls = new ArrayList<>();
        collect(root, controls);
        check(screen, controls);
    }

    private void check(String screen, List<View> controls) {
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        for (View control : controls) {
            String fault = fault(control, width, height);
            if (fault != null) {
                faults.add(screen + ": " + name(control) + " " + fault);
            }
        }
    }

    private static void collect(View view, List<View> controls) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    private static String fault(View control, int width, int height) {
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        Rect box = new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        View scroller = scroller(control);
        Rect port = new Rect();
        if (scroller != null && (!scroller.getGlobalVisibleRect(port) || !Rect.intersects(port, box))) {
            return null;
        }
        if (control.getWidth() == 0 || control.getHeight() == 0) {
            return "is " + control.getWidth() + "x" + control.getHeight() + " px";
        }
        if (control instanceof TextView && ((TextView) control).getMovementMethod() == null
                && ((TextView) control).getLayout() != null && ((TextView) control).getLayout()
                .getHeight() > control.getHeight() - ((TextView) control).getTotalPaddingTop() - ((TextView) control).getTotalPaddingBottom()) {
            return "cuts its text \"" + ((TextView) control).getText() + "\"";
        }
        Rect shown = new Rect();
        if (!control.getGlobalVisibleRect(shown)) {
            return scroller != null ? null : "is off the screen";
        }
        if (scroller == null && (!shown.equals(box) || shown.left < 0 || shown.top < 0 || shown.right > width
                || shown.bottom > height)) {
            return "is cut off or off the screen: shows " + shown.toShortString() + " of " + box.toShortString();
        }
        if (!control.isClickable()) {
            return null;
        }
        return reach(control, shown) == null ? "is covered by " + name(hit(control.getRootView(), shown.centerX(), shown.centerY())) : null;
    }

    /** A point of the shown part of the control that a touch there reaches it at, or null when others cover it all. */
    private static Point reach(View control, Rect shown) {
        for (int i = 0; i < 25; i++) {
            Point at = new Point(shown.left + shown.width() * (2 * (i % 5) + 1) / 10, shown.top + shown.height() * (2 * (i / 5) + 1) / 10);
            View reached = hit(control.getRootView(), at.x, at.y);
            // A backdrop is reached through the parts over it that do what it does.
            if (reached != null && shadowOf(control).getOnClickListener() != null
                    && shadowOf(reached).getOnClickListener() == shadowOf(control).getOnClickListener()) {
                return at;
            }
            for (View v = reached; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v == control) {
                    return at;
                }
            }
        }
        return null;
    }

    /** The nearest list, pager or scroll view around the control, which moves it into sight. */
    private static View scroller(View control) {
        for (Object p = control.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AbsListView || p instanceof RecyclerView || p instanceof ScrollView
                    || p instanceof HorizontalScrollView || p instanceof ViewPager) {
                return (View) p;
            }
        }
        return null;
    }

    /** The view a touch at this point of the window reaches: the topmost shown one that takes touches. */
    private static View hit(View view, int x, int y) {
        Rect bounds = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View reached = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Touches the middle of a control that must be shown and reached, as a finger does, and lets the app answer. */
    private void touch(View control) {
        String fault = fault(control, control.getResources().getDisplayMetrics().widthPixels,
                control.getResources().getDisplayMetrics().heightPixels);
        if (fault != null) {
            faults.add("touch: " + name(control) + " " + fault);
            throw new AssertionError(String.join("\n", faults));
        }
        Rect shown = new Rect();
        control.getGlobalVisibleRect(shown);
        Point at = reach(control, shown);
        View root = control.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        settle(root);
    }

    /** Lets a page or tab that slides into place get there: a pager moves a step each time it is drawn. */
    private static void settle(View root) {
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(screen));
        }
        ShadowLooper.idleMainLooper();
    }

    private static String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException unnamed) {
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        String parent = view.getParent() instanceof View ? " in " + name((View) view.getParent()) : "";
        return view.getClass().getSimpleName() + id + (id.isEmpty() ? parent : "");
    }
}
