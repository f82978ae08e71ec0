/*
 * Base Handler classes that deliver messages to a DelegateFragment held only through a weak
 * reference, so a queued message does not keep the fragment reachable. Each drops a message once
 * the fragment has been collected or is no longer alive; otherwise it passes the message to the
 * subclass's onFragmentMessage.
 */
package com.zaltatro.android.netmusic;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;

import java.lang.ref.WeakReference;

public class WeakHandlers
{

    public static abstract class LooperWeakHandler<T extends DelegateFragment> extends Handler
    {

        public final WeakReference<T> fragmentRef;

        public LooperWeakHandler(T fragment) {
            // Binds to the fragment's work looper, so onFragmentMessage runs on that thread rather
            // than on the creating one.
            super(fragment.getWorkLooper());
            this.fragmentRef = new WeakReference<T>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            T fragment = fragmentRef.get();

            if (fragment == null || !fragment.isAlive())
                return;

            onFragmentMessage(fragment, msg);
        }

        protected abstract void onFragmentMessage(T fragment, Message msg);
    }

    public static abstract class WeakFragmentHandler<T extends DelegateFragment> extends Handler
    {

        public final WeakReference<T> fragmentRef;

        /**
         * The no-argument Handler constructor binds to the constructing thread's looper, so that
         * thread must have one.
         */
        public WeakFragmentHandler(T fragment) {
            this.fragmentRef = new WeakReference<T>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            T fragment = fragmentRef.get();

            if (fragment == null || !fragment.isAlive())
                return;

            onFragmentMessage(fragment, msg);
        }

        protected abstract void onFragmentMessage(T fragment, Message msg);
    }
}
