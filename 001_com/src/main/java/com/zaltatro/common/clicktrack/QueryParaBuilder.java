/*
 * Turns a view, optionally an adapter item, into a QueryPara by building a ViewEvent from the
 * view's path and reading its upload payload. The payload's path, parent path, content and row
 * fill windowId, viewId, index and parentId. A non-null parent marks the query as selected, and
 * the view references are copied only in image mode.
 */
package com.zaltatro.common.clicktrack;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.datacollect.helper.ViewPathHelper;
import com.zaltatro.common.datacollect.pair.vo.Payload;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.datacollect.event.ViewEvent;
import com.zaltatro.common.dataviewer.QueryPara;

import java.util.List;

class QueryParaBuilder {

    public static QueryPara buildQueryParaForView(View target, boolean imgMode, DataEvent.EventType event) {
        // No parent or target view, so the result is not marked selected; position 0 is unused
        // because only ItemClick reads it.
        return buildQueryPara(null, null, target, 0, imgMode, event);
    }

    /**
     * 根据view的事件信息构建QueryPara
     *
     * @param v 待操作的view
     */
    public static QueryPara buildQueryPara(ViewGroup parent, View targetView, View v, int position, boolean imgMode, DataEvent.EventType event) {
        List<String> path = ViewPathHelper.getPathList(v);
        ViewEvent viewEvent;
        // Only ItemClick events carry the item position into the event.
        if (event == DataEvent.EventType.ItemClick) {
            viewEvent = new ViewEvent(event, path, v, position);
        } else {
            viewEvent = new ViewEvent(event, path, v);
        }

        QueryPara para = new QueryPara();
        Payload payload = viewEvent.toUploadBean().getPayload();
        para.windowId = payload.getEvent_info().getPath();
        para.viewId = payload.getEvent_info().getParent_path();
        para.index = payload.getEvent_info().getContent();
        if (parent != null) {
            para.selected = true;
        }
        para.parentId = payload.getEvent_info().getRow();
        if (imgMode) {
            para.view = v;
            para.parentView = parent;
            para.targetView = targetView;
        }
        return para;
    }
}
