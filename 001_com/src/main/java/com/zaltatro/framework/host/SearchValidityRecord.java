package com.zaltatro.framework.host;

/**
 * The search screen's record of one search, as a search-validity statistics record reads it
 * (SearchValidityTask): what was typed and how, what the user did with the results, and how the
 * results were found.
 */
public interface SearchValidityRecord {

    String getSongHash();

    String getInputString();

    int getInputType();

    int getIsValid();

    int getReason();

    String getFileName();

    int getFileNameIndex();

    int getPageCount();

    int getListenCount();

    int getAddCount();

    int getDownCount();

    int getPlayMvCount();

    int getCollectCount();

    int getShareCount();

    String getRemark();

    int getSourceType();

    int getResultFlag();

    int getLocalResult();

    int getExtendFlag();

    int getNetResult();

    int getHintType();

    int getClickNo();

    int getCorrecType();

    String getHintKey();

    String getExtraText();

    String getIvar1();

    String getIvar2();

    int getIsLyric();

    int getClickLyric();
}
