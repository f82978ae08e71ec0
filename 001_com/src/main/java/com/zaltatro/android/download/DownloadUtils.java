package com.zaltatro.android.download;

public class DownloadUtils {
}
