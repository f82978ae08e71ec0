package com.zaltatro.framework.musicfees.ui.delegatetask.core.contract;

/**
 * What a fee dialog asks of the delegate task that opened it: give up the fee task, or buy the
 * given number of coins (in cents) for it, with the dialog's report code.
 */
public interface DelegateTaskContract {

    void cancelTask();

    void buy(int coins, int reportCode);
}
