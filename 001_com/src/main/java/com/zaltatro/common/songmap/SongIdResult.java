/*
 * Carries the outcome of SongIdFetcher.fetchSongIds. status is 1 on success, with the merged ids
 * in songIds. It is 0 on failure, with errorCode and errorMessage set and songIds left unset. The
 * fetcher fills the fields while holding its own lock on this object.
 */
package com.zaltatro.common.songmap;

import java.util.List;

public class SongIdResult {
    private int status;
    private String errorMessage;
    private int errorCode;
    private List<Long> songIds;
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
    
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public List<Long> getSongIds()
    {
        return songIds;
    }
    
    public void setSongIds(List<Long> songIds)
    {
        this.songIds = songIds;
    }
    
}
