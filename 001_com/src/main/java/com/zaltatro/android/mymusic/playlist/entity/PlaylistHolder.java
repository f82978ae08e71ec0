/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.zaltatro.android.mymusic.playlist.entity;

public class PlaylistHolder {
}
