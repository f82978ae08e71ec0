package com.zaltatro.common.fxdialog;

/**
 * Posted on the EventBus when the live follow dialog's state changes; the live tab then reloads
 * its rooms from the top.
 */
public class FxDialogEvent {
}
