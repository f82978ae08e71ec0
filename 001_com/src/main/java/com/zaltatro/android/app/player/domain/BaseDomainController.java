package com.zaltatro.android.app.player.domain;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.events.EventBusKeys;

import de.greenrobot.event.EventBus;

/**
 * A part of the player page that acts on the player's events: from start to stop it receives them
 * through its onEvent methods (if it has any) on the default EventBus. getTag names it in the log.
 */
public abstract class BaseDomainController {

    private boolean started;

    /** The name of this controller in the log. */
    protected abstract String getTag();

    public void start() {
        if (!started) {
            started = true;
            // A controller with no onEvent method (ViperTopFuncController) has nothing to receive.
            EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
            if (DebugLog.isDebug) {
                DebugLog.log("BaseDomainController", "start " + getTag());
            }
        }
    }

    public void stop() {
        if (started) {
            started = false;
            EventBus.getDefault().unregister(this);
            if (DebugLog.isDebug) {
                DebugLog.log("BaseDomainController", "stop " + getTag());
            }
        }
    }

    /** The page is shown again; a controller that follows it overrides this. */
    public void onResume() {
    }

    /** The page is no longer in front; a controller that follows it overrides this. */
    public void onPause() {
    }

    /** Stops the controller for good when the page goes. */
    public void release() {
        stop();
    }
}
