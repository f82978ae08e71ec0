package com.zaltatro.framework.avatar.loader.remote.model;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;

import java.util.List;

/**
 * What one avatar request gave: the handler's status, the raw response and the parsed authors and
 * albums.
 */
public class AvatarFetchResult {

    public final int status;
    public final NetworkResponse response;
    public final List<AvatarPathEntity> entities;
    public final List<AvatarInfo> albums;
    public final NetTaskInfo netMonitor;

    public AvatarFetchResult(int status, NetworkResponse response, List<AvatarPathEntity> entities,
                             List<AvatarInfo> albums, NetTaskInfo netMonitor) {
        this.status = status;
        this.response = response;
        this.entities = entities;
        this.albums = albums;
        this.netMonitor = netMonitor;
    }
}
