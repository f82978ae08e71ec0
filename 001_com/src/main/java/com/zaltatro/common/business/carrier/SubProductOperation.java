/*
 * Supplies "/Product/subProduct" as the path for ProductOperation's product request.
 */
package com.zaltatro.common.business.carrier;

public class SubProductOperation extends ProductOperation {
    @Override
    protected String getProductPath() {
        return "/Product/subProduct";
    }
}
