/*
 * Lazily created singleton that keeps listeners in a static map keyed by int. Registering again
 * under the same key replaces the earlier listener, and a null listener can be stored like any
 * other.
 */
package com.zaltatro.common.notification;

import android.content.Context;

import java.util.HashMap;

public class NotificationRegistry {

    private static NotificationRegistry instance;
    static HashMap<Integer,NotificationListener> listeners =new HashMap<>();


    public static NotificationRegistry getInstance(Context context) {
        if(instance==null)
        {
            instance=new NotificationRegistry();
        }
        return instance;
    }


    public void register(int p1, NotificationListener listener)
    {
        listeners.put(p1,listener);
    }
}
