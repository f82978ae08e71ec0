/*
 * Holds the client-side binding to the data viewer service in another package and forwards view
 * queries to it. Methods bind lazily whenever service is null. The binding completes
 * asynchronously in connection.onServiceConnected, which stores the IDataViewer and registers the
 * shared DataViewerCallbackImpl, so results come back through that callback. queryData sends the
 * QueryPara list, then hands the service's ForegroundInfo, or a local default, to the callback.
 * Disconnection nulls service, so the next call rebinds.
 */
package com.zaltatro.common.dataviewer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.common.dataviewer.viewer.FloatingRefreshManager;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;

public class DataViewerConnector {

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. Public
     * methods check it before every use.
     */
    public IDataViewer service;

    Context context;
    Activity activity;
    public DataViewerCallbackImpl callback;

    public DataViewerConnector(Context context) {
        this.context = context;
        this.callback = new DataViewerCallbackImpl(context);
    }

    /**
     * Forwarded because the callback scans the activity's decor view when window roots cannot be
     * listed.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        callback.setActivity(activity);
    }

    /**
     * Falls back to a fixed local ForegroundInfo when the service is unbound, the remote call
     * throws, or it returns null.
     */
    public ForegroundInfo getForegroundInfo() {
        if (service == null) {
            // bindService only starts the binding; service is assigned later in
            // onServiceConnected. So the check below sees a service only once a connection already
            // exists.
            bindService(true);
        }
        ForegroundInfo foregroundInfo = null;
        try {
            if (service != null) {
                foregroundInfo = service.getForegroundInfo();
            }
        } catch (RemoteException e) {
            foregroundInfo = null;
        }
        if (foregroundInfo != null) {
            return foregroundInfo;
        }
        return new ForegroundInfo(0x99333333, Color.RED, 35);
    }

    public void queryData(List<QueryPara> paras) {
        if (service == null) {
            bindService(true);
        }
        try {
            if (service == null) {
                ToastUtils.show(context, "连接数据浏览系统失败！");
                FloatingRefreshManager instance = FloatingRefreshManager.peekInstance();
                if (instance != null) {
                    instance.hideLoading();
                }
                return;
            }
            // When the service is not connected, no query is sent: the user gets a toast and the
            // loading indicator is hidden.
            if (service.isConnected()) {
                service.setQueryParas(paras);
            } else {
                ToastUtils.show(context, "请先登录数据浏览系统！");
                FloatingRefreshManager instance = FloatingRefreshManager.peekInstance();
                if (instance != null) {
                    instance.hideLoading();
                }
            }
        } catch (RemoteException e) {
            FloatingRefreshManager instance = FloatingRefreshManager.peekInstance();
            if (instance != null) {
                instance.hideLoading();
            }
            ToastUtils.show(context, "获取数据失败！");
        }
        // Reached on the success, not-connected and RemoteException paths, but skipped by the
        // early return when service is null.
        callback.setForegroundInfo(getForegroundInfo());
    }

    /**
     * Reports the remote isShowing state. It is false when still unbound or when the call fails.
     */
    public boolean isCollecting() {
        if (service == null) {
            connect();
        }
        if (service == null) return false;
        try {
            return service.isShowing();
        } catch (RemoteException ignored) {}
        return false;
    }

    public boolean isPaused() {
        if (service == null) {
            connect();
        }
        if (service == null) return false;
        try {
            return service.isPaused();
        } catch (RemoteException ignored) {}
        return false;
    }

    public void connect() {
        bindService(true);
    }

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Yields either the in-process object or a Proxy around the remote binder.
            DataViewerConnector.this.service = IDataViewer.Stub.asInterface(service);
            if (DataViewerConnector.this.service != null) {
                // The toast and visibility sync happen only while the remote side is showing. The
                // callback is registered either way.
                if (isRemoteCollecting()) {
                    ToastUtils.show(context, "连接数据浏览系统成功！");
                    FloatingRefreshManager.syncVisibility();
                }
                try {
                    DataViewerConnector.this.service.registerCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(context, "连接数据浏览系统失败！");
            }
        }

        private boolean isRemoteCollecting() {
            if (DataViewerConnector.this.service != null) {
                try {
                    return DataViewerConnector.this.service.isShowing();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DataViewerConnector.this.service != null) {
                try {
                    ToastUtils.show(context, "数据浏览系统连接断开！");
                    DataViewerConnector.this.service.unregisterCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Cleared even if unregistering failed, so the next bindService call starts a fresh
            // binding.
            DataViewerConnector.this.service = null;
        }
    };

    /**
     * The explicit package restricts the intent to that one app's service. needToast only controls
     * the toast shown when bindService returns false, and every caller here passes true.
     */
    public void bindService(boolean needToast) {
        if (service == null) {
            final Intent intent = new Intent("com.zaltatro.common.dataviewer.DataViewerService");
            intent.setPackage("com.zaltatro.collectdataviewer");
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE) && needToast) {
                ToastUtils.show(context, "连接数据浏览系统失败！");
            }
        }
    }
}
