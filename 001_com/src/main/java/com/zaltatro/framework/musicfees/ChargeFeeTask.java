package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.framework.FeeTask;

/**
 * A fee task that charges the user's account (a recharge); the fee popups report network results
 * for it as for the download and play tasks.
 */
public abstract class ChargeFeeTask<T> extends FeeTask<T> {
}
