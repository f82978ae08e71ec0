package com.zaltatro.android.audioidentify.protocol;

/**
 * The reply to a recognition-failure report. The report is sent for the service's records; the
 * app reads nothing from the reply.
 */
public class BaseFuFuHttpEntity {
}
