package com.zaltatro.common.musicfees.protocol.pay;

/**
 * The answer to paying from the wallet: status 1 when paid, else the error code (31401 balance
 * too low, 31402 repeated order, 31403 the purchase itself failed).
 */
public class WalletPayResult {

    private int status;
    private int errorCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
