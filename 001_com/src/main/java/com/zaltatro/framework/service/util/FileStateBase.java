/*
 * Abstract base holding one private volatile int state, initially -1.
 */
package com.zaltatro.framework.service.util;

public abstract class FileStateBase{
	private volatile int state = -1;
}
