package com.zaltatro.common.business.unikey.entity;

/**
 * A unikey's subscription: the product, when its state last changed and the state tag. done is
 * set once the server's answer was read, whether or not it held a subscription.
 */
public class SubscribeQueryResult extends UnikeyBaseResult {
    private String product;
    private String stateTime;
    private String stateTag;
    private boolean done;

    public void setProduct(String product) {
        this.product = product;
    }

    public void setStateTime(String stateTime) {
        this.stateTime = stateTime;
    }

    public void setStateTag(String stateTag) {
        this.stateTag = stateTag;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
