/*
 * Supplies "/Product/subTry2Subed" as the path for ProductOperation's product request.
 */
package com.zaltatro.common.business.carrier;

public class SubTry2SubedOperation extends ProductOperation {
    @Override
    protected String getProductPath() {
        return "/Product/subTry2Subed";
    }
}
