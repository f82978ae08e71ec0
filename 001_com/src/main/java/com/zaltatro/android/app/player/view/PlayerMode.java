package com.zaltatro.android.app.player.view;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The modes of the player page: a normal queue, a radio channel, or a group (kuqun) room. */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"Normal", "Radio", "KuqunMode"})
public @interface PlayerMode {
}
