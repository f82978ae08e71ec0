/*
 * Holds one shared table from action id to WebActionHandler. The constructor registers
 * MusicFeesCommandHandler, register adds more handlers, and dispatch runs the handler stored for
 * an id.
 */
package com.zaltatro.android.app.flexowebview.command;

import com.zaltatro.android.app.flexowebview.musicfees.MusicFeesCommandHandler;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.web.WebUrlUtils;

import java.util.HashMap;
import java.util.Map;

public class WebActionRegistry {

    public static final WebActionRegistry instance = new WebActionRegistry();

    public static WebActionRegistry getInstance() {
        return instance;
    }

    private final Map<Integer, WebActionHandler> handlers = new HashMap<>();

    private WebActionRegistry() {
        register(new MusicFeesCommandHandler());
    }

    public void register(WebActionHandler handler) {
        // A handler whose id is already present replaces the earlier one.
        handlers.put(handler.getActionId(), handler);
    }

    /** Whether a handler is registered for the action. */
    public boolean hasHandler(int actionId) {
        return handlers.containsKey(actionId);
    }

    public void dispatch(int actionId, DelegateFragment fragment, WebUrlUtils webUrlUtils, String data) {
        // An id with no handler is ignored silently; callers can check hasHandler first.
        WebActionHandler handler = handlers.get(actionId);
        if (handler != null) {
            handler.handle(fragment, webUrlUtils, data);
        }
    }
}
