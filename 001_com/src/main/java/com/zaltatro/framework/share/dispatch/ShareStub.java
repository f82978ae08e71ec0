/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.framework.share.dispatch;

public class ShareStub{
}
