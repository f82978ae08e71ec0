/*
 * Gathers collected records into one protobuf list builder per record type so they can be sent as
 * batches. Each add method parses serialized bytes into one record type and appends the record
 * only when an equal record is not already in that builder, which drops duplicates. Start-up
 * payloads are the exception and are kept as raw byte arrays. The build methods turn each builder
 * into a list message. The timestamps list, filled by callers through its getter, supplies the
 * first and last times, and the remaining fields are plain holders that callers set and read.
 */
package com.zaltatro.common.datacollect.cache.entry;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.common.datacollect.senter.vo.AppStateVo;
import com.zaltatro.common.datacollect.senter.vo.FileOperateVo;
import com.zaltatro.common.datacollect.senter.vo.PageDataListVo;
import com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo;
import com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo;
import com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo;
import com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DataCache {
    /**
     * The list itself is handed out by getTimestamps, so callers fill it. getFirstTime and
     * getLastTime read its two ends, and logCounts reports its size.
     */
    private List<Long> timestamps = new ArrayList<Long>();
    private long lastUploadTime = 0;
    /**
     * Reads position 0, not the smallest value. An empty list or a negative first value both give
     * -1, so [] and [-5, 10] return -1 while [3, 9] returns 3.
     */
    public long getFirstTime(){
        if (timestamps.size()>0){
            if (timestamps.get(0) < 0){
                return -1;
            }
            return timestamps.get(0);
        }
        return -1;
    }

    /**
     * Uses the same rule on the last element, so [3, 9] gives 9 and [3, -1] gives -1.
     */
    public long getLastTime(){
        if (timestamps.size()>0){
            if (timestamps.get(timestamps.size()-1) < 0){
                return -1;
            }
            return timestamps.get(timestamps.size()-1);
        }
        return -1;
    }

    public ArrayList<byte[]> getStartUpData() {
        return startUpData;
    }

    /**
     * build() returns an immutable snapshot of what has been added so far and does not clear the
     * builder. Later adds keep accumulating, and a later build still contains the earlier records.
     */
    public ViewClickDataListVo.ViewClickDatas buildClickDatas(){
        return clickBuilder.build();
    }
    public ViewSlideDataListVo.ViewSlideDatas buildSlideDatas(){
        return slideBuilder.build();
    }
    public ViewListBSDataListVo.ViewListBSDatas buildListBSDatas(){
        return listBsBuilder.build();
    }
    public PlayerOperationVo.PlayerOperationDatas buildPlayerDatas(){
        return playerBuilder.build();
    }
    public AppStateVo.KGAppAppendInfoDatas buildAppInfoDatas(){
        return appInfoBuilder.build();
    }
    public FileOperateVo.FileOperateDatas buildFileDatas(){
        return fileBuilder.build();
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller are what the time
     * getters and logCounts see.
     */
    public List<Long> getTimestamps() {
        return timestamps;
    }

    /**
     * A repeated contentId replaces the earlier value, as HashMap.put does.
     */
    public void putLongById(int contentId, long collectId) {
        this.longsById.put(contentId, collectId);
    }

    public void putStringById(int contentId, String content) {
        this.stringsById.put(contentId, content);
    }
    public HashMap<Integer, Long> getLongsById() {
        return longsById;
    }

    List<String> texts = new ArrayList<String>();
    HashMap<Integer, String> stringsById = new HashMap<Integer,String>();
    HashMap<Integer, Long> longsById = new HashMap<Integer,Long>();
    /**
     * Start-up payloads are stored unparsed, are not deduplicated, and are not counted by
     * countAllData.
     */
    ArrayList<byte[]> startUpData = new ArrayList<byte[]>();
    ViewSlideDataListVo.ViewSlideDatas.Builder slideBuilder = ViewSlideDataListVo.ViewSlideDatas.newBuilder();
    ViewClickDataListVo.ViewClickDatas.Builder clickBuilder = ViewClickDataListVo.ViewClickDatas.newBuilder();
    PageDataListVo.PageDatas.Builder pageBuilder = PageDataListVo.PageDatas.newBuilder();
    ViewListBSDataListVo.ViewListBSDatas.Builder listBsBuilder = ViewListBSDataListVo.ViewListBSDatas.newBuilder();
    PlayerOperationVo.PlayerOperationDatas.Builder playerBuilder = PlayerOperationVo.PlayerOperationDatas.newBuilder();
    AppStateVo.KGAppAppendInfoDatas.Builder appInfoBuilder = AppStateVo.KGAppAppendInfoDatas.newBuilder();
    FileOperateVo.FileOperateDatas.Builder fileBuilder = FileOperateVo.FileOperateDatas.newBuilder();
    public PageDataListVo.PageDatas buildPageDatas(){
        return pageBuilder.build();
    }
    /**
     * Hands out the builder itself, so records the caller adds or removes show up in
     * buildPageDatas, countAllData and sortAndLogPages.
     */
    public PageDataListVo.PageDatas.Builder getPageBuilder() {
        return pageBuilder;
    }

    public List<String> getTexts() {
        return texts;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }
    /**
     * Appends the array as given, so adding the same bytes twice leaves two entries.
     */
    public void addStartUpData(byte[] startUpData) throws InvalidProtocolBufferException {
        DebugLog.log("siganid","find db to monery cache addStartUpData:");
        this.startUpData.add(startUpData);
    }
    public void addSlideData(byte[] slideData) throws InvalidProtocolBufferException {
        // Generated messages compare by field values, so adding the same bytes twice leaves one
        // record. The contains check is a linear scan of the builder's list. Malformed bytes throw
        // InvalidProtocolBufferException before anything changes.
        if (!this.slideBuilder.getViewSlideDataList().contains(ViewSlideDataListVo.ViewSlideData.parseFrom(slideData))){
            this.slideBuilder.addViewSlideData(ViewSlideDataListVo.ViewSlideData.parseFrom(slideData));
        }
    }
    public void addClickData(byte[] clickData) throws InvalidProtocolBufferException {
        if (!this.clickBuilder.getViewClickDataList().contains(ViewClickDataListVo.ViewClickData.parseFrom(clickData))){
            this.clickBuilder.addViewClickData(ViewClickDataListVo.ViewClickData.parseFrom(clickData));
        }
    }
    public void addPageData(byte[] pageData) throws InvalidProtocolBufferException {
        if (!this.pageBuilder.getPageDataList().contains(PageDataListVo.PageData.parseFrom(pageData))){
            this.pageBuilder.addPageData(PageDataListVo.PageData.parseFrom(pageData));
        }
    }
    public void addListBSData(byte[] listBSData) throws InvalidProtocolBufferException {
        if (!this.listBsBuilder.getViewListBSDataList().contains(ViewListBSDataListVo.ViewListBSData.parseFrom(listBSData))){
            this.listBsBuilder.addViewListBSData(ViewListBSDataListVo.ViewListBSData.parseFrom(listBSData));
        }
    }
    public void addPlayerData(byte[] playerData) throws InvalidProtocolBufferException {
        if (!this.playerBuilder.getDatasList().contains(PlayerOperationVo.PlayerOperationData.parseFrom(playerData))){
            this.playerBuilder.addDatas(PlayerOperationVo.PlayerOperationData.parseFrom(playerData));
        }
    }
    public void addAppInfoData(byte[] appInfoData) throws InvalidProtocolBufferException {
        if (!this.appInfoBuilder.getApdInfoDataList().contains(AppStateVo.KGAppAppendInfoData.parseFrom(appInfoData))){
            this.appInfoBuilder.addApdInfoData(AppStateVo.KGAppAppendInfoData.parseFrom(appInfoData));
        }
    }
    public void addFileData(byte[] fileData) throws InvalidProtocolBufferException {
        if (!this.fileBuilder.getDataList().contains(FileOperateVo.FileOperateData.parseFrom(fileData))){
            this.fileBuilder.addData(FileOperateVo.FileOperateData.parseFrom(fileData));
        }
    }

    /**
     * Does nothing unless debug logging is on. Otherwise it copies the page records into an array
     * and sorts only that copy, so the builder's order is untouched. Arrays.sort on objects is
     * stable, so pages with equal times keep the order in which they were added.
     */
    public void sortAndLogPages(){
        if (!DebugLog.isDebug){
            return;
        }
        PageDataListVo.PageData[] pages = new PageDataListVo.PageData[this.buildPageDatas().getPageDataCount()];
        for (int i =0 ;i<this.buildPageDatas().getPageDataCount();i++){
            pages[i] = this.buildPageDatas().getPageData(i);
        }
        Arrays.sort(pages, new Comparator() {
            public int compare (Object object1, Object object2) {
                return compareByTime((PageDataListVo.PageData)object1, (PageDataListVo.PageData)object2);
            }
            // Orders by ascending time using comparisons instead of returning a difference,
            // because a long difference cannot be returned as an int without losing its sign.
            public int compareByTime (PageDataListVo.PageData user1, PageDataListVo.PageData user2) {
                if (user1.getTime() > user2.getTime()) {
                    return 1;
                } else if (user1.getTime() < user2.getTime()) {
                    return -1;
                }
                return 0;
            }
        });
        for (PageDataListVo.PageData sortPage:pages) {
            DebugLog.log("siganid","id:"+sortPage.getTypeId()+" path:"+sortPage.getPath()+" time:"+sortPage.getTime()+" lastPath:"+sortPage.getLastPath());
        }
    }

    /**
     * Sums the deduplicated record counts of all seven builders and leaves out startUpData and
     * texts. For example, 3 clicks and 2 pages give 5.
     */
    int countAllData(){
        return clickBuilder.getViewClickDataList().size()+slideBuilder.getViewSlideDataList().size()+pageBuilder.getPageDataList().size()+listBsBuilder.getViewListBSDataList().size() +
                playerBuilder.getDatasList().size()+appInfoBuilder.getApdInfoDataList().size()+fileBuilder.getDataList().size();
    }
    /**
     * Logs the timestamp count beside the deduplicated count, labelled by the message as total
     * rows taken out and rows after deduplication.
     */
    public void logCounts() {
        DebugLog.log("siganid","从数据取出的总条数："+this.getTimestamps().size()+"去重后数据条数："+this.countAllData());
    }
}
