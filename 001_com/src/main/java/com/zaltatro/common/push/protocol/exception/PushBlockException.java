package com.zaltatro.common.push.protocol.exception;

/**
 * A push request the server blocked; PushErrorClassifier files it as error type 2.
 */
public class PushBlockException extends Exception {
}
