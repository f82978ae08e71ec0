/*
 * String constants naming the share source that prefixes WeChat transaction ids, with DEFAULT
 * meaning no prefix.
 */
package com.zaltatro.common.share.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WXShareType {

    //默认使用该类型, 不要拼接
    String DEFAULT = "DEFAULT";

    String FANXING = "FANXING";

    String KUGOU = "KUGOU";

    String KTV = "KTV";

    String GAME = "GAME";
}
