package com.zaltatro.common.app.monitor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.monitor.base.AppInfo;
import com.zaltatro.common.app.monitor.base.MonitorCallbackImpl;
import com.zaltatro.common.app.monitor.base.RealInfo;
import com.zaltatro.common.app.monitor.blockcanary.BlockCanary;
import com.zaltatro.common.app.monitor.blockcanary.BlockCanaryContext;
import com.zaltatro.common.app.monitor.blockcanary.BlockCanaryCore;
import com.zaltatro.common.app.monitor.blockcanary.BlockListener;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockConfig;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;
import com.zaltatro.common.app.monitor.component.CompInfo;
import com.zaltatro.common.app.monitor.component.ComponentMonitor;
import com.zaltatro.common.app.monitor.component.metrics.MetricsEntity;
import com.zaltatro.common.app.monitor.component.metrics.MetricsWindowNames;
import com.zaltatro.common.app.monitor.frame.FrameMonitor;
import com.zaltatro.common.app.monitor.frame.PerfSampler;
import com.zaltatro.common.app.monitor.hook.HookMain;
import com.zaltatro.common.app.monitor.leak.LeakWatcher;
import com.zaltatro.common.app.monitor.strictmode.StrictModeInitializer;
import com.zaltatro.common.app.monitor.thread.ThreadStats;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public final class MonitorManager {
    private MonitorConfig config;
    private Context appContext; // 主程序的Context

    private boolean memoryShow = true;

    private List<String> loadedSoNames = new ArrayList<>();
    private List<String> loadedDexNames = new ArrayList<>();

    private MonitorManager() {
        if (Build.VERSION.SDK_INT < 16 && Build.VERSION.SDK_INT >= 26 && MonitorUtils.debug) {
            throw new UnsupportedOperationException("not support in current api level");
        }
    }

    /**
     * 获取监控宿主单例.
     */
    public static MonitorManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化监控宿主.
     */
    public void init(MonitorConfig config) {
        MonitorUtils.assertMainThread();
        this.config = config;
        this.appContext = config.getContext();
        MonitorUtils.debug = config.isReleaseBuild();
        processNames = config.getTargetPackages();
        targetPackage = config.getModulePackage();
        serviceAction = config.getServicePackage();
    }

    public Context getAppContext() {
        return appContext;
    }

    public MonitorConfig getConfig() {
        return config;
    }

    private ServiceConnection connection;
    private IMonitor2 remoteService;
    private IMonitorPool serviceStub;
    private String targetPackage;
    private String serviceAction;
    private PerfSampler metricsCollector;
    private boolean connected;
    private String[] processNames;
    private String processName;
    private final Object connectLock = new Object();

    /**
     * 启动服务.
     */
    public void start() {
        if (config == null || isConnected()) return;
        if (!config.isMonitorEnabled()) {
            MonitorUtils.log("canUseMonitor: false");
            return;
        }

        if (!MonitorUtils.hasMatchingSignature(appContext, targetPackage)) {
            MonitorUtils.log("target app was not installed");
            return;
        }

        if (hasExitFlag()) {
            return;
        }

        if (connection == null) connection = new MonitorServiceConnection();

        final int pid = android.os.Process.myPid();
        processName = MonitorUtils.getProcessName(appContext, pid);
        for (String name : processNames) {
            if (!TextUtils.isEmpty(processName) && name.equals(processName)) {
                bindMonitorService(processName);
            }
        }
        StrictModeInitializer.enable();
    }

    /**
     * 是否监控异常退出的退出标识
     */
    private boolean hasExitFlag() {
        final String dirPath = config.getMonitorDir();
        boolean exit = new File(dirPath, "exit").exists();
        if (exit) {
            Log.d("zlx_monitor", "已经退出连接");
        }
        return exit;
    }

    /**
     * 加载so.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public void loadSoFiles() {
        final Context appContext = MonitorManager.getInstance().getAppContext();
        final File[] files = appContext.getDir("hookSo", Context.MODE_PRIVATE).listFiles();
        for (File item : files) {
            final String name = item.getName();
            if (name.endsWith("so") && !isSoLoaded(name)) {
                System.load(item.getAbsolutePath());
                Log.d("zlx_monitor", "load so: " + name);
                loadedSoNames.add(name);
            }
        }
    }

    /**
     * 加载dex.
     */
    public void loadDexFiles() {
        final Context appContext = MonitorManager.getInstance().getAppContext();
        final File[] files = appContext.getDir("hookDex", Context.MODE_PRIVATE).listFiles();
        for (File item : files) {
            final String name = item.getName();
            if (name.endsWith("dex") && !isDexLoaded(name)) {
                final Queue<String> queue = HookMain.load(
                        new DexClassLoader(item.getAbsolutePath(), getAppContext().getFilesDir().getAbsolutePath(), null, getAppContext().getClassLoader()),
                        getAppContext().getClassLoader());
                Log.d("zlx_monitor", "load dex: " + name);
                loadedDexNames.add(name);
                startThreadStackSampling(queue);
            }
        }
    }

    private void startThreadStackSampling(final Queue<String> queue) {
        Log.d("zlx_monitor", "takeThreadCreateStack");
        LooperHolder.getLoopHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                while (!queue.isEmpty()) {
                    final String name = queue.poll();
                    MonitorManager.this.reportThreadName(name);
                }
                LooperHolder.getLoopHandler().postDelayed(this, 1000);
            }
        }, 1000);
    }

    public boolean isSoLoaded(String soName) {
        return loadedSoNames.contains(soName);
    }

    public boolean isDexLoaded(String dexName) {
        return loadedDexNames.contains(dexName);
    }

    /**
     * 启动监控服务.
     */
    private void bindMonitorService(String processName) {
        try {
            final Intent service = new Intent(serviceAction);
            service.setPackage(targetPackage);
            service.putExtra("processName", processName);
            service.putExtra("packageName", getAppContext().getPackageName());
            service.putExtra("dbPath", config.getMonitorDir() + config.getDatabaseName());
            service.putExtra("rootPath", config.getMonitorDir());
            service.putExtra("mainProcessName", config.getViperPackage());
            service.putExtra("memoryShow", memoryShow);
            synchronized (connectLock) {
                if (!connected) {
                    connected = appContext.bindService(service, connection, Context.BIND_AUTO_CREATE);
                }
            }
            Log.d("zlx_monitor", "bind: " + connected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止服务.
     */
    public void unbindMonitorService() {
        if (isConnected()) {
            try {
                appContext.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监控服务是否已启动.
     */
    public boolean isConnected() {
        return connected && remoteService != null;
    }

    /**
     * 监听服务状态.
     */
    public void reportStatus(boolean status, String info) {
        if (isConnected()) {
            try {
                remoteService.reportStatus(status, info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void reportObjectCount(Object key, int count) {
        reportObject(key, false, count);
    }

    public void reportObject(Object key, boolean value, int count) {
        if (isConnected()) {
            ComponentMonitor.getInstance().dispatchEvent(key, value, count);
        }
    }

    public void reportObjectEvent(Object object) {
        if (isConnected()) {
            ComponentMonitor.getInstance().release(object);
        }
    }

    public void reportFlag(boolean flag, Object object) {
        LeakWatcher.getInstance().watch(flag, object);
    }

    public void reportResult(boolean result, String content) {
        if (isConnected()) {
            try {
                remoteService.reportWarning(result, content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public Runnable createTimedTask(final String name) {
        if (!isConnected()) return null;

        final long start = System.currentTimeMillis();
        return new Runnable() {
            @Override
            public void run() {
                MonitorManager.this.reportTiming(name, start);
            }
        };
    }

    private void reportTiming(String name, long start) {
        try {
            remoteService.reportDuration(name, System.currentTimeMillis() - start);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setMemoryShow(boolean memoryShow) {
        this.memoryShow = memoryShow;
    }

    public void reportPath(String path) {
        if (isConnected()) {
            try {
                remoteService.reportError(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报运行时信息.
     */
    public void reportRealInfo(int type) {
        if (isConnected()) {
            try {
                RealInfo info = new RealInfo();
                info.setType(type);
                info.setAvgCpu(metricsCollector.getCpuPercent());
                info.setMaxCpu(memoryShow ? metricsCollector.getPss() : metricsCollector.getPrivateDirty());
                info.setTimestamp(metricsCollector.getProcTime());
                info.setForeground(metricsCollector.isValid());
                info.setRatio(metricsCollector.getJavaHeap());
                info.setCount(ThreadStats.activeCount());
                remoteService.reportRealInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void reportBlockStatus() {
        if (isConnected()) {
            try {
                remoteService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void reportAppInfo() {
        if (isConnected()) {
            try {
                AppInfo info = new AppInfo();
                remoteService.reportAppInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入配置文件至磁盘，并通知IPC.
     */
    public void uploadConfigFile() {
        if (isConnected()) {
            try {
                final String filePath = config.getMonitorDir() + File.separator + "config.json";
                if (MonitorUtils.writeFile(filePath, getConfig().getConfigJson().getBytes())) {
                    remoteService.reportTrace(filePath);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void reportThreadName(String name) {
        if (isConnected()) {
            try {
                remoteService.reportNotice(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadThreadFile() {
        if (isConnected()) {
            try {
                final String filePath = config.getMonitorDir() + File.separator + "thread.json";
                if (MonitorUtils.writeFile(filePath, ThreadStats.listThreads().toString().getBytes())) {
                    remoteService.reportLog(filePath);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void reportMetricsWindows() {
        if (isConnected()) {
            try {
                final MetricsWindowNames names = new MetricsWindowNames();
                names.setNames(ComponentMonitor.getInstance().getTrackedNames());
                remoteService.setMetricsWindowNames(names);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void reportMetrics(MetricsEntity entity) {
        if (isConnected()) {
            try {
                remoteService.reportMetrics(entity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportBlockConfig(BlockConfig config) {
        if (isConnected()) {
            try {
                remoteService.setBlockConfig(config);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private class MonitorServiceConnection implements ServiceConnection, IBinder.DeathRecipient {
        private MonitorCallbackImpl pendingInfo;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                service.linkToDeath(this, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            serviceStub = IMonitorPool.Stub.asInterface(service);
            bindRemoteService();
            connected = true;
            metricsCollector = new PerfSampler();
            metricsCollector.start();
            initBlockCanary();
            registerListeners();
            reportAppInfo();
            LeakWatcher.getInstance().start();
            registerCallback(pendingInfo);
        }

        private void bindRemoteService() {
            try {
                remoteService = serviceStub.getMonitor(processName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (connectLock) {
                connected = false;
            }
            connection = null;
            metricsCollector.stop();
            ComponentMonitor.getInstance().clearAll();
            FrameMonitor.getInstance().stop();
            FrameMonitor.getInstance().setListener(null);

            unregisterCallback(pendingInfo);
            pendingInfo = null;
            remoteService = null;
        }

        private void unregisterCallback(MonitorCallbackImpl info) {
            try {
                if (remoteService != null) {
                    remoteService.removeListener(info);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void binderDied() {
            Log.d("zlx_monitor", "binderDied");
        }

        private void registerCallback(MonitorCallbackImpl info) {
            try {
                if (info == null) info = new MonitorCallbackImpl();
                remoteService.addListener(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        private void registerListeners() {
            FrameMonitor.getInstance().start();
            FrameMonitor.getInstance().setListener(new FrameMonitor.FpsCallback() {
                @Override
                public void onFrameStats(int all, int exceed) {
                    reportRealInfo(all);
                }
            });
            ComponentMonitor.getInstance().setCallback(new ComponentMonitor.CompInfoCallback() {
                @Override
                public void onCompInfo(CompInfo info) {
                    if (isConnected()) {
                        try {
                            remoteService.reportComponent(info);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private void initBlockCanary() {
            BlockCanary.install(MonitorManager.this.getAppContext(), new BlockCanaryContext());
            BlockCanaryCore.setConfig(BlockCanaryContext.getDefault());
            MonitorManager.this.reportBlockConfig(BlockConfig.of(BlockCanaryContext.getDefault()));
            final BlockCanaryCore core = BlockCanaryCore.getInstance();
            core.setListener(new BlockListener() {
                @Override
                public void onBlock(Context context, BlockInfo info) {
                    reportBlockInfo(info);
                }
            });
            Looper.getMainLooper().setMessageLogging(core.printer);
        }

        private void reportBlockInfo(BlockInfo info) {
            if (isConnected()) {
                try {
                    remoteService.reportBlock(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        static final MonitorManager INSTANCE = new MonitorManager();
    }
}
