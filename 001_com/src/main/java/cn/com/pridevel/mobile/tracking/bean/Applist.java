/*
 * Plain holder for upload settings: whether reported data is Gzip-compressed (true by default),
 * the upload interval and the receiving URL.
 */
package cn.com.pridevel.mobile.tracking.bean;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(code = 80)
public class Applist {
    //指明是否使用Gzip来对上报的数据进行压缩

    public boolean useGzip = true;
    /*****上传间隔时间 */
    public int uploadTime;
    /*****数据上报的接收地址 */
    public String uploadUrl;

    static {
        SdkInitializer.init();
    }
}
