package com.zaltatro.android.ugc.wusing.entity;

/**
 * An object that WuSingWebBridge.toJsonString hands to the 5sing page as JSON. Nothing in this
 * program fills one, so it goes as an empty object.
 */
public class WuSingPageData {
}
