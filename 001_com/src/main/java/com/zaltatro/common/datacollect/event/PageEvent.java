/*
 * Represents page, dialog, web page, play bar and app lifecycle events and maps them to numeric
 * type ids for upload. getTypeId turns the EventType plus the fragment flag into an id, and
 * buildPageData (returned by toProto), getEventType and the static helpers all work from those
 * ids. toUploadBean instead packs the path, parent path and screen size into an UploadPairBean.
 * Paths are sent as StringHasher hashes, while viewPath contributes its String.hashCode as
 * content.
 */
package com.zaltatro.common.datacollect.event;

import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.helper.StringHasher;
import com.zaltatro.common.datacollect.pair.vo.Event_info;
import com.zaltatro.common.datacollect.pair.vo.Payload;
import com.zaltatro.common.datacollect.pair.vo.UploadPairBean;
import com.zaltatro.common.datacollect.senter.vo.PageDataListVo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

public class PageEvent extends DataEvent {
    /**
     * When true, PageShow and FramePageShow report ids 21 and 23 instead of 1 and 3.
     */
    boolean fragment = false;
    /**
     * 界面名
     */
    String pageName;
    /**
     * 视图路径，其hashCode作为content上传
     */
    String viewPath;
    /**
     * 上个页面，仅在PageShow事件中设置
     */
    String lastPagePath = "";

    @Override
    public MessageLite toProto() {
        return buildPageData();
    }

    /**
     * Uses tag as both the path and pageName.
     */
    public PageEvent(EventType fragmentShow, String tag) {
        super(fragmentShow, tag);
        this.pageName = tag;
    }

