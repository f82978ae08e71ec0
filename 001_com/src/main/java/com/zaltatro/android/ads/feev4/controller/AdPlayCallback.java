/*
 * Interface with no methods; FeeV4GdtVideoFragment implements it so that it can be handed to
 * AdPlayController.
 */
package com.zaltatro.android.ads.feev4.controller;

public interface AdPlayCallback {
}
