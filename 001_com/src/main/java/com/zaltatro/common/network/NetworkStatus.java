/*
 * Holds a process-wide online/offline state as a lazily created Observable singleton.
 * setBlockedByOfflineMode maps true to state 1 and false to state 0. Observers are notified only
 * when the state actually changes, with a StatusEvent of type 2 whose data is the new state as an
 * Integer.
 */
package com.zaltatro.common.network;

import java.util.Observable;

public class NetworkStatus extends Observable {
    private int state;

    private static NetworkStatus instance;

    public static String serverAddress = "10.0.0.172";

    private NetworkStatus() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized NetworkStatus getInstance() {
        if (instance == null)
            instance = new NetworkStatus();

        return instance;
    }

    public boolean isOnlineMode() {
        // State 0 is online, and 1 is set by setBlockedByOfflineMode(true).
        return this.state == 0;
    }

    private void setState(int state) {
        // Setting the same state again sends no notification.
        if (this.state != state) {
            this.state = state;
            // Observable.notifyObservers does nothing unless setChanged was called first.
            setChanged();
            StatusEvent event = new StatusEvent();
            event.setType(2);
            event.setData(Integer.valueOf(state));
            notifyObservers(event);
        }
    }

    public void setBlockedByOfflineMode(boolean blocked) {
        setState(blocked ? 1 : 0);
    }

    /**
     * Not static, so each event holds a reference to the NetworkStatus that created it.
     */
    public class StatusEvent {
        private int type;
        private Object data;

        public StatusEvent() {
        }

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getData() {
            return this.data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
