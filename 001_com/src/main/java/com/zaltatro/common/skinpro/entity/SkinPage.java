/*
 * Five plain enum constants with no fields or behavior.
 */
package com.zaltatro.common.skinpro.entity;

public enum SkinPage {
    MAIN, MENU, PLAYER, DIALOG, SHARE;
}
