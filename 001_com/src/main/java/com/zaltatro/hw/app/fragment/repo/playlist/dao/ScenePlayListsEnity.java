/*
 * Groups a status, a main and sub title, and their scene playlists.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.dao;

import java.util.List;

public class ScenePlayListsEnity {

    public int status;
    public String mainTitle;
    public String subTitle;
    public List<ScenePlaylist> scenePlaylists;
}
