package com.zaltatro.framework.musicfees.ui;

/**
 * Posted by the buy web page's script bridge with the dialog the buy screen shows on leaving
 * (type 2 or 3), or type 100 to close the dialog that is showing.
 */
public class BuyResultEvent {

    public final int type;
    public final String title;
    public final String message;
    public final String buttonText;

    public BuyResultEvent(int type, String title, String message, String buttonText) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }
}
