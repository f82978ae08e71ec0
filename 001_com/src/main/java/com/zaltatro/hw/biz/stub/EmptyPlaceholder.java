/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaltatro.hw.biz.stub;

public class EmptyPlaceholder {

}
