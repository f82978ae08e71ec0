package com.zaltatro.framework.musicfees.entity;

/**
 * What a fee task asks its dialog to show: the message, the task's status, and the value selected
 * in the dialog's list (-1 for none).
 */
public class FeeDialogInfo {

    public String message;

    public int status;

    public int selectedValue = -1;
}
