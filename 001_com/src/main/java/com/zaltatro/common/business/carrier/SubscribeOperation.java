/*
 * Supplies "/Product/subscribe" as the path for ProductOperation's request, the same path
 * SubscribeProduct uses.
 */
package com.zaltatro.common.business.carrier;

public class SubscribeOperation extends ProductOperation {
    @Override
    protected String getProductPath() {
        return "/Product/subscribe";
    }
}
