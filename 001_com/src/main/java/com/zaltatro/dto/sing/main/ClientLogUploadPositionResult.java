package com.zaltatro.dto.sing.main;

/**
 * The answer to asking where a client log upload goes on (LogUploadPositionRequest). No caller
 * reads its fields yet, so it declares none.
 */
public class ClientLogUploadPositionResult {
}
