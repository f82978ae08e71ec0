package com.zaltatro.android.dlna.k.a;

/**
 * What an action argument belongs to: the service whose state variables type it.
 */
public interface ServiceHolder {

    DlnaConfigService getService();
}
