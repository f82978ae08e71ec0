/*
 * Static char classifiers: ASCII letters and digits on one side, and CJK, kana, Hangul, full-width
 * forms and punctuation on the other.
 */
package com.zaltatro.android.netmusic.bills.special.superior.util;

public class CharTypeUtil {

    /**
     * 判断字符是否为英文字母或数字
     */
    public static boolean isWordChar(char ch){
        // Only ASCII counts: accented letters and full-width digits such as U+FF11 return false.
        return isDigit(ch) || isLetter(ch);
    }

    /**
     * 判断字符是否为中/日/韩字符、全角符或标点符号
     */
    public static boolean isWideChar(char ch){
        /** UNICODE中/日/韩文字符集和全角符起始字符值 */
        if( (ch >= 0x2000 && ch <= 0x206f) || //常用标点
                (ch >= 0xff00 && ch <= 0xffef) || //全角ASCII、全角中英文标点、半宽片假名、半宽平假名、半宽韩文字母
                (ch >= 0x2e80 && ch <= 0x2eff) || //CJK部首补充
                (ch >= 0x3000 && ch <= 0x303f) || //CJK标点符号
                (ch >= 0x31c0 && ch <= 0x31ef) || //CJK笔划 CJK Strokes
                (ch >= 0x3300 && ch <= 0x33ff) || //CJK兼容
                (ch >= 0x3400 && ch <= 0x9fbf) || //CJK统一汉字
                (ch >= 0xf900 && ch <= 0xfaff) || //CJK兼容汉字
                (ch >= 0xfe30 && ch <= 0xfe4f) || //CJK兼容形式
                (ch >= 0x3040 && ch <= 0x309f) || //日文平假名
                (ch >= 0x30a0 && ch <= 0x30ff) || //日文片假名
                (ch >= 0x31f0 && ch <= 0x31ff) || //日文音标扩展
                (ch >= 0x0000 && ch <= 0x002f) ||
                (ch >= 0x003a && ch <= 0x0040) ||
                (ch >= 0x005b && ch <= 0x0060) ||
                (ch >= 0x007b && ch <= 0x007e) ||

                (ch >= 0x00a0 && ch <= 0x00bf) ||

                (ch >= 0x1100 && ch <= 0x11ff) || //韩文字母
                (ch >= 0x3130 && ch <= 0x318f) || //兼容韩文字母
                (ch >= 0xac00 && ch <= 0xd7af) ){ //韩文音节
            // Also true for every ASCII char other than letters, digits and DEL (0x7F), including
            // space and control chars, and for Latin-1 0xA0-0xBF. Surrogates (0xD800-0xDFFF) match
            // no range, so characters outside the BMP return false.
            return true;
        }else{
            return false;
        }
    }

    /**
     * 判断字符是否为英文数字字符
     */
    public static boolean isDigit(char ch){
        if(ch >= '0' && ch <= '9'){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 判断字符是否为英文字母
     */
    public static boolean isLetter(char ch){
        // Plain ASCII ranges; no locale or Unicode case rules apply.
        if((ch >= 'a' && ch <= 'z') || // 小写字符
                (ch >= 'A' && ch <= 'Z') ){ // 大写字符
            return true;
        }else{
            return false;
        }
    }
}
