package com.zaltatro.android.musiccircle.fragment;

/**
 * Marks the views of the music-zone and zone pages that load their content in pages; each view
 * says how it shows the loading state.
 */
public interface LoadingState {
}
