/*
 * Declares one callback, onBuySuccess, that takes a hash string.
 */
package com.zaltatro.framework.musicfees.dialog;

public interface BuySuccessListener {
    void onBuySuccess(String hash);
}
