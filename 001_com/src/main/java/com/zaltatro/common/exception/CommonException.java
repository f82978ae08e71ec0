/*
 * Checked exception that adds no fields or constructors beyond Exception.
 */
package com.zaltatro.common.exception;

public class CommonException extends Exception {
}
