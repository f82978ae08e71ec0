/*
 * Temporarily holds one page record's path, time and serialized bytes, and can rewrite the type id
 * inside those bytes.
 */
package com.zaltatro.common.datacollect.cache.entry;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.common.datacollect.senter.vo.PageDataListVo;
import com.zaltatro.common.utils.DebugLog;

/**暂时保存页面数据，可更新pagedata中的typeid
 **/

public class PendingPageData {
    String path;
    long time;
    byte[] data;
    public PendingPageData(String pagePath,long uploadTime,byte[] uploadData) {
        path = pagePath;
        time = uploadTime;
        data = uploadData;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public byte[] getData() {
        return data;
    }
    /**
     * Parses the bytes, maps type id 1 to 3 and 2 to 4, stores the re-serialized record and
     * returns true. Any other id, or bytes that fail to parse, logs the path and returns false
     * with the bytes unchanged. A second call after a successful one finds 3 or 4 and therefore
     * returns false.
     */
    public boolean upgradeTypeId(){
        try {
            PageDataListVo.PageData pd = PageDataListVo.PageData.parseFrom(data);
            if (pd.toBuilder().getTypeId() == 1){
                data = pd.toBuilder().setTypeId(3).build().toByteArray();
                return true;
            }else if (pd.toBuilder().getTypeId() == 2){
                data = pd.toBuilder().setTypeId(4).build().toByteArray();
                return true;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        DebugLog.log("siganid","不需要更新："+path);
        return false;
    }
}
