package com.zaltatro.common.web;

/**
 * The logic of the web page that is in front, as WebDelegateHolder hands it out: other parts of
 * the app can send it the same bridge commands that the page's own script sends.
 */
public interface WebDelegate {

    /** A bridge command that carries JSON data; returns the answer for the page. */
    String handleCommand(int command, String json);

    /** A bridge command with only its code; returns the answer for the page. */
    String dispatchCommand(int command);
}
