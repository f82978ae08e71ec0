package com.zaltatro.common.exception;

/**
 * A failure while playing; like CommonException it carries no fields.
 */
public class PlaybackException extends CommonException {
}
