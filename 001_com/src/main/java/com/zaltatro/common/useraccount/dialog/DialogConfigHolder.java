package com.zaltatro.common.useraccount.dialog;

import android.app.Activity;

/**
 * Holds one DialogConfig for dialogs shown in the main process and one for those shown from a
 * supporting process (the supportProcess flag), from the moment the host activity is started until
 * the host has read it. It also gives each host the presenter of its dialog.
 */
public class DialogConfigHolder {

    /** Shows the dialog of a host activity. */
    public interface DialogPresenter {
        /** The host shows its own dialog; the presenter hears of the host. */
        void attach(Activity host);

        /** The host has no dialog of its own; the presenter shows one in it. */
        void show(Activity host);
    }

    /**
     * The presenter when no caller gave another: nothing more to show, so a host that relies on
     * it closes.
     */
    private static final DialogPresenter NO_PRESENTER = new DialogPresenter() {
        @Override
        public void attach(Activity host) {
        }

        @Override
        public void show(Activity host) {
            host.finish();
        }
    };

    private static volatile DialogConfigHolder instance;

    private DialogConfig mainConfig;
    private DialogConfig processConfig;

    public static DialogConfigHolder getInstance() {
        if (instance == null) {
            synchronized (DialogConfigHolder.class) {
                if (instance == null) {
                    instance = new DialogConfigHolder();
                }
            }
        }
        return instance;
    }

    /** The config for the flag, created empty when there is none. */
    public synchronized DialogConfig getConfig(boolean supportProcess) {
        if (supportProcess) {
            if (processConfig == null) {
                processConfig = new DialogConfig();
            }
            return processConfig;
        }
        if (mainConfig == null) {
            mainConfig = new DialogConfig();
        }
        return mainConfig;
    }

    /**
     * The host of that flag has copied its config and shows the dialog, so the config is let go:
     * the next dialog started for the flag gets a config of its own.
     */
    public synchronized void markShown(boolean supportProcess) {
        if (supportProcess) {
            processConfig = null;
        } else {
            mainConfig = null;
        }
    }

    public DialogPresenter getPresenter(boolean supportProcess) {
        return NO_PRESENTER;
    }

    /** The host finished: a config still held for the flag and its listeners are dropped. */
    public synchronized void release(boolean supportProcess) {
        if (supportProcess) {
            processConfig = null;
        } else {
            mainConfig = null;
        }
    }
}
