package com.zaltatro.ringtone.helper;

import android.content.Context;

import com.zaltatro.ringtone.protocol.PlayCountThread;

/** Counts one play of a ringtone that the lists start by its URL and id: the play of that id, as PlayCountThread sends it. */
public class DownloadThread extends PlayCountThread {

    public DownloadThread(String url, String id, Context context) {
        super(id, (String) null, context);
    }
}
