package com.zaltatro.android.app.fanxing.live.gifplay;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.fanxing.live.gifplay.model.GifPlayItem;
import com.zaltatro.android.app.fanxing.live.gifplay.model.GifPlayItemProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the rooms' GIF animations in the visible cells of a live list: a cell plays when its
 * animation file is ready (play) and the list is still; scrolling pauses every cell, and cells
 * that leave the screen stop.
 */
public class GifPlayer {
    private final Fragment host;
    private GifPlayItemProvider itemProvider;
    private final List<String> readyPaths = new ArrayList<>();
    private final List<GifPlayItem> playing = new ArrayList<>();
    private boolean scrolling;

    public GifPlayer(Fragment host) {
        this.host = host;
    }

    public void setItemProvider(GifPlayItemProvider provider) {
        this.itemProvider = provider;
    }

    /** The animation file at path is ready: the visible cells showing it start. */
    public void play(String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        if (!readyPaths.contains(path)) {
            readyPaths.add(path);
        }
        refresh();
    }

    public void pause() {
        for (GifPlayItem item : playing) {
            if (item.gifView != null) {
                item.gifView.pauseGif();
            }
        }
    }

    public void resume() {
        if (!scrolling) {
            refresh();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        if (scrolling) {
            pause();
        } else {
            refresh();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!scrolling) {
            refresh();
        }
    }

    public void release() {
        for (GifPlayItem item : playing) {
            if (item.gifView != null) {
                item.gifView.stopGif();
            }
        }
        playing.clear();
        readyPaths.clear();
        itemProvider = null;
    }

    /** Starts or resumes the visible cells whose file is ready, and stops cells no longer visible. */
    private void refresh() {
        if (itemProvider == null || !host.isAdded()) {
            return;
        }
        List<GifPlayItem> visible = itemProvider.getItems();
        if (visible == null) {
            visible = new ArrayList<>();
        }
        for (GifPlayItem item : playing) {
            if (!visible.contains(item) && item.gifView != null) {
                item.gifView.stopGif();
            }
        }
        playing.clear();
        for (GifPlayItem item : visible) {
            if (item.gifView != null && readyPaths.contains(item.url)) {
                item.gifView.startGif(new File(item.url));
                item.gifView.resumeGif();
                playing.add(item);
            }
        }
    }
}
