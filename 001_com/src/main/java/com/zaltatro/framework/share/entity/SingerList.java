package com.zaltatro.framework.share.entity;

/**
 * A singer's song list as a share payload; ShareStatHelper reports its shares under the singer
 * APM entry and tab 23.
 */
public class SingerList {
}
