/*
 * Decodes a hexadecimal string into bytes, two characters per byte.
 */
package com.zaltatro.common.datacollect.helper;

public class HexUtils {

    /**
     * 16进制字符串转byte[]
     * @return byte[]
     */
    public static byte[] hexToBytes(String str) {
        // Null or fewer than two characters gives an empty array. An odd trailing character is
        // dropped, so "abc" gives {0xAB}.
        if (str == null || str.length() < 2) {
            return new byte[0];
        } else {
            // 将16进制字符串全部小写
            str = str.toLowerCase();
            // 因为两个16进制字符为一个byte
            // 获得byte数组的长度
            int l = str.length() / 2;
            byte[] result = new byte[l];
            for(int i=0;i < l;++i){
                String tmp = str.substring(2 * i, 2 * i + 2);
                // A pair that is not hex makes Integer.parseInt throw NumberFormatException.
                result[i] = (byte)(Integer.parseInt(tmp, 16) & 0xFF);
            }
            return result;
        }
    }

}
