package com.zaltatro.common.fxdialog.entity;

/** Why the follow list is loaded: the popup opens, the page comes back, or the user pulls to refresh. */
public class PopupTrigger {
    public static final int SHOW = 1;
    public static final int UPDATE = 2;
    public static final int REFRESH = 3;
}
