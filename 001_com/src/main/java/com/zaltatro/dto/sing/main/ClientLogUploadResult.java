package com.zaltatro.dto.sing.main;

/**
 * The answer to one part of a client log upload (LogUploadRequest). No caller reads its fields
 * yet, so it declares none.
 */
public class ClientLogUploadResult {
}
