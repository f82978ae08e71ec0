package com.zaltatro.common.userinfo.entity;

/**
 * The data of a successful user info verification: the server's description of the code.
 */
public class VerifyResult {
    private String codeDesc;

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }
}
