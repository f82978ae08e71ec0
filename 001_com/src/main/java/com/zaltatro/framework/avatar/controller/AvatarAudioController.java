package com.zaltatro.framework.avatar.controller;

import com.zaltatro.common.apm.ApmDataEnum;

/**
 * The measurement record of one song's avatar load, handed in with the avatar data
 * (AvatarDownloadState.getCacheInfo, AvatarQuery.getController): the times and statuses of the
 * avatar request, the retries of the downloads by kind, and the APM traces the load keeps open.
 * AvatarRequester starts the request, album and author traces; AvatarDownloadManager discards the
 * three traces of a download it drops as a duplicate.
 */
public interface AvatarAudioController {

    void setStartTime(long startTime);

    void setEndTime(long endTime);

    /** Status of the avatar request (AvatarFetchResult.status). */
    void setRequestStatus(int status);

    /** Status shown for the load: the fetch status, or AvatarFullScreenApm.typeCache with no listener. */
    void setDisplayStatus(int status);

    void setResultStatus(int status);

    ApmDataEnum getRequestTrace();

    ApmDataEnum getAlbumTrace();

    ApmDataEnum getAuthorTrace();

    ApmDataEnum getFirstApmKey();

    ApmDataEnum getSecondApmKey();

    ApmDataEnum getThirdApmKey();

    /** Whether the load shows the singer's full-screen photos. */
    boolean isFullScreenMode();

    /** Whether the load shows the album cover. */
    boolean isAlbumMode();

    void addFullScreenRetry(int retry);

    void addAlbumRetry(int retry);

    void addSmallRetry(int retry);

    /** The singer whose avatar the load shows. */
    void setAvatarName(String avatarName);
}
