/*
 * ViewEvent records one user interaction with an Android view, such as a click, long click, touch
 * or slide, list scroll, or a click reported by a web page bean, and turns it into a protobuf
 * message or an upload bean. Each view constructor builds the path from the reversed path list,
 * then sets pathList and view before calling resolveParentPath, because that method reads both
 * along with the inherited path. resolveParentPath tries tagged ancestors, foreground collector
 * state, the last page event and finally the path list segments. toProto and toUploadBean then
 * derive numeric codes through getTypeId and getEventType.
 */
package com.zaltatro.common.datacollect.event;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.MessageLite;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.helper.RowBatch;
import com.zaltatro.common.datacollect.helper.StringHasher;
import com.zaltatro.common.datacollect.helper.TouchInfo;
import com.zaltatro.common.datacollect.helper.ViewPathHelper;
import com.zaltatro.common.datacollect.pair.vo.Event_info;
import com.zaltatro.common.datacollect.pair.vo.Payload;
import com.zaltatro.common.datacollect.pair.vo.UploadPairBean;
import com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo;
import com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo;
import com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo;
import com.zaltatro.common.datacollect.vo.web.Info;
import com.zaltatro.common.datacollect.vo.web.WebBean;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlCodec;

import java.util.ArrayList;
import java.util.List;

public class ViewEvent extends DataEvent {
    /**
     * The row is found from the nearest list container, and a sibling index may be appended; if
     * the row lookup throws, the exception is printed and row keeps its default of 0.
     */
    public ViewEvent(EventType eventType, List<String> pathList, View view) {
        super(eventType, ViewPathHelper.joinReversed(pathList));
        this.pathList = pathList;
        this.view = view;
        this.parentPath = resolveParentPath();
        try {
            this.resolveListRow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.appendIndexToPath();
    }

    /**
     * The caller supplies the row here, so no list lookup runs and no sibling index is appended.
     */
    public ViewEvent(EventType eventType, List<String> pathList, View view, int row) {
        super(eventType, ViewPathHelper.joinReversed(pathList));
        this.pathList = pathList;
        this.view = view;
        this.row = row;
        this.parentPath = resolveParentPath();
    }

    /**
     * The batch is kept for ListScroll events, where toProto reports its rows.
     */
    public ViewEvent(EventType eventType, List<String> pathList, View view, RowBatch data) {
        super(eventType, ViewPathHelper.joinReversed(pathList));
        this.pathList = pathList;
        this.view = view;
        this.parentPath = resolveParentPath();
        this.listData = data;
    }

    /**
     * touchInfo is kept so getTouchTypeId can tell a slide kind from a tap.
     */
    public ViewEvent(EventType eventType, List<String> pathList, View view, TouchInfo touchInfo) {
        super(eventType, ViewPathHelper.joinReversed(pathList));
        this.pathList = pathList;
        this.view = view;
        this.parentPath = resolveParentPath();
        this.touchInfo = touchInfo;
        this.appendIndexToPath();
    }

    /**
     * Only the first Info entry is read, so getInfo() must be non-empty or get(0) throws.
     * Coordinates are narrowed to short, so values outside -32768..32767 wrap. contentCaptured is
     * set so toProto keeps the origin content instead of reading text from a view, which this
     * constructor never sets.
     */
    public ViewEvent(WebBean bean) {
        super(bean);
        this.type = EventType.Click;
        this.parentPath = ((Info) bean.getInfo().get(0)).getPage_url();
        // A blank web page has no useful URL, so the foreground collector's current page path
        // stands in as the parent.
        if (parentPath != null && parentPath.equals("about:blank")) {
            this.parentPath = DataCollector.getForeCollector().getCurrentPagePath();
        }
        this.path = ((Info) bean.getInfo().get(0)).getOrigin_path();
        this.content = ((Info) bean.getInfo().get(0)).getOrigin_content();
        this.startX = (short) ((Info) bean.getInfo().get(0)).getPosition_x();
        this.startY = (short) ((Info) bean.getInfo().get(0)).getPosition_y();
        this.contentCaptured = true;
    }

    /**
     * 当前view与父view下的子view是同路径时，给当前路径拼上index
     */
    void appendIndexToPath() {
        // An index is added only when the neighbouring sibling has the same path; otherwise the
        // path is already distinct.
        if (!hasMatchingSibling()) {
            return;
        }
        // Views inside a list container are told apart by row instead, so they get no index.
        boolean belongsToList = ViewPathHelper.findListParent(view) != null;
        if (!hasMatchingSibling() && !belongsToList) {
            return;
        }

        if (!belongsToList) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // The child index is appended with no separator; for example, path "A/B" at index 1
            // becomes "A/B1".
            path += parent.indexOfChild(view);
        }
    }

    List<String> pathList;

