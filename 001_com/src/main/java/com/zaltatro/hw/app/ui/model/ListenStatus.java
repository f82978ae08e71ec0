package com.zaltatro.hw.app.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson maps the snake_case keys through SerializedName, so the Java fields can be renamed safely.
 */
public class ListenStatus implements Serializable {
    @SerializedName("is_ok") public boolean isOk;
    @SerializedName("listen_time") public int listenTime;//收听时长
    @SerializedName("yesterday_ok") public int yesterdayOk;
    /** Whether a listen card can be received now. */
    @SerializedName("can_receive") public boolean canReceive;
    /** When no card can be received: in how many minutes to check again. */
    @SerializedName("delay_minutes") public int delayMinutes;
}
