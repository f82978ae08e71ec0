/*
 * Reports the outcome of a search as a GET record under LISTEN_STATSMODULE_URL_SEARCHVALID.
 * prepare first copies every value from the SearchValidityRecord into fields. It then writes fixed
 * keys, counters that are always present, and keys that appear only when a flag allows them. Text
 * from the user or from results is URL-encoded as UTF-8. All of prepare runs inside one catch-all,
 * so an exception leaves params filled only up to that point. checkSendable always returns true,
 * and errors and responses are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.host.SearchValidityRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds one search-validity record from the SearchValidityRecord. Every value is read from the host in
 * prepare, not at construction, so the record reflects the host's state when the sender runs.
 */
public class SearchValidityTask extends StatisticsSender {

    private String songHash;
    private String inputString;
    private int inputType;
    private int isValid;
    private int reason;
    private String fileName;
    private int fileNameIndex;
    private int pageCount;// 页码数
    private int listenCount;// 试听次数
    private int addCount;// 添加播放列表成功次数
    private int downCount;// 下载次数
    private int playMvCount;// 播放mv次数
    private int collectCount;// 收藏数量
    private int shareCount;// 分享次数
    private String remark = "";
    /**
     * Stays -1 until prepare copies the record's value, and prepare consults it only when
     * localResult is above 3.
     */
    private int extendFlag = -1;
    private int netResult = 0;
    private int sourceType;
    private int resultFlag;
    private int localResult;
    private int hintType;
    private int clickNo;// 点击第n个结果
    private int correcType;//是否有纠错
    private String hintKey;//点击提示词文字
    private String extraText;
    private String ivar1;
    private String ivar2;
    private int isLyric;
    private int clickLyric;

    /**
     * Read only in prepare. A null source makes the first getter throw before any key is written,
     * and the catch swallows that, so prepare adds no params.
     */
    private SearchValidityRecord dataSource;

    public SearchValidityTask(SearchValidityRecord datasource) {
        super(KGCommonApplication.getContext());
        this.dataSource = datasource;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_STATSMODULE_URL_SEARCHVALID;
    }

