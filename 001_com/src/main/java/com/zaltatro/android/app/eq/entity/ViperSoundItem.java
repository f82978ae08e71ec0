package com.zaltatro.android.app.eq.entity;

import com.google.gson.annotations.SerializedName;

/** A sound effect of the effect index, as Gson reads it from the index config. */
public class ViperSoundItem {

    @SerializedName("id")
    public int id;
}
