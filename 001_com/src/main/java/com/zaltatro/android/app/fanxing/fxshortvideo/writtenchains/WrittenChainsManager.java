package com.zaltatro.android.app.fanxing.fxshortvideo.writtenchains;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Keeps the hot message ("written chains") views of the short video page. The page registers its
 * header layout under a key; list rows of the chains type are bound as they are inflated. While
 * the page is visible and a chains row is bound, the registered page is told to show its layout.
 */
public class WrittenChainsManager {

    private static String currentKey;

    private static WrittenChainsView registeredView;

    private static final List<WrittenChainsView> boundViews = new ArrayList<WrittenChainsView>();

    private static boolean visible;

    public static void register(Context context, String key, WrittenChainsView view) {
        currentKey = key;
        registeredView = view;
        notifyDisplay();
    }

    public static void bind(WrittenChainsView view) {
        if (view != null && !boundViews.contains(view)) {
            boundViews.add(view);
        }
        notifyDisplay();
    }

    public static void setVisible(boolean visibleToUser) {
        visible = visibleToUser;
        notifyDisplay();
    }

    /** Drops the bound rows before the list is loaded again from its first page. */
    public static void reset() {
        boundViews.clear();
        notifyDisplay();
    }

    public static void release() {
        boundViews.clear();
        registeredView = null;
        currentKey = null;
        visible = false;
    }

    private static void notifyDisplay() {
        if (currentKey == null || registeredView == null) {
            return;
        }
        EventBus.getDefault().post(new ShortVideoWrittenChainsEvent(currentKey, visible && !boundViews.isEmpty()));
    }

    public static class WrittenChainsView {

        private final View root;

        public WrittenChainsView(View root) {
            this.root = root;
        }
    }
}
