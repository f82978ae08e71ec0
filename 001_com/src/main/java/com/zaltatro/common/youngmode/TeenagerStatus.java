/*
 * Holds one integer status that is fixed at construction and only read afterwards.
 */
package com.zaltatro.common.youngmode;

public class TeenagerStatus {
    private int status;

    public TeenagerStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
}
