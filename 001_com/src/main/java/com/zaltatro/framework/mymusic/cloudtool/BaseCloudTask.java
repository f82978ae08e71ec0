package com.zaltatro.framework.mymusic.cloudtool;

/**
 * A playlist change to send to the cloud, or a sync with it, run by CloudTaskDispatcher. It
 * keeps the id of the user it was made for.
 */
public abstract class BaseCloudTask implements Runnable {

    protected long userId;
}
