/*
 * Generic trace task for one TraceEvent. Callers create it with the event and may set optional
 * fields through chained setters. assembleKeyValueList then copies the event's identifiers and
 * every non-empty field into mKeyValueList. The constructor seeds fileType and fileOrigin from the
 * event's detail and extra, and later setter calls replace them. The download and extended
 * subclasses call super.assembleKeyValueList first and then add their own entries.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

public class ItemTask extends EasyTraceTask {
    /**
     * May be null. Construction then leaves fileType and fileOrigin unset, and assembly skips the
     * event identifiers.
     */
    protected TraceEvent mItem;
    //source page相关
    protected String sourcePage;//spt
    protected String source;//source
    protected String sessionNo;//sn

    protected String subArea;//sar

    protected String kindId;
    protected String fileSource;
    protected String showType;

    protected String fileType;//file_type

    protected String fileOrigin;//file_origin

    protected String styleType;

    protected  String svar1;
    protected  String svar2;
    protected  String svar3;
    protected  String svar4;
    protected  String ivar1;
    protected  String ivar2;
    protected  String ivar3;
    protected String ivar4;
    protected String extraInfo;

    public ItemTask(Context context, TraceEvent item) {
        super(context);
        mItem = item;
        if (mItem != null){
            // With a non-null event, the file type defaults to its detail and the file origin to
            // its extra.
            this.fileType = mItem.getDetail();
            this.fileOrigin = mItem.getExtra();
        }

    }
    public ItemTask(Context context, TraceEvent item,String fileType) {
        // The two-argument constructor runs first, so the given fileType replaces the event's
        // detail, even when it is null.
        this(context, item);
        this.fileType = fileType;
    }

    /**
     * Each setter stores one value and returns this so calls chain, e.g. new ItemTask(ctx,
     * item).setSpt(a).setSn(b).
     */
    public ItemTask setSpt(String sourcepage) {
        this.sourcePage = sourcepage;
        return this;
    }

    public ItemTask setSource(String source) {
        this.source = source;
        return this;
    }

    public ItemTask setSn(String sessionNo) {
        this.sessionNo = sessionNo;
        return this;
    }

    public ItemTask setSar(String subArea) {
        this.subArea = subArea;
        return this;
    }

    public ItemTask setFs(String fileSource) {
        this.fileSource = fileSource;
        return this;
    }

    public ItemTask setSh(String type) {
        this.showType = type;
        return this;
    }

    public ItemTask setFt(String type) {
        this.fileType = type;
        return this;
    }

    public ItemTask setSvar1(String svar1) {
        this.svar1 = svar1;
        return this;
    }

    public ItemTask setSvar2(String svar2) {
        this.svar2 = svar2;
        return this;
    }

    /**
     * Fills svar3, which assembly writes under the svar3 key.
     */
    public ItemTask setAbsSvar3(String absSvar3) {
        this.svar3 = absSvar3;
        return this;
    }

    public ItemTask setSvar4(String svar4) {
        this.svar4 = svar4;
        return this;
    }

    public ItemTask setIvar1(String ivar1) {
        this.ivar1 = ivar1;
        return this;
    }

    /**
     * Fills ivar2, which assembly writes under the ivar2 key.
     */
    public ItemTask setIvarr2(String ivar2) {
        this.ivar2 = ivar2;
        return this;
    }

    public ItemTask setIvar3(String ivar3) {
        this.ivar3 = ivar3;
        return this;
    }

    public ItemTask setIvar4(String ivar4) {
        this.ivar4 = ivar4;
        return this;
    }

    public ItemTask setFo(String fileOrigin) {
        this.fileOrigin = fileOrigin;
        return this;
    }

    public ItemTask setSty(String styleType) {
        this.styleType = styleType;
        return this;
    }

    public ItemTask setKid(String kindId) {
        this.kindId = kindId;
        return this;
    }

    public ItemTask setEhc(String extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    protected void assembleKeyValueList() {
        // The event code, payload and category go in before any optional field.
        if (mItem != null) {
            mKeyValueList.put("",mItem.getEventCode());
            mKeyValueList.put("",mItem.getPayload());
            mKeyValueList.put("",mItem.getCategory());
        }

        // Every optional field is written only when non-empty; null and "" are both skipped.
        // Setting a field to "" therefore leaves it out of the record.
        if (!TextUtils.isEmpty(fileType)) mKeyValueList.put("",fileType);
        if (!TextUtils.isEmpty(source)) mKeyValueList.put("",source);
        if (!TextUtils.isEmpty(kindId)) mKeyValueList.put("",kindId);
        if (!TextUtils.isEmpty(sessionNo)) mKeyValueList.put("",sessionNo);
        if (!TextUtils.isEmpty(subArea)) mKeyValueList.put("",subArea);
        if (!TextUtils.isEmpty(fileSource)) mKeyValueList.put("",fileSource);
        if (!TextUtils.isEmpty(showType)) mKeyValueList.put("",showType);
        if (!TextUtils.isEmpty(kindId)) mKeyValueList.put("",kindId);
        // The svar and ivar fields are written with their own names as keys, and only when set.
        if (!TextUtils.isEmpty(svar1)) mKeyValueList.put("svar1",svar1);
        if (!TextUtils.isEmpty(svar2)) mKeyValueList.put("svar2",svar2);
        if (!TextUtils.isEmpty(svar3)) mKeyValueList.put("svar3",svar3);
        if (!TextUtils.isEmpty(svar4)) mKeyValueList.put("svar4",svar4);
        if (!TextUtils.isEmpty(ivar1)){
            mKeyValueList.put("ivar1",ivar1);
        }
        if (!TextUtils.isEmpty(ivar2)){
            mKeyValueList.put("ivar2",ivar2);
        }
        if (!TextUtils.isEmpty(ivar3)){
            mKeyValueList.put("ivar3",ivar3);
        }
        if (!TextUtils.isEmpty(ivar4)){
            mKeyValueList.put("ivar4",ivar4);
        }
        if (!TextUtils.isEmpty(fileOrigin)){
            mKeyValueList.put("",fileOrigin);
        }
        if (!TextUtils.isEmpty(styleType)){
            mKeyValueList.put("",styleType);
        }

        // The source page and extra info are the last entries written.
        if (!TextUtils.isEmpty(sourcePage)) mKeyValueList.put("",sourcePage);

        if (!TextUtils.isEmpty(extraInfo)) mKeyValueList.put("",extraInfo);
    }
}
