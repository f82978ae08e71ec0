package com.zaltatro.common.skinpro.attr;

/**
 * One skin resource: its name in a skin package and the app's own resource id for the default
 * skin.
 */
public class SkinColorRes {
    public String resName;
    public int resId;
}