    RowBatch listData;

    /**
     * Walks up from the view, keeping v as the direct child of the current parent, because
     * position lookups need the list's own child rather than the touched view.
     */
    void resolveListRow() {
        View v = this.view;
        ViewParent parent = this.view.getParent();

        // walk up to the nearest list container, stopping at the root view
        while (true) {
            // Reaching the root or a detached parent means no list was found; parent is nulled so
            // row stays unchanged.
            if (parent == null || parent == ViewPathHelper.getRootView(this.view)) {
                parent = null;
                break;
            }
            if (parent instanceof ListView || parent instanceof RecyclerView || parent instanceof GridView) {
                break;
            }
            v = (View) parent;
            parent = parent.getParent();
        }
        path.substring(path.length() - 2, path.length() - 1);
        if (parent != null) {
            if (parent instanceof AdapterView) {
                // AdapterView covers ListView and GridView; getPositionForView returns -1 when the
                // child is not found.
                row = ((AdapterView) parent).getPositionForView(v);
            } else if (parent instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) parent;
                row = rv.getChildAdapterPosition(v);
                // The adapter position is -1 when it cannot be resolved, for example while adapter
                // changes await layout, so the layout position is used instead.
                if (row == -1) {
                    row = rv.getChildLayoutPosition(v);

                }
            }
            DebugLog.log("siganid", "找到listView:row为：" + row);
        }
    }

    /**
     * 判断当前子view的路径是否与相邻子view的路径是否相同，为了区分同path不同index的view
     */
    boolean hasMatchingSibling() {


        // The view is compared with its next sibling, or with the previous one when it is last.
        // For example, with three children and the view at index 2, child 1 is checked. A parent
        // with fewer than two children yields false.
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent.getChildCount() < 2) {
                return false;
            }
            View sibling = parent.indexOfChild(view) == parent.getChildCount() - 1 ? parent.getChildAt(parent.getChildCount() - 2) :
                    parent.getChildAt(parent.indexOfChild(view) + 1);
            if (ViewPathHelper.getViewPath(sibling).equals(path)) {
                return true;
            }
            return false;
        }
        return false;

    }

    boolean contentCaptured = false;

    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("[类型]：").append(type.getLabel()).append("[typeId]:").append(getTypeId()).append(" x:" + getStartX() + " y:" + getStartY()).append("\r\n");
        builder.append("[父目录]：").append(parentPath).append("\r\n");
        builder.append("[当前控件]：").append(path).append("[code]：").append(path.hashCode()).append(" row:" + row).append(" content:" + expoContentId).append("\r\n");
        try {
            if (type == EventType.ListScroll) {
                builder.append("[items]：" + listData.getRows().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /** What tells one clicked element from another: its page, its path and its text. */
    public String getKey() {
        // A null parentPath, path or content appears as the text "null" in the key.
        return parentPath + "|" + path + "|" + content;
    }

    /**
     * 获取view包含的文字
     */
    public String getVisibleText() {
        // A TextView returns its own text. Otherwise, the non-empty texts of TextView siblings in
        // the parent are joined with no separator; for example, "Buy" and "Now" give "BuyNow". The
        // result is empty if there are none.
        String content = "";
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else if (view.getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view.getParent();
            for (int idx = 0; idx < vg.getChildCount(); idx++) {
                if (vg.getChildAt(idx) instanceof TextView && ((TextView) vg.getChildAt(idx)).getText() != null && ((TextView) vg.getChildAt(idx)).getText().length() > 0) {
                    content += ((TextView) vg.getChildAt(idx)).getText().toString();
                }
            }
        }
        return content;
    }

    /**
     * Climbs from the origin's parent toward the root and returns the first ancestor carrying a
     * String tag under this key, paired with that ancestor. It returns null when the grandparent
     * is not a View, when no tag is found, or when any exception is thrown, such as a tag that is
     * not a String.
     */
    public ViewRef findTaggedByChild(View origin) {
        try {
            if (!(origin.getParent().getParent() instanceof View)) {
                DebugLog.log("siganid", "findByChild 父view为 impl");
                return null;
            }
            View view = (View) origin.getParent();
            while (view != null && !view.equals(ViewPathHelper.getRootView(origin))) {
                String key = (String) view.getTag(1342177279);
                if (key != null) {
                    return new ViewRef(key, view);
                }
                if (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same upward walk as findTaggedByChild, but under a different tag key; it returns the tag
     * text itself.
     */
    public String findPathByChild(View origin) {
        try {
            if (!(origin.getParent().getParent() instanceof View)) {
                DebugLog.log("siganid", "findByChild 父view为 impl");
                return null;
            }
            View view = (View) origin.getParent();
            while (view != null && !view.equals(ViewPathHelper.getRootView(origin))) {
                String path = (String) view.getTag(1610612735);
                if (path != null) {
                    return path;
                }
                if (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Precedence: an ancestor path tag; then the collector's additional parent path for
     * AdditionalLayout paths; then a tagged ancestor or the current page info; then the last page
     * event path if this path contains it; then leading path list segments; and finally the last
     * page event path.
     */
    public String resolveParentPath() {
        String path = findPathByChild(view);
        if (path != null && path.length() > 0) {
            return path;
        }
        if (this.path.contains("AdditionalLayout") && DataCollector.asFore().getAdditionalParentPath() != null && DataCollector.asFore().getAdditionalParentPath().length() > 0) {
            return DataCollector.asFore().getAdditionalParentPath();
        }
        ViewRef tagView = null;
        // OnNoActionClick events skip the ancestor tag search and go straight to the current page
        // info.
        if (type != EventType.OnNoActionClick) {
            tagView = findTaggedByChild(view);


        }
        if (tagView == null) {
            tagView = DataCollector.asFore().getCurrentPageInfo();
        }

        if (tagView != null) {
            String fid = tagView.getKey();
            // The prefix is added only once; for example, key "Home" becomes "fragment:Home" and
            // then "fragment:Home:" plus the tagged view's path.
            if (!tagView.getKey().startsWith("fragment:")) {
                fid = "fragment:" + tagView.getKey();
            }
            String viewPath = ViewPathHelper.buildViewPath(tagView.getView(), null);
            fid = fid + ":" + viewPath;
            return fid;
        }
        PageEvent pageEvent = DataCollector.asFore().getLastEvent();
        if (this.path.contains(pageEvent.path)) {
            return pageEvent.path;
        }

        StringBuilder pathBuilder = new StringBuilder();
        int start = findStatisticsIndex();
        // Takes start entries counted back from the end of pathList. For example, size 5 and start
        // 2 append indices 4 then 3; start 0 appends nothing.
        for (int idx = pathList.size() - 1; idx > pathList.size() - 1 - start; idx--) {
            pathBuilder.append(pathList.get(idx));
        }

        // No marker segment was found, so the page event path is used as the parent.
        if (pathBuilder.length() == 0) {
            return pageEvent.path;
        }
        DebugLog.log("data", "得到的父路径：" + pathBuilder);
        return pathBuilder.toString();

    }

    /**
     * Returns the first index containing "shouldStatistics=true". Only if that yields 0 does it
     * search for "isFullScreen=true". A match at index 0 gives the same result as no match.
     */
    private int findStatisticsIndex() {
        int start = 0;
        for (int idx = 0; idx < pathList.size(); idx++) {
            if (pathList.get(idx).contains("shouldStatistics=true")) {
                start = idx;
                break;
            }
        }
        if (start == 0) {
            for (int idx = 0; idx < pathList.size(); idx++) {
                if (pathList.get(idx).contains("isFullScreen=true")) {
                    start = idx;
                    break;
                }
            }
        }
        return start;
    }

    @Override
    public MessageLite toProto() {
        int typeId = getTypeId();
        if (this.path == null || this.path.length() == 0) {
            return null;
        }
        if (this.parentPath == null || this.parentPath.length() == 0) {
            return null;
        }
        // This check runs before the typeId test because getTypeId returns -1 for ListScroll.
        if (type == EventType.ListScroll && listData != null) {
            ViewListBSDataListVo.ViewListBSData.Builder builder = ViewListBSDataListVo.ViewListBSData.newBuilder();
            builder.setPath(path.hashCode());
            builder.setParentPath(StringHasher.hash(this.parentPath));
            builder.setTime(System.currentTimeMillis());
            if (listData.getRows() != null && listData.getRows().size() > 0) {
                // The start and end rows come from the first and last entries in batch order, not
                // from a minimum or maximum.
                builder.setStartRow(listData.getRows().get(0).getRow());
                builder.setEndRow(listData.getRows().get(listData.getRows().size() - 1).getRow());
            }
            for (RowBatch.Row row : listData.getRows()) {
                builder.addExpoContentId(row.getContent());
            }
            try {
                // The content ids are joined only for the debug log; a failure here is printed and
                // does not stop the build.
                String log = "";
                for (Long id : builder.getExpoContentIdList()) {
                    log += "," + id;
                }
                DebugLog.log("siganid", "滚动数据startRow:" + builder.getStartRow() + " endRow:" + builder.getEndRow() + " list：" + log);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return builder.build();
        }

        if (typeId == -1) {
            return null;
        }
        if (type == EventType.Touch) {
            if (!contentCaptured) {
                // Content is read from the view only when the web constructor did not already
                // supply it.
                content = getVisibleText();
            }

            ViewSlideDataListVo.ViewSlideData.Builder builder = ViewSlideDataListVo.ViewSlideData.newBuilder().setTypeId(typeId).setTime(System.currentTimeMillis())
                    .setPath(path.hashCode()).setParentPath(StringHasher.hash(this.parentPath)).setStartX(getStartX()).setStartY(getStartY())
                    .setEndX(getEndX()).setContent(content.hashCode())
                    .setEndY(getEndY());
            return builder.build();
        }

        if (!contentCaptured) {
            content = getVisibleText();
        }
        // Unlike the slide message, the click message carries row and expoContentId.
        ViewClickDataListVo.ViewClickData.Builder builder = ViewClickDataListVo.ViewClickData.newBuilder().setTypeId(typeId).setTime(System.currentTimeMillis())
                .setPath(path.hashCode()).setParentPath(StringHasher.hash(this.parentPath)).setStartX(getStartX()).setStartY(getStartY())
                .setContent(content.hashCode()).setExpoContentId(expoContentId).setRow(row);
        return builder.build();
    }

    /**
     * Click and ItemClick share id 1, and Touch defers to the touch info. Every other type,
     * including ListScroll, gives -1.
     */
    public int getTypeId() {
        int typeId = -1;
        switch (type) {
            case Click:
            case ItemClick:
                typeId = 1;
                break;
            case OnLongClick:
                typeId = 2;
                break;
            case Touch:
                typeId = getTouchTypeId();
                break;
            case OnNoActionClick:
                typeId = 4;
                break;
        }
        return typeId;
    }


    /**
     * No touch info, or a touch that is not sliding, counts as 1. A sliding touch of type 2, 3 or
     * 4 passes through unchanged, and any other type becomes 1.
     */
    public int getTouchTypeId() {
        if (touchInfo == null || !touchInfo.isSliding()) {
            return 1;
        }
        int typeId = 1;
        switch (touchInfo.getType()) {
            case 2:
                typeId = 2;
                break;
            case 3:
                typeId = 3;
                break;
            case 4:
                typeId = 4;
                break;
            default:
                typeId = 1;
        }
        return typeId;
    }

    public short getStartX() {
        return startX;
    }

    public void setStartX2(short startX) {
        this.startX = startX;
    }

    public short getStartY() {
        return startY;
    }

    public void setStartY2(short startY) {
        this.startY = startY;
    }

    public short getEndX() {
        return endX;
    }

    public void setEndX2(short endX) {
        this.endX = endX;
    }

    public short getEndY() {
        return endY;
    }

    public void setEndY2(short endY) {
        this.endY = endY;
    }

    /**
     * Coordinates are kept as short, matching the narrowing done in the web constructor.
     */
    short startX;
    short startY;
    short endX;
    short endY;
    /**
     * Stays 0 when no list container is found.
     */
    int row = 0;
    int pendingIndex;
    int pendingCount;
    String content = "";
    long expoContentId = 0l;

    TouchInfo touchInfo;

    View view;

    @Override
    public UploadPairBean toUploadBean() {
        UploadPairBean bean = new UploadPairBean();
        try {
            bean.setApi_version(1);
            bean.setApp_version("" + CodeUtils.getVersionCode(KGCommonApplication.getContext()));
            bean.setSys_version(UrlCodec.urlEncode(DisplayUtils.getSystemVersion()));
            bean.setPlat(2);
            Payload payload = new Payload();
            bean.setPayload(payload);
            payload.setEvent_type(getEventType());
            // The timestamp is in seconds here, while toProto uses milliseconds.
            payload.setTimestamp(System.currentTimeMillis() / 1000);
            ArrayList<Integer> list = new ArrayList<>();
            int[] re = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
            // The two values from getScreenSize are stored in the order it returns them.
            list.add(re[0]);
            list.add(re[1]);
            payload.setMain_screen(list);
            Event_info info = new Event_info();
            payload.setEvent_info(info);
            info.setPath(this.path.hashCode());
            info.setParent_path(StringHasher.hash(this.parentPath));
            info.setOrigin_path(this.path);
            info.setOrigin_parent_path(this.parentPath);
            info.setRow(row);
            info.setContent(content.hashCode());
            info.setOrigin_content(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    public int getEventType() {
        // Maps type ids to upload codes: 1→1, 2→3, 3→4, 4→5, 5→6 and 6→7; anything else, including
        // -1, gives 0. Id 4 comes from both OnNoActionClick and a type-4 slide, so both give 5.
        int typeId = getTypeId();
        int event_type = 0;
        switch (typeId) {
            case 1:
                event_type = 1;
                break;
            case 4:
                event_type = 5;
                break;
            case 2:
                event_type = 3;
                break;
            case 3:
                event_type = 4;
                break;
            case 5:
                event_type = 6;
                break;
            case 6:
                event_type = 7;
                break;

        }
        return event_type;
    }

}
