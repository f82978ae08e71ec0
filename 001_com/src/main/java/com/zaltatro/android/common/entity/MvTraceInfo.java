package com.zaltatro.android.common.entity;

import java.io.Serializable;

/**
 * Where an MV was shown from, as the share traces report it: the trace id and the position in
 * the list it was picked from.
 */
public class MvTraceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int position;

    public long getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }
}
