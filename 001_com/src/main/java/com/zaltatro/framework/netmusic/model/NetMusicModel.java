package com.zaltatro.framework.netmusic.model;

/**
 * The online music data a page holds. The playlist page declares one and reads nothing of it.
 */
public class NetMusicModel {
}
