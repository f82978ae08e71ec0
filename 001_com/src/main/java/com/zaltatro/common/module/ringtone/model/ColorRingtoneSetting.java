package com.zaltatro.common.module.ringtone.model;

/**
 * The colour ring back tone that the user's number plays by default: its id and name, whether
 * the server marks it as the default, and its status (1 once it is set on this device).
 */
public class ColorRingtoneSetting {
    private String id;
    private String name;
    private boolean isDefault;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
