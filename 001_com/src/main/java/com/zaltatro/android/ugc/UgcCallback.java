package com.zaltatro.android.ugc;

/**
 * What a screen registers with the playback service (setEntry, removed with removeEntry) to hear the
 * user's upload tasks that UgcManager keeps; no hook of it is called yet.
 */
public interface UgcCallback {
}
