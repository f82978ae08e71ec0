package com.zaltatro.common.module.dlna.tools;

import android.content.Context;

import com.zaltatro.common.module.dlna.DLNAPlayer;
import com.zaltatro.common.module.dlna.IDLNADevice;
import com.zaltatro.common.module.dlna.IDLNAHttpServer;
import com.zaltatro.common.module.dlna.IDLNAMediaRenderer;
import com.zaltatro.common.module.dlna.IKugouConfig;
import com.zaltatro.common.module.dlna.IUPnPDeviceManager;

/**
 * The DLNA module's hooks, which the app fills with its concrete device, renderer, player and
 * server classes. The static s* calls go to the instance set with setInstance; before that they
 * answer null (or an empty address).
 */
public abstract class IDLNATools {

    private static IDLNATools sInstance;

    public static void setInstance(IDLNATools tools) {
        sInstance = tools;
    }

    protected abstract IDLNAMediaRenderer buildMediaRenderer(IDLNADevice device);

    protected abstract IDLNADevice linkDLNADevice(String url);

    protected abstract DLNAPlayer newDLNAPlayer(IDLNAMediaRenderer device, Context context);

    protected abstract String getLocalIpAddress();

    protected abstract IUPnPDeviceManager getUPnPDeviceManager();

    protected abstract IKugouConfig buildKugouConfig(IDLNADevice device);

    public abstract IDLNAHttpServer getHttpServer(int port);

    protected abstract void searchDeviceStatistics();

    public static IDLNAHttpServer sGetHttpServer(int port) {
        return sInstance == null ? null : sInstance.getHttpServer(port);
    }

    public static IUPnPDeviceManager sGetUPnPDeviceManager() {
        return sInstance == null ? null : sInstance.getUPnPDeviceManager();
    }

    public static IDLNADevice sLinkDLNADevice(String url) {
        return sInstance == null ? null : sInstance.linkDLNADevice(url);
    }

    public static IDLNAMediaRenderer sBuildMediaRenderer(IDLNADevice device) {
        return sInstance == null ? null : sInstance.buildMediaRenderer(device);
    }

    public static DLNAPlayer sNewDLNAPlayer(IDLNAMediaRenderer renderer, Context context) {
        return sInstance == null ? null : sInstance.newDLNAPlayer(renderer, context);
    }

    public static String sGetLocalIpAddress() {
        return sInstance == null ? "" : sInstance.getLocalIpAddress();
    }
}