    @Override
    public void prepare() {
        // Any exception is printed and prepare returns normally, so the record may carry only the
        // keys written before the failure.
        try {
            DeviceInfo2 dev = DisplayUtils.getDeviceInfo(context);
            String imei = StringUtils.formatImei(dev.getImei()).toString();
            String version = dev.getVersion();
            songHash = dataSource.getSongHash();
            inputString = dataSource.getInputString();
            inputType = dataSource.getInputType();
            isValid = dataSource.getIsValid();
            reason = dataSource.getReason();
            fileName = dataSource.getFileName();
            fileNameIndex = dataSource.getFileNameIndex();
            pageCount = dataSource.getPageCount();
            listenCount = dataSource.getListenCount();
            addCount = dataSource.getAddCount();
            downCount = dataSource.getDownCount();
            playMvCount = dataSource.getPlayMvCount();
            collectCount = dataSource.getCollectCount();
            shareCount = dataSource.getShareCount();
            remark = dataSource.getRemark();
            sourceType = dataSource.getSourceType();
            resultFlag = dataSource.getResultFlag();
            localResult = dataSource.getLocalResult();
            extendFlag = dataSource.getExtendFlag();
            netResult = dataSource.getNetResult();
            hintType = dataSource.getHintType();
            clickNo = dataSource.getClickNo();
            correcType = dataSource.getCorrecType();
            hintKey = dataSource.getHintKey();
            extraText = dataSource.getExtraText();
            ivar1 = dataSource.getIvar1();
            ivar2 = dataSource.getIvar2();
            isLyric = dataSource.getIsLyric();
            clickLyric = dataSource.getClickLyric();

            params.put("kgdt", "cl_srh_valid_mo");
            DebugLog.log("test", "[timestamp:" + System.currentTimeMillis() + "],[imei:" + imei + "],[version:" + version + "]," +
                    "[channel:" + DisplayUtils.getChannelId(KGCommonApplication.getContext()) + "],[networktype:" + DisplayUtils.getNetworkTypeValue(KGCommonApplication.getContext()) + "]");
            // time is the local wall-clock time, formatted as yyyy-MM-dd HH:mm:ss by
            // getConfigValue. It is then URL-encoded so the space and colons survive the query.
            params.put("time", UrlEncodeUtils.urlEncodeWithCharset(getConfigValue(), "utf-8"));
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("imei", imei);
            params.put("version", version);
            params.put("channel", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
            params.put("networktype", String.valueOf(DisplayUtils.getNetworkTypeValue(KGCommonApplication.getContext())));
            // A null input string is sent as an empty value rather than encoded.
            params.put("inputstring", inputString == null ? "" : UrlEncodeUtils.urlEncodeWithCharset(inputString, "utf-8"));
            params.put("inputtype", String.valueOf(inputType));
            params.put("is_valid", String.valueOf(isValid));
            // ivar1 and ivar2 go in unencoded and may be null.
            params.put("ivar1", ivar1);
            params.put("ivar2", ivar2);
            params.put("islyric", String.valueOf(isLyric));
            params.put("click_lyric", String.valueOf(clickLyric));
            // reason, filename and filenameindex are sent only when isValid is 1; any other value
            // omits all three.
            if (isValid == 1) {
                params.put("reason", String.valueOf(reason));
                params.put("filename", UrlEncodeUtils.urlEncodeWithCharset(fileName, "utf-8"));
                params.put("filenameindex", String.valueOf(fileNameIndex));
            }

            params.put("localresult", String.valueOf(localResult));
            // isextend appears only when localResult exceeds 3: it is 3 if extendFlag is still -1,
            // otherwise 0. So localResult 5 with extendFlag 2 gives isextend 0, and localResult 3
            // gives no isextend.
            if (localResult > 3) {
                if (extendFlag == -1) {
                    params.put("isextend",String.valueOf(3));
                } else {
                    params.put("isextend", String.valueOf(0));
                }
            }

            params.put("pagecount", String.valueOf(pageCount));
            params.put("listencount", String.valueOf(listenCount));
            params.put("addcount", String.valueOf(addCount));
            params.put("downcount", String.valueOf(downCount));
            params.put("playmvcount", String.valueOf(playMvCount));
            params.put("collectcount", String.valueOf(collectCount));
            params.put("sharecount", String.valueOf(shareCount));
            // The record's netResult is sent only while IpCheckHelper reports the IP as forbidden;
            // otherwise the value is "-2".
            params.put("netresult", IpCheckHelper.isIpForbidden() ? String.valueOf(netResult) : "-2");
            params.put("hint_type", String.valueOf(hintType));// 提示词类型
            params.put("click_no", String.valueOf(clickNo));//点击第n个结果
            // hint_key is added only for hint types 1 and 2. String.valueOf turns a null hintKey
            // into the text "null" before encoding.
            if (hintType == 1 || hintType == 2) {
                params.put("hint_key", UrlEncodeUtils.urlEncode(String.valueOf(hintKey)));// 点击提示词或纠错词文字
            }
            params.put("correc_type", String.valueOf(correcType));//是否有纠错
            // Built from the current milliseconds and the formatted IMEI, joined by "_".
            params.put("correc_id", System.currentTimeMillis() + "_" + imei);

            if (DebugLog.isDebug)
                DebugLog.e("SearchValidityTask", "搜索有效性 发送参数---" + params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new SimpleDateFormat is created on each call because that class is not thread-safe. The
     * result uses the device's default time zone.
     */
    public static String getConfigValue() {
        DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dataFormat.format(date);
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void handleResponse(byte[] data) {

    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public boolean checkSendable() {
        return true;
    }
}
