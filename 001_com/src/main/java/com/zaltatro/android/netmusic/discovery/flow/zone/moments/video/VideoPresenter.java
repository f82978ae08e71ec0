/*
 * Contract for a moment's video player: it takes a VideoBean and a listener, starts or replays
 * playback, reports which kind of source is playing, cancels the background download, stops
 * playback, and receives error callbacks.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.video;

import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.VideoContract;

public interface VideoPresenter extends ErrorCallback {

    void setVideo(VideoBean video);

    void setListener(VideoContract.VideoPresenter listener);

    void replay();

    int getPlayType();

    void cancelDownload();

    void stopPlayback();
}
