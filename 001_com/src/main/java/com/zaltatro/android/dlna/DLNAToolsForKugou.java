/*
 * Binds the abstract DLNA toolset to the concrete DLNA classes: each factory hook wraps or creates
 * a device, renderer, player, config view, device manager or HTTP server from those classes, and
 * the statistics hook starts DlnaStatReport. Arguments arriving through the common interfaces are
 * downcast, so they must come from the matching concrete types.
 */
package com.zaltatro.android.dlna;

import android.content.Context;

import com.zaltatro.android.dlna.device.DlnaMediaRenderer;
import com.zaltatro.android.dlna.device.KugouConfigDevice;
import com.zaltatro.android.dlna.net.DlnaNetworkUtil;
import com.zaltatro.android.dlna.net.server.DlnaHttpServerFactory;
import com.zaltatro.android.dlna.manager.DlnaDeviceManager;
import com.zaltatro.android.dlna.j.a.DlnaStatReport;
import com.zaltatro.android.dlna.k.a.DlnaDevice;
import com.zaltatro.common.module.dlna.IDLNADevice;
import com.zaltatro.common.module.dlna.IDLNAHttpServer;
import com.zaltatro.common.module.dlna.IDLNAMediaRenderer;
import com.zaltatro.common.module.dlna.IUPnPDeviceManager;
import com.zaltatro.common.module.dlna.IKugouConfig;
import com.zaltatro.common.module.dlna.tools.IDLNATools;

public class DLNAToolsForKugou extends IDLNATools {

    @Override
    protected IDLNAMediaRenderer buildMediaRenderer(IDLNADevice device) {
        // The device must be a DlnaDevice, such as one produced by linkDLNADevice; any other
        // IDLNADevice implementation throws ClassCastException here.
        return DlnaMediaRenderer.fromDevice((DlnaDevice) device);
    }

    @Override
    protected IDLNADevice linkDLNADevice(String url) {
        return DlnaDevice.fromLocation(url);
    }

    @Override
    protected DlnaPlayer newDLNAPlayer(IDLNAMediaRenderer device, Context context) {
        // Likewise the renderer must be a DlnaMediaRenderer, as returned by buildMediaRenderer.
        return new DlnaPlayer((DlnaMediaRenderer) device, context);
    }

    @Override
    protected String getLocalIpAddress() {
        return DlnaNetworkUtil.getLocalIpAddress();
    }

    @Override
    protected IUPnPDeviceManager getUPnPDeviceManager() {
        return DlnaDeviceManager.getInstance();
    }

    @Override
    protected IKugouConfig buildKugouConfig(IDLNADevice device) {
        // May return null, since KugouConfigDevice.fromDevice yields null when the device has no
        // usable KugouConfig service.
        return KugouConfigDevice.fromDevice((DlnaDevice) device);
    }

    @Override
    public IDLNAHttpServer getHttpServer(int port) {
        // A new server object comes from the factory for the given port on each call.
        return DlnaHttpServerFactory.create(port);
    }

    @Override
    protected void searchDeviceStatistics() {
        //统计
        DlnaStatReport.startReport();
    }
}
