package com.zaltatro.fanxing.mv.bean;

/**
 * One MV with the searched title, as SameTitleMvRequest parses the server's list (by Gson). No
 * caller reads its values yet, so it declares none.
 */
public class SameTitleMvInfo {
}
