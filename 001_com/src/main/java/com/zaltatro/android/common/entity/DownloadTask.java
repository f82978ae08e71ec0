package com.zaltatro.android.common.entity;

public class DownloadTask {
}
