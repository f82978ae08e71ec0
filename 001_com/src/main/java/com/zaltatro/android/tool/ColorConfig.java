package com.zaltatro.android.tool;

import android.graphics.Color;

/**
 * The player's own colors, in one place: the sung lyric and the played progress take the tool
 * peach that the player's front lyric uses, and the control buttons stay white on the dark player.
 */
public class ColorConfig {
    public static int highlightColor = ToolColors.colorPeach;
    public static int progressColor = ToolColors.colorPeach;
    public static int buttonColor = Color.WHITE;
}
