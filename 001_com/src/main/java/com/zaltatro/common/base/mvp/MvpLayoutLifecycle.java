package com.zaltatro.common.base.mvp;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hands a fragment's lifecycle to every MVP view in its view tree: a fragment shown again
 * (onFragmentResume) resumes them as onResume does, one covered by another pauses them, and
 * onDestroyView destroys them.
 */
public final class MvpLayoutLifecycle {

    private static final int START = 0;
    private static final int RESUME = 1;
    private static final int PAUSE = 2;
    private static final int STOP = 3;
    private static final int DESTROY = 4;

    private MvpLayoutLifecycle() {
    }

    public static void onStart(View root) {
        dispatch(root, START);
    }

    public static void onResume(View root) {
        dispatch(root, RESUME);
    }

    public static void onFragmentResume(View root) {
        dispatch(root, RESUME);
    }

    public static void onPause(View root) {
        dispatch(root, PAUSE);
    }

    public static void onFragmentPause(View root) {
        dispatch(root, PAUSE);
    }

    public static void onStop(View root) {
        dispatch(root, STOP);
    }

    public static void onDestroyView(View root) {
        dispatch(root, DESTROY);
    }

    private static void dispatch(View view, int step) {
        if (view == null) {
            return;
        }
        if (view instanceof PageLifecycleListener) {
            PageLifecycleListener page = (PageLifecycleListener) view;
            switch (step) {
                case START:
                    page.onStart();
                    break;
                case RESUME:
                    page.onResume();
                    break;
                case PAUSE:
                    page.onPause();
                    break;
                case STOP:
                    page.onStop();
                    break;
                default:
                    page.onDestroy();
                    break;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dispatch(group.getChildAt(i), step);
            }
        }
    }
}