    /**
     * The path becomes "tag:pageName", prefixed with "fragment:" unless it already starts with it,
     * while the pageName field holds the tag. Example: tag "Main" and pageName "Home" give path
     * "fragment:Main:Home".
     */
    public PageEvent(EventType eventType, String pageName, String tag) {
        super(eventType, tag + ":" + pageName);
        this.pageName = tag;
        try {
            if (!path.startsWith("fragment:")) {
                path = "fragment:" + path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFragment(boolean fragment) {
        this.fragment = fragment;
    }

    /**
     * 设置上个页面
     *
     * @param lastPagePath 上个页面
     */
    public void setLastPagePath(String lastPagePath) {
        // Ignored for every other type, so lastPath stays 0 in buildPageData for hide and app
        // events.
        if (this.type == EventType.PageShow) {
            this.lastPagePath = lastPagePath;
        }
    }

    /**
     * Returns path, not the viewPath field.
     */
    public String getViewPath() {
        return path;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    @Override
    public String describe() {
        String page = "[页面]：" + pageName;
        String lastPage = "[上个页面]：" + lastPagePath;
        return page + "\r\n" + lastPage + "\r\n" + "[类型]：" + type.getLabel() + "[typeId]:" + getTypeId() + "\r\n" +
                "[目录]：" + this.path + "\r\n[viewPath]：" + StringHasher.hash(this.path) + "[lastPagePath.equals(viewPath)]：" + lastPagePath.equals(path);
    }

    public String getFragmentName() {
        // Expects exactly three colon-separated parts; the constructor example gives "Home", while
        // a tag or page name containing ":" changes the count and gives null.
        String[] split = path.split(":");
        if (split.length == 3) {
            return split[2];
        }
        return null;
    }

    public PageDataListVo.PageData buildPageData() {

        // Types outside getTypeId's switch give -1, so such events produce null instead of a
        // proto.
        if (getTypeId() <= 0 || path == null || path.length() == 0) {
            return null;
        }
        int content = 0;
        if (viewPath != null) {
            content = viewPath.hashCode();
        }
        // This local long shadows the path field, which is therefore read as this.path below.
        long path = 0;
        if (this.path != null) {
            path = StringHasher.hash(this.path);
        }
        long lastPath = 0;
        if (lastPagePath != null && lastPagePath.length() > 0) {
            lastPath = StringHasher.hash(lastPagePath);
        }

        String url = null;
        // Only PageWebShow (id 5) also sends the raw path as url.
        if (getTypeId() == 5) {
            url = this.path;
            DebugLog.log("siganid", "设置url:" + this.path);
        }
        PageDataListVo.PageData.Builder builder = PageDataListVo.PageData.newBuilder().setTypeId(getTypeId())
                .setTime(this.time)
                .setContent(content)
                .setPath(path)
                .setLastPath(lastPath);
        if (url != null) {
            builder.setUrl(url);
        }
        return builder.build();
    }

    public int getTypeId() {
        // DialogShow and DialogHide share ids 1 and 2 with PageShow and PageHide; getCategory
        // tells them apart with 3 for dialogs and 2 for pages.
        switch (type) {
            case PageShow:
                return fragment ? 21 : 1;
            case PageHide:
                return 2;
            case PageWebShow:
                return 5;
            case PageWebHide:
                return 6;
            case FramePageShow:
                return fragment ? 23 : 3;
            case FramePageHide:
                return 4;
            case DialogShow:
                return 1;
            case DialogHide:
                return 2;
            case AppStart:
                return 10;
            case AppResume:
                return 11;
            case AppPause:
                return 12;
            case AppExit:
                return 13;
            case AppCrash:
                return 14;
            case PlayBarShow:
                return 7;
            case PlayBarHide:
                return 8;
            default:
                return -1;
        }

    }


    public byte getCategory() {
        switch (type) {
            case DialogHide:
            case DialogShow:
                return 3;
            case PageHide:
            case PageShow:
                return 2;
            case FramePageShow:
            case FramePageHide:
                return 1;
            case PageWebShow:
            case PageWebHide:
                return 4;
            default:
                return 0;
        }
    }


    /**
     * Only ids 1 and 2 map to 8 and 9; a fragment PageShow (21) and every other id give 0.
     */
    public int getEventType() {
        switch (getTypeId()) {
            case 1:
                return 8;
            case 2:
                return 9;
        }
        return 0;
    }


    @Override
    public UploadPairBean toUploadBean() {

        UploadPairBean uploadPairBean = new UploadPairBean();

        // An exception leaves the bean holding whatever payload fields were set before it.
        try {
            Payload payload = new Payload();
            uploadPairBean.setPayload(payload);
            payload.setEvent_type(getEventType());
            Event_info event_info = new Event_info();
            payload.setEvent_info(event_info);
            int[] mainScreenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
            ArrayList<Integer> mainScreenSizeList = new ArrayList<>();
            mainScreenSizeList.add(mainScreenSize[0]);
            mainScreenSizeList.add(mainScreenSize[1]);
            payload.setMain_screen(mainScreenSizeList);
            // Seconds at upload time, unlike time, which holds milliseconds at creation.
            payload.setTimestamp(System.currentTimeMillis() / 1000);
            event_info.setPath(StringHasher.hash(path));
            event_info.setOrigin_path(path);
            event_info.setOrigin_parent_path(parentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadPairBean;
    }

    public long getPathHash() {
        return TextUtils.isEmpty(path) ? 0 : StringHasher.hash(path);
    }


    public boolean isAdditionalLayout() {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.contains("AdditionalLayout");
    }

    /**
     * Matches the show ids from getTypeId: 1, 3, 5 and the fragment variants 21 and 23.
     */
    public static boolean isPageShowCode(int code) {
        return code == 1 || code == 21 || code == 23 || code == 3 || code == 5;
    }

    /**
     * Covers the app ids 10 to 14 and the play bar ids 7 and 8.
     */
    public static boolean isAppLifecycleCode(int code) {
        return code == 10 || code == 11 || code == 12 || code == 13 || code == 14 || code == 7 || code == 8;
    }

    /**
     * 将展示类typeId映射为对应的隐藏类typeId
     */
    public static int mapToEventCode(int code) {
        // Maps each show id to its hide id, e.g. 23 to 4 and 5 to 6; any code not listed, hide ids
        // included, maps to 2.
        switch (code) {
            case 1:
                return 2;
            case 3:
                return 4;
            case 5:
                return 6;
            case 21:
                return 2;
            case 23:
                return 4;
            default:
                return 2;
        }
    }
}
