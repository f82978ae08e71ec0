package com.zaltatro.common.event.dialog;

/** The user came back to the live follow dialog's page: its content is to be refreshed. */
public class FxDialogRefreshEvent {
}
