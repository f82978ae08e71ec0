package com.zaltatro.android.app.flexowebview.model;

/**
 * The login state that the web page asks for: "login" or "logout".
 */
public class LoginStatusModel {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
