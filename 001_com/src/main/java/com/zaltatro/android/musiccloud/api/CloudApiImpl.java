package com.zaltatro.android.musiccloud.api;

public class CloudApiImpl {
}
