package com.zaltatro.android.download;

public class DownloadHelper {
}
