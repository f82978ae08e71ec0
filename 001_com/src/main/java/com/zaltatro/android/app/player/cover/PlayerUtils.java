package com.zaltatro.android.app.player.cover;

public class PlayerUtils {
}
