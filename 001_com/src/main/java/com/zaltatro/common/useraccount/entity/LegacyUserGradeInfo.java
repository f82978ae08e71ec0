package com.zaltatro.common.useraccount.entity;

import java.io.Serializable;

/**
 * The user grade record that earlier versions kept serialized under the cache key
 * "_acache_key_user_grade_info"; UserGradeCache merges it once into the new grade record.
 */
public class LegacyUserGradeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int status;
    public int errorCode;
    public long userId;
    public int currentGrade;
    public long localMillis;

    /** A record of a successful answer (status 1, no error), as UserGradeInfoNew.isSucceed. */
    public static boolean isValid(LegacyUserGradeInfo info) {
        return info != null && info.status == 1 && info.errorCode == 0;
    }
}
