package com.zaltatro.common.msgcenter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * New messages of several tags fetched together: one array of messages a tag.
 */
public class MsgMultiListEntity {
    public List<MsgEntity[]> msgLists = new ArrayList<MsgEntity[]>();
}
