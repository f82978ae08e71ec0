/*
 * Receives data-viewer notifications over Binder and turns the collected values into coloured
 * overlays on the app's current windows. onDataCollected first hides the loading indicator. On the
 * main thread it then scans the visible views into QueryPara entries, matches each against the
 * incoming list, and draws a foreground label for every match before refreshing all overlays. When
 * enabled is set, entries of type -1 are also stored in ViewerDatabase; otherwise the database is
 * cleared. The other callbacks hide the loading indicator, show a toast, or resync the floating
 * control's visibility.
 */
package com.zaltatro.common.dataviewer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.clicktrack.ColorGenerator;
import com.zaltatro.common.clicktrack.OverlayHelper;
import com.zaltatro.common.clicktrack.ViewClickScanner;
import com.zaltatro.common.clicktrack.WindowViews;
import com.zaltatro.common.dataviewer.viewer.FloatingRefreshManager;
import com.zaltatro.common.dataviewer.viewer.ViewerDatabase;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DataViewerCallbackImpl extends DataViewerCallback.Stub {

    private Context context;
    /**
     * Reset at the start of each main-thread pass and queried by viewId both for overlays and,
     * later in the same pass, for database entries.
     */
    private ColorGenerator helper = new ColorGenerator();
    /**
     * Read on the main thread after each pass: it decides whether the list is stored or the
     * database cleared.
     */
    public boolean enabled;
    private ViewerDatabase database = new ViewerDatabase();
    /**
     * A single instance supplied by the connector through setForegroundInfo. It must be set before
     * a matching value arrives, because every match writes its background colour.
     */
    private ForegroundInfo foregroundInfo;
    private Activity activity;

    public DataViewerCallbackImpl(Context context) {
        this.context = context;
        database = new ViewerDatabase();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataCollected(final List<CollectedData> list) throws RemoteException {
        // Runs on the calling binder thread, before the view work is posted.
        dismissDialog();
        FloatingRefreshManager instance = FloatingRefreshManager.peekInstance();
        // Computed here and captured by the posted action. It is true when no
        // FloatingRefreshManager instance exists.
        boolean isCollecting = instance == null || instance.getDataViewer().service.isCollecting();
        // observeOn posts the work to the main thread, where views and overlays can be touched.
        // Anything thrown inside goes to the second Action1 and is logged rather than returned to
        // the binder caller.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                                                           @Override
                                                           public void call(String s) {
                                                               final ArrayList<View> views = WindowViews.getWindowViews();
                                                               List<QueryPara> paras;
                                                               // If window roots cannot be listed, only the
                                                               // activity's decor view is scanned, so setActivity
                                                               // must have been called by then.
                                                               if (views == null) {
                                                                   DebugLog.debug("dataviewer", "DataViewerCallbackImpl-get views failed");
                                                                   View decorView = activity.getWindow().getDecorView();
                                                                   paras = ViewClickScanner.collectQueries(decorView, true);
                                                               } else {
                                                                   paras = new ArrayList<QueryPara>();
                                                                   DebugLog.debug("dataviewer", "DataViewerCallbackImpl-view size: " + views.size());
                                                                   // Queries from every window root are merged into one
                                                                   // list before matching.
                                                                   for (View v : views) {
                                                                       paras.addAll(ViewClickScanner.collectQueries(v, true));
                                                                   }
                                                               }
                                                               // API level 18 is Android 4.3. Below it the pass
                                                               // only shows a toast: no overlays are drawn and the
                                                               // database is left untouched.
                                                               if (Build.VERSION.SDK_INT < 18) {
                                                                   ToastUtils.show(context, "仅支持Android 4.3 以上的设备");
                                                               } else {
                                                                   helper.reset();
                                                                   // Both resets happen before the loop, so colour
                                                                   // assignment and cleared views start fresh on each
                                                                   // pass.
                                                                   OverlayHelper.resetClearedViews();
                                                                   for (QueryPara para : paras) {
                                                                       // An empty result covers both no matching entry and
                                                                       // a match whose value is empty. Either way no
                                                                       // overlay is drawn for this view.
                                                                       String value = findMatchingValue(para, list);
                                                                       if (!TextUtils.isEmpty(value)) {
                                                                           // One shared ForegroundInfo is mutated for each
                                                                           // view. Its background colour is overwritten before
                                                                           // every showForeground call.
                                                                           foregroundInfo.backgroundColor = helper.getColor(para.viewId);
                                                                           OverlayHelper.showForeground(para, para.view, value, foregroundInfo, isCollecting);
                                                                       }
                                                                   }
                                                                   // Called once, after every showForeground call of
                                                                   // the pass.
                                                                   OverlayHelper.refreshOverlays();
                                                                   if (enabled) {
                                                                       saveToDatabase(list);
                                                                   } else {
                                                                       database.clear();
                                                                   }
                                                               }
                                                           }
                                                       },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DebugLog.error("dataviewer", throwable);
                            }
                        });
    }

    /**
     * Adds are bracketed by beginUpdate and endUpdate, and notifyChanged runs after endUpdate.
     * Only type -1 entries are stored; findMatchingValue never matches that type, so these entries
     * never produce overlays.
     */
    private void saveToDatabase(List<CollectedData> data) {
        database.beginUpdate();
        for (CollectedData collectedData : data) {
            if (collectedData.type == -1) {
                database.add(collectedData.value, helper.getColor(collectedData.viewId));
            }
        }
        database.endUpdate();
        database.notifyChanged();
    }

    @Override
    public void onMessage(String msg) throws RemoteException {
        dismissDialog();
        ToastUtils.show(KGCommonApplication.getContext(), msg);
    }

    @Override
    public void onDismiss() throws RemoteException {
        dismissDialog();
    }

    @Override
    public void onRelease() throws RemoteException {
        // Only resyncs the floating control; unlike the other callbacks it does not hide the
        // loading indicator.
        FloatingRefreshManager.syncVisibility();
    }

    /**
     * Returns the value of the first entry in list order that shares the query's windowId and
     * viewId and passes its type's rule; other type values are skipped. Example: a para with
     * windowId 1, viewId 5, index 2 against [type 11 with index 3, type 3] skips the first entry
     * and returns the second entry's value. An empty list returns "".
     */
    private String findMatchingValue(QueryPara para, List<CollectedData> list) {

        for (CollectedData data : list) {
            if (para.windowId == data.windowId && para.viewId == data.viewId) {
                switch (data.type) {
                    // Needs both the index and the parent id to match.
                    case 15:
                        if (para.index == data.index && para.parentId == data.parentId) return data.value;
                        break;
                    case 7:        // 父容器
                        if (para.parentId == data.parentId) return data.value;
                        break;
                    case 3:         // 自己
                        return data.value;
                    case 11:        // 顺序号
                        if (para.index == data.index) return data.value;
                        break;
                }
            }
        }

        return "";
    }

    public void setForegroundInfo(ForegroundInfo info) {
        this.foregroundInfo = info;
    }

    /**
     * Hides the loading indicator only when a FloatingRefreshManager instance exists; otherwise it
     * does nothing.
     */
    private void dismissDialog() {
        FloatingRefreshManager instance = FloatingRefreshManager.peekInstance();
        if (instance != null) {
            instance.hideLoading();
        }
    }
}
