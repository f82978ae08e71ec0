/*
 * Runs a polling loop on the calling thread: while work is pending it is processed at once,
 * otherwise the loop sleeps between polls until the retry limit is passed or stop() is called, and
 * then onExit runs once.
 */
package com.zaltatro.android.app.personalfm.upload;

public abstract class RetryLoopTask implements Runnable {
    private boolean stopped = false;
    private int retryCount;
    private int pollCount = 0;

    @Override
    public void run() {
        while (!stopped) {
            if (hasPending()) {
                processPending();
                // By default every processed pass zeroes the count, so the limit only counts empty
                // polls in a row.
                if (shouldResetRetry()) {
                    retryCount = 0;
                }
                continue;
            }
            onPendingMissing();
            retryCount += 1;
            // With a limit of 3, the fourth empty poll in a row ends the loop without sleeping.
            if (retryCount > getMaxRetry()) {
                stopped = true;
                continue;
            }
            try {
                Thread.sleep(getRetryInterval());
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps polling.
                e.printStackTrace();
            }
        }
        onExit();
    }

    protected void stop() {
        this.stopped = true;
    }

    abstract protected boolean hasPending();

    abstract protected void onExit();

    abstract protected int getMaxRetry();

    abstract protected int getRetryInterval();

    abstract protected void processPending();

    abstract protected void onPendingMissing();

    protected boolean shouldResetRetry() {
        return true;
    }
}
