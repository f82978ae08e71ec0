/*
 * Turns a raw USB descriptor byte stream into readable text, segment by segment.
 * parseBytesToString walks the buffer, taking each segment's first byte as its length. Each slice
 * goes to ParseStructBs, which adds a header line and asks UacUtils.whichDesc to decode the slice
 * by its type byte at index 1. The results are joined in order. ParseFile and ParseAssetLogFile
 * load the bytes before parsing, and toHexSave writes a hex dump to PATH.
 */
package com.zaltatro.common.player.kugouplayer.usbutils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ParseUsbDesc {

    private static final String TAG = "Jiong>>ParseUsbDesc";

    private static final boolean isSave = false;
    public static  String PATH = CommonConstants.LOG_DIR + "fjw_log.log";


    static public void toHexSave(byte[] data) {
        String s = HexTurn.printfBs(data);
        // The helper's file is deleted before the dump is written.
        FileHelper fileHelper = new FileHelper(PATH);
        fileHelper.deleteFile();
        fileHelper.write_buf(s);
    }

    /**
     * 解析单个字段 并增加换行打印
     *
     * @return String
     */
    private static String ParseStructBs(byte[] data) {
        String desc = HexTurn.printfBs(data);  //entire string
        String desc1;

        // A one-byte slice, which comes from a zero length byte, is not decoded; only its hex text
        // is returned.
        if (data.length > 1) {
            int len = (int) HexTurn.Byte_TrunToInt(data[0]);
            desc1 = "原始字节包：  " + len + " 字节   >> " + desc;
            Log.w(TAG, "ParseStructBs>> " + desc1);

            // The header shows the declared length from byte 0, which can exceed the bytes
            // actually present in a truncated last segment.
            desc = desc1 + "\n" + UacUtils.whichDesc(data[1], data) + "\n";
            Log.i(TAG, "XX>> " + desc);
        } else {
            Log.e(TAG, "ParseStructBs >> 传入 该段描述符字节 < 2");
        }
        return desc;
    }


    /**
     * 将原始描述符字节逐段解析为字符串
     *
     * @return String
     */
    static public String parseBytesToString(byte[] data) {
        if (data == null) {
            return "";
        }
        // Inputs shorter than 3 bytes are rejected.
        if (data.length < 3) {
            Log.e(TAG, "parseBytesToString >> 传入字节 < 3");
            return "";
        }

        String descAll = "";   //字符串总和
        String desc_str;    //特征字符串

        for (int str_count = 0; str_count < data.length; ) {
            int res = (int) HexTurn.Byte_TrunToInt(data[str_count]);  //需要分包长度的参考依据 0 =< len =< 255
            byte[] small = new byte[res];

            // A zero length byte becomes a one-byte slice, so parsing still advances by one byte.
            if (res == 0) {
                small = new byte[1];	        //分包数组长度 = 1
                small[0] = 0;	        //指定字段内容为 0
            }

            // 复制当前描述符的字节，不超出剩余的总字节
            int j;
            // With 10 bytes and a declared length of 5 at offset 8, this copies 2 bytes. The last
            // 3 slots of small stay 0, and the loop then ends at offset 10.
            for (j = 0; j < res && j < data.length - str_count; j++) {
                small[j] = data[str_count + j];
            }

            desc_str = ParseStructBs(small);	    //解析描述符内容
            descAll = descAll + desc_str;

            // 按实际复制的字节数前进，长度为 0 时前进 1 个字节
            str_count = str_count + (j != 0 ? j - 1 : 0) + 1;
        }

        return descAll;
    }

    /**
     * 从文件读取描述符字节并解析
     */
    public static String ParseFile(String fileR) {
        try {
            File file = new File(fileR);
            int len = (int) file.length();
            DebugLog.e("Jiong>>" + TAG, "ParseFile>>文件大小：lenth=" + len );

            // Any failure, including a missing file, is caught below and gives an empty string.
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] fileDescArry = new byte[len];
                fis.read(fileDescArry);
                return parseBytesToString(fileDescArry);
            }
        } catch (Exception e) {
            DebugLog.logError("Jiong>>" + TAG, "ParseFile>>读取文件流异常抛出！");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 从资源仓库读取已经抓取到的日志并解析，调试用函数
     *
     * @param raw R.raw.***
     */
    public static void ParseAssetLogFile(Context ctx, int raw) {
        AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(raw);
        try (InputStream is = afd.createInputStream()) {
            byte[] text = new byte[(int) afd.getLength()];
            is.read(text);
            // The returned text is not kept; only the log output of ParseStructBs remains.
            parseBytesToString(text);
        } catch (Exception e) {
            DebugLog.logError("Jiong>>" + TAG, "ParseAssetLogFile>>读取Asset 文件流异常抛出！");
            e.printStackTrace();

        } finally {
            try {
                // The descriptor is closed whether or not reading succeeded.
                afd.close();
            } catch (Exception ignored) {
            }
        }
    }


}
